/*
 * Delayed task from CheckOutLocationListenerAlt that passes its location, stale flag and the
 * listener's image bytes to checkOutWithLocation.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.location.Location;

class CheckOutLocationRunnableAlt implements Runnable {
    final CheckOutLocationListenerAlt listener;
    final Location location;
    final boolean stale;

    CheckOutLocationRunnableAlt(CheckOutLocationListenerAlt listener, Location location, boolean stale) {
        this.listener = listener;
        this.location = location;
        this.stale = stale;
    }

    @Override
    public void run() {
        // The stale flag comes before the image bytes, unlike the check-in call.
        listener.attendanceView.checkOutWithLocation(location, stale, listener.imageBytes);
    }
}
