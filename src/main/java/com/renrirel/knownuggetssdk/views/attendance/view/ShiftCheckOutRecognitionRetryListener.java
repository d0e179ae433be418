/*
 * Answers the check-out recognition-failure dialog shown when no label or confidence is available.
 * Both buttons act on the shared attendance view reached through the recognition listener.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.utils.DialogUtils;

/**
 * Check-out failure dialog without label data. Cancel sets only mlOverride before checkOutKiosk.
 */
class ShiftCheckOutRecognitionRetryListener implements DialogUtils.ConfirmDialogListener {
    final ShiftCheckOutRecognitionListener recognitionListener;

    ShiftCheckOutRecognitionRetryListener(ShiftCheckOutRecognitionListener recognitionListener) {
        this.recognitionListener = recognitionListener;
    }

    @Override
    public void onOkClicked() {
        // OK starts check-out over again from the view's current shift and beacon scan.
        this.recognitionListener.attendanceView.onCheckOutBtnClicked(this.recognitionListener.attendanceView.shiftItem, this.recognitionListener.attendanceView.scannedBeacons, this.recognitionListener.attendanceView.nearestBeacon);
    }

    @Override
    public void onCancelClicked() {
        // No mlDetails are written here because this dialog has no recognition result. A null
        // extraData skips the flag, but check-out still runs.
        if (this.recognitionListener.attendanceView.extraData != null) {
            this.recognitionListener.attendanceView.clearExtraData();
            this.recognitionListener.attendanceView.extraData.put("mlOverride", true);
        }
        this.recognitionListener.attendanceView.checkOutKiosk(this.recognitionListener.imageBytes);
    }
}
