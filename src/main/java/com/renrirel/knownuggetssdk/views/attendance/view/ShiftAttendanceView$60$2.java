package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.utils.DialogUtils;

/**
 * Same as the labelled variant, but no label or confidence is known. Cancel records only
 * mlOverride.
 */
class ShiftAttendanceView$60$2 implements DialogUtils.ConfirmDialogListener {
    final ShiftAttendanceView$60 this$1;

    ShiftAttendanceView$60$2(ShiftAttendanceView$60 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onOkClicked() {
        this.this$1.this$0.onCheckInBtnClicked(this.this$1.this$0.shiftItem, this.this$1.this$0.scannedBeacons, this.this$1.this$0.nearestBeacon);
    }

    @Override
    public void onCancelClicked() {
        if (this.this$1.this$0.extraData != null) {
            this.this$1.this$0.clearExtraData();
            this.this$1.this$0.extraData.put("mlOverride", true);
        }
        // Kiosk check-in proceeds whether or not extraData exists.
        this.this$1.this$0.checkInKiosk(this.this$1.val$imageBytes);
    }
}
