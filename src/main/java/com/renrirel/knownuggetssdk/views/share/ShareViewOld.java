/*
 * A share screen that lets the user pick people and groups and hands the picks to the hosting
 * activity. Nothing is built until initialize(activity, groupsOnly) runs. It inflates the layout,
 * binds the views, and then either loads users (and, after they arrive, groups) or loads groups
 * alone through Helper, with progress and 10-second timeout handlers around the requests. Users
 * are picked through a comma-tokenized autocomplete into a shared selectedUsers list, and groups
 * through GroupsAdapter. Tab labels and swipes switch between the two lists, and the send button
 * passes the selected user ids and groups to the activity's SendListener.
 */
package com.renrirel.knownuggetssdk.views.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.groupObject;
import com.renrirel.knownuggetssdk.modelClasses.userObject;
import com.renrirel.knownuggetssdk.feed.GroupsAdapter;
import com.renrirel.knownuggetssdk.feed.UsersAutoCompleteAdapter;
import com.renrirel.knownuggetssdk.feed.UserSelectionAdapter;
import com.renrirel.knownuggetssdk.utils.SwipeGestureListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareViewOld extends RelativeLayout {

    private Activity activity;
    /**
     * Set in initialize; it picks the load path (loadUsers or loadGroups) and decides whether
     * changeShareButtonBG counts only group picks.
     */
    private boolean groupsOnly;

    private MultiAutoCompleteTextView userSearch;
    private UsersAutoCompleteAdapter usersAutoCompleteAdapter;

    private ListView usersList, groupsList;
    private LinearLayout usersListContainer, groupsListContainer;
    private LinearLayout tabsLayout, tabIndicatorLayout;

    private TextView userTabName, groupTabName;
    private View userTabIndicator, groupTabIndicator;

    private UserSelectionAdapter selectedUsersAdapter;

    private GroupsAdapter groupsAdapter;

    /**
     * Every fetched user wrapped as an unselected userObject; populateUsers appends to it, and the
     * autocomplete adapter reads from this same list.
     */
    private List<userObject> users;
    /**
     * The same list instance backs UserSelectionAdapter, so an add made in the autocomplete click
     * handler shows up once that adapter is notified.
     */
    private List<userObject> selectedUsers;

    private List<groupObject> groups;
    private TextView noUsersText, noGroupsText, sendButton, noDataText;

    private LinearLayout progressLayout;
    /**
     * Each handler holds at most the one timeout runnable posted by its load step; the matching
     * cancel method drops everything pending on it.
     */
    private Handler userTimeoutHandler = new Handler();
    private Handler groupTimeoutHandler = new Handler();

    /**
     * Taken from the activity in initialize, which throws if the activity does not implement
     * SendListener.
     */
    private SendListener sendListener;

    /**
     * All three constructors call init, which does nothing, so every view field stays null until
     * initialize is called.
     */
    public ShareViewOld(Context context) {
        super(context);
        init(context, null);
    }

    public ShareViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ShareViewOld(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * Dropping both pending timeouts here keeps their runnables from touching this view's children
     * after it has left the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelUserTimeout();
        cancelGroupTimeout();
    }


    private void init(Context context, AttributeSet attrs) {
    }

    /**
     * Every lookup runs against the freshly inflated view; this must happen before any method that
     * touches these fields.
     */
    private void bindViews(View view) {
        userSearch = view.findViewById(ViewIds.usersAutoComplete);
        usersListContainer = view.findViewById(ViewIds.llUsersList);
        groupsListContainer = view.findViewById(ViewIds.llGroupsList);
        tabsLayout = view.findViewById(ViewIds.llTabs);
        tabIndicatorLayout = view.findViewById(ViewIds.llTabIndicator);
        progressLayout = view.findViewById(ViewIds.llProgress);
        noUsersText = view.findViewById(ViewIds.tvNoUsers);
        noGroupsText = view.findViewById(ViewIds.tvNoGroups);
        sendButton = view.findViewById(ViewIds.tvSend);
        noDataText = view.findViewById(ViewIds.tvNoData);
        userTabName = view.findViewById(ViewIds.tvUserTabName);
        groupTabName = view.findViewById(ViewIds.tvGroupTabName);
        usersList = view.findViewById(ViewIds.lvUsersList);
        groupsList = view.findViewById(ViewIds.lvGroupsList);
        userTabIndicator = view.findViewById(ViewIds.vUserTabIndicator);
        groupTabIndicator = view.findViewById(ViewIds.vGroupTabIndicator);
    }

    /**
     * Shows progress and arms a 10000 ms timeout before the request. If the continuation runs
     * first, it removes that timeout. If the time passes first, the runnable hides progress and
     * switches to the server-error state.
     */
    private void loadUsers() {
        showProgress();
        userTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                cancelUserTimeout();
                showServerError();
            }
        }, 10000);

        Helper.getUsers(getContext()).a(new Continuation<List<User>, Object>() {
            @Override
            public Object then(Task<List<User>> task) {
                cancelUserTimeout();
                hideProgress();

                // When either task check is true, only an error toast appears. Otherwise the tabs
                // are restored, the users tab is selected and the list is filled.
                if (task.c() || task.e()) {
                    showToast(getContext().getString(StringResources.error_occured));
                } else {
                    showContent();
                    resetTabsToUsers();
                    populateUsers(task);
                }
                return null;
            }
        });
    }

    /**
     * Sorts the fetched list in place by "first last" using case-sensitive compareTo, so "Zoe A"
     * comes before "adam b" because 'Z' (90) sorts before 'a' (97). Each user is then wrapped
     * unselected, and the group fetch and all tab, send and swipe listeners are set up here, after
     * users are in place.
     */
    private void populateUsers(Task<List<User>> task) {
        List<User> tempUsers = task.b();
        Collections.sort(tempUsers, new Comparator<User>() {
            @Override
            public int compare(User o1, User o2) {
                return (o1.getFirstName() + " " + o1.getLastName()).compareTo(o2.getFirstName() + " " + o2.getLastName());
            }
        });

        for (int i = 0; i < tempUsers.size(); i++) {
            userObject userObject = new userObject();
            userObject.setUser(tempUsers.get(i));
            userObject.setSelected(false);
            users.add(userObject);
        }
        // Runs after the loop so the emptiness check and the new adapters see the full list.
        updateUsersView();

        // The group timeout only hides progress and clears itself; unlike the user timeout, it
        // shows no error view.
        groupTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                cancelGroupTimeout();
            }
        }, 10000);

        Helper.getGroups(getContext()).a(new Continuation<List<Group>, Object>() {
            @Override
            public Object then(Task<List<Group>> task) {
                cancelGroupTimeout();
                hideProgress();

                if (task.c() || task.e()) {
                    showToast(getContext().getString(StringResources.error_occured));
                } else {
                    // Groups are sorted by name with case-sensitive compareTo, wrapped unselected,
                    // appended to groups, and then shown.
                    List<Group> tempGroups = task.b();
                    Collections.sort(tempGroups, new Comparator<Group>() {
                        @Override
                        public int compare(Group o1, Group o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                    for (int i = 0; i < tempGroups.size(); i++) {
                        groupObject groupObject = new groupObject();
                        groupObject.setGroupName(tempGroups.get(i));
                        groupObject.setSelected(false);
                        groups.add(groupObject);
                    }
                    updateGroupsView();
                }
                return null;
            }
        });

        // The tab labels are the single switch point: the swipe handlers below call performClick
        // on them instead of calling the tab methods directly.
        userTabName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showUsersTab();
            }
        });

        groupTabName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToGroupsTab();
            }
        });

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSelected();

            }
        });

        // In these swipe listeners, a right swipe goes to the users tab and a left swipe to the
        // groups tab. They are attached to both lists and to both empty-state texts, so swiping
        // still works when a list is empty.
        usersList.setOnTouchListener(new SwipeGestureListener(activity) {
            @Override
            public void onSwipeRight() {
                userTabName.performClick();
            }

            @Override
            public void onSwipeLeft() {
                groupTabName.performClick();
            }
        });

        groupsList.setOnTouchListener(new SwipeGestureListener(activity) {
            @Override
            public void onSwipeRight() {
                userTabName.performClick();
            }

            @Override
            public void onSwipeLeft() {
                groupTabName.performClick();
            }
        });

        noUsersText.setOnTouchListener(new SwipeGestureListener(activity) {
            @Override
            public void onSwipeRight() {
                userTabName.performClick();
            }

            @Override
            public void onSwipeLeft() {
                groupTabName.performClick();
            }
        });

        noGroupsText.setOnTouchListener(new SwipeGestureListener(activity) {
            @Override
            public void onSwipeRight() {
                userTabName.performClick();
            }

            @Override
            public void onSwipeLeft() {
                groupTabName.performClick();
            }
        });

    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Used by the groups-only path. It sorts and wraps the groups like the user path does, then
     * sets a send handler that passes an empty user list and the selected groups, and only when at
     * least one group is selected.
     */
    private void populateGroups(final List<Group> groupsList) {
        Collections.sort(groupsList, new Comparator<Group>() {
            @Override
            public int compare(Group o1, Group o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        for (int i = 0; i < groupsList.size(); i++) {
            groupObject groupObject = new groupObject();
            groupObject.setGroupName(groupsList.get(i));
            groupObject.setSelected(false);
            groups.add(groupObject);
        }
        updateGroupsView();

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupsAdapter != null && groupsAdapter.getSelectedGroups().size() > 0 && sendListener != null) {
                    sendListener.onSendPressed(new ArrayList<String>(), groupsAdapter.getSelectedGroups());
                }
            }
        });

    }

    /**
     * An empty users list hides the search and send controls and sets the empty text. Otherwise it
     * shows them, opens the keyboard, attaches the autocomplete adapter, and builds a fresh
     * selection adapter over selectedUsers.
     */
    private void updateUsersView() {
        if (users.isEmpty()) {
            userSearch.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            showNoUsers();
        } else {
            userSearch.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            showKeyboard(userSearch);
            initAutoCompleteAdapter();
            selectedUsersAdapter = new UserSelectionAdapter(getContext(), 0, selectedUsers);
            usersList.setAdapter(selectedUsersAdapter);
        }
    }

    /**
     * Any exception from the input method service is swallowed, so a failed keyboard request never
     * interrupts loading.
     */
    private void showKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, 0);
            }
        } catch (Exception e) {

        }
    }

    /**
     * groupsAdapter is only created when there is at least one group; it stays null otherwise,
     * which sendSelected and changeShareButtonBG check for.
     */
    private void updateGroupsView() {
        if (groups.isEmpty()) {
            showNoGroups();
        } else {
            groupsAdapter = new GroupsAdapter(getContext(), 0, groups);
            groupsList.setAdapter(groupsAdapter);
        }
    }

    /**
     * Relies on the activity from initialize and does nothing before it is set.
     */
    private void hideKeyboard(View view) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * The groups-only fetch arms no timeout. A null or empty result produces a toast rather than
     * the empty-list text.
     */
    private void loadGroups() {
        showGroupsTab();
        showProgress();
        Helper.getGroups(getContext()).a(new Continuation<List<Group>, Object>() {
            @Override
            public Object then(Task<List<Group>> task) {
                hideProgress();
                if (task.c() || task.e()) {
                    showToast(getContext().getString(StringResources.error_occured));
                } else if (task.b() != null && !task.b().isEmpty()) {
                    List<Group> groupsList = task.b();
                    populateGroups(groupsList);
                } else {
                    showToast(getContext().getString(StringResources.no_groups_found));
                }
                return null;
            }
        });
    }

    /**
     * setEmptyView makes the ListView show this text in place of its rows while the list has no
     * adapter or no rows.
     */
    private void showNoUsers() {
        noUsersText.setText(StringResources.no_users_found);
        usersList.setEmptyView(noUsersText);
    }

    private void showNoGroups() {
        noGroupsText.setText(StringResources.no_groups_found);
        groupsList.setEmptyView(noGroupsText);
    }

    /**
     * Replaces the whole screen with the server message. showContent restores the tabs but leaves
     * the search box and send button to updateUsersView.
     */
    private void showServerError() {
        noDataText.setVisibility(View.VISIBLE);
        noDataText.setText(StringResources.couldnot_reach_server_msg);
        tabsLayout.setVisibility(View.GONE);
        tabIndicatorLayout.setVisibility(View.GONE);
        userSearch.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
    }

    private void showContent() {
        noDataText.setVisibility(View.GONE);
        tabsLayout.setVisibility(View.VISIBLE);
        tabIndicatorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Both lists start empty, so a missing adapter counts as nothing selected. The listener is
     * only called when at least one list has entries; for example, 0 users and 2 groups sends an
     * empty user list plus those 2 groups. The keyboard is hidden first.
     */
    private void sendSelected() {
        if (sendListener != null) {
            List<String> selectedUsers = new ArrayList<>();
            List<String> selectedGroups = new ArrayList<>();

            if (selectedUsersAdapter != null) {
                selectedUsers = selectedUsersAdapter.getSelectedIds();
            }

            if (groupsAdapter != null) {
                selectedGroups = groupsAdapter.getSelectedGroups();
            }

            if (selectedUsers.size() > 0 || selectedGroups.size() > 0) {
                hideKeyboard(userSearch);
                sendListener.onSendPressed(selectedUsers, selectedGroups);
            }
        }
    }

    /**
     * Groups-only layout: the user tab label, its indicator, the search box and the user list are
     * all removed, leaving the group tab bold and visible.
     */
    private void showGroupsTab() {
        userTabName.setVisibility(View.GONE);
        userTabIndicator.setVisibility(View.GONE);
        userSearch.setVisibility(View.GONE);
        usersList.setVisibility(View.GONE);
        groupTabName.setVisibility(View.VISIBLE);
        groupTabName.setTypeface(null, Typeface.BOLD);
        groupTabIndicator.setVisibility(View.VISIBLE);
        groupsList.setVisibility(View.VISIBLE);
    }

    /**
     * After switching, the search box and send button are shown only when users were loaded; with
     * none, both are hidden and the empty text is set.
     */
    private void showUsersTab() {
        resetTabsToUsers();
        int visibility = View.VISIBLE;
        if (users.isEmpty()) {
            showNoUsers();
            visibility = View.GONE;
        }
        userSearch.setVisibility(visibility);
        sendButton.setVisibility(visibility);
    }

    /**
     * Swaps the containers, bold weights and indicators toward the users side; it never changes
     * the search or send visibility, which its callers set.
     */
    private void resetTabsToUsers() {
        usersListContainer.setVisibility(View.VISIBLE);
        groupsListContainer.setVisibility(View.GONE);
        userTabName.setTypeface(null, Typeface.BOLD);
        userTabIndicator.setVisibility(View.VISIBLE);
        usersList.setVisibility(View.VISIBLE);
        groupTabName.setTypeface(null, Typeface.NORMAL);
        groupsList.setVisibility(View.GONE);
        groupTabIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirror of resetTabsToUsers that also hides the search box; send stays visible only when
     * there are groups to choose.
     */
    private void switchToGroupsTab() {
        groupsListContainer.setVisibility(View.VISIBLE);
        usersListContainer.setVisibility(View.GONE);
        groupTabName.setTypeface(null, Typeface.BOLD);
        groupTabIndicator.setVisibility(View.VISIBLE);
        groupsList.setVisibility(View.VISIBLE);
        userTabName.setTypeface(null, Typeface.NORMAL);
        userTabIndicator.setVisibility(View.INVISIBLE);
        userSearch.setVisibility(View.GONE);
        usersList.setVisibility(View.GONE);
        if (groups.isEmpty()) {
            showNoGroups();
            sendButton.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    private void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * removeCallbacksAndMessages(null) clears every pending runnable on this handler, not only the
     * timeout.
     */
    private void cancelUserTimeout() {
        if (userTimeoutHandler != null) {
            userTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private void cancelGroupTimeout() {
        if (groupTimeoutHandler != null) {
            groupTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Callback the hosting activity must implement. It receives the selected user ids and the
     * selected group values at send time.
     */
    public interface SendListener {
        void onSendPressed(List<String> selectedUsers, List<String> selectedGroups);
    }

    /**
     * Dims the send view to 0.4 alpha when nothing counts as selected and sets it to 1 otherwise.
     * Groups-only mode counts only groups; the other mode accepts either, so 0 users and 1 group
     * gives alpha 1. User picks here are counted through getSelectedKeys, while sendSelected reads
     * getSelectedIds.
     */
    public void changeShareButtonBG() {
        TextView send;
        if (groupsOnly) {
            send = (TextView) findViewById(ViewIds.tvSend);
            int groupsSelected = 0;
            if (groupsAdapter != null) {
                groupsSelected = groupsAdapter.getSelectedGroups().size();
            }
            if (groupsSelected <= 0) {
                send.setAlpha(.4f);
                return;
            }
        } else {
            send = (TextView) findViewById(ViewIds.tvSend);
            int selectedUsersSize = 0;
            if (selectedUsersAdapter != null) {
                selectedUsersSize = selectedUsersAdapter.getSelectedKeys().size();
            }
            int groupSelectedSize = 0;
            if (groupsAdapter != null) {
                groupSelectedSize = groupsAdapter.getSelectedGroups().size();
            }
            if (groupSelectedSize <= 0 && selectedUsersSize <= 0) {
                send.setAlpha(.4f);
                return;
            }
        }
        send.setAlpha(1);
    }

    /**
     * Suggestions appear after one typed character (threshold 1), drawn from the full users list,
     * with the comma tokenizer splitting entries.
     */
    public void initAutoCompleteAdapter() {
        usersAutoCompleteAdapter = new UsersAutoCompleteAdapter(getContext(), 0, users);
        userSearch.setThreshold(1);
        userSearch.setAdapter(usersAutoCompleteAdapter);
        userSearch.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        userSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isPresent compares user keys, so picking someone already in selectedUsers
                // changes nothing. A new pick clears the field, marks the user, appends them to
                // the shared list, refreshes both adapters and brightens the send view.
                userObject student = (userObject) parent.getItemAtPosition(position);
                if (!isPresent(student)) {
                    userSearch.setText("");
                    student.setSelected(true);
                    selectedUsers.add(student);
                    selectedUsersAdapter.notifyDataSetChanged();
                    usersAutoCompleteAdapter.markSelected(student);
                    usersAutoCompleteAdapter.notifyDataSetChanged();

                    sendButton.setAlpha(1f);

                }
            }
        });

        userSearch.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap puts the cursor at the end of the current text, so typing
                        // continues after existing tokens.
                        userSearch.setSelection(userSearch.getText().length());
                    }
                });

        userSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Must be called once before anything else. The SendListener check throws a RuntimeException
     * before any layout is inflated. Inflating with attachToRoot true adds the layout to this
     * view. The three lists are created before either load path runs, because the callbacks append
     * to them.
     */
    public void initialize(Activity activity, boolean groupsOnly) {
        this.activity = activity;
        this.groupsOnly = groupsOnly;

        if (activity instanceof SendListener) {
            sendListener = (SendListener) this.activity;
        } else {
            throw new RuntimeException(this.activity.toString() + " must implement SendListener");
        }

        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.view_share_old, this, true);
        bindViews(view);
        users = new ArrayList<>();
        groups = new ArrayList<>();
        selectedUsers = new ArrayList<>();
        if (!groupsOnly) {
            loadUsers();
        } else {
            loadGroups();
        }
    }

    /**
     * Linear scan of selectedUsers comparing user keys with equals; returns false for an empty
     * selection.
     */
    public boolean isPresent(userObject student) {
        for (int i = 0; i < selectedUsers.size(); i++) {
            if (selectedUsers.get(i).getUser().getKey().equals(student.getUser().getKey())) {
                return true;
            }
        }
        return false;
    }

}
