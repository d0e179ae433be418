package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Check-out counterpart of the labelled failure dialog. OK restarts check-out, and Cancel checks
 * out with the override and ML details.
 */
class ShiftAttendanceView$61$1 implements DialogUtils.ConfirmDialogListener {
    final ShiftAttendanceView$61 this$1;
    final float val$confidence;
    final String val$label;

    ShiftAttendanceView$61$1(ShiftAttendanceView$61 this$1, String str, float f) {
        this.this$1 = this$1;
        this.val$label = str;
        this.val$confidence = f;
    }

    @Override
    public void onOkClicked() {
        this.this$1.this$0.onCheckOutBtnClicked(this.this$1.this$0.shiftItem, this.this$1.this$0.scannedBeacons, this.this$1.this$0.nearestBeacon);
    }

    @Override
    public void onCancelClicked() {
        if (this.this$1.this$0.extraData != null) {
            this.this$1.this$0.clearExtraData();
            Map<String, Object> mlDetails = new HashMap<>();
            mlDetails.put("label", this.val$label);
            // Stored as truncated percent: 0.876 becomes 87.
            mlDetails.put("confidence", (int) (this.val$confidence * 100.0f));
            this.this$1.this$0.extraData.put("mlDetails", mlDetails);
            this.this$1.this$0.extraData.put("mlOverride", true);
        }
        this.this$1.this$0.checkOutKiosk(this.this$1.val$imageBytes);
    }
}
