/*
 * Holds one geofence circle as plain bean fields with no validation.
 */
package com.renrirel.knownuggetssdk.modelClasses.geofence;

import java.io.Serializable;

/**
 * A circle of a geofence: its centre and radius in metres.
 */
public class GeofenceCoordinates implements Serializable {

    /**
     * All three fields are primitives, so a circle that was never set reads as latitude 0,
     * longitude 0 and radius 0 rather than as missing.
     */
    private double latitude;
    private double longitude;
    private int radius;

    public GeofenceCoordinates() {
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

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
