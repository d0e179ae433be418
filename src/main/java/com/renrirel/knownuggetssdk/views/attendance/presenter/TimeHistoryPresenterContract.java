package com.renrirel.knownuggetssdk.views.attendance.presenter;

import android.content.Context;

import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.IBase;

import java.util.ArrayList;

/**
 * The time-history presenter: asks its model for a user's cached events and hands the answer on.
 */
public interface TimeHistoryPresenterContract extends IBase {
    void getCacheData(Context context, User user);

    void onCacheDataReceived(ArrayList<AttendanceEvent> attendanceEvents);

    void onCacheDataRetrievingFailed();
}
