/*
 * Check-out counterpart of the check-in location listener. A location is handed, with lastKnown,
 * to ShiftCheckOutLocationRunnable after 500 ms. A null location aborts the check-out.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.location.Location;
import android.os.Handler;

import com.renrirel.knownuggetssdk.utils.LocationClient;

class ShiftCheckOutLocationListener implements LocationClient.LastLocationListener {
    final ShiftAttendanceView attendanceView;
    final byte[] imageBytes;

    ShiftCheckOutLocationListener(ShiftAttendanceView attendanceView, byte[] imageBytes) {
        this.attendanceView = attendanceView;
        this.imageBytes = imageBytes;
    }

    @Override
    public void onLastLocation(Location location, boolean lastKnown) {
        // Unlike check-in, nothing is saved here. The loading dialog is dismissed, the check-out
        // button is re-enabled, and the failure dialog gets the image bytes.
        if (location == null) {
            this.attendanceView.dismissLoadingDialog();
            this.attendanceView.checkOutButton.setEnabled(true);
            this.attendanceView.showCheckOutLocationFailDialog(this.attendanceView.getContext(), this.imageBytes);
            return;
        }
        // Needs a Looper on the calling thread, as the no-argument Handler binds to it.
        new Handler().postDelayed(new ShiftCheckOutLocationRunnable(this, location, lastKnown), 500L);
    }
}
