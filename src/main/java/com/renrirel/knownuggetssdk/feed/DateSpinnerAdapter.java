/*
 * Feeds a spinner with CustomDate rows. setDates swaps in the list, and both the closed spinner
 * and its drop-down go through bind. bind inflates the platform's simple spinner layout only when
 * no view is recycled, then writes the date's formatted text into it.
 */
package com.renrirel.knownuggetssdk.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.modelClasses.CustomDate;

import java.util.ArrayList;
import java.util.List;

/**
 * The days of a date spinner, each shown by its formatted date.
 */
public class DateSpinnerAdapter extends BaseAdapter {

    private List<CustomDate> dates = new ArrayList<>();

    public void setDates(List<CustomDate> dates) {
        // Holds the caller's list by reference and calls no notify method, so the spinner shows
        // the new dates only once the caller notifies.
        this.dates = dates;
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        // A recycled view is reused as it is, and only its text is rewritten.
        if (convertView == null) {
            // Both platform spinner layouts have a TextView as their root view, which is what the
            // cast below relies on.
            convertView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(dates.get(position).getFormattedDate());
        return convertView;
    }
}
