/*
 * Reacts to the outcome of on-device image recognition during a kiosk check-in. On success the
 * label and confidence are recorded in the view's extra data, then checkInKiosk runs with the
 * image bytes. On recognition failure a retry or continue-without-mask dialog appears; its
 * listener receives this object, plus the label and confidence in the labelled variant. Model
 * download start and failure show and hide the llProgress overlay.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.view.View;

import com.renrirel.knownuggetssdk.ml.ConfigDownloader;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

class ShiftCheckInRecognitionListener implements ConfigDownloader.ImageRecognitionListener {
    final ShiftAttendanceView attendanceView;
    final byte[] imageBytes;

    ShiftCheckInRecognitionListener(ShiftAttendanceView attendanceView, byte[] imageBytes) {
        this.attendanceView = attendanceView;
        this.imageBytes = imageBytes;
    }

    @Override
    public void onImageRecognitionSuccess(String label, float confidence) {
        // mlDetails is recorded only when extraData exists, and clearExtraData runs before it is
        // added. The check-in proceeds either way.
        if (this.attendanceView.extraData != null) {
            this.attendanceView.clearExtraData();
            Map<String, Object> mlDetails = new HashMap<>();
            mlDetails.put("label", label);
            // Stored as a whole percentage, truncated toward zero: 0.876f becomes 87.6f and then
            // 87.
            mlDetails.put("confidence", (int) (confidence * 100.0f));
            this.attendanceView.extraData.put("mlDetails", mlDetails);
        }
        this.attendanceView.checkInKiosk(this.imageBytes);
    }

    @Override
    public void onModelDownloadStarted() {
        // The overlay is made visible and nearly opaque while the model downloads.
        this.attendanceView.findViewById(ViewIds.llProgress).setVisibility(View.VISIBLE);
        this.attendanceView.findViewById(ViewIds.llProgress).setAlpha(0.9f);
    }

    @Override
    public void onModelDownloadFailed() {
        // The message is chosen by connectivity at the time of failure. A device that is online
        // gets the recognition message; an offline one gets the config download message.
        this.attendanceView.showErrorAlert(NetworkUtils.isNetworkAvailable(this.attendanceView.getContext()) ? "Failed to recognise" : "Failed to download config. Please check your internet connection");
        this.attendanceView.findViewById(ViewIds.llProgress).setVisibility(View.GONE);
    }

    /**
     * Variant without label or confidence. Its dialog matches the labelled one but uses
     * ShiftCheckInRecognitionRetryListener.
     */
    public void onImageRecognitionFailed() {
        DialogUtils.showResourceConfirmDialog(this.attendanceView.getContext(), StringResources.retry, StringResources.continue_wihtout_mask, StringResources.failed_to_check_in, StringResources.not_wearning_mask, true, true, new ShiftCheckInRecognitionRetryListener(this));
    }

    @Override
    public void onImageRecognitionFailed(String label, float confidence) {
        // The label and confidence are passed to the confirm listener so the values remain
        // available after the dialog closes.
        DialogUtils.showResourceConfirmDialog(this.attendanceView.getContext(), StringResources.retry, StringResources.continue_wihtout_mask, StringResources.failed_to_check_in, StringResources.not_wearning_mask, true, true, new ShiftCheckInRecognitionConfirmListener(this, label, confidence));
    }
}
