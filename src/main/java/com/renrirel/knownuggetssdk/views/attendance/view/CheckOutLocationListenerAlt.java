/*
 * Check-out location handling matching CheckOutLocationListener, except that a real location is
 * passed on through CheckOutLocationRunnableAlt after a 500 ms delay.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.location.Location;
import android.os.Handler;

import com.renrirel.knownuggetssdk.utils.LocationClient.LastLocationListener;

class CheckOutLocationListenerAlt implements LastLocationListener {
    final AttendanceView attendanceView;

    final byte[] imageBytes;

    CheckOutLocationListenerAlt(AttendanceView attendanceView, byte[] imageBytes) {
        this.attendanceView = attendanceView;

        this.imageBytes = imageBytes;
    }

    @Override
    public void onLastLocation(Location location, boolean stale) {

        if (location == null) {

            attendanceView.dismissCheckOutProgress();
            attendanceView.checkOutButton.setEnabled(true);

            // The context comes before the image bytes in this overload, unlike the check-in
            // failure dialog call.
            attendanceView.showLocationFailDialog(attendanceView.getContext(), imageBytes);

        } else {

            // The delay runs on the current thread's looper, and the runnable reads the image
            // bytes from this listener.
            new Handler().postDelayed(new CheckOutLocationRunnableAlt(this, location, stale), 500);

        }
    }
}
