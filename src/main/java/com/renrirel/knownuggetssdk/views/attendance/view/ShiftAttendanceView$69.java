package com.renrirel.knownuggetssdk.views.attendance.view;

import android.content.DialogInterface;

/**
 * Empty handler: this button runs no extra action.
 */
class ShiftAttendanceView$69 implements DialogInterface.OnClickListener {
    ShiftAttendanceView$69() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
