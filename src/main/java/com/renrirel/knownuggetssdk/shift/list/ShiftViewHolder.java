/*
 * Binds one shift to a card and manages that shift's check-in and check-out buttons. The card
 * shows the day header, times, role and location, or a leave label in place of the details. On
 * bind, a shift assigned to a real user (not "open-shift") triggers a Firebase Realtime Database
 * query for the signed-in user's newest attendance event. When the first answer arrives, a
 * continuation decides which button to show, or hides both. A button click detaches every view in
 * the shared attendance list, creates a ShiftAttendanceHolder, attaches it and starts check-in or
 * check-out using the beacon data held statically in ShiftsListView. Denied permissions arrive
 * through EventBus and are forwarded to that attendance view.
 */
package com.renrirel.knownuggetssdk.shift.list;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.bus.events.ShiftPermissionEvent;
import com.renrirel.knownuggetssdk.feed.BaseViewHolder;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.shift.list.ShiftListAdapter.ShiftItemClickListener;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.attendance.view.ShiftAttendanceView;
import com.renrirel.knownuggetssdk.views.shiftSchedule.shiftlist.ShiftsListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Row for one shift. Each holder registers itself on the default EventBus when it is built, so
 * every row receives ShiftPermissionEvent, and leaves it when its view leaves the window.
 */
public class ShiftViewHolder extends BaseViewHolder implements View.OnClickListener {

    private TextView dayText, timeText, roleText, locationText, leaveTypeText;
    private LinearLayout attendanceButtonLayout, shiftDetailLayout;
    private Button startShiftButton, endShiftButton;
    private CardView cardView;
    private ShiftItemClickListener itemClickListener;
    private ArrayList<ShiftAttendanceView> attendanceViews;
    private ShiftListItem shiftItem;
    /**
     * Elapsed-realtime of the last accepted button click. Both buttons share it, so a start click
     * also blocks an end click for one second.
     */
    private long lastClickTime = 0;

    /**
     * Static, so it is shared by all rows. Any row's query overwrites it and every row's
     * continuation reads it. Each data change resets it to null before reading the children.
     */
    private static AttendanceEvent lastAttendanceEvent;

    /**
     * The query and listener are kept so that a later call removes the old listener before
     * registering a new one, leaving one live listener per holder.
     */
    private Query attendanceQuery;

    private ValueEventListener attendanceListener;

    /**
     * Set by the most recent button click; receives the denied-permission results forwarded from
     * the bus.
     */
    private ShiftAttendanceHolder attendanceView;

    /**
     * readOnly hides the buttons in every case except one: when the newest event is a check-in for
     * this very shift.
     */
    private boolean showDay, readOnly = false;

    public ShiftViewHolder(View view, ShiftItemClickListener itemClickListener, boolean showDay, ArrayList<ShiftAttendanceView> attendanceViews, String filterText, boolean readOnly) {
        super(view);

        this.itemClickListener = itemClickListener;
        this.showDay = showDay;
        this.attendanceViews = attendanceViews;
        this.readOnly = readOnly;

        bindViews(view);
    }

    /**
     * True only when the current time falls on the same calendar day as the shift start and is not
     * past the end time. Example: at 08:00, a shift from 09:00 to 17:00 today returns true,
     * because only the end is checked. At 01:00, a shift from 22:00 to 06:00 that started
     * yesterday returns false, because the start day differs.
     */
    private boolean isWithinShift() {
        Calendar currentCal = Calendar.getInstance();
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(shiftItem.getStartTime());

        if (currentCal.get(Calendar.YEAR) == startCal.get(Calendar.YEAR)
                && currentCal.get(Calendar.DAY_OF_YEAR) == startCal.get(Calendar.DAY_OF_YEAR)) {
            //same day
            long currentTime = currentCal.getTimeInMillis();
            long endTime = shiftItem.getEndTime();

            return currentTime <= endTime;

        } else {
            return false;
        }
    }
    private void hideAttendanceButtons() {
        if (attendanceButtonLayout != null) {
            // INVISIBLE keeps the buttons' space in the layout, so the row height does not change.
            attendanceButtonLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void showAttendanceButtons() {
        if (attendanceButtonLayout != null) {
            attendanceButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the start button, hides the end button and detaches every shared attendance view.
     * fetchAttendanceState uses this when the user may check in.
     */
    private void showEndButton() {
        showAttendanceButtons();
        if (endShiftButton != null) {
            endShiftButton.setVisibility(View.GONE);
        }
        if (startShiftButton != null) {
            startShiftButton.setVisibility(View.VISIBLE);
        }

        detachAttendanceViews();
    }

    /**
     * Shows the end button and hides the start button. fetchAttendanceState uses this when the
     * newest event is a check-in for this shift.
     */
    private void showStartButton() {
        showAttendanceButtons();
        if (startShiftButton != null) {
            startShiftButton.setVisibility(View.GONE);
        }
        if (endShiftButton != null) {
            endShiftButton.setVisibility(View.VISIBLE);
        }

        detachAttendanceViews();
    }

    /**
     * Detaches and removes every non-null view in the list shared by all rows, including views
     * created by other rows. Null entries stay in the list.
     */
    private void detachAttendanceViews() {
        Iterator<ShiftAttendanceView> iterator = attendanceViews.iterator();
        while (iterator.hasNext()) {
            ShiftAttendanceView v = iterator.next();
            if (v != null) {
                v.detach();
                iterator.remove();
            }
        }
    }

    /**
     * The returned task completes on the first data or cancel callback. The listener stays
     * registered, so later changes still overwrite lastAttendanceEvent without completing the task
     * again.
     */
    private Task<Void> queryAttendanceEvents() {
        final TaskCompletionSource<Void> taskSource = new TaskCompletionSource<>();

        String orgId = UserUtils.getPrimaryOrgId(getContext());
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()));
        if (attendanceQuery != null && attendanceListener != null) {
            attendanceQuery.removeEventListener(attendanceListener);
        }
        // The query targets clientOrganizations/org/attendanceEvents/uid, ordered by createdAt and
        // limited to the last entry, so only the newest event is delivered.
        attendanceQuery = firebaseDatabase.getReference()
                .child("clientOrganizations")
                .child(orgId)
                .child("attendanceEvents")
                .child(Helper.getUser(getContext()).getUid())
                .orderByChild("createdAt")
                .limitToLast(1);

        // keepSynced makes the Firebase client keep this location cached locally, so later
        // listeners can be answered from the cache.
        attendanceQuery.keepSynced(true);

        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                lastAttendanceEvent = null;
                if (dataSnapshot.getValue() != null) {
                    for(DataSnapshot vSnapshot : dataSnapshot.getChildren()) {
                        AttendanceEvent attendanceItem = vSnapshot.getValue(AttendanceEvent.class);
                        if (attendanceItem != null) {
                            lastAttendanceEvent = (AttendanceEvent) attendanceItem;
                        }
                    }
                }

                // The guard makes later callbacks harmless, since calling setResult on an already
                // completed TaskCompletionSource throws.
                if (!taskSource.getTask().isCompleted()) {
                    taskSource.setResult(null);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled query completes the task without touching lastAttendanceEvent, so
                // the continuation acts on whatever value that static field already holds.
                if (!taskSource.getTask().isCompleted()) {
                    taskSource.setResult(null);
                }
            }
        };

        attendanceListener = valueEventListener;
        attendanceQuery.addValueEventListener(valueEventListener);
        // WHAT IF this query never responds? Than any callee of this query would also not be called
        return taskSource.getTask();
    }

    private void notifyItemClicked() {
        if (itemClickListener != null) {
            // getAdapterPosition can be RecyclerView.NO_POSITION if the holder is no longer bound
            // to a position.
            itemClickListener.onShiftItemClicked(shiftItem, getAdapterPosition());
        }
    }

    private void handleDeniedPermissions(int requestCode, String[] permissions, int[] grantResults) {

        // Does nothing until a button click in this row has created an attendance view.
        if (attendanceView != null) {
            attendanceView.onDeniedPermissions(permissions, grantResults);
        }
    }

    private void bindViews(View view) {
        dayText = view.findViewById(ViewIds.tvDay);
        timeText = view.findViewById(ViewIds.tvTime);
        roleText = view.findViewById(ViewIds.tvRole);
        locationText = view.findViewById(ViewIds.tvLocation);
        leaveTypeText = view.findViewById(ViewIds.tv_leave_type);
        cardView = view.findViewById(ViewIds.cvShiftDetails);
        attendanceButtonLayout = view.findViewById(ViewIds.attendance_btn_layout);
        startShiftButton = view.findViewById(ViewIds.btn_start_shift);
        endShiftButton = view.findViewById(ViewIds.btn_end_shift);
        shiftDetailLayout = view.findViewById(ViewIds.shiftDetailLayout);

        // The holder is the click listener for the card and both buttons; onClick tells them apart
        // by view id.
        cardView.setOnClickListener(this);
        startShiftButton.setOnClickListener(this);
        endShiftButton.setOnClickListener(this);
        EventBus.getDefault().register(this);
        // A row that leaves the window (its list or screen closed) leaves the bus, and comes back
        // to it when it is shown again.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The check is needed because the constructor has already registered the holder,
                // and EventBus throws when a subscriber is registered twice.
                if (!EventBus.getDefault().isRegistered(ShiftViewHolder.this)) {
                    EventBus.getDefault().register(ShiftViewHolder.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(ShiftViewHolder.this);
            }
        });
    }

    /**
     * Returns the shift map's leaveType entry when it is a String, otherwise an empty string. A
     * non-empty result makes bind show the row as leave.
     */
    private String getLeaveType(ShiftListItem shiftListItem) {
        if (shiftListItem != null && shiftListItem.getShiftMap() != null && shiftListItem.getShiftMap().get("leaveType") != null && shiftListItem.getShiftMap().get("leaveType") instanceof String) {
            return (String) shiftListItem.getShiftMap().get("leaveType");
        } else {
            return "";
        }
    }

    /**
     * Walks shiftMap, then shiftSlot, then slot, then name through nested HashMaps, returning an
     * empty string when any level is missing or has another type.
     */
    private String getShiftName(ShiftListItem shiftListItem) {
        if (shiftListItem != null && shiftListItem.getShiftMap() != null && shiftListItem.getShiftMap().get("shiftSlot") instanceof HashMap) {

            HashMap hashMap = (HashMap) shiftListItem.getShiftMap().get("shiftSlot");

            if (hashMap != null && hashMap.get("slot") instanceof HashMap) {
                HashMap hashMap1 = (HashMap) hashMap.get("slot");
                if (hashMap1 != null && hashMap1.get("name") != null && hashMap1.get("name") instanceof String) {
                    return (String) hashMap1.get("name");
                }
            }

        }

        return "";
    }

    private void updateAttendanceButtons() {
        // Shifts with no user id and open shifts never query attendance; their buttons are hidden.
        if (shiftItem != null && (shiftItem.getUserId() != null && !shiftItem.getUserId().isEmpty()) && !shiftItem.getUserId().equalsIgnoreCase("open-shift")) {
            fetchAttendanceState();
        } else {
            this.hideAttendanceButtons();
        }
    }

    private void fetchAttendanceState() {
        // The buttons are shown before the query answers, and the continuation then sets the final
        // state.
        showAttendanceButtons();

        // Without an explicit executor, Bolts runs the continuation on the thread that completed
        // the task, here the Firebase callback thread. It reads shiftItem and the static event
        // when it runs, so a row rebound in the meantime is judged against its new shift.
        queryAttendanceEvents().continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) {
                // Decision: a newest event of checkIn for this shift's key shows the end button,
                // and a checkIn for another shift hides both buttons. Any other event, or no
                // event, shows the start button only when the time is within the shift, the shift
                // belongs to the signed-in user and the row is not read-only; otherwise both
                // buttons are hidden.
                if (lastAttendanceEvent != null) {
                    if (lastAttendanceEvent.getEvent().equalsIgnoreCase("checkIn")) {
                        if (lastAttendanceEvent.getShiftId().equalsIgnoreCase(shiftItem.getKey())) {
                            ShiftViewHolder.this.showStartButton();
                            return null;
                        }
                    } else {
                        if (ShiftViewHolder.this.isWithinShift()
                                && shiftItem.getUserId().equalsIgnoreCase(Helper.getUser(getContext()).getUid())
                                && !readOnly) {
                            ShiftViewHolder.this.showEndButton();
                            return null;
                        } else {
                            // attendance combination invalid or user different or readOnly mode
                            // -> hide attendance buttons
                        }
                    }

                } else {
                    // default state -> show start button, if possible
                    if (ShiftViewHolder.this.isWithinShift()
                            && shiftItem.getUserId().equalsIgnoreCase(Helper.getUser(getContext()).getUid())
                            && !readOnly) {
                        ShiftViewHolder.this.showEndButton();
                        return null;
                    } else {
                        // attendance combination invalid or user different or readOnly mode
                        // -> hide attendance buttons
                    }
                }

                ShiftViewHolder.this.hideAttendanceButtons();
                return null;
            }
        });
    }

    public void bind(ShiftListItem shiftItem) {
        this.shiftItem = shiftItem;

        String shiftMonth;
        String shiftDay;

        if (showDay) {
            dayText.setVisibility(View.VISIBLE);
            Calendar shiftStartTime = Calendar.getInstance();

            try {
                shiftStartTime.setTimeInMillis(shiftItem.getStartTime());
                shiftMonth = DateFormat.format("MMM dd", shiftStartTime.getTimeInMillis()).toString();
            } catch (Exception e) {
                e.printStackTrace();
                shiftMonth = "";
            }
            // If setting the start time threw, the calendar still holds the current time, so the
            // header shows today's day name with an empty date.
            shiftDay = DateTimeUtils.getDayName(shiftStartTime.get(Calendar.DAY_OF_WEEK));
            dayText.setText(String.format("%s, %s", shiftDay, shiftMonth));
        } else {
            dayText.setVisibility(View.GONE);
        }

        // Every view touched in one branch is also set in the other, because a recycled holder
        // keeps the visibility and colours left by its previous shift.
        if (!getLeaveType(shiftItem).isEmpty()) {

            if (this.shiftDetailLayout != null) {
                shiftDetailLayout.setVisibility(View.GONE);
            }
            if (this.attendanceButtonLayout != null) {
                attendanceButtonLayout.setVisibility(View.GONE);
            }

            if (this.leaveTypeText != null) {
                leaveTypeText.setVisibility(View.VISIBLE);
                leaveTypeText.setText(getLeaveType(shiftItem));
                leaveTypeText.setTextColor(Color.parseColor("#BB2222"));
            }

            if (this.cardView != null) {
                cardView.setCardBackgroundColor(Color.parseColor("#e3e8ec"));
            }

        } else {

            if (this.shiftDetailLayout != null) {
                shiftDetailLayout.setVisibility(View.VISIBLE);
            }
            // Made visible here; updateAttendanceButtons may then hide it again.
            if (this.attendanceButtonLayout != null) {
                attendanceButtonLayout.setVisibility(View.VISIBLE);
            }

            if (this.leaveTypeText != null) {
                leaveTypeText.setVisibility(View.GONE);
            }

            if (this.cardView != null) {
                cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
            }

            updateAttendanceButtons();

            //Start Time
            Calendar starTimeCalendar = Calendar.getInstance();
            Calendar endTimeCalendar = Calendar.getInstance();
            String shiftStarTime;
            try {
                starTimeCalendar.setTimeInMillis(shiftItem.getStartTime());
                // The fixed pattern formats, for example, a 09:00 start as "9:00 AM". A failed
                // start time leaves the text as " - " followed by the end time.
                shiftStarTime = DateFormat.format("h:mm a", starTimeCalendar.getTimeInMillis()).toString();
            } catch (Exception e) {
                e.printStackTrace();
                shiftStarTime = "";
            }


            //End Time
            String shiftEndTime;
            try {

                endTimeCalendar.setTimeInMillis(shiftItem.getEndTime());
                shiftEndTime = DateFormat.format("h:mm a", endTimeCalendar.getTimeInMillis()).toString();
            } catch (Exception e) {
                e.printStackTrace();
                shiftEndTime = "";
            }

            //Duration
            String durationStr = DateTimeUtils.formatDurationMinutes(shiftItem.getDurationMin());

            String timeText = shiftStarTime + " - " + shiftEndTime;
            this.timeText.setText(timeText);

            if (shiftItem.getRole() != null && !shiftItem.getRole().isEmpty()) {
                this.roleText.setVisibility(View.VISIBLE);
                this.roleText.setText(shiftItem.getRole());
            } else {
                this.roleText.setVisibility(View.GONE);
            }

            this.locationText.setText(shiftItem.getLocation());

            String shiftName = getShiftName(shiftItem);

            Log.d("shiftName", "" + shiftName);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckInImageEvent(ShiftPermissionEvent event) {
        handleDeniedPermissions(event.getRequestCode(), event.getPermissions(), event.getGrantResults());
    }

    @Override
    public void onClick(View v) {


        if (v.getId() == ViewIds.cvShiftDetails) {
            notifyItemClicked();
        } else if (v.getId() == ViewIds.btn_start_shift) {

            // Preventing multiple clicks, using threshold of 1 second
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Check-in is refused outside the same-day window and the buttons are hidden instead.
            // Check-out has no such check.
            if (!isWithinShift()) {
                hideAttendanceButtons();
                return;
            }

            // Attendance views in the shared list, including those of other rows, are detached
            // before this row's new view is attached and added.
            detachAttendanceViews();
            attendanceView = new ShiftAttendanceHolder(getContext());
            // The cast requires the holder's context to implement AttendanceViewPermCallbacks;
            // otherwise it throws ClassCastException.
            attendanceView.setPermCallbacks((ShiftAttendanceView.AttendanceViewPermCallbacks) getContext());
            attendanceView.attach();
            attendanceViews.add(attendanceView);
            // The beacon lists are static fields of ShiftsListView, read at the moment of the
            // click.
            attendanceView.onCheckInBtnClicked(shiftItem, ShiftsListView.scannedBeacons, ShiftsListView.campedBeacon);


        } else if (v.getId() == ViewIds.btn_end_shift) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            detachAttendanceViews();
            attendanceView = new ShiftAttendanceHolder(getContext());
            attendanceView.setPermCallbacks((ShiftAttendanceView.AttendanceViewPermCallbacks) getContext());
            attendanceView.attach();
            attendanceViews.add(attendanceView);
            attendanceView.onCheckOutBtnClicked(shiftItem, ShiftsListView.scannedBeacons, ShiftsListView.campedBeacon);

        }
    }

    /**
     * An attendance view whose setCheckIn and setCheckOut callbacks are empty, so finishing
     * check-in or check-out changes nothing in this row through them.
     */
    private class ShiftAttendanceHolder extends ShiftAttendanceView implements ShiftAttendanceView.ShiftAttendanceCallbacks {

        public ShiftAttendanceHolder(Context ctx) {
            super(ctx);

            setShiftAttendanceCallbacks(this);
        }

        @Override
        public void setCheckIn() {
        }

        @Override
        public void setCheckOut() {
        }
    }
}
