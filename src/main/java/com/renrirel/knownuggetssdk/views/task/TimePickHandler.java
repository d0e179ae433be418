/*
 * Time-picked listener that copies the picked hour and minute into the view's package-visible
 * fields, then refreshes its due-date label.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.widget.TimePicker;

import com.renrirel.knownuggetssdk.dialogHelper.TimeRangePickerDialog;

class TimePickHandler implements TimeRangePickerDialog.TimePickedListener {

    NewTaskView view;

    @Override
    public void onTimePicked(TimePicker timePicker, int hour, int minute) {
        view.hour = hour;
        view.minute = minute;
        view.updateDueDateLabel();
    }

}
