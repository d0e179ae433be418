package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Dialog actions after recognition failed with a label. OK restarts check-in, and Cancel checks in
 * anyway and records the override.
 */
class ShiftAttendanceView$60$1 implements DialogUtils.ConfirmDialogListener {
    final ShiftAttendanceView$60 this$1;
    final float val$confidence;
    final String val$label;

    ShiftAttendanceView$60$1(ShiftAttendanceView$60 this$1, String str, float f) {
        this.this$1 = this$1;
        this.val$label = str;
        this.val$confidence = f;
    }

    @Override
    public void onOkClicked() {
        this.this$1.this$0.onCheckInBtnClicked(this.this$1.this$0.shiftItem, this.this$1.this$0.scannedBeacons, this.this$1.this$0.nearestBeacon);
    }

    @Override
    public void onCancelClicked() {
        if (this.this$1.this$0.extraData != null) {
            this.this$1.this$0.clearExtraData();
            Map<String, Object> mlDetails = new HashMap<>();
            mlDetails.put("label", this.val$label);
            // Confidence is stored as a whole percent, truncated rather than rounded: 0.876
            // becomes 87.
            mlDetails.put("confidence", (int) (this.val$confidence * 100.0f));
            this.this$1.this$0.extraData.put("mlDetails", mlDetails);
            this.this$1.this$0.extraData.put("mlOverride", true);
        }
        // Kiosk check-in runs even when extraData is null. In that case no ML details or override
        // flag are sent.
        this.this$1.this$0.checkInKiosk(this.this$1.val$imageBytes);
    }
}
