package com.renrirel.knownuggetssdk.views.shiftSchedule.shiftlist;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.analytics.AttendanceApi.AttendanceEventFetcher;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.shift.list.ShiftListAdapter;
import com.renrirel.knownuggetssdk.utils.PreferencesMirrorHelper;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.zensadex.beaconstac.core.MSException;
import com.zensadex.beaconstac.models.Beacon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * The shift list screen, written from its callers: the signed-in user's shifts and the open shifts
 * of shifts/days/<yyyyMMdd>, a week at a time from today (the next week when the last row is
 * reached), by day, and the shift that the user's last check-in names, so that a shift begun on an
 * earlier day can be ended. Each shift is read by ShiftListHelper; a row (ShiftViewHolder) starts
 * and ends its shift with the beacons kept here, and a tapped row goes to the host, which must
 * implement ShiftsListViewListener and the attendance view's listeners.
 */
public class ShiftsListView extends FrameLayout implements ShiftListAdapter.ShiftItemClickListener,
        ShiftListAdapter.BottomReachedListener, BeaconApiHelper.BeaconApiListener {

    /** The beacons of the latest scan and the one camped on, read by the rows at a tap. */
    public static ArrayList<Beacon> scannedBeacons = new ArrayList<>();
    public static Beacon campedBeacon = null;

    private final ShiftListAdapter adapter = new ShiftListAdapter();
    private final ArrayList<ShiftListItem> shifts = new ArrayList<>();
    private ShiftsListViewListener listener;
    private int daysLoaded = 0;
    private int daysPending = 0;
    /** The beacon helper while this screen listens to it. */
    private BeaconApiHelper beaconApiHelper;

    public ShiftsListView(Context context) {
        super(context);
        if (context instanceof ShiftsListViewListener) listener = (ShiftsListViewListener) context;
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter.setItemClickListener(this);
        adapter.setBottomReachedListener(this);
        adapter.setShifts(shifts, "", false);
        list.setAdapter(adapter);
        addView(list);
        loadWeek();
        AttendanceEventFetcher.fetchLastEvent(context).continueWith(new Continuation<AttendanceEvent, Object>() {
            @Override
            public Object then(Task<AttendanceEvent> task) {
                AttendanceEvent event = task.getResult();
                if (event != null && "checkIn".equals(event.getEvent()) && event.getShiftDay() != null && event.getShiftId() != null) {
                    addShift(event.getShiftDay(), event.getShiftId());
                }
                return null;
            }
        });
        PreferencesMirrorHelper.getPreferences(context).continueWith(new Continuation<Preferences, Object>() {
            @Override
            public Object then(Task<Preferences> task) throws MSException {
                Preferences p = task.getResult();
                boolean located = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                if (p != null && located && (p.getIsBeaconEnabled() || p.getIsBeaconClockOutEnabled() || p.getIsBeaconOptional())) {
                    beaconApiHelper = BeaconApiHelper.getInstance();
                    beaconApiHelper.addBeaconApiListener(ShiftsListView.this);
                    beaconApiHelper.initBeaconStac(getContext(), false, false, false, 10);
                }
                return null;
            }
        });
    }

    /** Reads the seven days after those loaded: each day's shifts of this user or open to all. */
    private void loadWeek() {
        daysPending += 7;
        final String uid = Helper.getUser(getContext()).getUid();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, daysLoaded);
        for (int i = 0; i < 7; i++, daysLoaded++, day.add(Calendar.DAY_OF_YEAR, 1)) {
            final String shiftDay = format.format(day.getTime());
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                    .child("clientOrganizations").child(UserUtils.getPrimaryOrgId(getContext())).child("shifts")
                    .child("days").child(shiftDay).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            for (DataSnapshot shift : snapshot.getChildren()) {
                                Object userId = shift.child("userId").getValue();
                                if (uid.equals(userId) || "open-shift".equals(userId)) addShift(shiftDay, shift.getKey());
                            }
                            daysPending--;
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            daysPending--;
                        }
                    });
        }
    }

    /** Adds the shift once, in start time order. */
    private void addShift(String shiftDay, String key) {
        ShiftListHelper.getLastCheckInShift(getContext(), shiftDay, key).continueWith(new Continuation<ShiftListItem, Object>() {
            @Override
            public Object then(Task<ShiftListItem> task) {
                ShiftListItem item = task.getResult();
                if (item == null) return null;
                for (ShiftListItem shown : shifts) {
                    if (shown.getKey().equals(item.getKey())) return null;
                }
                shifts.add(item);
                Collections.sort(shifts, new Comparator<ShiftListItem>() {
                    @Override
                    public int compare(ShiftListItem a, ShiftListItem b) {
                        return Long.compare(a.getStartTime(), b.getStartTime());
                    }
                });
                adapter.notifyDataSetChanged();
                return null;
            }
        });
    }

    /** The screen is gone: the app-wide beacon helper no longer calls it. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (beaconApiHelper != null) {
            beaconApiHelper.detachBeaconApiListener();
            beaconApiHelper = null;
        }
    }

    @Override
    public void onBottomReached(int position) {
        if (daysPending == 0) loadWeek();
    }

    @Override
    public void onShiftItemClicked(ShiftListItem shiftItem, int position) {
        if (listener != null) listener.openShiftDetail(shiftItem);
    }

    @Override
    public void scannedBeaconList(ArrayList<Beacon> beaconArrayList) {
        scannedBeacons = beaconArrayList;
    }

    @Override
    public void campedONBeacon(Beacon beacon) {
        campedBeacon = beacon;
    }

    @Override
    public void campedOffBeacon(Beacon beacon) {
        scannedBeacons.clear();
        campedBeacon = null;
    }

    @Override
    public void failedToScan() {
    }

    @Override
    public void requestPermission() {
    }

    public interface ShiftsListViewListener {
        void openShiftDetail(ShiftListItem shiftItem);
    }
}
