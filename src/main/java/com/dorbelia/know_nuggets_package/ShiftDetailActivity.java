package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.views.attendance.view.ShiftAttendanceView;
import com.renrirel.knownuggetssdk.views.shiftSchedule.shiftDetail.ShiftDetailView;

/**
 * Host of the SDK screen "shift detail": shows ShiftDetailView for the ShiftListItem in the
 * "shiftItem" extra (title in "title"). Starting or ending the shift runs the attendance view in
 * this Activity (ShiftHostActivity), and the answers to its permission requests go on to the view.
 * Accepting, dropping or closing the success message returns to the caller.
 */
public class ShiftDetailActivity extends ShiftHostActivity implements ShiftDetailView.ShiftDetailViewListener,
        ShiftAttendanceView.ShiftSuccessMessageListener {

    private ShiftDetailView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new ShiftDetailView(this);
        setContentView(view);
        ShiftListItem item = (ShiftListItem) getIntent().getSerializableExtra("shiftItem");
        if (item != null) {
            view.setShiftDetail(item, getIntent().getStringExtra("title"), false);
        }
    }

    @Override
    public void onMyShiftDrop() {
        finish();
    }

    @Override
    public void onOpenShiftAccept() {
        finish();
    }

    @Override
    public void onCloseClicked() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        view.onPermissionsResult(permissions, grantResults);
    }
}
