/*
 * Shows a selectable RecyclerView of users, with an optional "open shift" checkbox that dims and
 * blocks the list. initialize inflates and binds the layout, sets up the recycler, shows or hides
 * the open-shift row, wires the checkbox, and fetches users under a 10-second timeout. Search text
 * arrives as EventBus filter events while the view is attached and is passed to the adapter's
 * filter. Callers read the outcome through getSelectedUsers and isOpenShiftSelected.
 */
package com.renrirel.knownuggetssdk.views.share;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.bus.events.FilterOnAfterTextChangeEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnEditorActionEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnTextChangeEvent;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.views.share.adpaters.UsersListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UsersListView extends RelativeLayout implements View.OnClickListener {

    private RecyclerView usersRecyclerView;

    private TextView noUsersText;

    private LinearLayout progressLayout;

    private LinearLayout openShiftLayout;
    private CheckBox openShiftCheckBox;

    /**
     * Holds the single pending timeout posted by startTimeout; cancelTimeout clears it.
     */
    private Handler timeoutHandler = new Handler();

    /**
     * Created on the first non-empty result and reused afterwards; it stays null until then, so
     * the getters fall back to defaults.
     */
    private UsersListAdapter usersAdapter;

    /**
     * Stored in initialize before the fetch starts, so setAdapter passes the right flag to
     * setUsers.
     */
    private boolean openShiftEnabled = false;

    /**
     * init is empty, so the children exist only after initialize inflates the layout.
     */
    public UsersListView(Context context) {
        super(context);
        init(context, null);
    }

    public UsersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public UsersListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private void setup() {
    }

    private void init(Context context, AttributeSet attrs) {
    }

    private void bindViews(View view) {
        progressLayout = view.findViewById(ViewIds.llProgress);
        usersRecyclerView = view.findViewById(ViewIds.rvUsersList);
        noUsersText = view.findViewById(ViewIds.tvNoUsersFound);

        openShiftLayout = view.findViewById(ViewIds.llOpenShift);
        openShiftCheckBox = view.findViewById(ViewIds.cbOpenShift);
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Vertical linear layout with a divider between rows.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        usersRecyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        usersRecyclerView.addItemDecoration(decoration);
    }

    private void showUsers() {
        usersRecyclerView.setVisibility(View.VISIBLE);
        noUsersText.setVisibility(GONE);
    }

    private void showNoUsers() {
        usersRecyclerView.setVisibility(GONE);
        noUsersText.setVisibility(View.VISIBLE);
        noUsersText.setText(StringResources.no_users_found);
    }

    private void clearSearch() {

    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * A successful result always goes to setAdapter, which itself handles a null or empty list.
     * Cancelled or faulted tasks only show a toast.
     */
    private void getAllUsers() {
        showProgress();
        startTimeout();
        Helper.getUsersForSharing(getContext()).continueWith(new Continuation<List<User>, Object>() {
            @Override
            public Object then(Task<List<User>> task) {
                cancelTimeout();
                hideProgress();

                if (task.isCancelled() || task.isFaulted()) {
                    showToast(getContext().getString(StringResources.error_occured));
                } else {
                    List<User> users = task.getResult();
                    setAdapter(users);
                }

                return null;
            }
        });
    }

    /**
     * If no result arrives within 10000 ms, the no-users state is shown with the server message
     * instead of the empty-list message.
     */
    private void startTimeout() {
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelTimeout();
                hideProgress();
                showNoUsers();
                noUsersText.setText(StringResources.couldnot_reach_server_msg);
            }
        }, 10000);
    }


    private void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Keeps only the users that AppUtils.filterNamedUsers returns, then sorts by "first last"
     * ignoring case, so "adam b" precedes "Zoe A". An existing adapter is refilled and notified
     * rather than replaced.
     */
    private void setAdapter(List<User> users) {
        if (users != null && !users.isEmpty()) {
            ArrayList<User> filteredUsers = AppUtils.filterNamedUsers(users);

            Collections.sort(filteredUsers, new Comparator<User>() {
                @Override
                public int compare(final User object1, final User object2) {
                    return (object1.getFirstName() + " " + object1.getLastName()).compareToIgnoreCase(object2.getFirstName() + " " + object2.getLastName());
                }
            });
            showUsers();
            if (usersAdapter == null) {
                usersAdapter = new UsersListAdapter();
                usersAdapter.setSelectable(true);
                usersAdapter.setUsers(filteredUsers, openShiftEnabled);
                usersRecyclerView.setAdapter(usersAdapter);
            } else {
                usersAdapter.setUsers(filteredUsers, openShiftEnabled);
                usersAdapter.notifyDataSetChanged();
            }
        } else {
            showNoUsers();
            noUsersText.setText(StringResources.no_users_found);
        }
    }

    /**
     * Returns a new empty list while no users have been loaded.
     */
    public List<String> getSelectedUsers() {
        if (usersAdapter != null) {
            return usersAdapter.getSelectedUsers();
        }
        return new ArrayList<>();
    }

    /**
     * The layout must be inflated and bound before the recycler setup and the checkbox wiring, and
     * getAllUsers runs last so its callback finds every view ready.
     */
    public void initialize(boolean openShiftEnabled) {
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.view_users_list, this, true);
        bindViews(view);
        setup();
        setupRecyclerView();
        this.openShiftEnabled = openShiftEnabled;
        if (openShiftEnabled) {
            openShiftLayout.setVisibility(View.VISIBLE);
        } else {
            openShiftLayout.setVisibility(GONE);
        }

        // One instance is kept so that removeOnItemTouchListener removes exactly the listener that
        // was added.
        final RecyclerView.OnItemTouchListener touchDisabler = new RecyclerViewDisabler();
        // Checking the box dims the list to 0.4 alpha, disables it and adds the touch interceptor;
        // unchecking reverses each step. The adapter's row checkboxes are toggled only if the
        // adapter already exists.
        openShiftCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                usersRecyclerView.setAlpha(0.4f);
                usersRecyclerView.setClickable(false);
                usersRecyclerView.setEnabled(false);
                usersRecyclerView.addOnItemTouchListener(touchDisabler);
            } else {
                usersRecyclerView.removeOnItemTouchListener(touchDisabler);
                usersRecyclerView.setAlpha(1f);
                usersRecyclerView.setClickable(true);
                usersRecyclerView.setEnabled(true);
            }

            if (usersAdapter != null) {
                usersAdapter.setCheckBokClickable(!isChecked);
            }
        });

        getAllUsers();
    }

    /**
     * Reports false until an adapter exists, even if the box is checked.
     */
    public boolean isOpenShiftSelected() {
        if (usersAdapter != null) {
            return openShiftCheckBox.isChecked();
        }
        return false;
    }

    /**
     * Only events whose page type matches the users string, ignoring case, are handled. The text
     * is lowercased with the default locale before it reaches the adapter filter, which is skipped
     * while the adapter is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAfterTextChange(FilterOnAfterTextChangeEvent event) {
        if (event.getPageType().equalsIgnoreCase(getContext().getString(StringResources.users))) {
            String filterText = event.getText().toLowerCase(Locale.getDefault());
            if (usersAdapter != null) {
                usersAdapter.getFilter().filter(filterText);
            }
        }
    }

    /**
     * Registering here and unregistering in onDetachedFromWindow limits event delivery to the time
     * the view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }


    /**
     * Only the clear control's id is handled, and it calls clearSearch.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.ivClear) {
            clearSearch();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditorAction(FilterOnEditorActionEvent event) {
        if (event.getPageType().equalsIgnoreCase(getContext().getString(StringResources.users))) {
            String filterText = event.getText().toLowerCase(Locale.getDefault());
            if (usersAdapter != null) {
                usersAdapter.getFilter().filter(filterText);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextChange(FilterOnTextChangeEvent event) {
    }

    /**
     * Returning true from onInterceptTouchEvent sends every touch to its empty onTouchEvent, so
     * rows receive no touches while it is attached.
     */
    public class RecyclerViewDisabler implements RecyclerView.OnItemTouchListener {

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return true;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

    }
}
