package com.dorbelia.know_nuggets_package;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.activities.TimeCameraActivity;
import com.renrirel.knownuggetssdk.modelClasses.KNInstanceCredentials;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.views.attendance.view.ShiftAttendanceView;
import com.renrirel.knownuggetssdk.views.shiftSchedule.shiftDetail.ShiftDetailView;

/**
 * Host of the SDK screen "shift detail": shows ShiftDetailView for the ShiftListItem in the
 * "shiftItem" extra (title in "title"). Starting or ending the shift runs the attendance view
 * (ShiftAttendanceView) in this Activity: its selfie is taken in TimeCameraActivity, its history
 * opens TimeHistoryActivity, its permission requests are asked here. Accepting, dropping or
 * closing the success message returns to the caller.
 */
public class ShiftDetailActivity extends AppCompatActivity implements ShiftDetailView.ShiftDetailViewListener,
        ShiftAttendanceView.AttendanceViewListener, ShiftAttendanceView.AttendanceViewPermCallbacks,
        ShiftAttendanceView.ShiftSuccessMessageListener {

    private static final int PERMISSIONS_REQUEST = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShiftDetailView view = new ShiftDetailView(this);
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
    public String getApiKey() {
        KNInstanceCredentials credentials = KnowNuggetsSDK.getInstance().getCredentials(this);
        return credentials != null ? credentials.getApiKey() : null;
    }

    @Override
    public void onCheckInClicked(Context context, boolean checkedIn) {
        startActivity(new Intent(this, TimeCameraActivity.class).putExtra("is_check_in", true));
    }

    @Override
    public void onCheckOutClicked(Context context, boolean checkedIn) {
        startActivity(new Intent(this, TimeCameraActivity.class).putExtra("is_check_in", false));
    }

    @Override
    public void onViewHistoryClicked(User user, boolean hideTime, boolean multiCheckIn, String specialField) {
        startActivity(new Intent(this, TimeHistoryActivity.class).putExtra("user", user));
    }

    @Override
    public void openPermSettings() {
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
    }

    @Override
    public void requestCamPerm() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST);
    }

    @Override
    public void requestLocCamPerm() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA}, PERMISSIONS_REQUEST);
    }

    @Override
    public void requestLocPerm() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST);
    }

    @Override
    public void onCloseClicked() {
        finish();
    }
}
