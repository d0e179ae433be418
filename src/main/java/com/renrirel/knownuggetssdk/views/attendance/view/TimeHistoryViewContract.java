package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;

import java.util.ArrayList;

/**
 * What the time-history presenter tells its view: the user's cached (still open) events, or that
 * they could not be read.
 */
public interface TimeHistoryViewContract {
    void onCacheDataReceived(ArrayList<AttendanceEvent> attendanceEvents);

    void onCacheDataRetrievingFailed();
}
