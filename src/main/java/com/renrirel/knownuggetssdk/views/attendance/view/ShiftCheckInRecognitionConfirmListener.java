/*
 * Answers the confirm dialog shown after a check-in recognition result. OK starts the check-in
 * again with the view's shift item and beacons. Cancel records the recognised label and confidence
 * as an override, then checks in by kiosk.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

class ShiftCheckInRecognitionConfirmListener implements DialogUtils.ConfirmDialogListener {
    final ShiftCheckInRecognitionListener recognitionListener;
    final float confidence;
    final String label;

    ShiftCheckInRecognitionConfirmListener(ShiftCheckInRecognitionListener recognitionListener, String label, float confidence) {
        this.recognitionListener = recognitionListener;
        this.label = label;
        this.confidence = confidence;
    }

    @Override
    public void onOkClicked() {
        this.recognitionListener.attendanceView.onCheckInBtnClicked(this.recognitionListener.attendanceView.shiftItem, this.recognitionListener.attendanceView.scannedBeacons, this.recognitionListener.attendanceView.nearestBeacon);
    }

    @Override
    public void onCancelClicked() {
        if (this.recognitionListener.attendanceView.extraData != null) {
            // This runs before the puts below, so whatever clearExtraData removes cannot take the
            // new mlDetails and mlOverride entries with it.
            this.recognitionListener.attendanceView.clearExtraData();
            Map<String, Object> mlDetails = new HashMap<>();
            mlDetails.put("label", this.label);
            // Confidence becomes a truncated whole percent: 0.875 times 100 is 87.5, stored as 87.
            mlDetails.put("confidence", (int) (this.confidence * 100.0f));
            this.recognitionListener.attendanceView.extraData.put("mlDetails", mlDetails);
            this.recognitionListener.attendanceView.extraData.put("mlOverride", true);
        }
        // This runs even when extraData is null, and then the check-in carries no recognition
        // details.
        this.recognitionListener.attendanceView.checkInKiosk(this.recognitionListener.imageBytes);
    }
}
