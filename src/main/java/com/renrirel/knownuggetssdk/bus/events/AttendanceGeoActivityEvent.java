package com.renrirel.knownuggetssdk.bus.events;

/**
 * Posted by the could-not-check-in map when the user picks an action: retry, or check in or out
 * off site. checkIn tells which of the two the screen was shown for.
 */
public class AttendanceGeoActivityEvent {
    private boolean checkIn;
    private boolean retry;
    private boolean checkInAnyway;
    private boolean checkOutAnyway;

    public boolean isCheckIn() {
        return checkIn;
    }

    public void setCheckIn(boolean checkIn) {
        this.checkIn = checkIn;
    }

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public boolean isCheckInAnyway() {
        return checkInAnyway;
    }

    public void setCheckInAnyway(boolean checkInAnyway) {
        this.checkInAnyway = checkInAnyway;
    }

    public boolean isCheckOutAnyway() {
        return checkOutAnyway;
    }

    public void setCheckOutAnyway(boolean checkOutAnyway) {
        this.checkOutAnyway = checkOutAnyway;
    }
}
