/*
 * Bundles the severity choices for an issue report with the default severity's name and colour, as
 * a bean with no logic.
 */
package com.renrirel.knownuggetssdk.modelClasses.incidentreporting;

import com.renrirel.knownuggetssdk.modelClasses.IssueSeverity;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * What an issue report needs before it opens: the severities and the default one.
 */
public class IssuePrefetchData implements Serializable {

    private String defaultSeverity;
    private String defaultSeverityColor;
    /**
     * Starts empty, so the getter returns a list even if nothing was set. The getter returns this
     * same list and the setter stores the given list itself, so changes on either side show on the
     * other.
     */
    private ArrayList<IssueSeverity> severityArrayList = new ArrayList<>();

    public IssuePrefetchData() {
    }

    public String getDefaultSeverity() {
        return defaultSeverity;
    }

    public void setDefaultSeverity(String defaultSeverity) {
        this.defaultSeverity = defaultSeverity;
    }

    public String getDefaultSeverityColor() {
        return defaultSeverityColor;
    }

    public void setDefaultSeverityColor(String defaultSeverityColor) {
        this.defaultSeverityColor = defaultSeverityColor;
    }

    public ArrayList<IssueSeverity> getSeverityArrayList() {
        return severityArrayList;
    }

    public void setSeverityArrayList(ArrayList<IssueSeverity> severityArrayList) {
        this.severityArrayList = severityArrayList;
    }
}
