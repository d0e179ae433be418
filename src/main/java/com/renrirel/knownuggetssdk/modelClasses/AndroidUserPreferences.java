/*
 * Holds a user's allowed bottom tabs and preferred language as a serializable value object whose
 * equality and hash depend on both fields. The no-argument constructor supplies an empty list and
 * "en", while the other constructor and the setters store whatever they are given, including null.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AndroidUserPreferences implements Serializable {


    private List<String> allowedBottomTabs;
    private String preferredLanguage;

    public AndroidUserPreferences() {
        this.allowedBottomTabs = new ArrayList<String>();
        this.preferredLanguage = "en";

    }

    public AndroidUserPreferences(List<String> allowedBottomTabs, String preferredLanguage) {
        // The list is kept by reference, so later changes the caller makes to it show up here and
        // change what equals and hashCode return.
        this.allowedBottomTabs = allowedBottomTabs;
        this.preferredLanguage = preferredLanguage;
    }


    public List<String> getAllowedBottomTabs() {
        return allowedBottomTabs;
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    public void setAllowedBottomTabs(List<String> allowedBottomTabs) {
        this.allowedBottomTabs = allowedBottomTabs;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain instance, even with the same fields.
        if (obj == null || getClass() != obj.getClass()) return false;

        AndroidUserPreferences that = (AndroidUserPreferences) obj;

        if (allowedBottomTabs != null ? !allowedBottomTabs.equals(that.allowedBottomTabs) : that.allowedBottomTabs != null)
            return false;
        return preferredLanguage != null ? preferredLanguage.equals(that.preferredLanguage) : that.preferredLanguage == null;
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + (allowedBottomTabs != null ? allowedBottomTabs.hashCode() : 0);
        result = 31 * result + (preferredLanguage != null ? preferredLanguage.hashCode() : 0);
        return result;
    }
}
