/*
 * Carries a location and its lastKnown flag as a Runnable whose run checks out through the
 * listener's attendance view.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.location.Location;

class ShiftCheckOutLocationRunnable implements Runnable {
    final ShiftCheckOutLocationListener listener;
    final Location location;
    final boolean lastKnown;

    ShiftCheckOutLocationRunnable(ShiftCheckOutLocationListener listener, Location location, boolean lastKnown) {
        this.listener = listener;
        this.location = location;
        this.lastKnown = lastKnown;
    }

    @Override
    public void run() {
        // performCheckOut takes the flag before the image bytes, the reverse of the order
        // checkInWithLocation uses.
        this.listener.attendanceView.performCheckOut(this.location, this.lastKnown, this.listener.imageBytes);
    }
}
