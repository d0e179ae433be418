/*
 * Serializable holder for a project's name, deletion flag, coordinate list and two distance
 * values. Callers fill it through the setters and read it back through the getters. No method
 * computes, converts or checks any value.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.ArrayList;

public class Project implements Serializable {
    private String name = "";
    private boolean isDeleted = false;
    /**
     * Stays null until setCoordinates is called, and its Object element type means no shape is
     * enforced on the stored entries.
     */
    private ArrayList<Object> coordinates;
    /**
     * Starts at -1 rather than 0, so a value never set can be told apart from a real zero
     * distance, unlike distanceInMeters, which starts at 0.
     */
    private double distanceBtwCurrentAndGeoLoc = -1;
    private double distanceInMeters = 0;

    public Project() {
    }

    public Project(String name) {
        this.name = name;
    }

    public ArrayList<Object> getCoordinates() {
        return coordinates;
    }

    public double getDistanceBtwCurrentAndGeoLoc() {
        return distanceBtwCurrentAndGeoLoc;
    }

    public double getDistanceInMeters() {
        return distanceInMeters;
    }

    public String getName() {
        return name;
    }

    /**
     * The getter is spelled isIsDeleted while its setter is setDeleted, so anything that matches
     * accessors by name sees the two differently.
     */
    public boolean isIsDeleted() {
        return isDeleted;
    }

    public void setCoordinates(ArrayList<Object> coordinates) {
        this.coordinates = coordinates;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public void setDistanceBtwCurrentAndGeoLoc(double distanceBtwCurrentAndGeoLoc) {
        this.distanceBtwCurrentAndGeoLoc = distanceBtwCurrentAndGeoLoc;
    }

    public void setDistanceInMeters(double distanceInMeters) {
        this.distanceInMeters = distanceInMeters;
    }

    public void setName(String name) {
        this.name = name;
    }
}
