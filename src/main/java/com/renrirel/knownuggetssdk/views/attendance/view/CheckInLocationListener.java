/*
 * Receives the last known location for a check-in. With none, it undoes the in-progress state and
 * shows the location failure dialog. Otherwise it hands the location, its stale flag and the
 * captured image bytes to CheckInLocationRunnable after a half-second delay.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.location.Location;
import android.os.Handler;

import com.renrirel.knownuggetssdk.utils.LocationClient.LastLocationListener;
import com.renrirel.knownuggetssdk.utils.LogStub;

class CheckInLocationListener implements LastLocationListener {
    final AttendanceView attendanceView;

    final byte[] imageBytes;

    CheckInLocationListener(AttendanceView attendanceView, byte[] imageBytes) {
        this.attendanceView = attendanceView;

        this.imageBytes = imageBytes;
    }

    @Override
    public void onLastLocation(Location location, boolean stale) {
        LogStub.log("AttendanceView onLocation callback", "know camera log.txt");
        // A null location hides the progress and re-enables the button so the user can try again.
        if (location == null) {
            attendanceView.dismissProgress();
            attendanceView.checkInButton.setEnabled(true);
            attendanceView.showLocationFailDialog(imageBytes, attendanceView.getContext());
        } else {


            // The Handler posts to the looper of the thread that delivers this callback, and 500
            // is in milliseconds.
            new Handler().postDelayed(new CheckInLocationRunnable(this, location, stale), 500);

        }
    }
}
