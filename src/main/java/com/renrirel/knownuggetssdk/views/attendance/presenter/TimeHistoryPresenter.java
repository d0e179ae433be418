/*
 * Connects a time-history view to a TimeHistoryModel that loads cached attendance events.
 * getCacheData asks the model for a user's cached events, falling back to the current user, and
 * results arrive through onCacheDataReceived or onCacheDataRetrievingFailed, which forward them to
 * the view while it is attached. destroy detaches the view, then destroys and drops the model.
 */
package com.renrirel.knownuggetssdk.views.attendance.presenter;

import android.content.Context;

import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.attendance.model.TimeHistoryModel;
import com.renrirel.knownuggetssdk.views.attendance.model.TimeHistoryModelContract;
import com.renrirel.knownuggetssdk.views.attendance.view.TimeHistoryViewContract;

import java.util.ArrayList;

public class TimeHistoryPresenter implements TimeHistoryPresenterContract {
    private TimeHistoryModelContract timeHistoryModel;
    private TimeHistoryViewContract timeHistoryView;

    public TimeHistoryPresenter(TimeHistoryViewContract timeHistoryView) {
        this.timeHistoryView = timeHistoryView;
        // The model receives this presenter, which it can use to return cache results.
        timeHistoryModel = new TimeHistoryModel(this);
    }

    private TimeHistoryViewContract getTimeHistoryView() {
        return timeHistoryView;
    }

    private TimeHistoryModelContract getTimeHistoryModel() {
        return timeHistoryModel;
    }

    @Override
    public void destroy() {
        // Cleared first, so results arriving after destroy are dropped by the view checks below.
        timeHistoryView = null;
        if (getTimeHistoryModel() != null)
            getTimeHistoryModel().destroy();
        timeHistoryModel = null;
    }

    @Override
    public void getCacheData(Context context, User user) {
        if (user == null)
            user = UserUtils.getCurrentUser(context);

        // Requests made after destroy are ignored because the model is then null.
        if (getTimeHistoryModel() != null)
            getTimeHistoryModel().getCacheData(context, user);
    }

    @Override
    public void onCacheDataReceived(ArrayList<AttendanceEvent> messageArrayList) {
        // A result arriving after destroy is dropped rather than delivered to a detached view.
        if (getTimeHistoryView() != null) {
            getTimeHistoryView().onCacheDataReceived(messageArrayList);
        }
    }

    @Override
    public void onCacheDataRetrievingFailed() {
        if (getTimeHistoryView() != null) {
            getTimeHistoryView().onCacheDataRetrievingFailed();
        }
    }


}
