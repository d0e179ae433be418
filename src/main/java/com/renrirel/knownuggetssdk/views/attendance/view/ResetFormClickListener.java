/*
 * View click handler that closes its dialog and then resets the attendance form; both fields must
 * be set before the click.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class ResetFormClickListener implements View.OnClickListener {
    AttendanceView attendanceView;
    AlertDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        attendanceView.resetForm();
    }
}
