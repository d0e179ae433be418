/*
 * Carries one shift's schedule, place, role, notes, author, clock times and slot count as bean
 * fields with no logic, so whatever a reader sets is returned unchanged.
 */
package com.renrirel.knownuggetssdk.modelClasses.shiftSchedule;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A shift of a user; the raw record is kept in shiftMap.
 */
public class ShiftListItem implements Serializable {

    private String key;
    private String userId;
    /**
     * The times, day, duration, slot count and dates are boxed Long, so an absent value reads as
     * null; unboxing one of these getters into a long without a null check throws
     * NullPointerException.
     */
    private Long startTime;
    private Long endTime;
    /**
     * shiftDay is text and shiftDayLong is a number for the day; nothing here keeps the two in
     * step.
     */
    private String shiftDay;
    private Long shiftDayLong;
    /**
     * Stored as given; nothing here derives it from startTime and endTime.
     */
    private Long durationMin;
    private String location;
    private String locationId;
    private String role;
    private String notes;
    /**
     * Unlike the boxed times, clockin and clockout are primitives, so a shift with no clock-in or
     * clock-out reads as 0, not null.
     */
    private long clockin;
    private long clockout;
    /**
     * False by default, like checkedIn.
     */
    private boolean firstClockin;
    /**
     * A raw HashMap, so its keys and values come back untyped and need casts when read.
     */
    private HashMap events;
    /**
     * Typed String to Object, so nested values come back as Object and need type checks before
     * casting.
     */
    private HashMap<String, Object> shiftMap;
    /**
     * A boxed count: null means no count was set, which is distinct from 0 slots.
     */
    private Long availableSlots;
    private String authorId;
    private String authorName;
    private boolean checkedIn;
    /**
     * createdAt and date are boxed like the times above.
     */
    private Long createdAt;
    private Long date;

    public ShiftListItem() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public String getShiftDay() {
        return shiftDay;
    }

    public void setShiftDay(String shiftDay) {
        this.shiftDay = shiftDay;
    }

    public Long getShiftDayLong() {
        return shiftDayLong;
    }

    public void setShiftDayLong(Long shiftDayLong) {
        this.shiftDayLong = shiftDayLong;
    }

    public Long getDurationMin() {
        return durationMin;
    }

    public void setDurationMin(Long durationMin) {
        this.durationMin = durationMin;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public long getClockin() {
        return clockin;
    }

    public void setClockin(long clockin) {
        this.clockin = clockin;
    }

    public long getClockout() {
        return clockout;
    }

    public void setClockout(long clockout) {
        this.clockout = clockout;
    }

    public boolean isFirstClockin() {
        return firstClockin;
    }

    public void setFirstClockin(boolean firstClockin) {
        this.firstClockin = firstClockin;
    }

    /**
     * Returns the stored map itself, so changes made through it change this shift.
     */
    public HashMap getEvents() {
        return events;
    }

    public void setEvents(HashMap events) {
        this.events = events;
    }

    /**
     * Hands out the stored map itself, not a copy; setShiftMap likewise keeps the caller's map.
     */
    public HashMap<String, Object> getShiftMap() {
        return shiftMap;
    }

    public void setShiftMap(HashMap<String, Object> shiftMap) {
        this.shiftMap = shiftMap;
    }

    public Long getAvailableSlots() {
        return availableSlots;
    }

    public void setAvailableSlots(Long availableSlots) {
        this.availableSlots = availableSlots;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public boolean isCheckedIn() {
        return checkedIn;
    }

    public void setCheckedIn(boolean checkedIn) {
        this.checkedIn = checkedIn;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }
}
