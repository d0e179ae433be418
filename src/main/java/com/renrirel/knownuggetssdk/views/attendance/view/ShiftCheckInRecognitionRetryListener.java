/*
 * Answers the retry dialog after recognition fails. OK repeats the check-in tap with the view's
 * shift item, scanned beacons and nearest beacon. Cancel marks the check-in as an override and
 * goes on by kiosk.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.utils.DialogUtils;

class ShiftCheckInRecognitionRetryListener implements DialogUtils.ConfirmDialogListener {
    final ShiftCheckInRecognitionListener recognitionListener;

    ShiftCheckInRecognitionRetryListener(ShiftCheckInRecognitionListener recognitionListener) {
        this.recognitionListener = recognitionListener;
    }

    @Override
    public void onOkClicked() {
        this.recognitionListener.attendanceView.onCheckInBtnClicked(this.recognitionListener.attendanceView.shiftItem, this.recognitionListener.attendanceView.scannedBeacons, this.recognitionListener.attendanceView.nearestBeacon);
    }

    @Override
    public void onCancelClicked() {
        if (this.recognitionListener.attendanceView.extraData != null) {
            // No label or confidence reaches this listener, so only the mlOverride flag is stored;
            // with extraData null, the kiosk check-in still runs unmarked.
            this.recognitionListener.attendanceView.clearExtraData();
            this.recognitionListener.attendanceView.extraData.put("mlOverride", true);
        }
        this.recognitionListener.attendanceView.checkInKiosk(this.recognitionListener.imageBytes);
    }
}
