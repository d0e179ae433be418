/*
 * Shows the most recent attendance event in the header. The first list element's project becomes
 * the status text, and its formatted creation time fills both the check-in and check-out time
 * labels. Cancelled or faulted tasks and null lists leave the view unchanged.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.text.format.DateFormat;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;

import java.util.ArrayList;
import java.util.Date;

class LastCheckContinuation implements Continuation<ArrayList<AttendanceEvent>, Object> {
    AttendanceView attendanceView;

    @Override
    public Object then(Task<ArrayList<AttendanceEvent>> task) {
        // Returning early skips getResult, so a failed fetch shows no header.
        if (task.isCancelled() || task.isFaulted()) {
            return null;
        }

        ArrayList<AttendanceEvent> lastAttendanceEvent = task.getResult();

        if (lastAttendanceEvent != null) {

            // Only element 0 is read, so a non-null list must hold at least one event.
            attendanceView.projectName = lastAttendanceEvent.get(0).getProject();

            attendanceView.statusText.setText(attendanceView.projectName);

            // The string form of createdAt must be a whole number of epoch milliseconds for
            // parseLong to accept it.
            long milliseconds = Long.parseLong(
                    String.valueOf(lastAttendanceEvent.get(0).getCreatedAt()));

            // Lowercase am and pm markers are uppercased, so "09:30 pm" ends up as "09:30 PM".
            String lastAttendanceEventTime = DateFormat.format(
                    "MMM dd hh:mm aaa", new Date(milliseconds))
                    .toString().replace("am", "AM").replace("pm", "PM");

            attendanceView.checkInHeaderLayout.setVisibility(View.VISIBLE);
            attendanceView.addAnotherLayout.setVisibility(View.VISIBLE);

            attendanceView.checkInTimeText.setText(lastAttendanceEventTime);
            // Both labels get the same timestamp, since only one event is read.
            attendanceView.checkOutTimeText.setText(lastAttendanceEventTime);
        }


        return null;
    }
}
