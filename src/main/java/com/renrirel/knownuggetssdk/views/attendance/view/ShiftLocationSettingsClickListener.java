/*
 * Button handler for a location dialog. The creator must set both fields before a click, because
 * onClick uses them without checking for null.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Dismisses the dialog first, then opens the system location settings screen.
 */
class ShiftLocationSettingsClickListener implements View.OnClickListener {
    AlertDialog dialog;
    Context context;

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        this.context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
