/*
 * Handles the retry dialog for a recognition failure without a label. Cancel flags checkInData
 * with mlOverride and checks in with the stored image bytes, while OK restarts through
 * prepareCheckIn.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.utils.DialogUtils.ConfirmDialogListener;

class CheckInRecognitionRetryListener implements ConfirmDialogListener {

    final CheckInRecognitionListener recognitionListener;

    CheckInRecognitionRetryListener(CheckInRecognitionListener recognitionListener) {
        this.recognitionListener = recognitionListener;
    }

    @Override
    public void onCancelClicked() {
        // A null checkInData skips the flag but not the check-in.
        if (recognitionListener.attendanceView.checkInData != null) {
            recognitionListener.attendanceView.checkInData.put("mlOverride", true);
        }
        recognitionListener.attendanceView.tryCheckIn(recognitionListener.imageBytes);
    }

    @Override
    public void onOkClicked() {
        recognitionListener.attendanceView.prepareCheckIn();
    }
}
