package com.renrirel.knownuggetssdk.views.attendance.view;

import android.location.Location;
import android.os.Handler;

import com.renrirel.knownuggetssdk.utils.LocationClient;

/**
 * Location callback for check-out. It mirrors the check-in flow but dismisses the loading dialog
 * on failure.
 */
class ShiftAttendanceView$51 implements LocationClient.LastLocationListener {
    final ShiftAttendanceView this$0;
    final byte[] val$imageBytes;

    ShiftAttendanceView$51(ShiftAttendanceView this$0, byte[] bArr) {
        this.this$0 = this$0;
        this.val$imageBytes = bArr;
    }

    @Override
    public void onLastLocation(Location location, boolean lastKnown) {
        // A missing location closes the loading dialog and enables the check-out button again. The
        // alert keeps the image bytes for a retry.
        if (location == null) {
            this.this$0.dismissLoadingDialog();
            this.this$0.checkOutButton.setEnabled(true);
            this.this$0.showCheckOutLocationFailDialog(this.this$0.getContext(), this.val$imageBytes);
            return;
        }
        // Check-out is posted 500 ms later on the current thread's Looper.
        new Handler().postDelayed(new ShiftAttendanceView$51$1(this, location, lastKnown), 500L);
    }
}
