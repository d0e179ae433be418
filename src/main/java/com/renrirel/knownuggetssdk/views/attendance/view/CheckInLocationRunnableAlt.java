/*
 * Delayed task from CheckInLocationListenerAlt that forwards its location, stale flag and the
 * listener's image bytes to checkInWithLocation.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.location.Location;

class CheckInLocationRunnableAlt implements Runnable {
    final CheckInLocationListenerAlt listener;
    final Location location;
    final boolean stale;

    CheckInLocationRunnableAlt(CheckInLocationListenerAlt listener, Location location, boolean stale) {
        this.listener = listener;
        this.location = location;
        this.stale = stale;
    }

    @Override
    public void run() {
        // Argument order is location, image bytes, then stale flag.
        listener.attendanceView.checkInWithLocation(location, listener.imageBytes, stale);
    }
}
