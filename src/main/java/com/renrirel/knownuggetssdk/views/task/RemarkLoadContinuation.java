/*
 * Fills the remark screen from a finished TaskRemark task. It always hides the progress overlay
 * first. Only when the task was neither cancelled nor faulted does it set the seek bar from the
 * remark's progress and the text field from its remark. The view field must be set before then
 * runs.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.modelClasses.TaskRemark;

class RemarkLoadContinuation implements Continuation<TaskRemark, Object> {
    TaskRemarkAddView view;

    @Override
    public Object then(Task<TaskRemark> task) {
        view.progressLayout.setVisibility(View.GONE);
        if (!task.isCancelled() && !task.isFaulted()) {
            TaskRemark remark = task.getResult();
            view.percentSeekBar.setProgress(Integer.valueOf(remark.getProgress()));
            view.remarkEdit.setText(remark.getRemark());
        }
        return null;
    }
}
