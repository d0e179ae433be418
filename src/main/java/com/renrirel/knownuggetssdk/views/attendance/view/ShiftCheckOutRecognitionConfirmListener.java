/*
 * Answers the check-out recognition-failure dialog that carries the recognised label and
 * confidence. Both buttons reach the shared attendance view through the recognition listener,
 * using its shiftItem, beacon lists and extraData plus the listener's captured image bytes.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Check-out counterpart of the labelled failure dialog. OK restarts check-out, and Cancel checks
 * out with the override and ML details.
 */
class ShiftCheckOutRecognitionConfirmListener implements DialogUtils.ConfirmDialogListener {
    final ShiftCheckOutRecognitionListener recognitionListener;
    final float confidence;
    final String label;

    ShiftCheckOutRecognitionConfirmListener(ShiftCheckOutRecognitionListener recognitionListener, String label, float confidence) {
        this.recognitionListener = recognitionListener;
        this.label = label;
        this.confidence = confidence;
    }

    @Override
    public void onOkClicked() {
        // OK starts check-out over again from the view's current shift and beacon scan, so the
        // captured image is not reused.
        this.recognitionListener.attendanceView.onCheckOutBtnClicked(this.recognitionListener.attendanceView.shiftItem, this.recognitionListener.attendanceView.scannedBeacons, this.recognitionListener.attendanceView.nearestBeacon);
    }

    @Override
    public void onCancelClicked() {
        // With a null extraData, nothing about the override or the recognition is recorded, but
        // check-out still runs below.
        if (this.recognitionListener.attendanceView.extraData != null) {
            this.recognitionListener.attendanceView.clearExtraData();
            Map<String, Object> mlDetails = new HashMap<>();
            mlDetails.put("label", this.label);
            // Stored as truncated percent: 0.876 becomes 87.
            mlDetails.put("confidence", (int) (this.confidence * 100.0f));
            this.recognitionListener.attendanceView.extraData.put("mlDetails", mlDetails);
            // Marks that the user chose to continue even though recognition failed.
            this.recognitionListener.attendanceView.extraData.put("mlOverride", true);
        }
        // Runs on both paths, whether or not extraData exists.
        this.recognitionListener.attendanceView.checkOutKiosk(this.recognitionListener.imageBytes);
    }
}
