/*
 * Feeds a ListView with attendance events, one row per event in the list given to setEvents, which
 * is held by reference. Each row shows the person's name and a label. The label is a green
 * check-in when the event field equals "checkIn" and a red check-out otherwise. The row also shows
 * the event time as a twelve-hour clock with an AM/PM marker, for example 09:05 AM.
 */
package com.renrirel.knownuggetssdk.feed;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceReportEvent;

import java.util.ArrayList;
import java.util.Date;

/**
 * Rows of the attendance report: who, check-in or check-out, and when.
 */
public class AttendanceReportAdapter extends BaseAdapter {

    private ArrayList<AttendanceReportEvent> events = new ArrayList<>();

    public void setEvents(ArrayList<AttendanceReportEvent> events) {
        this.events = events;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so setEvents(null) shows no rows.
        return events == null ? 0 : events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions and are not tied to any event.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled one is given. A reused row gets its name,
            // label text, label colour and time all overwritten below, so nothing from its
            // previous event remains.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.attendance_report_list_item, parent, false);
        }
        Context context = parent.getContext();
        AttendanceReportEvent event = events.get(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(event.getName());
        TextView eventText = convertView.findViewById(R.id.tvEventName);
        // Any other event value, null included, falls to check-out.
        if ("checkIn".equals(event.event)) {
            eventText.setText(R.string.check_in);
            eventText.setTextColor(ContextCompat.getColor(context, R.color.green_color_picker));
        } else {
            eventText.setText(R.string.check_out);
            eventText.setTextColor(ContextCompat.getColor(context, R.color.red));
        }
        ((TextView) convertView.findViewById(R.id.tvTime)).setText(DateFormat.format("hh:mm aaa", new Date(event.getTime())));
        return convertView;
    }
}
