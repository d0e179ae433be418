/*
 * A Serializable holder with a no-arg constructor and a getter and setter for each private field.
 * The public event field is set only through the six-argument constructor or by direct assignment.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * One attendance event of a report: what happened, who, when and where.
 */
public class AttendanceReportEvent implements Serializable {

    private String name;
    private long time;
    private double lat;
    private double longitude;
    private boolean inAccurate;

    /**
     * Leaves every field at its default: null name and event, time 0, coordinates 0.0, and
     * inAccurate false.
     */
    public AttendanceReportEvent() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isInAccurate() {
        return inAccurate;
    }

    public void setInAccurate(boolean inAccurate) {
        this.inAccurate = inAccurate;
    }

    /**
     * The kind of event ("checkIn", "checkOut"...).
     */
    public String event;

    /**
     * Sets all six fields, including event, which has no getter or setter.
     */
    public AttendanceReportEvent(String event, String name, long time, double lat, double longitude, boolean inAccurate) {
        this.event = event;
        this.name = name;
        this.time = time;
        this.lat = lat;
        this.longitude = longitude;
        this.inAccurate = inAccurate;
    }
}
