/*
 * Fills the attendance view's last check-in display from a task's list of attendance events, using
 * only the first event. Cancelled or faulted tasks, and null or empty lists, leave the view
 * unchanged. It always returns null.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.text.format.DateFormat;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;

import java.util.ArrayList;
import java.util.Date;

class ShiftLastCheckContinuation implements Continuation<ArrayList<AttendanceEvent>, Object> {
    ShiftAttendanceView attendanceView;

    @Override
    public Object then(Task<ArrayList<AttendanceEvent>> task) {
        // A faulted task's exception is not read here, so errors pass silently.
        if (!(task.isCancelled() || task.isFaulted())) {
            ArrayList<AttendanceEvent> events = task.getResult();
            if (events != null && !events.isEmpty()) {
                this.attendanceView.projectName = events.get(0).getProject();
                this.attendanceView.lastProjectText.setText(this.attendanceView.projectName);
                // getCreatedAt is turned into text and parsed as a long of milliseconds since the
                // epoch. It must print as a plain integer, or parseLong throws
                // NumberFormatException.
                CharSequence checkInTime = DateFormat.format("MMM dd hh:mm aaa", new Date(Long.parseLong(String.valueOf(events.get(0).getCreatedAt()))));
                // The am/pm marker is uppercased, so a time ending 02:30 pm shows as 02:30 PM. The
                // check-in and service headers get the same text.
                String replace = checkInTime.toString().replace("am", "AM").replace("pm", "PM");
                this.attendanceView.checkInHeader.setVisibility(View.VISIBLE);
                this.attendanceView.serviceCheckInHeader.setVisibility(View.VISIBLE);
                this.attendanceView.lastCheckedInTimeText.setText(replace);
                this.attendanceView.serviceLastCheckedInText.setText(replace);
            }
        }
        return null;
    }
}
