/*
 * Stores a place as an address string and latitude and longitude doubles. The coordinates default
 * to 0.0 when unset, and that is also a valid point, so an unset location cannot be told from one
 * at 0, 0 by its coordinates alone.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * A place with its address.
 */
public class Location implements Serializable {

    private String address;
    private double latitude;
    private double longitude;

    public Location() {
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
