/*
 * Bolts continuation that attaches a looked-up list of users to the history remarks in the remarks
 * field and then shows them in the TaskRemarksListView held in view, or shows its empty state when
 * the lookup faulted, was cancelled or there are no remarks.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.modelClasses.HistoryRemark;
import com.renrirel.knownuggetssdk.modelClasses.User;

import java.util.ArrayList;
import java.util.List;

class RemarksUserCallback implements Continuation<List<User>, Void> {

    ArrayList remarks;
    TaskRemarksListView view;

    @Override
    public Void then(Task<List<User>> task) {
        view.progressFrame.setVisibility(View.GONE);
        if (task.isFaulted() || task.isCancelled()) {
            view.showEmpty();
            return null;
        }
        // Remark i gets user i from the result, so the user list must hold at least as many
        // entries as there are remarks, in the same order.
        for (int i = 0; i < remarks.size(); i++) {
            ((HistoryRemark) remarks.get(i)).setUser(task.getResult().get(i));
        }
        if (remarks.size() > 0) {
            view.showList();
            view.remarksAdapter.setRemarks(remarks);
            view.remarksAdapter.notifyDataSetChanged();
        } else {
            view.showEmpty();
        }
        return null;
    }
}
