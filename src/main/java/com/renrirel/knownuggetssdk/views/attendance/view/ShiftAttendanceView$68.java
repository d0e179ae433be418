package com.renrirel.knownuggetssdk.views.attendance.view;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Only dismisses the dialog and starts no other action.
 */
class ShiftAttendanceView$68 implements View.OnClickListener {
    AlertDialog dialog;

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
