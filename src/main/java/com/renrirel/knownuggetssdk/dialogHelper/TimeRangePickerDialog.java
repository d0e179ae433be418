/*
 * Wraps the platform TimePickerDialog to pick one end of a time range and checks it against the
 * other end before passing it on. Callers set both ends' hours and minutes, which end is being
 * picked, and the listener before showing the dialog, because onCreateDialog reads them to choose
 * the initial time. onTimeSet compares the picked time in minutes since midnight with the other
 * end. When start is not strictly before end, it shows a toast instead of calling the listener.
 */
package com.renrirel.knownuggetssdk.dialogHelper;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimeRangePickerDialog extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener, DialogInterface.OnDismissListener {

    private int startHour, endHour, startMinute, endMinute;
    private boolean isStart, useCurrentTime;
    private TimePickedListener listener;


    public TimeRangePickerDialog() { }

    public static TimeRangePickerDialog newInstance() {
        Bundle args = new Bundle();
        TimeRangePickerDialog fragment = new TimeRangePickerDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (listener != null) {
            if (isStart) {
                startHour = hourOfDay;
                startMinute = minute;
                if (hourOfDay * 60 + minute >= endHour * 60 + endMinute) {
                    showToast("Please select right start time");
                    return;
                }
            } else {
                endHour = hourOfDay;
                endMinute = minute;
                if (startHour * 60 + startMinute >= hourOfDay * 60 + minute) {
                    showToast("Please select right end time");
                    return;
                }
            }
            listener.onTimePicked(view, hourOfDay, minute);
        }
    }

    private void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // These locals shadow the fields; they only choose the time the picker opens on.
        int startHour = 0, startMinute = 0;
        if (useCurrentTime) {
            final Calendar now = Calendar.getInstance();
            startHour = now.get(Calendar.HOUR_OF_DAY);
            startMinute = now.get(Calendar.MINUTE);
        } else if (isStart) {
            startHour = this.startHour;
            startMinute = this.startMinute;
        } else {
            startHour = this.endHour;
            startMinute = this.endMinute;
        }
        // The 24-hour mode follows the device's system setting.
        return new TimePickerDialog(requireActivity(), this, startHour, startMinute,
                DateFormat.is24HourFormat(requireActivity()));
    }

    /**
     * Sets the hours of both ends and which end is being picked; setEndTime supplies the matching
     * minutes.
     */
    public void setStartTime(int startHour, int endHour, boolean isStart) {
        this.isStart = isStart;
        this.startHour = startHour;
        this.endHour = endHour;
    }

    public void setEndTime(int startMinute, int endMinute, boolean isStart) {
        this.isStart = isStart;
        this.startMinute = startMinute;
        this.endMinute = endMinute;
    }

    public void setListener(TimePickedListener listener) {
        this.listener = listener;
    }

    public void setUseCurrentTime(boolean useCurrentTime) {
        this.useCurrentTime = useCurrentTime;
    }

    /** Time Picked Listener interface. **/

    public interface TimePickedListener {

        void onTimePicked(TimePicker view, int hourOfDay, int minute);

    }
}
