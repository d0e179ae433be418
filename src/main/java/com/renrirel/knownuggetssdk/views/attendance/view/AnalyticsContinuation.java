/*
 * Logs an attendance event keyed by a finished task's string result, then resets the view for the
 * given type; the caller must set attendanceView and type before the task completes.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.analytics.AttendanceAnalytics;

class AnalyticsContinuation implements Continuation<String, Object> {

    AttendanceView attendanceView;
    String type;

    @Override
    public Object then(Task<String> task) {
        String key = task.getResult();

        // Reads the view's live form state, such as the trimmed notes and the selected user's key,
        // so it has to run before the reset below.
        AttendanceAnalytics.logAttendance(key, attendanceView.getContext(), 0.0, 0.0, null, type, attendanceView.beaconList, attendanceView.nearestBeacon,
                false, Boolean.valueOf(attendanceView.fetchDeviceTime), attendanceView.notesEditText.getText().toString().trim(),
                attendanceView.specialFieldValue, "", attendanceView.selectedUser.getKey(), attendanceView.emptyString, attendanceView.lastEventValue, attendanceView.selectedProject, attendanceView.checkInData);

        attendanceView.resetAfterCheckIn(type);

        return null;
    }
}
