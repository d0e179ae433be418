/*
 * Supplies the callbacks that ShiftAttendanceView needs from any screen that starts or ends
 * shifts. Check-in and check-out open TimeCameraActivity, told only through the is_check_in flag.
 * The history button opens TimeHistoryActivity for the user it was given. The three permission
 * callbacks ask the system through ActivityCompat and share one request code. This class only asks
 * for permissions; a subclass must pass onRequestPermissionsResult on to its own view. The API key
 * is looked up again from the SDK credentials on every call.
 */
package com.dorbelia.know_nuggets_package;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.activities.TimeCameraActivity;
import com.renrirel.knownuggetssdk.modelClasses.KNInstanceCredentials;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.attendance.view.ShiftAttendanceView;

/**
 * What a screen that starts and ends shifts (the shift detail, the shift list) hosts for the
 * attendance view (ShiftAttendanceView) that it runs: the selfie is taken in TimeCameraActivity,
 * the history opens TimeHistoryActivity, the permission requests are asked here.
 */
abstract class ShiftHostActivity extends AppCompatActivity implements ShiftAttendanceView.AttendanceViewListener,
        ShiftAttendanceView.AttendanceViewPermCallbacks {

    /**
     * One request code serves the camera, location, and location-plus-camera requests, so a result
     * cannot be traced back to the call that asked. The code that handles results looks at the
     * permission names and grant results instead.
     */
    static final int PERMISSIONS_REQUEST = 11;

    @Override
    public String getApiKey() {
        // When no credentials are stored, the view gets a null key rather than an exception, so
        // the view must cope with a missing key.
        KNInstanceCredentials credentials = KnowNuggetsSDK.getInstance().getCredentials(this);
        return credentials != null ? credentials.getApiKey() : null;
    }

    @Override
    public void onCheckInClicked(Context context, boolean checkedIn) {
        // The context and checkedIn arguments are not used; the camera screen learns the direction
        // only from the fixed true in is_check_in.
        startActivity(new Intent(this, TimeCameraActivity.class).putExtra("is_check_in", true));
    }

    @Override
    public void onCheckOutClicked(Context context, boolean checkedIn) {
        startActivity(new Intent(this, TimeCameraActivity.class).putExtra("is_check_in", false));
    }

    @Override
    public void onViewHistoryClicked(User user, boolean hideTime, boolean multiCheckIn, String specialField) {
        // Only the user travels to the history screen; hideTime, multiCheckIn and specialField are
        // not forwarded.
        startActivity(new Intent(this, TimeHistoryActivity.class).putExtra("user", user));
    }

    @Override
    public void openPermSettings() {
        // Opens the system details page of this app's own package, the one place where a
        // permission that was denied for good can be granted again.
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
    }

    @Override
    public void requestCamPerm() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST);
    }

    @Override
    public void requestLocCamPerm() {
        // Fine and coarse location go in one array with the camera, so the user sees a single
        // system request covering all three.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA}, PERMISSIONS_REQUEST);
    }

    @Override
    public void requestLocPerm() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST);
    }
}
