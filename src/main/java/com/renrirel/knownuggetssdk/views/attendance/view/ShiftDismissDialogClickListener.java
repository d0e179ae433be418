/*
 * Dismisses the stored AlertDialog on click; dialog must be assigned before the click arrives.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class ShiftDismissDialogClickListener implements View.OnClickListener {
    AlertDialog dialog;

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
