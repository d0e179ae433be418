/*
 * Screen that shows one shift and lets the signed-in user accept an open shift, drop their own
 * shift, or clock in and out. setShiftDetail drives it: it loads preferences and waits for the
 * user's latest attendance event, then may start beacon scanning. After that it fills the views
 * and subscribes to the slot's staff updates and to the shift node itself. The host context must
 * implement ShiftDetailViewListener and the attendance callback interfaces, and must be an
 * AppCompatActivity. Database listeners and the beacon listener are removed when the view leaves
 * the window and restored on return, through the databaseListenersRemoved and beaconScanStopped
 * flags.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.shiftDetail;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.customViews.ReadMoreTextView;
import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftDetailUserListItem;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.utils.PreferencesMirrorHelper;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.views.attendance.view.ShiftAttendanceView;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.shiftSchedule.dataHelper.ShiftListItemDataHelper;
import com.zensadex.beaconstac.core.MSException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.joda.time.DateTimeComparator;
import org.joda.time.DateTimeFieldType;

/**
 * Implements the attendance callbacks itself with empty bodies, and receives beacon events through
 * BeaconApiHelper.
 */
public class ShiftDetailView extends RelativeLayout implements View.OnClickListener, ShiftAttendanceView.ShiftAttendanceCallbacks, BeaconApiHelper.BeaconApiListener {
    private BeaconApiHelper beaconApiHelper;
    private ShiftUserListAdapter adapter;
    private RecyclerView userListView;
    /**
     * Shown while a scan runs; closed by the first non-empty scan result or by the 7000 ms
     * timeout, whichever comes first.
     */
    private ProgressDialog scanningDialog;
    private Handler scanTimeoutHandler;
    private Runnable scanTimeoutRunnable;
    private BroadcastReceiver providersReceiver;
    /**
     * When true, setMyShift neither starts a scan nor shows the scanning dialog; setShiftDetail
     * can still start a silent scan.
     */
    private boolean skipBeaconCheck;
    private Toolbar toolbar;
    private TextView shiftDateText, clockInOutText, shiftTimingText, shiftLocationText, staffCountText, shiftDurationText, breakDurationText, maskText;
    private Button dropButton, startShiftButton, endShiftButton, acceptButton;
    private ConstraintLayout footerLayout;
    private LinearLayout shiftDurationLayout, breakDurationLayout, notesLayout;
    private ReadMoreTextView notesText;
    private ShiftListItem shiftItem;
    /**
     * These three preference flags default to false until applyPreferences copies in loaded
     * values; any one of them being true enables scanning.
     */
    private Boolean beaconEnabled = false;
    private Boolean beaconClockOutEnabled = false;
    private Boolean beaconOptional = false;
    /**
     * Set only when a beacon listener was actually detached, so onAttachedToWindow restarts
     * scanning just in that case.
     */
    private boolean beaconScanStopped;
    /**
     * Set on detach so the next attach re-adds the stored listeners exactly once.
     */
    private boolean databaseListenersRemoved;
    /**
     * Kept so the same listener objects can be removed on detach and re-added on attach.
     */
    private Query lastUserEventQuery, dailyUpdatesQuery, shiftNodeQuery;
    private ValueEventListener lastUserEventListener, shiftNodeListener;
    private Boolean dropShiftEnabled = false;
    private Boolean hideShiftAttendance = false;
    /**
     * Shared by the start and end buttons, so a tap on either blocks both for one second.
     */
    private long lastClickTime = 0;
    /**
     * Attendance views created by taps; each new tap detaches the earlier ones first.
     */
    private ArrayList<ShiftAttendanceView> attendanceViews = new ArrayList<>();
    /**
     * Latest event by createdAt; it stays at its previous value when the query returns no
     * children.
     */
    private AttendanceEvent lastAttendanceEvent;
    /**
     * Backing list handed to the adapter; the child listener and the update and remove helpers
     * change it in place.
     */
    private ArrayList<ShiftDetailUserListItem> shiftUserItems = new ArrayList<>();
    private ProgressDialog progressDialog;
    private Handler dialogTimeoutHandler;
    private Runnable dialogTimeoutRunnable;
    /**
     * Starts true, so a start tap before the first shift-node snapshot still proceeds.
     */
    private boolean shiftDataExists = true;
    /**
     * Package-private so the transaction handlers can call it; set only when the context
     * implements the interface.
     */
    ShiftDetailViewListener listener;
    /**
     * Attendance view of the latest start or end tap, which receives permission results.
     */
    private ShiftAttendance shiftAttendance;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Static, so all instances share the same scan results; beacon callbacks and the Bluetooth
     * receiver write them, and start and end taps read them.
     */
    public static ArrayList<com.zensadex.beaconstac.models.Beacon> scannedBeacons = new ArrayList<>();
    public static com.zensadex.beaconstac.models.Beacon currentBeacon = null;

    public ShiftDetailView(Context context) {
        super(context);
        // getDefaultAdapter returns null on devices without Bluetooth, so every scan check tests
        // the adapter for null.
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        initView(context, null);
    }

    public ShiftDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        initView(context, attrs);
    }

    public ShiftDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Without the listener interface nothing is inflated and only an error is logged, so every
        // view field stays null.
        if (context instanceof ShiftDetailView.ShiftDetailViewListener) {
            listener = (ShiftDetailView.ShiftDetailViewListener) context;
            final LayoutInflater inflater = LayoutInflater.from(context);
            if (inflater != null) {
                // Inflates straight into this layout, because attachToRoot is true.
                View view = inflater.inflate(LayoutIds.view_shift_detail_new, this, true);
                setBackgroundColor(Color.parseColor("#FFFFFF"));
                if (view != null) {
                    // Views must be bound before setupActionBar, which installs the toolbar found
                    // here.
                    bindViews(view);
                    setupActionBar();
                }
            }
        } else {
            Logger.logError("ShiftDetailView", "Activity or fragment must implement ShiftDetailViewListener");
        }
    }

    /**
     * Call it once per shift to show. It resets the old listeners, then runs preferences, the last
     * attendance event, an optional scan, binding, and the staff subscription in that order.
     */
    public void setShiftDetail(final ShiftListItem item, final String title, boolean skipBeaconCheck) {
        this.shiftItem = item;
        this.skipBeaconCheck = skipBeaconCheck;
        // Detaches the previous shift's listeners and empties the staff list, so a repeated call
        // does not stack listeners or mix two shifts' staff.
        removeDatabaseListeners();
        // Cleared so that a later attach does not add again the listeners this call is about to
        // attach.
        databaseListenersRemoved = false;
        PreferencesMirrorHelper.getPreferences(getContext()).continueWithTask(new Continuation<Preferences, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Preferences> task) throws Exception {
                // A failed or empty preferences load keeps the previous flag values, false by
                // default.
                if (!task.isCancelled() && !task.isFaulted() && task.getResult() != null) {
                    applyPreferences(task.getResult());
                }
                // The next step waits for this task, which completes on the first attendance
                // snapshot or on a cancel.
                return fetchLastAttendanceEvent();
            }
        }).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                // Unlike setMyShift, this check ignores skipBeaconCheck and shows no dialog.
                if ((beaconEnabled || beaconClockOutEnabled || beaconOptional)
                        && bluetoothAdapter != null && bluetoothAdapter.isEnabled() && isLocationEnabled()) {
                    startBeaconScan();
                }
                // The footer is hidden in bindViews and shown only here, before bindShift sets the
                // buttons inside it; setMyShift hides it again for a leave shift.
                if (footerLayout != null) {
                    footerLayout.setVisibility(VISIBLE);
                }
                bindShift(item, title);
                listenToDailyUpdates(item.getShiftDay(), item.getLocationId(), getShiftSlotId(item));
                return null;
            }
        });
    }

    /**
     * Copies the five preference switches; setMyShift calls it again with a fresh load.
     */
    private void applyPreferences(Preferences preferences) {
        beaconEnabled = preferences.getIsBeaconEnabled();
        beaconClockOutEnabled = preferences.getIsBeaconClockOutEnabled();
        beaconOptional = preferences.getIsBeaconOptional();
        dropShiftEnabled = preferences.getIsDropShiftEnabled();
        hideShiftAttendance = preferences.getHideShiftAttendance();
    }

    /**
     * The host's answers to the permission requests of a start or end tap, handed as the shift
     * list's rows hand them: to the attendance view of the latest tap, which shows its settings
     * dialog on a denial.
     */
    public void onPermissionsResult(String[] permissions, int[] grantResults) {
        if (shiftAttendance != null) {
            shiftAttendance.onDeniedPermissions(permissions, grantResults);
        }
    }

    /**
     * Closes the host activity; the exception is swallowed when the context is not an
     * AppCompatActivity.
     */
    public void onBackPressed() {
        try {
            getAppCompactActivity().finish();
        } catch (Exception ignored) {
        }
    }

    /**
     * Turns each child of the slot's daily-user-updates node into a staff row. A field missing or
     * of the wrong type becomes "" or 0.
     */
    ChildEventListener userUpdatesListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            HashMap shiftUser = (HashMap) snapshot.getValue();
            if (shiftUser != null) {
                ShiftDetailUserListItem userItem = new ShiftDetailUserListItem();
                userItem.setKey(snapshot.getKey());
                userItem.setAvatar(shiftUser.get("avatar") != null && shiftUser.get("avatar") instanceof String ? shiftUser.get("avatar").toString() : "");
                userItem.setUserName(shiftUser.get("userName") != null && shiftUser.get("userName") instanceof String ? shiftUser.get("userName").toString() : "");
                // Times count only when stored as Long, which is how Firebase returns whole
                // numbers; any other type falls back to 0.
                userItem.setClockIn(shiftUser.get("clockIn") != null && shiftUser.get("clockIn") instanceof Long ? (long) shiftUser.get("clockIn") : 0);
                userItem.setClockOut(shiftUser.get("clockOut") != null && shiftUser.get("clockOut") instanceof Long ? (long) shiftUser.get("clockOut") : 0);
                userItem.setEndTime(shiftUser.get("endTime") != null && shiftUser.get("endTime") instanceof Long ? (long) shiftUser.get("endTime") : 0);
                userItem.setStartTime(shiftUser.get("startTime") != null && shiftUser.get("startTime") instanceof Long ? (long) shiftUser.get("startTime") : 0);
                userItem.setLeaveType(shiftUser.get("leaveType") != null && shiftUser.get("leaveType") instanceof String ? shiftUser.get("leaveType").toString() : "");
                // Added before sorting, so the list stays in name order after each addition.
                shiftUserItems.add(userItem);
                if (adapter != null) {
                    Collections.sort(shiftUserItems, new Comparator<ShiftDetailUserListItem>() {
                                @Override
                                public int compare(final ShiftDetailUserListItem firstObj, final ShiftDetailUserListItem secondObj) {
                                    // The key is the user name written twice, so the order equals
                                    // case-insensitive order of userName: "ann" ("ann ann") sorts
                                    // before "Bob" ("Bob Bob").
                                    final String firstString = firstObj.getUserName() + " " + firstObj.getUserName();
                                    final String secondString = secondObj.getUserName() + " " + secondObj.getUserName();
                                    return firstString.compareToIgnoreCase(secondString);
                                }
                            }
                    );
                    adapter.setShiftDetailUserListItems(shiftUserItems, false, false);
                    setStaffCount(shiftUserItems.size());
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // Replaces the row with the same key in place, without re-sorting; unknown keys are
        // ignored.
        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            HashMap shiftUser = (HashMap) snapshot.getValue();
            if (shiftUser != null) {
                ShiftDetailUserListItem userItem = new ShiftDetailUserListItem();
                userItem.setKey(snapshot.getKey());
                userItem.setAvatar(shiftUser.get("avatar") != null && shiftUser.get("avatar") instanceof String ? shiftUser.get("avatar").toString() : "");
                userItem.setUserName(shiftUser.get("userName") != null && shiftUser.get("userName") instanceof String ? shiftUser.get("userName").toString() : "");
                userItem.setClockIn(shiftUser.get("clockIn") != null && shiftUser.get("clockIn") instanceof Long ? (long) shiftUser.get("clockIn") : 0);
                userItem.setClockOut(shiftUser.get("clockOut") != null && shiftUser.get("clockOut") instanceof Long ? (long) shiftUser.get("clockOut") : 0);
                userItem.setEndTime(shiftUser.get("endTime") != null && shiftUser.get("endTime") instanceof Long ? (long) shiftUser.get("endTime") : 0);
                userItem.setStartTime(shiftUser.get("startTime") != null && shiftUser.get("startTime") instanceof Long ? (long) shiftUser.get("startTime") : 0);
                userItem.setLeaveType(shiftUser.get("leaveType") != null && shiftUser.get("leaveType") instanceof String ? shiftUser.get("leaveType").toString() : "");
                updateUserItem(userItem);
            }
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            // A removed child is dropped by key; a null value leaves the list unchanged.
            HashMap shiftUser = (HashMap) snapshot.getValue();
            if (shiftUser != null) removeUserItem(snapshot.getKey());
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
        }

        @Override
        public void onCancelled(DatabaseError error) {

        }
    };


    /**
     * Watches clientOrganizations/{org}/shifts/daily-user-updates/{day}/{locationId}/{slot};
     * Firebase first replays every existing child through onChildAdded, which fills the list.
     */
    private void listenToDailyUpdates(String day, String locationId, String slot) {
        String currentOrganization = UserUtils.getPrimaryOrgId(getContext());
        dailyUpdatesQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                .child("clientOrganizations").child(currentOrganization).child("shifts")
                .child("daily-user-updates").child(day).child(locationId).child(slot);
        dailyUpdatesQuery.addChildEventListener(userUpdatesListener);
    }


    /**
     * Linear search by key; only an existing row is replaced, and the count is refreshed though
     * its size is unchanged.
     */
    private void updateUserItem(ShiftDetailUserListItem userItem) {
        if (userItem != null && userItem.getKey() != null) {
            int index = -1;
            for (int i = 0; i < shiftUserItems.size(); i++) {
                if (userItem.getKey().equals(shiftUserItems.get(i).getKey())) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                shiftUserItems.set(index, userItem);
                if (adapter != null) adapter.notifyDataSetChanged();
                setStaffCount(shiftUserItems.size());
            }
        }
    }

    /**
     * Removes the first row whose key matches, then refreshes the list and the count.
     */
    private void removeUserItem(String userKey) {
        int index = -1;
        for (int i = 0; i < shiftUserItems.size(); i++) {
            if (userKey.equals(shiftUserItems.get(i).getKey())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            shiftUserItems.remove(index);
            if (adapter != null) adapter.notifyDataSetChanged();
            setStaffCount(shiftUserItems.size());
        }
    }

    private void setShiftDate(ShiftListItem item) {
        if (shiftDateText != null) {
            String shiftDate = DateTimeUtils.formatDayDateWeekday(item.getStartTime());
            shiftDateText.setText(shiftDate);
        }
    }

    /**
     * Each end is formatted on its own, so a failure leaves that side blank, for example " - 5:00
     * PM".
     */
    private void setShiftTimings(ShiftListItem item) {
        String from = "";
        String to = "";
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        final Calendar calendarEnd = Calendar.getInstance(Locale.ENGLISH);

        try {
            calendar.setTimeInMillis(item.getStartTime());
            from = DateTimeUtils.formatDateLocalized(calendar.getTimeInMillis(), "h:mm a");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            calendarEnd.setTimeInMillis(item.getEndTime());
            to = DateTimeUtils.formatDateLocalized(calendarEnd.getTimeInMillis(), "h:mm a");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String range = from + " - " + to;
        if (shiftTimingText != null) shiftTimingText.setText(range);
    }

    private void setShiftLocation(ShiftListItem item) {
        if (shiftLocationText != null) shiftLocationText.setText(item.getLocation());
    }

    private void setStaffCount(int count) {
        if (staffCountText != null) {
            staffCountText.setText(count + "");
        }
    }

    /**
     * A zero duration hides the whole row instead of showing a zero value.
     */
    private void setShiftDuration(ShiftListItem item) {
        String duration = DateTimeUtils.formatDurationMinutes(item.getDurationMin());
        if (item.getDurationMin() != 0) {
            if (shiftDurationText != null)
                shiftDurationText.setText(duration);
        } else {
            if (shiftDurationLayout != null)
                shiftDurationLayout.setVisibility(View.GONE);
        }

    }

    private void setBreakDuration(ShiftListItem item){
        // getBreakTime is read twice, once for the text, like "30 Min", and once for the zero test
        // that hides the row.
        String breakDuration= ShiftListItemDataHelper.getBreakTime(item.getShiftMap()) + " Min";
        if(ShiftListItemDataHelper.getBreakTime(item.getShiftMap()) != 0){
            if(breakDurationText != null)
                breakDurationText.setText(breakDuration);
        }
        else{
            if(breakDurationLayout != null)
                breakDurationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Notes collapse to three lines with see more and show less toggles; empty or null notes hide
     * the section.
     */
    private void setShiftNotes(ShiftListItem item) {
        if (item != null) {
            if (item.getNotes() != null && !item.getNotes().isEmpty()) {
                if (notesText != null) {
                    notesText.setShowingLine(3);
                    notesText.setSeeMoreText("see more");
                    notesText.setShowLessText("show less");
                    notesText.setText(item.getNotes());
                }
            } else {
                if (notesLayout != null) notesLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * The adapter is created once and reused; later calls only hand it the same list.
     */
    private void setupUserList() {
        userListView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (adapter == null) adapter = new ShiftUserListAdapter();
        userListView.setAdapter(adapter);
        adapter.setShiftDetailUserListItems(shiftUserItems, false, false);
    }


    /**
     * Every looked-up view is assumed present; the four buttons and the footer are used without
     * null checks.
     */
    private void bindViews(View view) {
        toolbar = view.findViewById(ViewIds.toolbar);
        clockInOutText = view.findViewById(ViewIds.tvClockInOutTime);
        shiftDateText = view.findViewById(ViewIds.tvShiftDate);
        shiftTimingText = view.findViewById(ViewIds.tv_shift_timing);
        shiftLocationText = view.findViewById(ViewIds.tv_shift_location);
        dropButton = view.findViewById(ViewIds.bDecline);
        acceptButton = view.findViewById(ViewIds.bAccept);
        startShiftButton = view.findViewById(ViewIds.bStartShift);
        endShiftButton = view.findViewById(ViewIds.bEndShift);
        staffCountText = view.findViewById(ViewIds.tv_shift_user_count);
        userListView = view.findViewById(ViewIds.rv_shift_detail_user_list);
        footerLayout = view.findViewById(ViewIds.footer_constraintLayout);
        // Hidden until setShiftDetail has loaded the data it needs.
        footerLayout.setVisibility(View.GONE);
        shiftDurationText = view.findViewById(ViewIds.tv_shift_duration);
        shiftDurationLayout = view.findViewById(ViewIds.shift_duration_layout);
        breakDurationLayout = view.findViewById(ViewIds.shift_break_duration_layout);
        breakDurationText = view.findViewById(ViewIds.tv_shift_break_duration);
        notesLayout = view.findViewById(ViewIds.notes_layout);
        notesText = view.findViewById(ViewIds.shift_detail_notes);
        maskText = view.findViewById(ViewIds.tv_shift_mask);

        dropButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        startShiftButton.setOnClickListener(this);
        endShiftButton.setOnClickListener(this);
        setupUserList();
    }

    /**
     * Bind to views and set data values
     */
    private void bindShift(ShiftListItem item, String title) {
        // updateClockText and listenToShiftEvents read the shiftItem field rather than item, so
        // setShiftDetail must assign the field first.
        setShiftDate(item);
        setShiftTimings(item);
        setBreakDuration(item);
        setShiftDuration(item);
        setShiftLocation(item);
        updateClockText();
        setShiftNotes(item);
        setShiftMask(item);
        listenToShiftEvents();

        // A null, empty or "open-shift" userId means an open shift; a match with the signed-in
        // uid, ignoring case, means the user's own shift; anything else belongs to someone else.
        if (item.getUserId() != null && !item.getUserId().isEmpty() && !item.getUserId().equalsIgnoreCase("open-shift")) {
            if (item.getUserId().equalsIgnoreCase(Helper.getUser(getContext()).getUid())) {
                setMyShift(item);
            } else {
                //someone else's shift
                if (dropButton != null) dropButton.setVisibility(GONE);
                if (acceptButton != null) acceptButton.setVisibility(GONE);
            }
        } else {
            //open shift
            setOpenShift(item);
        }
    }

    /**
     * Builds the status label and clock times for the user's own shift. Example: start 9:00,
     * clockin 9:02, no clockout gives "Late | 9:02 AM - NOW | ".
     */
    private void updateClockText() {
        if (clockInOutText != null) {
            String clockIn = "";
            String clockOut = "";
            long clockInMillis = 0;
            long clockOutMillis = 0;
            if (shiftItem != null && shiftItem.getShiftMap() != null) {
                if (shiftItem.getShiftMap().get("clockin") != null)
                    clockInMillis = (long) shiftItem.getShiftMap().get("clockin");
                if (clockInMillis != 0) {
                    // Copied into the item before resolveStatus runs, because resolveStatus reads
                    // getClockin rather than the map.
                    shiftItem.setClockin(clockInMillis);
                    clockIn = DateTimeUtils.formatTime12h(clockInMillis);
                }
            }
            if (shiftItem != null && shiftItem.getShiftMap() != null) {
                if (shiftItem.getShiftMap().get("clockout") != null)
                    clockOutMillis = (long) shiftItem.getShiftMap().get("clockout");
                if (clockOutMillis != 0) {
                    shiftItem.setClockout(clockOutMillis);
                    clockOut = DateTimeUtils.formatTime12h(clockOutMillis);
                }
            }

            // Other users' shifts hide the label entirely.
            if (shiftItem.getUserId() != null && shiftItem.getUserId().equalsIgnoreCase(Helper.getUser(getContext()).getUid())) {
                clockInOutText.setVisibility(View.VISIBLE);
                if (clockIn.isEmpty()) {
                    clockInOutText.setText(resolveStatus(shiftItem));
                } else
                    clockInOutText.setText(resolveStatus(shiftItem) + " | " + clockIn + " - " + (clockOut.isEmpty() ? "NOW | " : clockOut));
            } else
                clockInOutText.setVisibility(View.GONE);
        }
    }

    /**
     * When mlDetails has a String label, "mask" in any case shows the with-mask text and any other
     * label shows the without-mask text. With no label the view is left as it is, and a cast
     * failure is only printed.
     */
    private void setShiftMask(ShiftListItem item) {
        if (item != null && maskText != null) {
            if (item.getShiftMap() != null && !item.getShiftMap().isEmpty() && item.getShiftMap().containsKey("mlDetails")) {
                try {
                    HashMap<String, Object> mlDetails = (HashMap<String, Object>) item.getShiftMap().get("mlDetails");
                    if (mlDetails != null && mlDetails.containsKey("label") && mlDetails.get("label") instanceof String) {
                        if (((String) mlDetails.get("label")).equalsIgnoreCase("mask")) {
                            maskText.setVisibility(View.VISIBLE);
                            maskText.setText(getContext().getString(StringResources.checked_in_with_mask));
                        } else {
                            maskText.setVisibility(View.VISIBLE);
                            maskText.setText(getContext().getString(StringResources.checked_in_without_mask));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Pushes an accept request under shiftRPC/accept/request and marks events/{uid} as
     * "inprogress" on the shift node. The listener is notified at once, without waiting for either
     * write. setOpenShift reads that marker to dim the accept button later.
     */
    private void submitAcceptRequest() {
        final String currentOrganization;
        currentOrganization = UserUtils.getPrimaryOrgId(getContext());
        DatabaseReference acceptReqRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                .child("shiftRPC").child("accept").child("request");
        HashMap<String, Object> acceptReqMap = new HashMap<>();
        acceptReqMap.put("organization", currentOrganization);
        acceptReqMap.put("shiftId", shiftItem.getKey());
        acceptReqMap.put("shiftDay", shiftItem.getShiftDay());
        acceptReqMap.put("userId", Helper.getUser(getContext()).getUid());
        acceptReqRef.push().setValue(acceptReqMap);

        //adding in progress to event node
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                .child("clientOrganizations").child(currentOrganization).child("shifts").child("days").child(shiftItem.getShiftDay())
                .child(shiftItem.getKey()).child("events").child(Helper.getUser(getContext()).getUid()).setValue("inprogress");

        if (listener != null)
            listener.onOpenShiftAccept();
    }

    /**
     * Pushes a drop request with the reason and the whole shift map, then deletes the shift node.
     * The listener is notified without waiting for either write. The deletion sets shiftDataExists
     * to false through the shift-node listener.
     */
    private void submitDropRequest(String reason) {
        String currentOrganization = UserUtils.getPrimaryOrgId(getContext());
        DatabaseReference dropReqRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                .child("shiftRPC").child("drop").child("request");
        HashMap<String, Object> dropReqMap = new HashMap<>();
        dropReqMap.put("organization", currentOrganization);
        dropReqMap.put("shiftId", shiftItem.getKey());
        dropReqMap.put("shiftDay", shiftItem.getShiftDay());
        dropReqMap.put("userId", Helper.getUser(getContext()).getUid());
        dropReqMap.put("reason", reason);
        dropReqMap.put("shiftDetails", shiftItem.getShiftMap());
        dropReqRef.push().setValue(dropReqMap);
        Log.d("drop_request", "" + dropReqMap);

        //removing the shift node
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                .child("clientOrganizations").child(currentOrganization).child("shifts").child("days").child(shiftItem.getShiftDay())
                .child(shiftItem.getKey()).removeValue();
        if (listener != null)
            listener.onMyShiftDrop();
    }

    /**
     * checks if the location providers are currently enabled
     */
    private boolean isLocationEnabled() {
        // Both the GPS and the network provider must be on; if either is off, or there is no
        // location manager, the result is false.
        boolean gps_enabled = false;
        boolean network_enabled = false;
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return gps_enabled && network_enabled;
    }

    private void setupActionBar() {
        // Any failure, such as a host that is not an AppCompatActivity or already has an action
        // bar, is swallowed and the toolbar keeps no up button.
        try {
            getAppCompactActivity().setSupportActionBar(toolbar);
            if (getAppCompactActivity().getSupportActionBar() != null) {
                getAppCompactActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getAppCompactActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
            if (getAppCompactActivity().getWindow() != null) {
                getAppCompactActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        } catch (Exception ignored) {
        }
    }

    private AppCompatActivity getAppCompactActivity() {
        // Throws ClassCastException for other contexts; most callers wrap it in try.
        return (AppCompatActivity) getContext();
    }

    /**
     * Package-private so the transaction handlers can report failures.
     */
    void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // Drop and accept need a network connection; with none they only show a toast.
        if (v.getId() == ViewIds.bDecline) {
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                showDropDialog();
            } else {
                showToast(getContext().getString(StringResources.check_internet_connection));
            }
        } else if (v.getId() == ViewIds.bAccept) {
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                onAcceptRequested();
            } else {
                showToast(getContext().getString(StringResources.check_internet_connection));
            }
        } else if (v.getId() == ViewIds.bStartShift) {
            // Taps less than 1000 ms apart are ignored: taps at 5000 and 5600 ms elapsed run only
            // the first.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // A tap outside the shift's day window hides the buttons instead of starting
            // attendance.
            if (!isShiftToday()) {
                hideStartEndButtons();
                return;
            }
            // After the shift node is deleted, a start tap reports an error and closes the screen.
            if (shiftDataExists) {
                detachAttendanceViews();
                shiftAttendance = new ShiftAttendance(getContext());
                // The host must implement these two interfaces; the casts are not guarded.
                shiftAttendance.setPermCallbacks((ShiftAttendanceView.AttendanceViewPermCallbacks) getContext());
                shiftAttendance.setShiftSuccessMessageListener((ShiftAttendanceView.ShiftSuccessMessageListener) getContext());
                shiftAttendance.attach();
                attendanceViews.add(shiftAttendance);
                shiftAttendance.onCheckInBtnClicked(shiftItem, scannedBeacons, currentBeacon);
            } else {
                showToast(getContext().getString(StringResources.something_went_wrong));
                onBackPressed();
            }

        } else if (v.getId() == ViewIds.bEndShift) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // The end tap skips the day-window and node-existence checks that the start tap makes.
            detachAttendanceViews();
            shiftAttendance = new ShiftDetailView.ShiftAttendance(getContext());
            shiftAttendance.setPermCallbacks((ShiftAttendanceView.AttendanceViewPermCallbacks) getContext());
            shiftAttendance.setShiftSuccessMessageListener((ShiftAttendanceView.ShiftSuccessMessageListener) getContext());
            shiftAttendance.attach();
            attendanceViews.add(shiftAttendance);
            shiftAttendance.onCheckOutBtnClicked(shiftItem, scannedBeacons, currentBeacon);
        }
    }

    private void onAcceptRequested() {
        submitAcceptRequest();
    }

    private void updateButtons() {
        // Reached only from setMyShift, so the shift here is the user's own.
        if (shiftItem != null && (shiftItem.getUserId() != null || !shiftItem.getUserId().isEmpty()) && !shiftItem.getUserId().equalsIgnoreCase("open-shift")) {
            updateMyShiftButtons();
        } else {
            hideStartEndButtons();
        }
    }

    /**
     * A check-in event for this shift shows the end button, and one for another shift hides both
     * buttons. Otherwise the start button shows only inside the day window, for the owner, with
     * attendance not hidden.
     */
    private void updateMyShiftButtons() {
        if (lastAttendanceEvent != null) {
            //when shift has started
            if (lastAttendanceEvent.getEvent().equalsIgnoreCase("checkIn")) {
                if (lastAttendanceEvent.getShiftId().equalsIgnoreCase(shiftItem.getKey()))
                    showEndButton();
                else //checked in for another shift
                    hideStartEndButtons();
            } else {
                //show start button if the shift is within timeframe of the day
                if (isShiftToday() && shiftItem.getUserId().equalsIgnoreCase(Helper.getUser(getContext()).getUid()) && !hideShiftAttendance) {
                    showStartButton();
                } else {//hide both start and end button
                    hideStartEndButtons();
                }
            }
        } else {
            //no attendance event for the user
            if (isShiftToday() && shiftItem.getUserId().equalsIgnoreCase(Helper.getUser(getContext()).getUid()) && !hideShiftAttendance) {
                showStartButton();
            } else {//hide both start and end button
                hideStartEndButtons();
            }
        }
    }

    /**
     * True when now falls on the start's calendar day and is not past the end, in the default time
     * zone. Example: a shift from Mon 22:00 to Tue 06:00 is false at Tue 01:00, because the day
     * differs.
     */
    private boolean isShiftToday() {
        boolean isToday = false;
        Calendar today = Calendar.getInstance();
        Calendar clockInTime = Calendar.getInstance();
        clockInTime.setTimeInMillis(shiftItem.getStartTime());
        if (today.get(Calendar.YEAR) == clockInTime.get(Calendar.YEAR) &&
                today.get(Calendar.DAY_OF_YEAR) == clockInTime.get(Calendar.DAY_OF_YEAR) && today.getTimeInMillis() <= shiftItem.getEndTime()) {
            isToday = true;
        }
        return isToday;
    }

    private void hideStartEndButtons() {
        // The drop button also goes, unless the item reports a first clock-in.
        if (!shiftItem.isFirstClockin())
            hideDeclineButton();
        if (startShiftButton != null) {
            startShiftButton.setVisibility(GONE);
        }
        if (endShiftButton != null) {
            endShiftButton.setVisibility(GONE);
        }
    }

    private void showStartButton() {
        if (!shiftItem.isFirstClockin())
            hideDeclineButton();
        if (startShiftButton != null) {
            startShiftButton.setVisibility(VISIBLE);
        }
        // Starting fresh, so any earlier attendance view is detached.
        detachAttendanceViews();
    }

    private void showEndButton() {
        // A checked-in shift can never be dropped, so the drop button always goes here.
        hideDeclineButton();
        if (endShiftButton != null) {
            endShiftButton.setVisibility(VISIBLE);
        }
        detachAttendanceViews();
        updateClockTextCheckedIn();
    }

    /**
     * Like updateClockText but ignores any clockout and always ends with "NOW", because the user
     * is checked in.
     */
    private void updateClockTextCheckedIn() {
        if (clockInOutText != null) {
            String clockIn = "";
            long clockInmillis = 0;
            if (shiftItem != null && shiftItem.getShiftMap() != null) {
                if (shiftItem.getShiftMap().get("clockin") != null)
                    clockInmillis = (long) shiftItem.getShiftMap().get("clockin");
                if (clockInmillis != 0) {
                    shiftItem.setClockin(clockInmillis);
                    clockIn = DateTimeUtils.formatTime12h(clockInmillis);
                }
            }

            if (shiftItem.getUserId().equalsIgnoreCase(Helper.getUser(getContext()).getUid())) {
                clockInOutText.setVisibility(View.VISIBLE);
                if (clockIn.isEmpty()) {
                    clockInOutText.setText(resolveStatus(shiftItem));
                } else
                    clockInOutText.setText(resolveStatus(shiftItem) + " | " + clockIn + " - " + "NOW");
            } else
                clockInOutText.setVisibility(View.GONE);
        }
    }

    private void hideDeclineButton() {
        if (dropButton != null) {
            dropButton.setVisibility(GONE);
        }
    }

    private void showDropDialog() {
        try {
            if (!getAppCompactActivity().isFinishing()) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                View view = LayoutInflater.from(getContext()).inflate(LayoutIds.drop_shift_dialog_ui, null);
                TextView cancelButton = (TextView) view.findViewById(ViewIds.tvCancel);
                // This local dropButton is the dialog's own button and hides the screen's field of
                // the same name.
                TextView dropButton = (TextView) view.findViewById(ViewIds.tvDrop);
                EditText reason = view.findViewById(ViewIds.etReason);

                builder.setView(view);
                final AlertDialog dialog = builder.create();
                if (dialog != null && dialog.getWindow() != null) {
                    // Back and outside taps cannot close it; only cancel or a successful drop can.
                    dialog.setCancelable(false);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    dropButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The reason is trimmed, and a blank one keeps the dialog open with a
                            // prompt.
                            if (!reason.getText().toString().trim().isEmpty()) {
                                submitDropRequest(reason.getText().toString().trim());
                                dialog.dismiss();
                            } else {
                                showToast("Please enter reason");
                            }
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty because this view gets no check-in or check-out notices from an attendance view;
     * ShiftAttendance has its own empty handlers.
     */
    @Override
    public void setCheckIn() {
    }

    @Override
    public void setCheckOut() {
    }

    @Override
    public void requestPermission() {
    }

    /**
     * Reads the user's latest attendance event, ordered by createdAt and limited to one. The
     * listener stays attached and keeps lastAttendanceEvent current. The returned task completes
     * only once, on the first snapshot or cancel, so a read error cannot stall setShiftDetail.
     */
    private Task<Void> fetchLastAttendanceEvent() {
        final TaskCompletionSource<Void> completion = new TaskCompletionSource<>();

        String orgKey = UserUtils.getPrimaryOrgId(getContext());
        lastUserEventQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference().child("clientOrganizations")
                .child(orgKey).child("attendanceEvents")
                .child(Helper.getUser(getContext()).getUid())
                .orderByChild("createdAt")
                .limitToLast(1);
        // Keeps this path cached locally, so later reads can be served from the device.
        lastUserEventQuery.keepSynced(true);
        ValueEventListener eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    for (DataSnapshot keySnapshot : snapshot.getChildren()) {
                        AttendanceEvent attendanceEvent = keySnapshot.getValue(AttendanceEvent.class);
                        if (attendanceEvent != null) {
                            lastAttendanceEvent = attendanceEvent;
                        }
                    }
                }
                if (!completion.getTask().isCompleted()) completion.setResult(null);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (!completion.getTask().isCompleted()) completion.setResult(null);
            }
        };
        lastUserEventListener = eventListener;
        lastUserEventQuery.removeEventListener(eventListener);
        lastUserEventQuery.addValueEventListener(eventListener);
        return completion.getTask();
    }

    /**
     * Detaches and removes every non-null view; null entries stay in the list.
     */
    private void detachAttendanceViews() {
        Iterator<ShiftAttendanceView> iterator = attendanceViews.iterator();
        while (iterator.hasNext()) {
            ShiftAttendanceView view = iterator.next();
            if (view != null) {
                view.detach();
                iterator.remove();
            }
        }
    }

    /**
     * Beacon scanning needs both location permissions. The helper is a shared instance and is set
     * up again only after its listener has been detached.
     */
    private void startBeaconScan() {
        boolean permissionsAvailable = hasLocationPermission();
        // The preference check is repeated here because the receivers also call this method.
        if (permissionsAvailable && (beaconEnabled || beaconClockOutEnabled || beaconOptional)) {
            //scan for beacon
            if (beaconApiHelper == null) {
                beaconApiHelper = BeaconApiHelper.getInstance();
                beaconApiHelper.addBeaconApiListener(this);
                try {
                    beaconApiHelper.initBeaconStac(getContext(), false, false, false, 10);
                } catch (MSException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void campedONBeacon(com.zensadex.beaconstac.models.Beacon camped) {
        // Stored in the static field, so every instance sees the same camped beacon.
        currentBeacon = camped;
    }

    @Override
    public void campedOffBeacon(com.zensadex.beaconstac.models.Beacon camped) {
        // Leaving a beacon clears both the list and the current beacon.
        scannedBeacons.clear();
        currentBeacon = null;
    }

    @Override
    public void failedToScan() {
    }

    @Override
    public void scannedBeaconList(ArrayList<com.zensadex.beaconstac.models.Beacon> beaconList) {
        // Replaces the shared list reference; any non-empty result closes the scanning dialog
        // before its timeout.
        scannedBeacons = beaconList;
        if (beaconList != null && beaconList.size() > 0) dismissScanningDialog();
    }

    /**
     * Reloads preferences and then, unless skipBeaconCheck is set, starts a scan and shows the
     * scanning dialog. The button logic below does not wait for that chain. It uses the flags
     * setShiftDetail applied before bindShift.
     */
    private void setMyShift(ShiftListItem item) {
        PreferencesMirrorHelper.getPreferences(getContext()).continueWithTask(new Continuation<Preferences, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Preferences> task) throws Exception {
                if (!task.isCancelled() && !task.isFaulted() && task.getResult() != null) {
                    applyPreferences(task.getResult());
                }
                return null;
            }
        }).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                if ((beaconEnabled || beaconClockOutEnabled || beaconOptional)
                        && bluetoothAdapter != null && bluetoothAdapter.isEnabled() && isLocationEnabled() && !skipBeaconCheck) {
                    startBeaconScan();
                    showScanningDialog();
                }
                return null;
            }
        });
        // A leave shift hides the whole footer and skips the start and end logic.
        if (!getLeaveType(item).isEmpty()) {
            if (footerLayout != null) footerLayout.setVisibility(GONE);
            if (dropButton != null) dropButton.setVisibility(GONE);
            if (acceptButton != null) acceptButton.setVisibility(GONE);
            return;
        }
        // Past the end the drop button hides; otherwise it shows only when dropping is enabled,
        // and if not, the layout's default visibility stays.
        if (Calendar.getInstance().getTimeInMillis() > item.getEndTime()) {
            if (dropButton != null) dropButton.setVisibility(GONE);
        } else if (dropShiftEnabled) {
            if (dropButton != null) dropButton.setVisibility(VISIBLE);
        }
        if (acceptButton != null) acceptButton.setVisibility(GONE);
        updateButtons();
    }

    /**
     * Open shifts hide drop, start and end. A shift that has ended hides accept. A user event of
     * "inprogress" or "accepted" keeps accept visible but dimmed and unclickable.
     */
    private void setOpenShift(ShiftListItem item) {
        if (dropButton != null) dropButton.setVisibility(GONE);
        if (startShiftButton != null) startShiftButton.setVisibility(GONE);
        if (endShiftButton != null) endShiftButton.setVisibility(GONE);
        HashMap<String, Object> shiftEventMap = item.getEvents();
        String statusEvent = "";
        try {
            // A null events map throws here and is caught, leaving the status as "".
            statusEvent = (String) shiftEventMap.get(Helper.getUser(getContext()).getUid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (item.getEndTime() < new Date().getTime()) {
            acceptButton.setClickable(false);
            acceptButton.setAlpha(0.4f);
            acceptButton.setVisibility(GONE);
        } else if ((statusEvent != null && statusEvent.equalsIgnoreCase("inprogress")) ||
                (statusEvent != null && statusEvent.equalsIgnoreCase("accepted"))) {
            acceptButton.setClickable(false);
            acceptButton.setAlpha(0.4f);
        }
    }

    /**
     * check for runtime permissions
     */
    private boolean hasLocationPermission() {
        // Both fine and coarse location must be granted.
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Each call starts a new 7000 ms timeout and reuses the same dialog; the context must be an
     * Activity, or the cast failure is only printed.
     */
    private void showScanningDialog() {
        try {
            if (!((Activity) getContext()).isFinishing()) {
                startScanTimeout();
                if (scanningDialog == null) {
                    scanningDialog = new ProgressDialog(getContext());
                }
                scanningDialog.setMessage(getContext().getString(StringResources.beacon_scanning_wait));
                scanningDialog.setCancelable(false);
                scanningDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissScanningDialog() {
        try {
            if (scanningDialog != null)
                scanningDialog.dismiss();
        } catch (Exception ignored) {

        }
    }

    /**
     * After 7000 ms the scanning dialog closes even if no beacon was found.
     */
    private void startScanTimeout() {
        scanTimeoutHandler = new Handler();
        scanTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                dismissScanningDialog();
                cancelScanTimeout();
            }
        };
        scanTimeoutHandler.postDelayed(scanTimeoutRunnable, 7000);
    }

    /**
     * Clears every pending callback on the current handler, not just the timeout runnable.
     */
    private void cancelScanTimeout() {
        if (scanTimeoutRunnable != null && scanTimeoutHandler != null)
            scanTimeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Registered at most once per attach; onDetachedFromWindow unregisters it and clears the
     * field. Any provider change, on or off, rescans when beacon features and Bluetooth are on.
     */
    private void registerProvidersReceiver() {
        if (providersReceiver == null) {
            providersReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)
                            && (beaconEnabled || beaconClockOutEnabled || beaconOptional) && bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        showScanningDialog();
                        startBeaconScan();
                    }
                }
            };
            getContext().registerReceiver(providersReceiver,
                    new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }
    }

    /**
     * Implemented by the host context; called after a drop or an accept request.
     */
    public interface ShiftDetailViewListener {
        void onMyShiftDrop();

        void onOpenShiftAccept();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on every attach and unregistered on every detach, so the pair stays balanced.
        getContext().registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        //detects a location provider toggle, unregistered in onDetachedFromWindow
        registerProvidersReceiver();
        // Re-adds the stored listeners only after a detach removed them; the attendance task is
        // already complete, so only the event field updates.
        if (databaseListenersRemoved) {
            databaseListenersRemoved = false;
            addDatabaseListeners();
        }
        // Rescans only if a detach stopped a running scan, and only with Bluetooth and both
        // location providers on.
        if (beaconScanStopped) {
            beaconScanStopped = false;
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() && isLocationEnabled()) startBeaconScan();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Receiver removal sits in a try because unregistering a receiver that is not registered
        // throws.
        try {
            getContext().unregisterReceiver(bluetoothStateReceiver);
            getContext().unregisterReceiver(providersReceiver);
            providersReceiver = null;
            detachAttendanceViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Listener removal also empties the staff list, which the re-added child listener fills
        // again.
        removeDatabaseListeners();
        databaseListenersRemoved = true;
        if (beaconApiHelper != null) {
            beaconApiHelper.detachBeaconApiListener();
            beaconApiHelper = null;
            beaconScanStopped = true;
        }

    }

    /**
     * Picks the status label and styles the clock label to match. The order is: leave type;
     * clock-in at or before the start minute means Attended; a later clock-in means Late. With no
     * clock-in, an end minute after now means Scheduled and one before now means Absent. An end in
     * the same minute as now returns "".
     */
    private String resolveStatus(ShiftListItem shiftItem){
        if(!getLeaveType(shiftItem).isEmpty()){
            if(clockInOutText != null){
                clockInOutText.setBackground(ContextCompat.getDrawable(getContext(), DrawableResources.rounded_corner_shift_scheduled));
                clockInOutText.setTextColor(Color.parseColor("#BB2222"));
            }
            return getLeaveType(shiftItem);
        }
        if(shiftItem.getClockin() != 0 &&
                (compareMinutes(shiftItem.getClockin(), shiftItem.getStartTime()) == -1 ||
                        compareMinutes(shiftItem.getClockin(), shiftItem.getStartTime()) == 0)){
            if(clockInOutText != null){
                clockInOutText.setBackground(ContextCompat.getDrawable(getContext(), DrawableResources.rounded_corner_shift_attended));
                clockInOutText.setTextColor(Color.parseColor("#069B87"));
            }
            return "Attended";
        } else if(compareMinutes(shiftItem.getClockin(), shiftItem.getStartTime()) == 1){
            if(clockInOutText != null){
                clockInOutText.setBackground(ContextCompat.getDrawable(getContext(), DrawableResources.rounded_corner_shift_late));
                clockInOutText.setTextColor(Color.parseColor("#FA6400"));
            }
            return "Late";

        } else if(shiftItem.getClockin() == 0){
            if(compareMinutes(shiftItem.getEndTime(), Calendar.getInstance().getTimeInMillis()) == 1){
                if(clockInOutText != null){
                    clockInOutText.setBackground(ContextCompat.getDrawable(getContext(), DrawableResources.rounded_corner_shift_scheduled));
                    clockInOutText.setTextColor(Color.parseColor("#7A7A7A"));
                }
                return "Scheduled";
            } else if(compareMinutes(shiftItem.getEndTime(), Calendar.getInstance().getTimeInMillis()) == -1){
                if(clockInOutText != null){
                    clockInOutText.setBackground(ContextCompat.getDrawable(getContext(), DrawableResources.rounded_corner_shift_absent));
                    clockInOutText.setTextColor(Color.parseColor("#E02020"));
                }
                return "Absent";
            }
        }
        return "";
    }

    /**
     * Returns the shift map's leaveType only when it is a String, else "".
     */
    private String getLeaveType(ShiftListItem shiftItem){
        if(shiftItem != null && shiftItem.getShiftMap() != null && shiftItem.getShiftMap().get("leaveType") != null && shiftItem.getShiftMap().get("leaveType") instanceof String){
            return (String) shiftItem.getShiftMap().get("leaveType") ;
        }
        return "";
    }

    /**
     * Joda's comparator with minuteOfHour as lower limit ignores seconds and milliseconds and
     * returns -1, 0 or 1, as the callers expect. Example: 9:00:45 against 9:00:10 gives 0.
     */
    private int compareMinutes(long t1, long t2) {
        DateTimeFieldType tMillis = DateTimeFieldType.minuteOfHour();
        DateTimeComparator tMinutesComparator = DateTimeComparator.getInstance(tMillis);
        return tMinutesComparator.compare(t1, t2);
    }

    private void dismissProgressDialog() {
        try {
            if (progressDialog != null) progressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    private void cancelDialogTimeout() {
        if (dialogTimeoutHandler != null) dialogTimeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * After 7000 ms the Bluetooth progress dialog closes even if no STATE_ON arrives.
     */
    private void startDialogTimeout() {
        dialogTimeoutHandler = new Handler();
        dialogTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                cancelDialogTimeout();
            }
        };
        dialogTimeoutHandler.postDelayed(dialogTimeoutRunnable, 7000);
    }

    /**
     * Used only while Bluetooth turns on; the context must be an Activity.
     */
    private void showProgressDialog(String message) {
        try {
            if (!((Activity) getContext()).isFinishing()) {
                startDialogTimeout();
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getContext());
                }
                progressDialog.setMessage(message);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Off clears the shared beacon data. Turning off detaches the shared helper's listener and
     * nulls the field, so a later startBeaconScan sets it up again. On closes the progress dialog
     * and rescans when beacon features and location are on. Turning on shows progress.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        currentBeacon = null;
                        scannedBeacons.clear();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        BeaconApiHelper.getInstance().detachBeaconApiListener();
                        beaconApiHelper = null;
                        break;
                    case BluetoothAdapter.STATE_ON:
                        dismissProgressDialog();
                        Toast.makeText(getContext(), "Bluetooth turned on", Toast.LENGTH_SHORT).show();
                        if((beaconEnabled || beaconClockOutEnabled || beaconOptional) && isLocationEnabled()){
                            showScanningDialog();
                            startBeaconScan();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        showProgressDialog("Turning On bluetooth..");
                        break;
                }

            }
        }
    };

    /**
     * Returns the id inside shiftSlot when shiftSlot is a map with a non-empty id, else "".
     */
    private String getShiftSlotId(ShiftListItem item) {
        String shiftSlotId = "";
        if (item != null && item.getShiftMap() != null && item.getShiftMap().get("shiftSlot") instanceof HashMap) {
            HashMap<String, Object> shiftSlot = (HashMap<String, Object>) item.getShiftMap().get("shiftSlot");
            if (shiftSlot != null) {
                shiftSlotId = (String) shiftSlot.get("id");
                return shiftSlotId != null && !shiftSlotId.isEmpty() ? shiftSlotId : "";
            }
        }
        return shiftSlotId;
    }

    /**
     * Watches the shift node only to learn whether it still exists; a removal, such as after a
     * drop, makes the next start tap fail.
     */
    private void listenToShiftEvents() {
        if (shiftItem != null && shiftItem.getShiftDay() != null && shiftItem.getKey() != null) {
            String currentOrganization = UserUtils.getPrimaryOrgId(getContext());
            Query shiftNodeRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                    .child("clientOrganizations").child(currentOrganization).child("shifts").child("days").child(shiftItem.getShiftDay())
                    .child(shiftItem.getKey());
            shiftNodeRef.keepSynced(true);
            shiftNodeQuery = shiftNodeRef;
            shiftNodeRef.addValueEventListener(shiftNodeListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    shiftDataExists = snapshot.getValue() != null;
                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
        }
    }

    /**
     * The staff list is cleared with the child listener because re-adding it replays every
     * existing child through onChildAdded, which would otherwise add duplicate rows.
     */
    private void removeDatabaseListeners() {
        if (lastUserEventQuery != null) lastUserEventQuery.removeEventListener(lastUserEventListener);
        if (shiftNodeQuery != null) shiftNodeQuery.removeEventListener(shiftNodeListener);
        if (dailyUpdatesQuery != null) {
            dailyUpdatesQuery.removeEventListener(userUpdatesListener);
            shiftUserItems.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            setStaffCount(0);
        }
    }

    /**
     * Re-adds the same listener objects to the stored queries; a query never created is skipped.
     */
    private void addDatabaseListeners() {
        if (lastUserEventQuery != null) lastUserEventQuery.addValueEventListener(lastUserEventListener);
        if (shiftNodeQuery != null) shiftNodeQuery.addValueEventListener(shiftNodeListener);
        if (dailyUpdatesQuery != null) dailyUpdatesQuery.addChildEventListener(userUpdatesListener);
    }

    /**
     * A new attendance view is created for each start or end tap, and sets itself as its own
     * callbacks.
     */
    private class ShiftAttendance extends ShiftAttendanceView implements ShiftAttendanceView.ShiftAttendanceCallbacks {

        /**
         * Sets itself as its own callbacks, so the check-in and check-out notices land in the
         * empty handlers below.
         */
        public ShiftAttendance(Context context) {
            super(context);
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
