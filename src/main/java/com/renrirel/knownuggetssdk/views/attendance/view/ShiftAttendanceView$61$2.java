package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.utils.DialogUtils;

/**
 * Check-out failure dialog without label data. Cancel sets only mlOverride before checkOutKiosk.
 */
class ShiftAttendanceView$61$2 implements DialogUtils.ConfirmDialogListener {
    final ShiftAttendanceView$61 this$1;

    ShiftAttendanceView$61$2(ShiftAttendanceView$61 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onOkClicked() {
        this.this$1.this$0.onCheckOutBtnClicked(this.this$1.this$0.shiftItem, this.this$1.this$0.scannedBeacons, this.this$1.this$0.nearestBeacon);
    }

    @Override
    public void onCancelClicked() {
        if (this.this$1.this$0.extraData != null) {
            this.this$1.this$0.clearExtraData();
            this.this$1.this$0.extraData.put("mlOverride", true);
        }
        this.this$1.this$0.checkOutKiosk(this.this$1.val$imageBytes);
    }
}
