/*
 * Renders a list of attendance events as rows, each showing the event time, whether it was a
 * check-in or a check-out, an optional extra field, the project, the department and a nearby
 * beacon name. getView reuses an inflated row through the EventViewHolder stored as its tag, then
 * runs the bind helpers in turn on the same event, and each helper sets the text and visibility of
 * its own views. A check-out button appears only on check-in rows whose event asks for it.
 * Clicking it passes the event, the adapter's check-out flag and its optional-field label to the
 * OnCheckOutListener given at construction.
 */
package com.renrirel.knownuggetssdk.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AttendanceAdapter extends BaseAdapter {

    /**
     * Backing list, held by reference; a null list makes getCount report zero rows.
     */
    private ArrayList<AttendanceEvent> events;
    /**
     * Not used for display; handed unchanged to the listener on every check-out click.
     */
    private boolean checkOutEnabled;
    private OnCheckOutListener checkOutListener;
    /**
     * Prefixes the optional field text and is also handed to the listener on each check-out click.
     */
    private String optionalFieldLabel;

    public AttendanceAdapter(ArrayList<AttendanceEvent> events, boolean checkOutEnabled, OnCheckOutListener checkOutListener, String optionalFieldLabel) {
        this.events = events;
        this.checkOutEnabled = checkOutEnabled;
        this.checkOutListener = checkOutListener;
        this.optionalFieldLabel = optionalFieldLabel;
    }

    /**
     * Callback for a row's check-out button; it receives the clicked row's event plus the
     * adapter-wide flag and label.
     */
    public interface OnCheckOutListener {
        void onCheckOutClicked(AttendanceEvent event, boolean checkOutEnabled, String optionalFieldLabel);
    }

    /**
     * Only the two event strings "checkIn" and "Check In" count as a check-in. Any other value is
     * drawn as a check-out, with red text and the exit icon, and never shows the button. Every
     * branch sets the button's visibility, so a recycled row cannot keep a button left over from
     * its previous event.
     */
    private void bindAction(Context context, EventViewHolder viewHolder, AttendanceEvent event) {
        if (event.getEvent().equals("checkIn") || event.getEvent().equals("Check In")) {
            viewHolder.icon.setImageResource(R.drawable.ic_enter);
            viewHolder.actionText.setText(context.getString(R.string.check_in));
            viewHolder.actionText.setTextColor(ContextCompat.getColor(context, R.color.green_color_picker));
            if (event.isShowCheckOutBtn()) {
                viewHolder.checkOutButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkOutButton.setVisibility(View.GONE);
            }
        } else {
            viewHolder.actionText.setText(context.getString(R.string.check_out));
            viewHolder.actionText.setTextColor(ContextCompat.getColor(context, R.color.red));
            viewHolder.icon.setImageResource(R.drawable.ic_exit);
            viewHolder.checkOutButton.setVisibility(View.GONE);
        }

    }

    /**
     * The view is hidden when the special field is null or empty. Otherwise the label prefix is
     * used only if the label is non-empty and getTurboCharger() is empty. For label "Site" and
     * special field "A1" the row reads "Site : A1"; with a non-empty turbo-charger value it reads
     * just "A1".
     */
    private void bindOptionalField(EventViewHolder holder, AttendanceEvent event) {
        if (event.getSpecialField() != null && !event.getSpecialField().isEmpty()) {
            holder.optionalText.setVisibility(View.VISIBLE);
            if (optionalFieldLabel != null && !optionalFieldLabel.isEmpty() && event.getTurboCharger().isEmpty()) {
                holder.optionalText.setText(String.format("%s : %s", optionalFieldLabel, event.getSpecialField()));
            } else {
                holder.optionalText.setText(event.getSpecialField());
            }
        } else {
            holder.optionalText.setVisibility(View.GONE);
        }

    }

    private void bindTime(EventViewHolder viewHolder, AttendanceEvent event) {
        String formattedDateTime;
        // The pattern gives two-digit hour and minute, the am/pm marker, the day and the short
        // month name, and the helper localizes the result.
        formattedDateTime = DateTimeUtils.formatDateLocalized(event.getCreatedAt(), "hh:mm a dd MMM");
        // On a null result the text is cleared, so a recycled row never keeps its previous time.
        if (formattedDateTime != null) {
            viewHolder.timeText.setText(formattedDateTime);
        } else {
            viewHolder.timeText.setText("");
        }
    }

    private void bindProject(EventViewHolder holder, AttendanceEvent event) {
        // Project text is always set and this view's visibility is never changed.
        holder.projectText.setText(event.getProject());
    }

    /**
     * The department view is hidden on a null or empty value, so a recycled row never shows
     * another event's department.
     */
    private void bindDepartment(EventViewHolder holder, AttendanceEvent event) {
        if (event.getDepartment() != null && !event.getDepartment().isEmpty()) {
            holder.departmentText.setVisibility(View.VISIBLE);
            holder.departmentText.setText(event.getDepartment());
        } else {
            holder.departmentText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the beaconName entry of the beacon-near-me value only when it is non-empty. A null
     * beacon value hides the view, while a null event leaves the view untouched.
     */
    private void bindBeaconName(EventViewHolder holder, AttendanceEvent event) {

        if (event != null && event.getBeaconNearMe() != null) {
            // Only a HashMap value is read; any other type hides the beacon view and returns.
            if (!(event.getBeaconNearMe() instanceof HashMap)) {
                holder.beaconText.setVisibility(View.GONE);
                return;
            }

            HashMap beaconMap = (HashMap) event.getBeaconNearMe();
            // The entry is read as a String; a missing key gives null, and the view is then
            // hidden.
            String beaconName = (String) beaconMap.get("beaconName");
            if (beaconName != null && !beaconName.isEmpty()) {
                holder.beaconText.setVisibility(View.VISIBLE);
                holder.beaconText.setText(beaconName);
            } else {
                holder.beaconText.setVisibility(View.GONE);
            }
        } else if (event != null) {
            holder.beaconText.setVisibility(View.GONE);
        }
    }

    private void bindPlaceholder(EventViewHolder holder, AttendanceEvent event) {
    }

    /**
     * The button's listener is replaced on each bind, so a recycled row reports its current event
     * rather than the one it showed before.
     */
    private void bindCheckOutClick(EventViewHolder holder, final AttendanceEvent event) {
        holder.checkOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkOutListener != null) {
                    checkOutListener.onCheckOutClicked(event, checkOutEnabled, optionalFieldLabel);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return (events != null) ? events.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise an out-of-range position throws from
        // ArrayList.get.
        if (events == null || events.isEmpty())
            return null;
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EventViewHolder eventViewHolder;
        // A holder is inflated and tagged only for a fresh row; recycled rows reuse the tagged
        // holder, so the view lookups run once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_history_list_item, parent, false);
            eventViewHolder = new EventViewHolder(convertView);
            convertView.setTag(eventViewHolder);
        } else {
            eventViewHolder = (EventViewHolder) convertView.getTag();
        }

        // The helpers touch separate views, so their order does not matter, but every one must run
        // so that no field keeps a recycled row's value.
        bindTime(eventViewHolder, events.get(position));
        bindAction(parent.getContext(), eventViewHolder, events.get(position));
        bindOptionalField(eventViewHolder, events.get(position));
        bindProject(eventViewHolder, events.get(position));
        bindDepartment(eventViewHolder, events.get(position));
        bindBeaconName(eventViewHolder, events.get(position));
        bindPlaceholder(eventViewHolder, events.get(position));
        bindCheckOutClick(eventViewHolder, events.get(position));

        return convertView;
    }

    /**
     * Caches a row's child views, looked up once by id from the time_history_list_item layout.
     */
    public class EventViewHolder {

        private ImageView icon;
        private TextView actionText;
        private TextView optionalText;
        private TextView timeText;
        private TextView projectText;
        private TextView departmentText;
        private TextView beaconText;
        private Button checkOutButton;

        public EventViewHolder(View itemView) {
            icon = itemView.findViewById(R.id.ivEventImage);
            actionText = itemView.findViewById(R.id.eventNameTextView);
            optionalText = itemView.findViewById(R.id.tvOptionalField);
            timeText = itemView.findViewById(R.id.timeTextView);
            checkOutButton = itemView.findViewById(R.id.tvCheckOut);
            projectText = itemView.findViewById(R.id.projectNameTextView);
            departmentText = itemView.findViewById(R.id.tvDepartmentName);
            beaconText = itemView.findViewById(R.id.tvBeaconName);
            TextView placeholder = itemView.findViewById(R.id.timeMask);
        }
    }
}
