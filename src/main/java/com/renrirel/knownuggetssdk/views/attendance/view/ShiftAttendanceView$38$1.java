package com.renrirel.knownuggetssdk.views.attendance.view;

import android.location.Location;

/**
 * Deferred check-in step: runs check-in with the location and lastKnown flag captured here and the
 * image bytes held by the outer listener.
 */
class ShiftAttendanceView$38$1 implements Runnable {
    final ShiftAttendanceView$38 this$1;
    final Location val$location;
    final boolean val$lastKnown;

    ShiftAttendanceView$38$1(ShiftAttendanceView$38 this$1, Location location, boolean z) {
        this.this$1 = this$1;
        this.val$location = location;
        this.val$lastKnown = z;
    }

    @Override
    public void run() {
        this.this$1.this$0.checkInWithLocation(this.val$location, this.this$1.val$imageBytes, this.val$lastKnown);
    }
}
