/*
 * A Bolts continuation that replaces a TimeHistoryView's whole event list with a task's result,
 * newest first, and rebuilds its adapter; if the task is cancelled or faulted it shows an error
 * toast instead.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.view.View;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.feed.AttendanceAdapter;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;

import java.util.ArrayList;
import java.util.Collections;

class TimeHistoryViewCallback implements Continuation<ArrayList<AttendanceEvent>, Object> {
    /**
     * Nothing in this class sets this field, so it must be assigned before then runs.
     */
    TimeHistoryView timeHistoryView;

    @Override
    public Object then(Task<ArrayList<AttendanceEvent>> task) throws Exception {
        // The spinner is hidden whichever way the task ended.
        timeHistoryView.hideLoading();
        if (!task.isCancelled() && !task.isFaulted()) {
            // Clearing empties the old list object before the field is pointed at the result list,
            // which is then reversed in place.
            timeHistoryView.events.clear();
            timeHistoryView.events = task.getResult();
            Collections.reverse(timeHistoryView.events);
            // The same thresholds as the view's listener: fewer than 9 removes the footer, and 10
            // or more makes the list visible.
            if (timeHistoryView.events.size() < 9)
                timeHistoryView.historyList.removeFooterView(timeHistoryView.loadMoreButton);
            if (timeHistoryView.events.size() >= 10)
                timeHistoryView.historyList.setVisibility(View.VISIBLE);
            if (timeHistoryView.events.size() > 0)
                timeHistoryView.lastEvent = timeHistoryView.events
                        .get(timeHistoryView.events.size() - 1);
            timeHistoryView.historyList.setAdapter(new AttendanceAdapter(timeHistoryView.events,
                    timeHistoryView.hideAttendanceAddress, timeHistoryView, timeHistoryView.specialField));
        } else
            Toast.makeText(timeHistoryView.getContext(), StringResources.error_occured,
                    Toast.LENGTH_SHORT)
                    .show();
        return null;
    }
}
