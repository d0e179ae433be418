package com.renrirel.knownuggetssdk.views.attendance.view;

import android.location.Location;

/**
 * Deferred check-out step. The argument order differs from check-in: location, lastKnown, then the
 * image bytes from the outer listener.
 */
class ShiftAttendanceView$51$1 implements Runnable {
    final ShiftAttendanceView$51 this$1;
    final Location val$location;
    final boolean val$lastKnown;

    ShiftAttendanceView$51$1(ShiftAttendanceView$51 this$1, Location location, boolean z) {
        this.this$1 = this$1;
        this.val$location = location;
        this.val$lastKnown = z;
    }

    @Override
    public void run() {
        this.this$1.this$0.performCheckOut(this.val$location, this.val$lastKnown, this.this$1.val$imageBytes);
    }
}
