/*
 * Holds one user's row in a shift's detail list as a bean with no logic: who they are, the shift's
 * scheduled start and end, their clock-in and clock-out, any leave type and the location.
 */
package com.renrirel.knownuggetssdk.modelClasses.shiftSchedule;

import java.io.Serializable;

/**
 * One user of a shift with the times of the shift and of the user's clock-in and clock-out.
 */
public class ShiftDetailUserListItem implements Serializable {

    private String key;
    private String userName;
    private String avatar;
    /**
     * The four times are primitive longs, so a time that was never set reads as 0 and cannot be
     * told apart here from a stored 0.
     */
    private long startTime;
    private long endTime;
    private long clockIn;
    private long clockOut;
    /**
     * Left null when not set, like the other String fields.
     */
    private String leaveType;
    private String location;

    /**
     * The no-argument constructor leaves every field at its default, null or 0, for a reader to
     * fill through the setters.
     */
    public ShiftDetailUserListItem() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getClockIn() {
        return clockIn;
    }

    public void setClockIn(long clockIn) {
        this.clockIn = clockIn;
    }

    public long getClockOut() {
        return clockOut;
    }

    public void setClockOut(long clockOut) {
        this.clockOut = clockOut;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
