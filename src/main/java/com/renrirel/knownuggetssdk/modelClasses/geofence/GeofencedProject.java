/*
 * Groups a project's key and name with the list of circles that fence it, as a serializable bean.
 */
package com.renrirel.knownuggetssdk.modelClasses.geofence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A project and the circles that fence it.
 */
public class GeofencedProject implements Serializable {

    private String key;
    private String name;
    /**
     * Starts empty, so getCoordinates returns a list before any set; the getter hands out this
     * same list, so changes to it change the project.
     */
    private List<GeofenceCoordinates> coordinates = new ArrayList<>();

    public GeofencedProject() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<GeofenceCoordinates> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<GeofenceCoordinates> coordinates) {
        this.coordinates = coordinates;
    }
}
