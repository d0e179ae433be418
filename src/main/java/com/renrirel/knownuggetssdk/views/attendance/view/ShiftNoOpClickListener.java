/*
 * Dialog click listener with an empty body, so a button using it only gets the dialog's default
 * dismissal.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.content.DialogInterface;

class ShiftNoOpClickListener implements DialogInterface.OnClickListener {
    ShiftNoOpClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
