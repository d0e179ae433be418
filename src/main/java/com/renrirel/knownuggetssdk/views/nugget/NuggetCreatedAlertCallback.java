/*
 * When the gamification feedback's OK is pressed, this shows a yes/no dialog about the newly
 * created nugget. Yes passes the view's nuggetKey to its listener, and either answer finishes the
 * host activity through closeView.
 */
package com.renrirel.knownuggetssdk.views.nugget;

import android.app.Activity;

import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.GamificationUtils;

class NuggetCreatedAlertCallback implements GamificationUtils.OkCallback {
    NewMessageView view;

    NuggetCreatedAlertCallback(NewMessageView newMessageView) {
        view = newMessageView;
    }
    @Override
    public void onOkClicked() {
        try {
            // The view's context is cast to Activity, and the dialog is skipped once that activity
            // is finishing.
            if (!((Activity) view.getContext()).isFinishing()) {
                DialogUtils.showResourceConfirmDialog(view.getContext(), StringResources.yes, StringResources.no, StringResources.nugget_create_alert_title, StringResources.nugget_create_alert_message, true, false, new DialogUtils.ConfirmDialogListener() {
                    @Override
                    public void onOkClicked() {
                        // The listener is told only when a non-empty key exists.
                        if (view.listener != null && view.nuggetKey != null && !view.nuggetKey.isEmpty()) {
                            view.listener.onNewMessageCreated(view.nuggetKey);
                        }
                        view.closeView();
                    }

                    @Override
                    public void onCancelClicked() {
                        view.closeView();
                    }
                });
            }
        } catch (Exception e) {

        }
    }
}
