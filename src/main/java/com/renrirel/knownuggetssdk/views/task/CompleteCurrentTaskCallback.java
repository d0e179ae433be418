/*
 * Completes the current task on the TaskDetailView held in its field when the OK callback fires,
 * so that field must be set before the callback runs.
 */
package com.renrirel.knownuggetssdk.views.task;

import com.renrirel.knownuggetssdk.utils.GamificationUtils;

class CompleteCurrentTaskCallback implements GamificationUtils.OkCallback {
    TaskDetailView taskDetailView;

    @Override
    public void onOkClicked() {
        taskDetailView.completeCurrentTask();
    }
}
