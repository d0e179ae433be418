package com.renrirel.knownuggetssdk.views.attendance.view;

import android.view.View;

import com.renrirel.knownuggetssdk.ml.ConfigDownloader;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Image-recognition listener for check-out. It matches the check-in listener except that it calls
 * checkOutKiosk and onCheckOutBtnClicked.
 */
class ShiftAttendanceView$61 implements ConfigDownloader.ImageRecognitionListener {
    final ShiftAttendanceView this$0;
    final byte[] val$imageBytes;

    ShiftAttendanceView$61(ShiftAttendanceView this$0, byte[] bArr) {
        this.this$0 = this$0;
        this.val$imageBytes = bArr;
    }

    @Override
    public void onImageRecognitionSuccess(String label, float confidence) {
        // ML details are written only when extraData is non-null. Check-out runs regardless.
        if (this.this$0.extraData != null) {
            this.this$0.clearExtraData();
            Map<String, Object> mlDetails = new HashMap<>();
            mlDetails.put("label", label);
            mlDetails.put("confidence", (int) (confidence * 100.0f));
            this.this$0.extraData.put("mlDetails", mlDetails);
        }
        this.this$0.checkOutKiosk(this.val$imageBytes);
    }

    @Override
    public void onModelDownloadStarted() {
        this.this$0.findViewById(ViewIds.llProgress).setVisibility(View.VISIBLE);
        this.this$0.findViewById(ViewIds.llProgress).setAlpha(0.9f);
    }

    @Override
    public void onModelDownloadFailed() {
        // The error text depends on whether the device is connected; the progress overlay is then
        // hidden.
        this.this$0.showErrorAlert(NetworkUtils.isNetworkAvailable(this.this$0.getContext()) ? "Failed to recognise" : "Failed to download config. Please check your internet connection");
        this.this$0.findViewById(ViewIds.llProgress).setVisibility(View.GONE);
    }

    public void onImageRecognitionFailed() {
        DialogUtils.showResourceConfirmDialog(this.this$0.getContext(), StringResources.retry, StringResources.continue_wihtout_mask, StringResources.failed_to_check_in, StringResources.not_wearning_mask, true, true, new ShiftAttendanceView$61$2(this));
    }

    @Override
    public void onImageRecognitionFailed(String label, float confidence) {
        // The label and confidence are passed along so the Cancel path can record them with the
        // override.
        DialogUtils.showResourceConfirmDialog(this.this$0.getContext(), StringResources.retry, StringResources.continue_wihtout_mask, StringResources.failed_to_check_in, StringResources.not_wearning_mask, true, true, new ShiftAttendanceView$61$1(this, label, confidence));
    }
}
