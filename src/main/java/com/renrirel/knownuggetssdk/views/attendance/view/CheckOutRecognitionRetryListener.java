/*
 * Handles the retry dialog after a check-out recognition failure without a label. Cancel flags
 * checkInData with mlOverride and checks out with the stored image bytes, while OK restarts
 * through prepareCheckOut.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.utils.DialogUtils.ConfirmDialogListener;

class CheckOutRecognitionRetryListener implements ConfirmDialogListener {

    final CheckOutRecognitionListener recognitionListener;

    CheckOutRecognitionRetryListener(CheckOutRecognitionListener recognitionListener) {
        this.recognitionListener = recognitionListener;
    }

    @Override
    public void onCancelClicked() {
        // A null checkInData skips the flag, but the check-out still proceeds.
        if (recognitionListener.attendanceView.checkInData != null) {
            recognitionListener.attendanceView.checkInData.put("mlOverride", true);
        }
        recognitionListener.attendanceView.tryCheckOut(recognitionListener.imageBytes);
    }

    @Override
    public void onOkClicked() {
        recognitionListener.attendanceView.prepareCheckOut();
    }
}
