/*
 * Receives the device location for a check-in that carries the captured image bytes. A null
 * location ends the attempt here. A real location is handed, with lastKnown, to
 * ShiftCheckInLocationRunnable after a 500 ms delay.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.location.Location;
import android.os.Handler;

import com.renrirel.knownuggetssdk.utils.LocationClient;
import com.renrirel.knownuggetssdk.utils.LogStub;

class ShiftCheckInLocationListener implements LocationClient.LastLocationListener {
    final ShiftAttendanceView attendanceView;
    final byte[] imageBytes;

    ShiftCheckInLocationListener(ShiftAttendanceView attendanceView, byte[] imageBytes) {
        this.attendanceView = attendanceView;
        this.imageBytes = imageBytes;
    }

    @Override
    public void onLastLocation(Location location, boolean lastKnown) {
        LogStub.log("AttendanceView onLocation callback", "know camera log.txt");
        // Without a location the project is saved and the check-in button is re-enabled for
        // another try. The failure dialog gets the same image bytes.
        if (location == null) {
            this.attendanceView.saveCheckInProject();
            this.attendanceView.checkInButton.setEnabled(true);
            this.attendanceView.showCheckInLocationFailDialog(this.imageBytes, this.attendanceView.getContext());
            return;
        }
        // The no-argument Handler binds to the calling thread's Looper, so this callback must
        // arrive on a thread that has one, such as the main thread.
        new Handler().postDelayed(new ShiftCheckInLocationRunnable(this, location, lastKnown), 500L);
    }
}
