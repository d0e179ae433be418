/*
 * Shows the signed-in user's chat groups in a searchable, pull-to-refresh list and reports taps to
 * the hosting context. Loading runs as a two-step asynchronous chain that fetches group ids, then
 * the groups, drops invalid ones and hands the rest to a lazily created adapter. One live mute
 * listener per loaded group updates that group's muted flag and rebinds the list. Search text
 * drives the adapter's filter, and detaching from the window or reloading removes every mute
 * listener.
 */
package com.renrirel.knownuggetssdk.views.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.customViews.EmptyRecyclerView;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.feed.GroupListAdapter;
import com.renrirel.knownuggetssdk.utils.EncryptedPrefs;
import com.renrirel.knownuggetssdk.utils.RecyclerItemClickListener;
import com.renrirel.knownuggetssdk.utils.EntityValidator;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.data.groups.GroupRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GroupListView extends RelativeLayout {

    private EmptyRecyclerView recyclerView;
    private TextView noGroupsText;
    private EditText searchEditText;
    private CardView progressCard;
    private TextView pullRefreshIndicator;
    private Handler handler;
    private DatabaseReference muteReference;
    private ValueEventListener muteListener;
    /**
     * Parallel to muteListeners: entry i of each list forms one registration, added together in
     * setMuteListener and removed together in removeMuteListener.
     */
    private final List<DatabaseReference> muteReferences = new ArrayList<>();
    private final List<ValueEventListener> muteListeners = new ArrayList<>();

    private GroupListViewListener listener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GroupListAdapter adapter;
    /**
     * Current groups backing the adapter; after a successful load it holds only the valid groups,
     * or null if the load returned null.
     */
    private List<Group> groups = new ArrayList<>();


    public GroupListView(Context context) {
        super(context);
        init(context, null);
        handler = new Handler();
    }

    public GroupListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        handler = new Handler();
    }

    public GroupListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
        handler = new Handler();
    }

    private void loadGroups() {
        getGroups();
    }

    private void init(Context context, @Nullable AttributeSet attrs) {

        // The host context must implement the callback interface, so a plain Context or an
        // unrelated activity fails fast here at construction.
        if (!(context instanceof GroupListViewListener)) {
            throw new RuntimeException(context.toString() + " must implement GroupListViewListener");
        }

        listener = (GroupListViewListener) context;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View parentView = inflater.inflate(LayoutIds.group_listview, this, true);

        // Views must be bound before the search and list setup below, since both use the bound
        // fields.
        bindViews(parentView);

        setBackgroundColor(ContextCompat.getColor(getContext(), ColorResources.colorWhite));

        setupSearch();
        setupRecyclerView();

        // The progress card stays visible until the load chain finishes on either branch.
        showProgress();
        loadGroups();
    }

    private void handleRefreshIntent(Intent data) {
        if (data != null) {
            // Only an explicit true extra triggers a reload; a missing extra or a null intent
            // leaves the list as is.
            boolean refresh = data.getBooleanExtra("refresh_view", false);
            if (refresh) {
                showProgress();
                loadGroups();
            }
        }
    }

    private void bindViews(View parentView) {
        progressCard = parentView.findViewById(ViewIds.cvProgress);
        recyclerView = parentView.findViewById(ViewIds.rvGroupsList);
        searchEditText = parentView.findViewById(ViewIds.etSearchGroups);
        noGroupsText = parentView.findViewById(ViewIds.tvNoGroupsFound);
        pullRefreshIndicator = parentView.findViewById(ViewIds.tvPullRefreshIndicator);
        swipeRefreshLayout = parentView.findViewById(ViewIds.swipeRefresh);

        noGroupsText.setText(StringResources.search_groups_to_start_chat);
        recyclerView.setEmptyView(noGroupsText);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the search fires the text watcher, which resets the current adapter's
                // filter to the empty query before the reload starts.
                searchEditText.setText("");
                loadGroups();
            }
        });
    }

    /**
     * First call ever shows the hint and hides it 3000 ms later, storing a flag in encrypted
     * prefs; every later call, even in a new session, just hides it.
     */
    public void showPullIndicator() {
        if (!isPullIndicatorShown()) {
            schedulePullIndicatorHide();
            pullRefreshIndicator.setVisibility(VISIBLE);
            setPullIndicatorShown();
        } else {
            pullRefreshIndicator.setVisibility(GONE);
        }
    }

    /**
     * Null or empty list returns early; otherwise every group with a matching key is updated, and
     * the whole list is rebound rather than one row refreshed.
     */
    private void setGroupMuted(String groupKey, boolean muted) {
        if (groups == null || groups.size() == 0) {
            return;
        }
        for (Group group : groups) {
            if (group.getKey().equals(groupKey)) {
                group.setMuted(muted);
            }
        }
        setAdapter(groups);
    }

    private void setPullIndicatorShown() {
        EncryptedPrefs.putBoolean(getContext(), "GroupsListView", "is_pull_indicator_shown", true);
    }

    private boolean isPullIndicatorShown() {
        return EncryptedPrefs.getBoolean(getContext(), "GroupsListView", "is_pull_indicator_shown", false);
    }

    private void setupSearch() {

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercased with the default locale; while no adapter exists yet, such as before
                // the first non-empty load, typing filters nothing.
                String text = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
                if (adapter != null) {
                    adapter.getFilter().filter(text);
                }
            }
        });
    }


    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (adapter != null) {
                    // NO_POSITION can arrive for a touch that lands on no row, so such taps are
                    // ignored.
                    if (position != RecyclerView.NO_POSITION) {
                        Group group = (Group) adapter.getItem(position);
                        if (group != null && listener != null) {
                            listener.onGroupSelected(group);
                        }
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    private void showList() {
        recyclerView.setVisibility(VISIBLE);
        noGroupsText.setVisibility(GONE);
    }

    private void showEmptyState() {
        recyclerView.setVisibility(GONE);
        noGroupsText.setVisibility(VISIBLE);
        // setAdapter overwrites this text with no_groups_found right after calling here.
        noGroupsText.setText(StringResources.search_groups_to_start_chat);
    }

    private void getGroups() {

        // Step one fetches the ids; step two resolves them into groups.
        GroupRepository.getGroupIds(getContext()).continueWithTask(new Continuation<List<String>, Task<List<Group>>>() {
            @Override
            public Task<List<Group>> then(@NonNull Task<List<String>> task) {
                // On failure this step returns a cancelled task, so the next step takes its failure
                // branch and shows the error. That step hides progress and refreshing on both of its branches.
                if (task.isCancelled() || task.isFaulted()) {
                    hideRefreshing();
                    hideProgress();
                    return Task.cancelled();
                } else {
                    return GroupRepository.getGroupsByIds(getContext(), task.getResult());
                }
            }
        }).continueWith(new Continuation<List<Group>, Object>() {
            @Override
            public Object then(@NonNull Task<List<Group>> task) {
                hideProgress();
                hideRefreshing();
                if (task.isCancelled() || task.isFaulted()) {
                    Toast.makeText(getContext(), StringResources.error_retrieving_data, Toast.LENGTH_SHORT).show();
                } else {
                    // Old listeners are detached before new ones attach, so a reload never leaves
                    // duplicate listeners for the same group.
                    removeMuteListener();
                    groups = task.getResult();
                    List<Group> validGroups = new ArrayList<>();

                    // Example: three groups returned, one null and one failing validation, leaves
                    // one group with one mute listener. If all three are dropped, the list becomes
                    // empty and the empty state shows.
                    if (groups != null && !groups.isEmpty()) {
                        for (Group group : groups) {
                            if (group != null && EntityValidator.isValidGroup(group)) {
                                validGroups.add(group);
                                setMuteListener(group.getKey());
                            }
                        }
                        groups = validGroups;
                    }
                    setAdapter(groups);
                }
                return null;
            }
        });
    }

    private void hideRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void showProgress() {
        progressCard.setVisibility(VISIBLE);
    }

    private void hideProgress() {
        progressCard.setVisibility(GONE);
    }

    private void schedulePullIndicatorHide() {
        // A single delayed hide; cancelPendingHide clears every callback on this handler,
        // including this one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelPendingHide();
                if (pullRefreshIndicator != null) {
                    pullRefreshIndicator.setVisibility(GONE);
                }
            }
        }, 3000);
    }

    private void cancelPendingHide() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void removeMuteListener() {
        for (int i = 0; i < muteReferences.size(); i++) {
            // Relies on both lists having the same length, which holds because setMuteListener
            // always adds to both together.
            muteReferences.get(i).removeEventListener(muteListeners.get(i));
        }
        muteReferences.clear();
        muteListeners.clear();
    }

    private void setAdapter(List<Group> groups) {

        // Null and empty results are treated alike: existing rows are cleared and the "no groups
        // found" text replaces the default prompt.
        if (groups == null || groups.isEmpty()) {
            if (adapter != null) {
                adapter.clear();
            }
            showEmptyState();
            noGroupsText.setText(StringResources.no_groups_found);
        } else {
            showList();
            // The first non-empty result creates and attaches the adapter; later results reuse it
            // and refresh all rows.
            if (adapter == null) {
                adapter = new GroupListAdapter();
                adapter.setGroups(groups);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setGroups(groups);
                adapter.notifyDataSetChanged();
            }
        }
    }

    // Watches the user's mute preference for this group's chat
    private void setMuteListener(String groupKey) {
        String org = UserUtils.getPrimaryOrgId(getContext());
        // Without a primary org id no listener is registered, and the group keeps whatever muted
        // flag it was loaded with.
        if (org != null && !org.isEmpty()) {
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()));
            // The path ends at the group key, so the snapshot key passed to setGroupMuted below is
            // that same group key.
            muteReference = firebaseDatabase.getReference()
                    .child("clientOrganizations")
                    .child(org)
                    .child("mutePref")
                    .child(Helper.getUser(getContext()).getUid())
                    .child("chat")
                    .child(groupKey);

            // Keeps this node synced in the local cache even when no listener is active.
            muteReference.keepSynced(true);

            // Any stored value counts as muted and an absent node as unmuted; errors are ignored
            // and leave the flag unchanged.
            muteListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() == null) {
                        setGroupMuted(dataSnapshot.getKey(), false);
                    } else {
                        setGroupMuted(dataSnapshot.getKey(), true);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
            // muteReference and muteListener fields only ever hold the latest registration; the
            // lists keep all of them for removal.
            muteReference.addValueEventListener(muteListener);
            muteReferences.add(muteReference);
            muteListeners.add(muteListener);
        }
    }

    /**
     * Example: typing "ab" disables pull-to-refresh, so a pull cannot clear an active search;
     * clearing back to "" enables it again.
     */
    public void afterTextChanged(String query) {

        String text = query.toLowerCase(Locale.getDefault());

        if (text.isEmpty()) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setEnabled(true);
            }
        } else {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setEnabled(false);
            }
        }
        if (adapter != null) {
            adapter.getFilter().filter(text);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Only request code 552 leads to the refresh check.
        if (requestCode == 552) {
            handleRefreshIntent(data);
        }
    }

    /**
     * Pending indicator hides are cancelled and the stored mute listeners are detached, so no
     * callbacks reach this view after it leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelPendingHide();
        removeMuteListener();
    }

    /**
     * The host activity implements this; init casts the context to it and throws otherwise.
     */
    public interface GroupListViewListener {
        void onGroupSelected(Group group);
    }

}
