/*
 * Handles the dialog buttons after a labelled recognition failure during check-out. Cancel records
 * the label, confidence and override flag, then checks out with the same image, while OK restarts
 * through prepareCheckOut.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.utils.DialogUtils.ConfirmDialogListener;

import java.util.HashMap;

class CheckOutRecognitionConfirmListener implements ConfirmDialogListener {
    final CheckOutRecognitionListener recognitionListener;

    final String label;
    final float confidence;

    CheckOutRecognitionConfirmListener(CheckOutRecognitionListener recognitionListener, String label, float confidence) {
        this.recognitionListener = recognitionListener;
        this.label = label;
        this.confidence = confidence;
    }

    @Override
    public void onCancelClicked() {
        // Check-out details go into the same checkInData map that the check-in flow uses; a null
        // map skips them, but tryCheckOut still runs.
        if (recognitionListener.attendanceView.checkInData != null) {
            HashMap<String, Object> details = new HashMap<>();
            details.put("label", label);
            // Truncated to an int percent, so 0.999f is stored as 99.
            details.put("confidence", (int) (confidence * 100));
            recognitionListener.attendanceView.checkInData.put("mlDetails", details);
            recognitionListener.attendanceView.checkInData.put("mlOverride", true);
        }
        recognitionListener.attendanceView.tryCheckOut(recognitionListener.imageBytes);
    }

    @Override
    public void onOkClicked() {
        recognitionListener.attendanceView.prepareCheckOut();
    }
}
