/*
 * Runs after the gamification OK: it first reveals the send button, then asks whether to share the
 * created issue. Yes shares only when a nugget id exists and finishes the activity either way. No
 * finishes through finishActivity.
 */
package com.renrirel.knownuggetssdk.views.incidentReporting;

import android.app.Activity;

import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.GamificationUtils;

class IssueShareCallback implements GamificationUtils.OkCallback {

    IssueReportView issueView;

    @Override
    public void onOkClicked() {
        String title, msg;

        // Only the message differs: with auto-share the user is asked about sharing more.
        if (issueView.isAutoShare) {
            title = issueView.getContext().getString(StringResources.issue_created);
            msg = issueView.getContext().getString(StringResources.do_you_want_to_share_more);
        } else {
            title = issueView.getContext().getString(StringResources.issue_created);
            msg = issueView.getContext().getString(StringResources.incident_share_msg);
        }

        issueView.showSendButton();

        try {
            // The dialog is shown only while the Activity is not finishing. Any exception,
            // including one from a non-Activity context, is silently dropped.
            if (!((Activity) issueView.getContext()).isFinishing()) {

                DialogUtils.showConfirmDialog(issueView.getContext(), StringResources.yes, StringResources.no, title, msg, true, false, new DialogUtils.ConfirmDialogListener() {

                    @Override
                    public void onCancelClicked() {
                        issueView.finishActivity();
                    }

                    @Override
                    public void onOkClicked() {
                        if (issueView.nuggetId != null && !issueView.nuggetId.isEmpty()) {
                            issueView.shareIncident();
                        }

                        // Finishes through the activity reference, not through finishActivity as
                        // the No branch does.
                        issueView.getAppCompactActivity().finish();
                    }
                });
            }
        } catch (Exception e) {

        }
    }
}
