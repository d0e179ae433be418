/*
 * Hosts a leave-request detail view in portrait with the action bar hidden, and reads two intent
 * flags that decide how back navigation ends. A back press first flushes the view's last pending
 * input, then either closes the screen normally in edit mode or hands closing to the view's
 * confirmation dialog. Activity results are forwarded to the view, and the view's request to open
 * the forms list finishes this screen with RESULT_OK.
 */
package com.renrirel.knownuggetssdk.activities.leaveRequest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.ThemedToolbarActivity;
import com.renrirel.knownuggetssdk.views.leaveRequest.leaveRequestDetail.LeaveRequestDetailView;

public class LeaveRequestWebViewActivity extends ThemedToolbarActivity implements LeaveRequestDetailView.LeaveRequestViewListener {

    /**
     * Global declarations
     */
    private LeaveRequestDetailView leaveRequestDetailView;
    /**
     * Both flags stay false unless the launching intent carries "is_edit" or
     * "is_from_notification".
     */
    private boolean isEdit, isFromNotification;

    /**
     * Find all Views
     */
    private void initToolbar() {
        leaveRequestDetailView = (LeaveRequestDetailView) findViewById(ViewIds.leaveRequestDetailView);
    }

    /**
     * Handle back press
     */
    private void handleBackPressed() {
        // Submitting before the branch captures the last field's answer whether the screen closes
        // directly or through the dialog.
        if (leaveRequestDetailView != null) {
            leaveRequestDetailView.submitLastInputFieldResponse();
        }

        if (isEdit) {
            super.onBackPressed();
        } else {
            // Outside edit mode super is never called, so the screen stays open unless the view's
            // dialog finishes it; if the view was not found, back does nothing.
            if (leaveRequestDetailView != null) {
                leaveRequestDetailView.promptDialogAndFinish(isFromNotification);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (leaveRequestDetailView != null) {
            // Forwarded after super so the detail view receives results of screens it started
            // itself.
            leaveRequestDetailView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_leave_request_web_view);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The lookup must follow setContentView; before it, findViewById finds nothing.
        initToolbar();

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        Intent intent = getIntent();
        if (intent != null) {
            isEdit = intent.getBooleanExtra("is_edit", false);
            isFromNotification = intent.getBooleanExtra("is_from_notification", false);
        }

    }

    @Override
    public void onShareClicked() {
    }

    @Override
    public void onSubmitted(long nuggetId) {

    }

    @Override
    public void openFormsListPage() {
        // An empty intent with RESULT_OK tells the caller the user moved on to the forms list.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }
}
