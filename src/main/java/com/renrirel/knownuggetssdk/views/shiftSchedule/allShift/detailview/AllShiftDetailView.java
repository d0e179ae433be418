/*
 * Shows the users working one or more shifts of a given date and location, fed live from the
 * Firebase Realtime Database. setShiftItem builds one database reference per shift key in
 * shiftRefs, and childListener, shared by every ref, turns child events into
 * ShiftDetailUserListItem entries in items: additions are appended and re-sorted, changes replaced
 * by key, removals dropped by key. attachListeners registers them, called on window attach and
 * from setShiftItem, and window detach removes them and empties the list. The toolbar is installed
 * as the hosting activity's action bar, with its up arrow closing that activity.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.allShift.detailview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.calendarView.DateParts;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.AllShiftItem;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftDetailUserListItem;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.shiftSchedule.shiftDetail.ShiftUserListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class AllShiftDetailView extends LinearLayout {

    private RecyclerView recyclerView;
    private ShiftUserListAdapter adapter;
    private Toolbar toolbar;
    private ArrayList<ShiftDetailUserListItem> items = new ArrayList<>();
    /**
     * One database reference per shift key of the current shift item; all of them share
     * childListener.
     */
    private final ArrayList<DatabaseReference> shiftRefs = new ArrayList<>();
    /**
     * True while childListener is registered on the refs in shiftRefs; guards against registering
     * twice and against removing when nothing was added.
     */
    private boolean listening = false;

    public AllShiftDetailView(Context context) {
        super(context);
        initView(context);
    }

    public AllShiftDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AllShiftDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (adapter == null) {
            adapter = new ShiftUserListAdapter();
        }
        recyclerView.setAdapter(adapter);
        // Hands the initially empty items list to the adapter with the same two flags refreshList
        // passes.
        adapter.setShiftDetailUserListItems(items, false, true);
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(LayoutIds.view_all_shift_detail, this, true);
        bindViews(rootView);
        setupToolbar();
        setupRecyclerView();

    }

    private void bindViews(View rootView) {
        recyclerView = rootView.findViewById(ViewIds.all_shift_detail_rv);
        toolbar = rootView.findViewById(ViewIds.toolbar);


    }

    /**
     * Turns each child under a shift's daily-user-updates node into a list item; missing fields
     * default to an empty string or 0. Numbers are cast to long, which fits the Long values the
     * Realtime Database returns for whole numbers.
     */
    ChildEventListener childListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            HashMap<String, Object> value = (HashMap<String, Object>) snapshot.getValue();
            if (value != null) {
                ShiftDetailUserListItem item = new ShiftDetailUserListItem();
                item.setKey(snapshot.getKey());
                String avatar = value.get("avatar") == null ? "" : (String) value.get("avatar");
                item.setAvatar(avatar);
                String userName = value.get("userName") == null ? "" : (String) value.get("userName");
                item.setUserName(userName);
                long clockIn = value.get("clockIn") == null ? 0 : (long) value.get("clockIn");
                item.setClockIn(clockIn);
                long clockOut = value.get("clockOut") == null ? 0 : (long) value.get("clockOut");
                item.setClockOut(clockOut);
                long endTime = value.get("endTime") == null ? 0 : (long) value.get("endTime");
                item.setEndTime(endTime);
                long startTime = value.get("startTime") == null ? 0 : (long) value.get("startTime");
                item.setStartTime(startTime);
                String leaveType = value.get("leaveType") == null ? "" : (String) value.get("leaveType");
                item.setLeaveType(leaveType);
                // New children are appended, and refreshList re-sorts the whole list.
                items.add(item);
                refreshList();
            }
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            HashMap<String, Object> value = (HashMap<String, Object>) snapshot.getValue();
            if (value != null) {
                ShiftDetailUserListItem item = new ShiftDetailUserListItem();
                item.setKey(snapshot.getKey());
                String avatar = value.get("avatar") == null ? "" : (String) value.get("avatar");
                item.setAvatar(avatar);
                String userName = value.get("userName") == null ? "" : (String) value.get("userName");
                item.setUserName(userName);
                long clockIn = value.get("clockIn") == null ? 0 : (long) value.get("clockIn");
                item.setClockIn(clockIn);
                long clockOut = value.get("clockOut") == null ? 0 : (long) value.get("clockOut");
                item.setClockOut(clockOut);
                long endTime = value.get("endTime") == null ? 0 : (long) value.get("endTime");
                item.setEndTime(endTime);
                long startTime = value.get("startTime") == null ? 0 : (long) value.get("startTime");
                item.setStartTime(startTime);
                String leaveType = value.get("leaveType") == null ? "" : (String) value.get("leaveType");
                item.setLeaveType(leaveType);
                // A changed child replaces the item with the same key in place; it keeps its
                // position and the list is not re-sorted.
                updateItem(item);
            }
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            HashMap<String, Object> value = (HashMap<String, Object>) snapshot.getValue();
            // Removal is skipped when the removed snapshot carries no value.
            if (value != null) {
                removeItem(snapshot.getKey());
            }
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {

        }

        @Override
        public void onCancelled(DatabaseError error) {

        }
    };

    /**
     * Linear search by key; a change for a key not in the list is dropped rather than added.
     */
    private void updateItem(ShiftDetailUserListItem item) {
        if (item == null || item.getKey() == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (item.getKey().equals(items.get(i).getKey())) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }
        items.set(index, item);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first item with this key; an unknown key leaves the list unchanged.
     */
    private void removeItem(String key) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (key.equals(items.get(i).getKey())) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }
        items.remove(index);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the path clientOrganizations/<primary
     * org>/shifts/daily-user-updates/<date>/<location>/<shift key> and records it. The listener is
     * added right away only if listening is already on; otherwise attachListeners adds it later,
     * so each ref gets it once.
     */
    private void loadDailyUpdates(String date, String locationId, String shiftKey) {
        String primaryOrgId = UserUtils.getPrimaryOrgId(getContext());
        DatabaseReference ref = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference().child("clientOrganizations").child(primaryOrgId).child("shifts").child("daily-user-updates").child(date).child(locationId).child(shiftKey);
        shiftRefs.add(ref);
        if (listening) {
            ref.addChildEventListener(childListener);
        }
    }

    /**
     * Adds childListener to each recorded ref and sets listening; a second call does nothing.
     */
    private void attachListeners() {
        if (listening) {
            return;
        }
        for (DatabaseReference ref : shiftRefs) {
            ref.addChildEventListener(childListener);
        }
        listening = true;
    }

    private void detachListeners() {
        if (!listening) {
            return;
        }
        for (DatabaseReference ref : shiftRefs) {
            ref.removeEventListener(childListener);
        }
        listening = false;
        // Items are cleared because attaching again makes the database replay onChildAdded for
        // every existing child, which would otherwise append duplicates.
        items.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listeners run only while the view is in a window, so database updates stop once it
        // leaves the screen.
        attachListeners();
    }

    @Override
    protected void onDetachedFromWindow() {
        detachListeners();
        super.onDetachedFromWindow();
    }

    /**
     * Sorts by user name, then start time, then passes the list to the adapter again and redraws
     * it.
     */
    private void refreshList() {
        if (adapter == null) {
            return;
        }
        Collections.sort(items, new AllShiftDetailView.UserDetailListComparator());
        adapter.setShiftDetailUserListItems(items, false, true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Needs the view's context to be an AppCompatActivity; if it is not, the cast fails before
     * anything is set and the exception is only printed.
     */
    private void setupToolbar() {
        try {
            getAppCompactActivity().setSupportActionBar(toolbar);
            if (getAppCompactActivity().getSupportActionBar() != null) {
                getAppCompactActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getAppCompactActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
                toolbar.setNavigationOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toolbar's up arrow finishes the hosting activity.
                        onBackPressed();
                    }
                });
            }
            if (getAppCompactActivity().getWindow() != null) {
                getAppCompactActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AppCompatActivity getAppCompactActivity() {
        return (AppCompatActivity) getContext();
    }

    /**
     * Formats the timestamp as month name, weekday, year, month number and day joined by dashes,
     * then joins the pieces at indices 2, 3 and 4 of the dash split, which are yyyy, MM and dd,
     * into an eight-character yyyyMMdd string. Uses the default locale and time zone.
     */
    public String getDateFromTimeStamp(long unixTimeStamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM-EEE-yyyy-MM-dd");
        DateParts dp = new DateParts();
        String finalDate = sdf.format(unixTimeStamp).toString();
        String[] str = finalDate.split(" ");
        String[] str1 = finalDate.split("-");
        dp.month = str1[0];
        dp.day = str1[4];
        dp.weekDay = str1[1];
        dp.date = str1[2];
        dp.year = str1[3];
        String dateWithZero = dp.date + dp.year + dp.day;
        return dateWithZero;
    }

    public void onBackPressed() {
        try {
            getAppCompactActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Attaches one listener per shift key, all for the item's date and location. Calling this
     * again replaces the listeners attached before.
     */
    public void setShiftItem(AllShiftItem shiftItem) {
        // Detaching first turns listening off and clears items, so loadDailyUpdates only records
        // refs and the single attachListeners call registers each one once.
        detachListeners();
        shiftRefs.clear();
        for (String shiftKey : shiftItem.getShiftKeys()) {
            String formattedDate = shiftItem.getDate();
            loadDailyUpdates(shiftItem.getDate(), shiftItem.getLocationId(), shiftKey);
        }
        attachListeners();
    }

    /**
     * Orders by user name with case-sensitive String.compareTo, and by earlier start time when
     * names are equal; for two "Ana" items starting at 900 and 800, the one at 800 comes first.
     * Names are never null for items built by childListener, which defaults them to an empty
     * string.
     */
    private class UserDetailListComparator implements Comparator<ShiftDetailUserListItem> {

        @Override
        public int compare(ShiftDetailUserListItem s1, ShiftDetailUserListItem s2) {
            if (s1.getUserName().compareTo(s2.getUserName()) == 0) {
                if (s1.getStartTime() > s2.getStartTime())
                    return 1;
                else if (s1.getStartTime() < s2.getStartTime())
                    return -1;
                else return 0;
            } else
                return s1.getUserName().compareTo(s2.getUserName());
        }

    }

}
