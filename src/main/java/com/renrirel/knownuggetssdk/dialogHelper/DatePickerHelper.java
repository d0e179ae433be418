/*
 * A dialog fragment that builds a system date picker opened on today's date and passes the date
 * the user sets to an optional listener.
 */
package com.renrirel.knownuggetssdk.dialogHelper;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A date picker that opens on today and hands the picked date to its listener.
 */
public class DatePickerHelper extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDatePickedListener {
        void onDatePicked(DatePicker view, int year, int month, int dayOfMonth);
    }

    /**
     * Null until it is set; a date picked while it is null is dropped.
     */
    private OnDatePickedListener listener;

    public static DatePickerHelper newInstance() {
        return new DatePickerHelper();
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so the picker starts on month 0 for January, and onDateSet
        // reports the month the same way.
        return new DatePickerDialog(requireContext(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The values come unchanged from the dialog, including the zero-based month.
        if (listener != null) listener.onDatePicked(view, year, month, dayOfMonth);
    }
}
