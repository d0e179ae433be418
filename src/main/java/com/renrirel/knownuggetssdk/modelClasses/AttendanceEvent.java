/*
 * Carries one attendance record: an event string, a creation time, location and beacon values of
 * any type, project, department, shift and place details, and a map of extra details, all read and
 * written through plain getters and setters. The no-argument constructor sets every string to "",
 * the time to 0 and creates an empty map, leaving location and beaconNearMe null and both flags
 * false. The six-argument constructor runs that one first, so the fields it does not take keep
 * those defaults. No equals or hashCode is defined, so two records compare by identity.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.HashMap;

public class AttendanceEvent implements Serializable {

    private boolean showCheckOutBtn;
    private String event;
    private long createdAt;
    /**
     * Typed as Object, so any value is accepted; it stays null until a constructor argument or
     * setLocation supplies one.
     */
    private Object location;
    private boolean autoAttendance;
    private String key;
    private String project;
    private String department;
    private String notes;
    private String specialField;
    private String queryEvent;
    private String turboCharger;
    private String shiftId;

    private String shiftDay;
    private String placeName;

    /**
     * Declared as HashMap rather than Map, so setMlDetails accepts only a HashMap or a subclass of
     * it.
     */
    private HashMap<String, Object> mlDetails;
    private Object beaconNearMe;

    public AttendanceEvent() {
        event = "";
        createdAt = 0;
        key = "";
        project = "";
        department = "";
        notes = "";
        specialField = "";
        queryEvent = "";
        turboCharger = "";
        shiftId = "";
        shiftDay = "";
        placeName = "";
        mlDetails = new HashMap<>();
    }

    public AttendanceEvent(String event, long createdAt, Object location, String key, String project, Object beaconNearMe) {
        // Calling this() first fills the empty-string defaults and creates the map; without it
        // department, notes, shiftId and the other strings this constructor does not take would be
        // null, and so would mlDetails.
        this();
        this.event = event;
        this.createdAt = createdAt;
        this.location = location;
        this.key = key;
        this.project = project;
        this.beaconNearMe = beaconNearMe;
    }

    public Object getBeaconNearMe() {
        return beaconNearMe;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getDepartment() {
        return department;
    }

    public String getEvent() {
        return event;
    }

    public String getKey() {
        return key;
    }

    public Object getLocation() {
        return location;
    }

    /**
     * Returns the map itself, so entries the caller adds or removes change this record.
     */
    public HashMap<String, Object> getMlDetails() {
        return mlDetails;
    }

    public String getNotes() {
        return notes;
    }

    public String getPlaceName() {
        return placeName;
    }

    public String getProject() {
        return project;
    }

    public String getQueryEvent() {
        return queryEvent;
    }

    public String getShiftDay() {
        return shiftDay;
    }

    public String getShiftId() {
        return shiftId;
    }

    public String getSpecialField() {
        return specialField;
    }

    public String getTurboCharger() {
        return turboCharger;
    }

    public boolean isAutoAttendance() {
        return autoAttendance;
    }

    public boolean isShowCheckOutBtn() {
        return showCheckOutBtn;
    }

    public void setAutoAttendance(boolean autoAttendance) {
        this.autoAttendance = autoAttendance;
    }

    public void setBeaconNearMe(Object beaconNearMe) {
        this.beaconNearMe = beaconNearMe;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLocation(Object location) {
        this.location = location;
    }

    public void setMlDetails(HashMap<String, Object> mlDetails) {
        this.mlDetails = mlDetails;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public void setQueryEvent(String queryEvent) {
        this.queryEvent = queryEvent;
    }

    public void setShiftDay(String shiftDay) {
        this.shiftDay = shiftDay;
    }

    public void setShiftId(String shiftId) {
        this.shiftId = shiftId;
    }

    public void setShowCheckOutBtn(boolean showCheckOutBtn) {
        this.showCheckOutBtn = showCheckOutBtn;
    }

    public void setSpecialField(String specialField) {
        this.specialField = specialField;
    }

    public void setTurboCharger(String turboCharger) {
        this.turboCharger = turboCharger;
    }
}
