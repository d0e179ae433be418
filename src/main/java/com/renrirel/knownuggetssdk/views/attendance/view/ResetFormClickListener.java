package com.renrirel.knownuggetssdk.views.attendance.view;

import android.view.View;

import androidx.appcompat.app.c_2;

/**
 * Closes the given dialog first, then clears the attendance form.
 */
class ResetFormClickListener implements View.OnClickListener {
    AttendanceView attendanceView;
    c_2 dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        attendanceView.resetForm();
    }
}
