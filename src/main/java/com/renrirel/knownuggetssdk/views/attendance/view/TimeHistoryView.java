/*
 * Shows a user's attendance history in a list. At construction it reads the user and display flags
 * from the hosting activity's intent extras. It then subscribes to the last ten events by key
 * under the user's organization in the Firebase database and starts a ten-second timeout that
 * shows an unreachable-server message if no data arrives. A footer button fetches older pages
 * through AttendanceEventService and appends them after the oldest loaded event. In multi-checkin
 * mode the presenter's cached events mark which rows get a check-out button, and detaching from
 * the window stops the listener, both timeouts and the presenter.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.analytics.AttendanceEventService;
import com.renrirel.knownuggetssdk.feed.AttendanceAdapter;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.FontManager;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.views.attendance.presenter.TimeHistoryPresenter;
import com.renrirel.knownuggetssdk.views.attendance.presenter.TimeHistoryPresenterContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class TimeHistoryView extends RelativeLayout implements AttendanceAdapter.OnCheckOutListener, TimeHistoryViewContract {
    ListView historyList;
    private ProgressBar progressBar;
    /**
     * Rows shown by the adapter, newest first; TimeHistoryViewCallback also reads and replaces
     * this list.
     */
    ArrayList<AttendanceEvent> events = new ArrayList<>();
    /**
     * Events from the presenter's cache, matched to rows by key in markCheckedInEvents.
     */
    private ArrayList<AttendanceEvent> cacheEvents = new ArrayList<>();
    /**
     * Oldest loaded event; its key is the cursor passed when requesting the next page, and paging
     * stops if it is null.
     */
    AttendanceEvent lastEvent = new AttendanceEvent();
    boolean hideAttendanceAddress;
    private TextView emptyListView;
    private boolean isMultiCheckin;
    private Query eventQuery;
    private TimeHistoryViewListener listener;
    /**
     * Both handlers bind to the looper of the constructing thread, so their timeout runnables run
     * there.
     */
    private Handler timeoutHandler = new Handler();
    private Handler cacheTimeoutHandler = new Handler();
    Button loadMoreButton;
    String specialField;
    private User user;
    private TimeHistoryPresenterContract presenter;

    public TimeHistoryView(Context context) {
        super(context);
        init(context, null);
    }

    public TimeHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TimeHistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void initPresenter() {
        this.presenter = new TimeHistoryPresenter(this);
    }

    private void init(final Context context, AttributeSet attrs) {
        // Without intent extras the view returns before inflating, so no views are bound and
        // nothing loads.
        Bundle data = ((Activity) getContext()).getIntent().getExtras();
        if (data == null)
            return;

        // The hosting context must implement TimeHistoryViewListener or this cast throws
        // ClassCastException.
        listener = (TimeHistoryViewListener) context;
        LayoutInflater.from(context).inflate(LayoutIds.view_checkin_history, this, true);

        bindViews();
        final AppCompatActivity activity = (AppCompatActivity) context;
        if (activity.getIntent() != null) {

            user = (User) data.getSerializable("user");
            // With no serialized user, nothing is loaded and the footer button gets no click
            // handler.
            if (user != null) {
                final String key = user.getKey();
                hideAttendanceAddress = data.getBoolean("hideAttendanceAddress", false);
                isMultiCheckin = data.getBoolean("isMultiCheckin", false);
                specialField = data.getString("specialField");
                initPresenter();
                // The timeout is posted before the listener is attached, so the first onDataChange
                // or onCancelled can cancel it.
                showLoading();
                startLoadTimeout();
                attachEventListener(user);

                loadMoreButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Paging is skipped while offline; only the dialog is shown.
                        if (!NetworkUtils.isNetworkAvailable(getContext())) {
                            hideLoading();
                            showNoInternetDialog();
                        } else {
                            loadPage(key, user);
                        }
                    }
                });
            }
        }
    }

    private void attachEventListener(User user) {
        // Path is clientOrganizations/{organization}/attendanceEvents/{user key}, ordered by key
        // ascending; keepSynced keeps this query cached locally.
        eventQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()))
                .getReference().child("clientOrganizations").child(user.getOrganization()).child("attendanceEvents").child(user.getKey()).orderByKey().limitToLast(10);
        eventQuery.keepSynced(true);
        eventQuery.addValueEventListener(eventListener);
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void loadPage(final String key, final User user) {
        // The 7-second page timeout and the spinner are both cleared in the continuation whichever
        // way the task ends.
        if (lastEvent == null)
            return;

        startCacheTimeout();
        showLoading();

        // Requests 10 events, passing the key of the oldest loaded event as the cursor.
        AttendanceEventService
                .getAttendanceEvents(getContext(), 10, lastEvent.getKey(), key, user)
                .continueWith(new Continuation<ArrayList<AttendanceEvent>, Object>() {
                    @Override
                    public Object then(Task<ArrayList<AttendanceEvent>> task) throws Exception {
                        cancelCacheTimeout();
                        hideLoading();
                        if (!task.isCancelled() && !task.isFaulted()) {
                            emptyListView.setVisibility(GONE);
                            historyList.setVisibility(VISIBLE);
                            ArrayList<AttendanceEvent> eventPage = task.getResult();
                            // Reversed so the page is newest first, matching the order the
                            // listener builds.
                            Collections.reverse(eventPage);
                            // The size check runs before zero-time events are dropped: a page of 8
                            // removes the footer, and a page of 9 or 10 keeps it.
                            if (eventPage.size() < 9)
                                historyList.removeFooterView(loadMoreButton);
                            removeEventsWithoutTime(eventPage);
                            events.addAll(eventPage);
                            //initializing last event
                            if (events.size() > 0)
                                lastEvent = events.get(events.size() - 1);
                            // Rows are marked only when the user's ACL allows multi-checkin, using
                            // whatever cache the presenter has already delivered.
                            if (user.getAppAcl() != null && user.getAppAcl().isAllowMultiCheckin())
                                markCheckedInEvents();
                            historyList.setAdapter(new AttendanceAdapter(events, hideAttendanceAddress, TimeHistoryView.this, specialField));
                            // Scrolls to the first appended row: 10 shown plus a page of 10 gives
                            // 20 events, so position 10 is selected.
                            historyList.setSelection(events.size() - 10);
                        } else Toast.makeText(getContext(), StringResources.error_occured, Toast.LENGTH_SHORT).show();
                        return null;
                    }
                });
    }


    /**
     * Removes events whose createdAt is 0 in place; the iterator's remove avoids
     * ConcurrentModificationException.
     */
    private void removeEventsWithoutTime(ArrayList<AttendanceEvent> events) {
        Iterator<AttendanceEvent> it = events.iterator();
        while (it.hasNext()) {
            AttendanceEvent event = it.next();
            if (event.getCreatedAt() == 0) {
                it.remove();
            }
        }
    }


    private void showNoInternetDialog() {
        // Both dialog callbacks do nothing, and any exception from showing the dialog is ignored.
        try {
            DialogUtils.showResConfirmDialog(getContext(),
                    StringResources.no_internet_connection,
                    StringResources.please_connect_try_again,
                    false,
                    false, new DialogUtils.ConfirmDialogListener() {
                        @Override
                        public void onOkClicked() {

                        }

                        @Override
                        public void onCancelClicked() {

                        }
                    });
        } catch (Exception e) {
        }
    }

    private void bindViews() {
        historyList = (ListView) findViewById(ViewIds.lvCheckInHistory);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        emptyListView = (TextView) findViewById(ViewIds.tvEmptyList);

        // The footer button is built in code and added before any adapter is set, which ListView
        // requires on older Android versions.
        loadMoreButton = new Button(getContext());
        loadMoreButton.setTypeface(FontManager.getInstance().getRegularFont(getContext()));
        loadMoreButton.setText(StringResources.load_more);
        loadMoreButton.setBackgroundColor(getResources().getColor(ColorResources.kncolorPrimary));
        historyList.addFooterView(loadMoreButton);

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A null adapter or a null item (such as the footer, which carries no data)
                    // ends the click without notifying the listener.
                    if (
                            parent.getAdapter() == null ||
                                    parent.getAdapter().getItem(position) == null
                    )
                        return;

                    AttendanceEvent event = (AttendanceEvent) parent.getAdapter().getItem(position);

                    if (listener != null) {
                        listener.onItemClicked(event, hideAttendanceAddress, specialField);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void detachEventListener() {
        if (eventQuery != null)
            eventQuery.removeEventListener(eventListener);
    }

    /**
     * Outside multi-checkin mode the adapter is set at once; otherwise it is set later in
     * onCacheDataReceived once the presenter returns cached data.
     */
    private void showEvents() {
        if (!isMultiCheckin) {
            removeEventsWithoutTime(events);
            historyList.setAdapter(new AttendanceAdapter(events, hideAttendanceAddress, this, specialField));
        } else if (getPresenter() != null) {
            getPresenter().getCacheData(getContext(), user);
        }
    }


    /**
     * Fires on every change to the query, rebuilding events from the snapshot each time rather
     * than merging.
     */
    private ValueEventListener eventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            cancelLoadTimeout();

            if (dataSnapshot.getValue() != null) {
                // If there is no value or no children, control falls through to showing the
                // empty-list view.
                if (dataSnapshot.getChildrenCount() > 0) {
                    emptyListView.setVisibility(GONE);
                    events.clear();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        final AttendanceEvent event = snapshot.getValue(AttendanceEvent.class);
                        if (event != null) {
                            // The snapshot key is copied onto the event because paging and cache
                            // matching both use it.
                            event.setKey(snapshot.getKey());
                            events.add(event);
                        }
                    }
                    Collections.reverse(events);
                    // A full first load of 10 keeps the footer; fewer than 9 events removes it,
                    // and the list is made visible here only at 10 or more.
                    if (events.size() < 9)
                        historyList.removeFooterView(loadMoreButton);
                    if (events.size() >= 10)
                        historyList.setVisibility(VISIBLE);
                    if (events.size() > 0)
                        lastEvent = events.get(events.size() - 1);
                    hideLoading();
                    // Zero-time events are dropped after lastEvent is chosen, so the cursor can be
                    // such an event.
                    removeEventsWithoutTime(events);
                    if (events.size() > 0)
                        showEvents();
                    return;
                }
            } else {
                hideLoading();
            }
            emptyListView.setVisibility(VISIBLE);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            cancelLoadTimeout();
            hideLoading();
            emptyListView.setVisibility(VISIBLE);
        }
    };

    private void startLoadTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs only if neither listener callback cancelled it within 10 seconds.
                    cancelLoadTimeout();
                    hideLoading();
                    emptyListView.setVisibility(VISIBLE);
                    emptyListView.setText(StringResources.couldnot_reach_server_msg);
                }
            }, 10000);
        }
    }


    private void cancelLoadTimeout() {
        if (timeoutHandler != null)
            timeoutHandler.removeCallbacksAndMessages(null);
    }


    private TimeHistoryPresenterContract getPresenter() {
        return this.presenter;
    }

    /**
     * Page loads use their own handler, so cancelling this timeout leaves the initial load timeout
     * alone.
     */
    private void startCacheTimeout() {
        if (cacheTimeoutHandler != null) {
            cacheTimeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancelCacheTimeout();
                    hideLoading();
                    showToast(getContext().getString(StringResources.couldnot_reach_server_msg));
                }
            }, 7000);
        }
    }


    private void cancelCacheTimeout() {
        if (cacheTimeoutHandler != null)
            cacheTimeoutHandler.removeCallbacksAndMessages(null);
    }

    private void showLoading() {
        progressBar.setVisibility(VISIBLE);
    }

    final void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Compares every row with every cached event by key; a match gets the check-out button and the
     * cached query event, and unmatched cache entries are ignored.
     */
    private void markCheckedInEvents() {
        if (!cacheEvents.isEmpty()) {
            for (int i = 0; i < events.size(); i++) {
                for (int j = 0; j < cacheEvents.size(); j++) {
                    if (events.get(i).getKey().equals(cacheEvents.get(j).getKey())) {
                        events.get(i).setShowCheckOutBtn(true);
                        events.get(i).setQueryEvent(cacheEvents.get(j).getQueryEvent());
                    }
                }
            }
        }
    }

    @Override
    public void onCacheDataReceived(ArrayList<AttendanceEvent> attendanceEvents) {
        cacheEvents = attendanceEvents;
        markCheckedInEvents();
        historyList.setAdapter(new AttendanceAdapter(events, hideAttendanceAddress, this, specialField));
    }

    @Override
    public void onCacheDataRetrievingFailed() {
    }

    @Override
    public void onCheckOutClicked(final AttendanceEvent event, boolean hideAttendanceAddress, String specialField) {
        if (listener != null && event != null) {
            listener.onCheckOutClicked(event);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops Firebase updates and pending timeouts so no callback touches this view after
        // removal; clearing the presenter makes the later null checks skip it.
        super.onDetachedFromWindow();
        detachEventListener();
        cancelLoadTimeout();
        cancelCacheTimeout();

        if (getPresenter() != null) {
            getPresenter().destroy();
            presenter = null;
        }
    }

    /**
     * Implemented by the hosting activity, which receives row clicks and check-out clicks.
     */
    public interface TimeHistoryViewListener {
        void onItemClicked(AttendanceEvent event, boolean hideAttendanceAddress, String specialField);

        void onCheckOutClicked(final AttendanceEvent event);
    }
}
