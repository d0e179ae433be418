/*
 * Displays the details of one attendance event in a scrolling screen, and opens the event's
 * location in a maps app on request. All three constructors run init, which reads the event, an
 * address-hiding flag and a special-field label from the hosting Activity's intent extras. It then
 * inflates the layout into this view, binds the child views and fills them through setDetails.
 * Each section filler shows or hides its own views, so the fillers do not depend on each other's
 * results. A tap on the map icon is routed through onClick to openLocationInMaps, which builds a
 * geo: URI from the event's location map.
 */
package com.renrirel.knownuggetssdk.views.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;

import java.util.HashMap;

public class TimeHistoryDetailView extends ScrollView implements View.OnClickListener {

    private TextView eventNameText, timeText, typeText, optionalFieldText, dateText, turboChargerText;
    private TextView beaconNameText;
    private ImageView openMapIcon;
    private ImageView eventIcon, beaconIcon;
    private CardView notesCard;
    private TextView notesText;
    private TextView addressText, maskText;
    private CardView addressCard;
    /**
     * Set once in init from the "event", "hideAttendanceAddress" and "specialField" extras, and
     * read later by the section fillers and the map tap.
     */
    private AttendanceEvent event;
    private boolean hideAddress;
    private String specialField;

    public TimeHistoryDetailView(Context context) {
        super(context);
        init(context, null);
    }

    public TimeHistoryDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TimeHistoryDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * Acts only when the location is a HashMap. A missing or non-double coordinate makes the cast
     * throw, the catch swallows it, and the tap does nothing.
     */
    private void openLocationInMaps() {
        try {
            if (event != null) {
                if (event.getLocation() instanceof HashMap) {
                    HashMap location = ((HashMap) event.getLocation());
                    double latitude = (double) location.get("latitude");
                    double longitude = (double) location.get("longitude");
                    boolean inaccurate = location.containsKey("inaccurate") ? (boolean) location.get("inaccurate") : false;
                    String time = DateTimeUtils.formatDateLocalized(event.getCreatedAt(), "hh:mm aa");
                    // Exactly (0.0, 0.0) counts as no location and shows a toast. For example,
                    // latitude 0.0 with longitude 77.5 still opens the map.
                    if (latitude != 0.0 || longitude != 0.0) {
                        openInMaps(latitude, longitude, event.getEvent(), event.getProject(), time, inaccurate, getContext());
                    } else {
                        showMessage(StringResources.incorrect_address);
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Builds a geo: URI whose ?q= part labels the pin, e.g. "geo:12.9,77.5?q=12.9,77.5 (Checked in
     * at Site A at 09:15 AM)". Only the exact values "checkIn" and "Check In" give "Checked in";
     * anything else reads "Checked out".
     */
    private void openInMaps(double latitude, double longitude, String event, String project, String time, boolean inaccurate, Context context) {
        String checkedIn = event.equals("checkIn") || event.equals("Check In") ? "Checked in" : "Checked out";
        // When inaccurate is set, "(approximate)" follows the check label, giving "... (Checked in
        // (approximate) at Site A at 09:15 AM)".
        Uri uri = Uri.parse(
                inaccurate ? "geo:" + latitude + "," + longitude + "?q=" + latitude
                        + "," + longitude + " (" + checkedIn + " " + "(approximate)" + " at " + project + " at " + time + ")" :
                        "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + " ("
                                + checkedIn + " at " + project + " at " + time + ")");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Restricting the intent to this package means resolveActivity returns null when that app
        // is not installed, and the toast is shown instead.
        intent.setPackage("com.google.android.apps.maps");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            showMessage(StringResources.no_maps_app_founs);
        }
    }

    /**
     * Takes a string resource id, not text.
     */
    private void showMessage(int error) {
        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Needs getContext() to be an Activity, because the extras come from its intent. The context
     * parameter is not used. Without extras, the method returns before inflating, so the view
     * stays empty.
     */
    private void init(Context context, AttributeSet attributeSet) {
        Activity activity = (Activity) getContext();
        Intent intent = activity.getIntent();
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        // A missing "event" extra gives null, and setDetails then fills nothing. A missing
        // "hideAttendanceAddress" extra reads as false.
        event = (AttendanceEvent) extras.getSerializable("event");
        hideAddress = extras.getBoolean("hideAttendanceAddress");
        specialField = extras.getString("specialField");

        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (inflater != null) {
            // attachToRoot true adds the layout as this ScrollView's child. bindViews must run
            // before setDetails, because every filler writes to the bound fields.
            View thisView = inflater.inflate(LayoutIds.view_time_history_detail, this, true);
            if (thisView != null) {
                setBackgroundColor(Color.parseColor("#FFFFFF"));
                bindViews(thisView);
                setDetails(event);
            }
        }
    }

    /**
     * Only the exact values "checkIn" and "Check In" give the green check-in label and the enter
     * icon. Any other value is shown as a check-out.
     */
    private void setEventDetails(Context context, AttendanceEvent event) {
        if (event.getEvent().equals("checkIn") || event.getEvent().equals("Check In")) {
            eventNameText.setText(context.getString(StringResources.check_in));
            eventNameText.setTextColor(ContextCompat.getColor(context, ColorResources.green_color_picker));
            eventIcon.setImageResource(DrawableResources.ic_enter);
        } else {
            eventNameText.setText(context.getString(StringResources.check_out));
            eventNameText.setTextColor(ContextCompat.getColor(context, ColorResources.red));
            eventIcon.setImageResource(DrawableResources.ic_exit);
        }
        if (event.getSpecialField() != null && !event.getSpecialField().isEmpty()) {
            optionalFieldText.setVisibility(VISIBLE);
            // The "label : value" form is used only when the special-field extra is non-empty and
            // the turbo charger text is empty. For example, "Vehicle" and "KA01" give "Vehicle :
            // KA01", but if a turbo charger value exists the line shows just "KA01".
            // getTurboCharger() must be non-null here.
            optionalFieldText.setText(specialField != null && !specialField.isEmpty() && event.getTurboCharger().isEmpty() ? String.format("%s : %s", specialField, event.getSpecialField()) : event.getSpecialField());
        } else {
            optionalFieldText.setVisibility(GONE);
        }
    }

    private void bindViews(View thisView) {
        eventNameText = thisView.findViewById(ViewIds.tvEventName);
        timeText = thisView.findViewById(ViewIds.tvTime);
        typeText = thisView.findViewById(ViewIds.tvType);
        optionalFieldText = thisView.findViewById(ViewIds.tvOptionalField);
        dateText = thisView.findViewById(ViewIds.tvDate);
        beaconNameText = thisView.findViewById(ViewIds.tvBeaconName);
        openMapIcon = thisView.findViewById(ViewIds.ivOpenMap);
        eventIcon = thisView.findViewById(ViewIds.ivEventIcon);
        beaconIcon = thisView.findViewById(ViewIds.ivBeacon);
        notesCard = thisView.findViewById(ViewIds.cvNotes);
        notesText = thisView.findViewById(ViewIds.tvNotes);
        addressCard = thisView.findViewById(ViewIds.cvAddress);
        addressText = thisView.findViewById(ViewIds.tvAddress);
        turboChargerText = thisView.findViewById(ViewIds.tvTurboCharger);
        maskText = thisView.findViewById(ViewIds.tvMask);
        // Only the map icon gets a click listener, and onClick filters on its id.
        openMapIcon.setOnClickListener(this);
    }

    /**
     * The beacon row is shown only when beaconNearMe is a map with a non-empty "beaconName". A
     * null beacon or an empty name hides both the text and the icon.
     */
    private void setBeaconDetails(AttendanceEvent event) {
        if (event != null) {
            if (event.getBeaconNearMe() != null) {
                // a beacon value that is not a map leaves the views as they are
                if (!(event.getBeaconNearMe() instanceof HashMap)) return;
                String beaconName = (String) ((HashMap) event.getBeaconNearMe()).get("beaconName");
                if (beaconName != null && !beaconName.isEmpty()) {
                    beaconNameText.setVisibility(VISIBLE);
                    beaconIcon.setVisibility(VISIBLE);
                    beaconNameText.setText(beaconName);
                    return;
                }
            }
            beaconNameText.setVisibility(GONE);
            beaconIcon.setVisibility(GONE);
        }
    }

    /**
     * A null event leaves every view as the layout defines it.
     */
    private void setDetails(AttendanceEvent event) {
        if (event != null) {
            setPrimaryDetails(event);
            setBeaconDetails(event);
            setNotes(event);
            setLocationDetails(event);
            setTurboCharger(event);
            setMask(event);
        }
    }

    /**
     * The address card appears only when the location map has a non-empty "address" and the hide
     * flag is false. Every other case hides it.
     */
    private void setLocationDetails(AttendanceEvent event) {
        if (event.getLocation() instanceof HashMap) {
            String address = (String) ((HashMap) event.getLocation()).get("address");
            if (address != null && !address.isEmpty() && !hideAddress) {
                addressCard.setVisibility(VISIBLE);
                addressText.setText(address);
                return;
            }
        }
        addressCard.setVisibility(GONE);
    }

    /**
     * Acts only when mlDetails holds a String "label". Otherwise maskText keeps its layout text
     * and visibility.
     */
    private void setMask(AttendanceEvent event) {
        if (event.getMlDetails() != null && !event.getMlDetails().isEmpty() && event.getMlDetails().containsKey("label") && event.getMlDetails().get("label") instanceof String) {
            // Any label other than "mask", ignoring case, counts as not wearing one. For example,
            // "no_mask" selects the "without mask" strings.
            boolean isWearingMask = ((String) event.getMlDetails().get("label")).equalsIgnoreCase("mask");
            // Counts as check-in when equal to "checkin" ignoring case, or to "Check In".
            boolean isCheckIn = event.getEvent().equalsIgnoreCase("checkin") || event.getEvent().equals("Check In");
            if (isWearingMask) {
                maskText.setText(isCheckIn ? getContext().getString(StringResources.checked_in_with_mask) : getContext().getString(StringResources.checked_out_with_mask));
            } else {
                maskText.setText(isCheckIn ? getContext().getString(StringResources.checked_in_without_mask) : getContext().getString(StringResources.checked_out_without_mask));
            }
        }
    }

    private void setNotes(AttendanceEvent event) {
        if (event.getNotes() != null && !event.getNotes().isEmpty()) {
            notesCard.setVisibility(VISIBLE);
            notesText.setText(event.getNotes());
        } else {
            notesCard.setVisibility(GONE);
        }
    }

    private void setOptionalField(AttendanceEvent event) {

    }

    private void setPrimaryDetails(AttendanceEvent event) {
        setEventDetails(getContext(), event);
        setTimeAndDate(event);
        setTypeDetails(event);
        setOptionalField(event);
    }

    /**
     * Both strings come from the same createdAt value, for example "09:15 AM" and "05 Mar 2024".
     * If formatting fails, both texts are left unchanged.
     */
    private void setTimeAndDate(AttendanceEvent event) {
        try {
            String time = DateTimeUtils.formatDateLocalized(event.getCreatedAt(), "hh:mm a");
            String date = DateTimeUtils.formatDateLocalized(event.getCreatedAt(), "dd MMM yyyy");
            timeText.setText(time);
            dateText.setText(date);
        } catch (Exception ignored) {

        }
    }

    private void setTurboCharger(AttendanceEvent event) {
        // getTurboCharger() must be non-null. An empty value hides the text.
        if (!event.getTurboCharger().isEmpty()) {
            turboChargerText.setVisibility(VISIBLE);
            turboChargerText.setText(event.getTurboCharger());
        } else {
            turboChargerText.setVisibility(GONE);
        }
    }

    private void setTypeDetails(AttendanceEvent event) {
        // A null or empty project leaves the layout's existing text in place.
        if (event.getProject() != null && !event.getProject().isEmpty())
            typeText.setText(event.getProject());
    }

    @Override
    public void onClick(View v) {
        // Every click reaching this listener comes from views it was registered on, and only the
        // map icon is handled.
        if (v.getId() == ViewIds.ivOpenMap) openLocationInMaps();
    }
}
