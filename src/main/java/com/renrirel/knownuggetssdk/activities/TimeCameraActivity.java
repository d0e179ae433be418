/*
 * Takes a check-in or check-out photo for attendance with an AttendanceCameraView and hands the
 * image bytes to the rest of the app over EventBus. The "is_check_in" extra, defaulting to false,
 * picks which event type is posted and which reminder the back button shows.
 */
package com.renrirel.knownuggetssdk.activities;

import android.content.Intent;
import android.os.Bundle;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.bus.events.EndShiftImageEvent;
import com.renrirel.knownuggetssdk.bus.events.StartShiftImageEvent;
import com.renrirel.knownuggetssdk.views.attendance.AttendanceCameraView;

import org.greenrobot.eventbus.EventBus;

public class TimeCameraActivity extends ThemedToolbarActivity implements AttendanceCameraView.AttendanceCameraViewListener {

    private AttendanceCameraView cameraView;
    private boolean isCheckIn;
    private Intent intent;

    @Override
    public void onBackPressed() {
        // The reminder toast shows, but the activity still closes through super with no result
        // set.
        showToast(isCheckIn ? "Please take picture to check in" : "Please take picture to check out");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_time_camera);
        cameraView = findViewById(ViewIds.attendanceCameraView);

        intent = getIntent();
        if (intent != null) {
            isCheckIn = intent.getBooleanExtra("is_check_in", false);
        }

        // The display rotation at creation time is handed to the camera view.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        cameraView.setCameraOrientation(rotation);
    }

    @Override
    public void onImageTakenFailed() {

    }

    @Override
    public void onOkayButtonSelected(byte[] imanges) {
        // The photo goes to the attendance screen as a start or end of shift image event; only
        // RESULT_OK is returned.
        EventBus.getDefault().post(isCheckIn ? new StartShiftImageEvent(imanges) : new EndShiftImageEvent(imanges));
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCameraFindError(String message) {
        showToast(message);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The camera stops whenever the activity leaves the screen, and onRestart, which only
        // follows onStop, starts it again.
        cameraView.stopCamera();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (cameraView != null) {
            cameraView.startCamera();
        }
    }
}
