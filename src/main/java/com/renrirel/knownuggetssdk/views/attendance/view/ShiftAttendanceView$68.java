package com.renrirel.knownuggetssdk.views.attendance.view;

import android.view.View;

import androidx.appcompat.app.c_2;

/**
 * Only dismisses the dialog and starts no other action.
 */
class ShiftAttendanceView$68 implements View.OnClickListener {
    c_2 dialog;

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
