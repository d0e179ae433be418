/*
 * Groups the keys of the shifts held at one location on one date, as a serializable bean.
 */
package com.renrirel.knownuggetssdk.modelClasses.shiftSchedule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The shifts of one day at one location.
 */
public class AllShiftItem implements Serializable {

    private String date;
    private String locationId;
    /**
     * Starts empty, so before any set the getter returns an empty list rather than null; the shift
     * records themselves are referred to here only by key.
     */
    private List<String> shiftKeys = new ArrayList<>();

    public AllShiftItem() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public List<String> getShiftKeys() {
        return shiftKeys;
    }

    public void setShiftKeys(List<String> shiftKeys) {
        this.shiftKeys = shiftKeys;
    }
}
