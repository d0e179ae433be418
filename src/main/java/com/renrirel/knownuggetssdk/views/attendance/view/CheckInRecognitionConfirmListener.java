/*
 * Handles the two buttons of the dialog shown when recognition fails with a label. Cancel records
 * the model's label, confidence and an override flag in checkInData, then checks in with the same
 * image. OK restarts through prepareCheckIn.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.utils.DialogUtils.ConfirmDialogListener;

import java.util.HashMap;

class CheckInRecognitionConfirmListener implements ConfirmDialogListener {
    final CheckInRecognitionListener recognitionListener;

    final String label;
    final float confidence;

    CheckInRecognitionConfirmListener(CheckInRecognitionListener recognitionListener, String label, float confidence) {
        this.recognitionListener = recognitionListener;
        this.label = label;
        this.confidence = confidence;
    }

    @Override
    public void onCancelClicked() {
        // A null checkInData skips the recording, but the check-in below still runs.
        if (recognitionListener.attendanceView.checkInData != null) {
            HashMap<String, Object> details = new HashMap<>();
            details.put("label", label);
            // Confidence becomes a whole percentage by truncation, so 0.876f gives 87, not 88.
            details.put("confidence", (int) (confidence * 100));
            recognitionListener.attendanceView.checkInData.put("mlDetails", details);
            recognitionListener.attendanceView.checkInData.put("mlOverride", true);
        }
        recognitionListener.attendanceView.tryCheckIn(recognitionListener.imageBytes);
    }

    @Override
    public void onOkClicked() {
        recognitionListener.attendanceView.prepareCheckIn();
    }
}
