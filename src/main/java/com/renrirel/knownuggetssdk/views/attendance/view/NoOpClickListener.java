/*
 * Dialog click listener with an empty body, for buttons that need nothing beyond the dialog's own
 * handling.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No Code Needed here
    }
}
