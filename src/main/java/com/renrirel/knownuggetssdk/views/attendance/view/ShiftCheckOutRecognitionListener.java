/*
 * Receives the image recognition outcome for a check-out and acts on the attendance view it holds.
 * A success records the label and confidence, then checks out by kiosk. A model download shows or
 * hides the progress overlay. A failed recognition asks the user to retry or continue through a
 * confirm dialog.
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

class ShiftCheckOutRecognitionListener implements ConfigDownloader.ImageRecognitionListener {
    final ShiftAttendanceView attendanceView;
    final byte[] imageBytes;

    ShiftCheckOutRecognitionListener(ShiftAttendanceView attendanceView, byte[] imageBytes) {
        this.attendanceView = attendanceView;
        this.imageBytes = imageBytes;
    }

    @Override
    public void onImageRecognitionSuccess(String label, float confidence) {
        // Details are stored only when extraData exists, and no mlOverride flag is set here,
        // unlike the check-in dialog listeners on cancel; the kiosk check-out runs either way.
        if (this.attendanceView.extraData != null) {
            this.attendanceView.clearExtraData();
            Map<String, Object> mlDetails = new HashMap<>();
            mlDetails.put("label", label);
            // A truncated whole percent: 0.875 gives 87.5, stored as 87.
            mlDetails.put("confidence", (int) (confidence * 100.0f));
            this.attendanceView.extraData.put("mlDetails", mlDetails);
        }
        this.attendanceView.checkOutKiosk(this.imageBytes);
    }

    @Override
    public void onModelDownloadStarted() {
        this.attendanceView.findViewById(ViewIds.llProgress).setVisibility(View.VISIBLE);
        // An alpha of 0.9 leaves the screen beneath faintly visible behind the overlay.
        this.attendanceView.findViewById(ViewIds.llProgress).setAlpha(0.9f);
    }

    @Override
    public void onModelDownloadFailed() {
        // The message depends on connectivity at the time of failure: with a network, the failure
        // is put down to recognition; without one, the user is asked to check the connection.
        this.attendanceView.showErrorAlert(NetworkUtils.isNetworkAvailable(this.attendanceView.getContext()) ? "Failed to recognise" : "Failed to download config. Please check your internet connection");
        this.attendanceView.findViewById(ViewIds.llProgress).setVisibility(View.GONE);
    }

    /**
     * The no-argument failure gives the dialog the retry listener, which receives no label or
     * confidence.
     */
    public void onImageRecognitionFailed() {
        DialogUtils.showResourceConfirmDialog(this.attendanceView.getContext(), StringResources.retry, StringResources.continue_wihtout_mask, StringResources.failed_to_check_in, StringResources.not_wearning_mask, true, true, new ShiftCheckOutRecognitionRetryListener(this));
    }

    @Override
    public void onImageRecognitionFailed(String label, float confidence) {
        // The label and confidence are passed on to the dialog's confirm listener.
        DialogUtils.showResourceConfirmDialog(this.attendanceView.getContext(), StringResources.retry, StringResources.continue_wihtout_mask, StringResources.failed_to_check_in, StringResources.not_wearning_mask, true, true, new ShiftCheckOutRecognitionConfirmListener(this, label, confidence));
    }
}
