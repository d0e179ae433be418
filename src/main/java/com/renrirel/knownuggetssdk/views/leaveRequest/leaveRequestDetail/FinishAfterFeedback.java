/*
 * Runs once gamification feedback is acknowledged. New or edited requests finish the host activity
 * with RESULT_OK; any other request leaves through the view's back handling.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest.leaveRequestDetail;

import android.app.Activity;

import com.renrirel.knownuggetssdk.utils.GamificationUtils;

class FinishAfterFeedback implements GamificationUtils.OkCallback {

    /**
     * Has to be set before onOkClicked runs, because the callback reads it without a null check.
     */
    LeaveRequestDetailView view;

    @Override
    public void onOkClicked() {
        if (view.isNew) {
            if (view.getAppCompactActivity() == null) return;
        } else if (!view.isEdit) {
            view.onBackPressed();
            return;
        } else {
            if (view.getAppCompactActivity() == null) return;
        }
        view.getAppCompactActivity().setResult(Activity.RESULT_OK);
        view.getAppCompactActivity().finish();
    }
}
