/*
 * Holds one organization's profile (name, city, country, color, type and a creation timestamp)
 * together with three preference objects, as a serializable value with plain getters and setters.
 * The preference fields start as fresh instances, so a new Organization returns non-null
 * preference objects until a setter replaces them.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

public class Organization implements Serializable {

    /**
     * Each preference holder is created eagerly, so the getters return an object even when no
     * preferences were ever assigned; passing null to a setter stores null instead.
     */
    private AndroidUserPreferences androidPreferences = new AndroidUserPreferences();
    private String city;
    private String color;
    private String country;
    /**
     * Stays 0 unless the five-argument constructor or setCreatedAt supplies a value.
     */
    private long createdAt = 0;
    private GeneralPreferences generalPreferences = new GeneralPreferences();
    private String name;
    private String organizationType;
    private Preferences preferences = new Preferences();

    public Organization() {
    }

    /**
     * Sets five fields only: color and organizationType stay null, and generalPreferences and
     * preferences keep their default instances.
     */
    public Organization(AndroidUserPreferences androidPreferences, String city, String country, long createdAt, String name) {
        this.androidPreferences = androidPreferences;
        this.city = city;
        this.country = country;
        this.createdAt = createdAt;
        this.name = name;
    }

    public AndroidUserPreferences getAndroidPreferences() {
        return androidPreferences;
    }

    public String getCity() {
        return city;
    }

    public String getColor() {
        return color;
    }

    public String getCountry() {
        return country;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public GeneralPreferences getGeneralPreferences() {
        return generalPreferences;
    }

    public String getName() {
        return name;
    }

    public String getOrganizationType() {
        return organizationType;
    }

    /**
     * Returns the stored reference, not a copy, so changing the returned Preferences changes this
     * Organization's settings.
     */
    public Preferences getPreferences() {
        return preferences;
    }

    public void setAndroidPreferences(AndroidUserPreferences androidPreferences) {
        this.androidPreferences = androidPreferences;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setGeneralPreferences(GeneralPreferences generalPreferences) {
        this.generalPreferences = generalPreferences;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrganizationType(String organizationType) {
        this.organizationType = organizationType;
    }

    public void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }
}
