package com.renrirel.knownuggetssdk.views.attendance.view;

import android.location.Location;
import android.os.Handler;

import com.renrirel.knownuggetssdk.utils.LocationClient;
import com.renrirel.knownuggetssdk.utils.LogStub;

/**
 * Location callback for check-in. It either shows a retry alert or schedules the real check-in
 * with the photo bytes captured at construction.
 */
class ShiftAttendanceView$38 implements LocationClient.LastLocationListener {
    final ShiftAttendanceView this$0;
    final byte[] val$imageBytes;

    ShiftAttendanceView$38(ShiftAttendanceView this$0, byte[] bArr) {
        this.this$0 = this$0;
        this.val$imageBytes = bArr;
    }

    @Override
    public void onLastLocation(Location location, boolean lastKnown) {
        LogStub.log("AttendanceView onLocation callback", "know camera log.txt");
        // With no location the check-in button is enabled again so the user can retry. The failure
        // alert gets the same image bytes, so no new photo is needed.
        if (location == null) {
            this.this$0.saveCheckInProject();
            this.this$0.checkInButton.setEnabled(true);
            this.this$0.showCheckInLocationFailDialog(this.val$imageBytes, this.this$0.getContext());
            return;
        }
        // The check-in runs 500 ms later on a Handler tied to the calling thread's Looper, not
        // inside this callback.
        new Handler().postDelayed(new ShiftAttendanceView$38$1(this, location, lastKnown), 500L);
    }
}
