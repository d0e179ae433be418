/*
 * Reacts to the image recognition outcome for a check-out photo. On success it puts the label and
 * an int confidence percentage into the view's checkInData and continues with tryCheckOut. Both
 * failure callbacks open a confirm dialog titled with the check-out string, and its listener
 * either restarts or overrides. Model download events show or hide the llProgress overlay.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.view.View;

import com.renrirel.knownuggetssdk.ml.ConfigDownloader.ImageRecognitionListener;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;

import java.util.HashMap;

class CheckOutRecognitionListener implements ImageRecognitionListener {
    final AttendanceView attendanceView;

    /**
     * Held so that a later dialog choice can still check out with this same photo.
     */
    final byte[] imageBytes;

    CheckOutRecognitionListener(AttendanceView attendanceView, byte[] imageBytes) {
        this.attendanceView = attendanceView;
        this.imageBytes = imageBytes;
    }

    /**
     * Failure without a label; continuing through CheckOutRecognitionRetryListener sets mlOverride
     * without any mlDetails.
     */
    public void onImageRecognitionFailed() {

        DialogUtils.showResourceConfirmDialog(attendanceView.getContext(),
                StringResources.retry, StringResources.continue_wihtout_mask, StringResources.failed_to_check_out, StringResources.not_wearning_mask,
                true, true, new CheckOutRecognitionRetryListener(this));
    }

    @Override
    public void onImageRecognitionFailed(String label, float confidence) {

        // The label and confidence travel into the dialog's listener so that continuing can record
        // them.
        DialogUtils.showResourceConfirmDialog(attendanceView.getContext(),
                StringResources.retry, StringResources.continue_wihtout_mask, StringResources.failed_to_check_out, StringResources.not_wearning_mask,
                true, true, new CheckOutRecognitionConfirmListener(this, label, confidence));
    }

    @Override
    public void onImageRecognitionSuccess(String label, float confidence) {
        // Uses checkInData even during check-out; a null map skips the details, but tryCheckOut
        // still runs.
        if (attendanceView.checkInData != null) {
            HashMap<String, Object> details = new HashMap<>();
            details.put("label", label);
            details.put("confidence", (int) (confidence * 100));
            attendanceView.checkInData.put("mlDetails", details);
        }
        attendanceView.tryCheckOut(imageBytes);
    }

    @Override
    public void onModelDownloadFailed() {
        // The info dialog's text depends on network availability: a recognition failure when
        // online, a connection hint when offline.
        if (NetworkUtils.isNetworkAvailable(attendanceView.getContext())) {
            attendanceView.showInfoDialog("Failed to recognise");
        } else {
            attendanceView.showInfoDialog("Failed to download config. Please check your internet connection");
        }
        // Hides the overlay that onModelDownloadStarted displayed.
        attendanceView.findViewById(ViewIds.llProgress).setVisibility(View.GONE);
    }

    @Override
    public void onModelDownloadStarted() {
        attendanceView.findViewById(ViewIds.llProgress).setVisibility(View.VISIBLE);
        // At an alpha of 0.9 the view behind the overlay stays faintly visible.
        attendanceView.findViewById(ViewIds.llProgress).setAlpha(0.9f);
    }
}
