/*
 * Groups two Preferences objects, one for the user and one for the organisation, so both travel
 * together. Each is null until set, and neither is merged into the other here.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * The user's and the organisation's preferences.
 */
public class PreferencesData implements Serializable {

    private Preferences userPrefs;
    private Preferences orgPrefs;

    public PreferencesData() {
    }

    public Preferences getUserPrefs() {
        return userPrefs;
    }

    public void setUserPrefs(Preferences userPrefs) {
        this.userPrefs = userPrefs;
    }

    public Preferences getOrgPrefs() {
        return orgPrefs;
    }

    public void setOrgPrefs(Preferences orgPrefs) {
        this.orgPrefs = orgPrefs;
    }
}
