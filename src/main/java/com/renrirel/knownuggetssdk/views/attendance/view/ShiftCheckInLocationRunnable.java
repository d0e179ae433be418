/*
 * Carries a location and its lastKnown flag as a Runnable whose run checks in through the
 * listener's attendance view.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.location.Location;

class ShiftCheckInLocationRunnable implements Runnable {
    final ShiftCheckInLocationListener listener;
    final Location location;
    final boolean lastKnown;

    ShiftCheckInLocationRunnable(ShiftCheckInLocationListener listener, Location location, boolean lastKnown) {
        this.listener = listener;
        this.location = location;
        this.lastKnown = lastKnown;
    }

    @Override
    public void run() {
        // The image bytes come from the listener and are read only when run executes.
        this.listener.attendanceView.checkInWithLocation(this.location, this.listener.imageBytes, this.lastKnown);
    }
}
