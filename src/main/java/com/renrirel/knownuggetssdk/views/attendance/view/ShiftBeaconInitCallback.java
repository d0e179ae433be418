/*
 * Handles the result of beaconstac initialization for a ShiftAttendanceView. Success and failure
 * both hide the progress layout. On success the library's BLE service is started. The label shows
 * the scanning text only when a Bluetooth adapter exists and is enabled; otherwise the beacon text
 * is hidden. A later service-start error also hides it.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.view.View;

import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.zensadex.beaconstac.core.MSException;
import com.zensadex.beaconstac.interfaces.ErrorCallback;
import com.zensadex.beaconstac.interfaces.ResultCallback;

class ShiftBeaconInitCallback implements ResultCallback {
    /**
     * Must be assigned before the library calls back; no constructor sets it.
     */
    ShiftAttendanceView attendanceView;

    @Override
    public void onSuccess() {
        // The progress layout is hidden first, so the spinner clears even if the service start
        // below fails.
        this.attendanceView.progressLayout.setVisibility(View.GONE);
        Logger.logDebug("AttendanceView", "Beaconstac : Initialization success");
        if (!(this.attendanceView.bluetoothAdapter == null || !this.attendanceView.bluetoothAdapter.isEnabled())) {
            this.attendanceView.showBeaconLabel(this.attendanceView.getContext().getString(StringResources.micro_loc_scanning_text));
        } else {
            // With Bluetooth missing or off, no beacon text is shown. The service is still started
            // below.
            this.attendanceView.hideBeaconText();
        }
        // Passes the application context rather than the view's context. On error it logs the
        // message and hides the beacon text.
        this.attendanceView.beaconstac.startBleService(this.attendanceView.getContext().getApplicationContext(), new ErrorCallback() {
            @Override
            public void onError(MSException exception) {
                ShiftBeaconInitCallback.this.attendanceView.hideBeaconText();
                Logger.logDebug("AttendanceView", "Beaconstac start service failure : " + exception.getErrorMessage());
            }
        });
    }

    @Override
    public void onFailure(MSException exception) {
        // On failure the service is never started, and any beacon text is hidden.
        this.attendanceView.progressLayout.setVisibility(View.GONE);
        this.attendanceView.hideBeaconText();
        Logger.logDebug("AttendanceView", "Beaconstac initialization failure : " + exception.getErrorMessage());
    }
}
