/*
 * Shows the signed-in user's recent one-to-one and group chats in a RecyclerView, and reports a
 * tapped entry to the hosting context through RecentContactsViewListener. Construction binds the
 * views and calls getUsers. getUsers loads the user entries, appends the user's groups and then
 * subscribes to the user's Firebase recentContacts node. Each snapshot from that node is matched
 * by id against recentChats into filteredChatData, which is sorted newest first and shown; every
 * match also gets a mute-preference listener, and these are dropped before each merge and on
 * detach. Typing in the search box switches to activeChats and a filtering adapter, and clearing
 * it returns to filteredChatData.
 */
package com.renrirel.knownuggetssdk.views.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.data.groups.GroupRepository;
import com.renrirel.knownuggetssdk.customViews.EmptyRecyclerView;
import com.renrirel.knownuggetssdk.feed.ContactAdapter;
import com.renrirel.knownuggetssdk.modelClasses.BubbleEvent;
import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.chat.RecentChat;
import com.renrirel.knownuggetssdk.modelClasses.chat.RecentChatData;
import com.renrirel.knownuggetssdk.utils.EncryptedPrefs;
import com.renrirel.knownuggetssdk.utils.RecyclerItemClickListener;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The Context passed to any constructor must implement RecentContactsViewListener, or init throws.
 */
public class RecentContactsView extends RelativeLayout {

    private RecentContactsViewListener listener;
    private List<User> users = new ArrayList<>();
    /**
     * Adapter used in recent mode, created once and given new items on each displayChats call.
     */
    private ContactAdapter contactAdapter = new ContactAdapter();
    /**
     * Adapter used in search mode; its filter narrows activeChats by the lower-cased query.
     */
    private ContactAdapter filteredContactAdapter = new ContactAdapter();
    private List<Group> groups = new ArrayList<>();
    /**
     * Candidate entries: user entries from Helper, then one entry per group, keyed by
     * recentChatId; snapshots only show entries found here.
     */
    private ArrayList<RecentChatData> recentChats = new ArrayList<>();
    /**
     * Entries from the Helper result that have a user flagged active, copied before groups are
     * appended, so search never lists group entries.
     */
    private ArrayList<RecentChatData> activeChats = new ArrayList<>();
    /**
     * Entries present in the latest snapshot, newest first; this is the backing list of recent
     * mode and of mute updates.
     */
    private ArrayList<RecentChatData> filteredChatData = new ArrayList<>();
    private EmptyRecyclerView recyclerView;
    private CardView progressCard;
    private EditText searchEditText;
    private TextView noUsersText;
    private TextView pullRefreshIndicator;
    private SwipeRefreshLayout swipeRefresh;
    private boolean refreshing;
    private DatabaseReference recentChatRef;
    /**
     * muteRef and muteListener hold only the most recently created pair; every pair is also kept
     * in the two lists below.
     */
    private DatabaseReference muteRef;
    private ValueEventListener muteListener;
    /**
     * Parallel lists: the listener at index i is registered on the reference at index i, and
     * removeMuteListener relies on both having the same length.
     */
    private List<DatabaseReference> muteRefs = new ArrayList<>();
    private List<ValueEventListener> muteListeners = new ArrayList<>();
    /**
     * Which adapter is on the RecyclerView; click handling and mute updates read it to pick the
     * right list.
     */
    private boolean showingRecent;
    private Handler handler = new Handler();
    /**
     * Fires once when attached and again on every change under the user's recentContacts node.
     */
    private ValueEventListener recentChatListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Clearing the search box triggers the search watcher, so the view leaves search mode
            // before the list is rebuilt.
            searchEditText.setText("");
            // Merge registers one mute listener per matched chat, so the previous set is removed
            // first; otherwise every snapshot would stack duplicate listeners.
            removeMuteListener();
            List<RecentChat> recentChatList = new ArrayList<>();
            if (dataSnapshot.getValue() != null) {
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    RecentChat recentChat = child.getValue(RecentChat.class);
                    if (recentChat != null) {
                        // The child key is stored as userId, which mergeRecentChats compares
                        // against each candidate's recentChatId, for groups as well as users.
                        recentChat.setUserId(child.getKey());
                        recentChatList.add(recentChat);
                    }
                }
                // Cleared so entries from the previous snapshot are not added a second time.
                filteredChatData.clear();
                mergeRecentChats(recentChatList);
            } else {
                filteredChatData.clear();
                hideProgressCard();
                showEmptyState();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            hideProgressCard();
        }
    };

    public RecentContactsView(Context context) {
        super(context);
        init(context, null);
    }

    public RecentContactsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RecentContactsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Returns a new list holding only entries with a non-null user whose active flag is set; the
     * input list is not changed.
     */
    private ArrayList<RecentChatData> filterActiveUsers(ArrayList<RecentChatData> recentChatData) {
        ArrayList<RecentChatData> newrecent = new ArrayList<>();
        for (RecentChatData recentChatData1 : recentChatData) {
            if (recentChatData1.getUser() != null) {
                User tempUser = recentChatData1.getUser();
                if (tempUser.isIsActive())
                    newrecent.add(recentChatData1);
            }
        }
        return newrecent;
    }

    /**
     * Does nothing until addRecentChatListener has set recentChatRef.
     */
    private void detachRecentChatListener() {
        if (recentChatRef != null) {
            if (recentChatListener != null) {
                recentChatRef.removeEventListener(recentChatListener);
            }
        }
    }

    /**
     * bindViews must run first because setupSearch and setupRecyclerView use the bound views;
     * getUsers then starts the asynchronous load behind the progress card.
     */
    private void init(Context context, AttributeSet attrs) {
        if (!(context instanceof RecentContactsViewListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement RecentContactsViewListener");
        }
        this.listener = (RecentContactsViewListener) context;
        bindViews(LayoutInflater.from(getContext()).inflate(LayoutIds.view_contact_list, this, true));
        setBackgroundColor(ContextCompat.getColor(getContext(), ColorResources.colorWhite));
        setupSearch();
        setupRecyclerView();
        showProgress();
        getUsers();
    }

    /**
     * A missing intent or a false or absent "refresh_view" extra does nothing; a true value
     * shows the progress card and reloads the list.
     */
    private void handleRefreshResult(Intent data) {
        if (data == null) {
            return;
        }

        boolean refresh = data.getBooleanExtra("refresh_view", false);
        if (refresh) {
            showProgress();
            getUsers();
        }
    }

    private void bindViews(View view) {
        progressCard = (CardView) view.findViewById(ViewIds.cvProgress);
        recyclerView = view.findViewById(ViewIds.rvContactsList);
        searchEditText = view.findViewById(ViewIds.etSearchContacts);
        noUsersText = view.findViewById(ViewIds.tvNoUsersFound);
        pullRefreshIndicator = view.findViewById(ViewIds.tvPullRefreshIndicator);
        noUsersText.setText(StringResources.search_users_to_start_chat);
        // EmptyRecyclerView shows noUsersText in place of the list when the adapter has no items.
        recyclerView.setEmptyView(noUsersText);

        swipeRefresh = view.findViewById(ViewIds.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getUsers runs asynchronously, so the clears below happen before its result
                // arrives, and that result then replaces recentChats with a new list.
                refreshing = true;
                getUsers();
                filteredChatData.clear();
                recentChats.clear();
                if (contactAdapter != null) {
                    contactAdapter.notifyDataSetChanged();
                }
                if (filteredContactAdapter != null) {
                    filteredContactAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the mute flag on every entry with this chat id, then redraws the recent list when shown. An empty
     * list is left untouched.
     */
    private void updateMuteState(String chatId, boolean isMuted) {
        if (filteredChatData == null || filteredChatData.size() == 0) {
            return;
        }
        for (RecentChatData chatData : filteredChatData) {
            // Entries reach filteredChatData only when their recentChatId is non-null, so this
            // equals call has a receiver.
            if (chatData.getRecentChatId().equals(chatId)) {
                chatData.setMuted(isMuted);
            }
        }
        if (showingRecent) {
            displayChats(filteredChatData, true);
        }
    }

    /**
     * Records the mode in showingRecent and swaps the matching adapter onto the list; an empty
     * list does not call showList, so the current visibility stays.
     */
    private void displayChats(ArrayList<RecentChatData> recentChatData, boolean recent) {
        showingRecent = recent;
        if (!recentChatData.isEmpty()) {
            showList();
        }
        if (recent) {
            contactAdapter.setShowRecent(true);
            contactAdapter.setItems(recentChatData);
            recyclerView.setAdapter(contactAdapter);
        } else {
            filteredContactAdapter.setShowRecent(false);
            filteredContactAdapter.setItems(recentChatData);
            recyclerView.setAdapter(filteredContactAdapter);
        }
    }

    /**
     * Nested scan: each candidate with an id is compared with every snapshot child. For example,
     * candidate ids [a, b, g1] and snapshot keys [b, g1, x] give filteredChatData [b, g1], each
     * with its RecentChat attached and a mute listener. Key x has no candidate and is ignored. A
     * candidate with a null id is logged and skipped.
     */
    private void mergeRecentChats(List<RecentChat> recentChats1) {
        //Check if recentChats and recentchats1 is not empty, then iterate and merge.
        //use recentchatid to merge.
        if (recentChats == null || recentChats.isEmpty() || recentChats1 == null || recentChats1.isEmpty()) {
            //do nothing
        } else {
            for (int i = 0; i < recentChats.size(); i++) {
                for (int j = 0; j < recentChats1.size(); j++) {
                    if (recentChats.get(i).getRecentChatId() != null) {
                        if (recentChats.get(i).getRecentChatId().equals(recentChats1.get(j).getUserId())) {
                            recentChats.get(i).setRecentChat(recentChats1.get(j));
                            filteredChatData.add(recentChats.get(i));
                            setMuteListener(recentChats.get(i).getRecentChatId());
                        }
                    } else {
                        Log.v("Chat invalid user", recentChats.get(i).getUser() != null ? recentChats.get(i).getUser().getKey() + "" : recentChats.get(i).getType() + "");
                    }
                }
            }
            // Posts a "CHAT" BubbleEvent whose flag is true when any merged chat is unseen; an
            // exception during the check is printed, and no event is posted.
            try {
                if (recentChats1.size() > 0) {
                    if (hasUnseenChats(filteredChatData)) {
                        EventBus.getDefault().post(new BubbleEvent("CHAT", true));
                    } else {
                        EventBus.getDefault().post(new BubbleEvent("CHAT", false));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //sort chats.
        Collections.sort(filteredChatData, new Comparator<RecentChatData>() {
            @Override
            public int compare(RecentChatData o1, RecentChatData o2) {
                Date d1 = new Date(o1.getRecentChat().getCreatedAt());
                Date d2 = new Date(o2.getRecentChat().getCreatedAt());
                return d2.compareTo(d1);
            }
        });
        displayChats(filteredChatData, true);
    }

    private void showProgress() {
        showProgressCard();
    }

    /**
     * Returns true at the first entry whose status equals "unseen", ignoring case; an empty list
     * gives false.
     */
    private boolean hasUnseenChats(ArrayList<RecentChatData> recentChatData) {
        for (RecentChatData chatData : recentChatData) {
            String status = chatData.getRecentChat().getStatus();
            if (status.equalsIgnoreCase("unseen")) {
                //unseen chats
                return true;
            }
        }
        return false;
    }

    private void markPullIndicatorShown() {
        // Stored in EncryptedPrefs, so the flag stays set after this view is gone.
        EncryptedPrefs.putBoolean(getContext(), "RecentContactsView", "is_pull_indicator_shown", true);
    }

    private boolean isPullIndicatorShown() {
        return EncryptedPrefs.getBoolean(getContext(), "RecentContactsView", "is_pull_indicator_shown", false);
    }

    /**
     * An empty query shows filteredChatData in recent mode; any other text shows activeChats and
     * filters them by the lower-cased query.
     */
    private void setupSearch() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty()) {
                    displayChats(filteredChatData, true);
                } else {
                    displayChats(activeChats, false);
                    String filter = searchEditText.getText().toString().toLowerCase();
                    if (filteredContactAdapter != null) {
                        filteredContactAdapter.getFilter().filter(filter);
                    }
                }
            }
        });
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(mDividerItemDecoration);
        // The tapped position is read from whichever adapter showingRecent says is displayed; type
        // "user" goes to onContactSelected and any other type goes to onGroupSelected.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (showingRecent) {
                    if (contactAdapter == null) {
                        return;
                    }
                    RecentChatData data = (RecentChatData) contactAdapter.getItem(position);
                    if (data == null) {
                        return;
                    }
                    if (recentChatListener == null) {
                        return;
                    }

                    if (data.getType().equals("user")) {
                        listener.onContactSelected(data.getUser());
                    } else {
                        listener.onGroupSelected(data.getGroup());
                    }
                } else {
                    if (filteredContactAdapter == null) {
                        return;
                    }
                    RecentChatData data = (RecentChatData) filteredContactAdapter.getItem(position);
                    if (data == null) {
                        return;
                    }
                    if (recentChatListener == null) {
                        return;
                    }

                    if (data.getType().equals("user")) {
                        listener.onContactSelected(data.getUser());
                    } else {
                        listener.onGroupSelected(data.getGroup());

                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        noUsersText.setVisibility(View.GONE);
    }

    /**
     * Three chained stages: recent chat users from Helper, then group ids, then groups by those
     * ids. Only after the last stage succeeds is the Firebase listener attached. Each callback
     * stops the swipe spinner, and a failed or cancelled stage shows the error toast.
     */
    private void getUsers() {
        Helper.getRecentChatUser(getContext(), recentChats).continueWith(new Continuation<ArrayList<RecentChatData>, Object>() {
            @Override
            public Object then(Task<ArrayList<RecentChatData>> task) {
                stopRefreshing();
                if (task.isCancelled() || task.isFaulted()) {
                    showToast(getContext().getString(StringResources.error_retrieving_data));
                    return null;
                } else {
                    // The result replaces recentChats, so earlier candidates are dropped.
                    RecentContactsView.this.recentChats = task.getResult();
                    // activeChats is built before the sort below, so it keeps the order Helper
                    // returned.
                    RecentContactsView.this.activeChats = filterActiveUsers(RecentContactsView.this.recentChats);
                    Collections.sort(RecentContactsView.this.recentChats, new Comparator<RecentChatData>() {
                        @Override
                        public int compare(RecentChatData o1, RecentChatData o2) {
                            // Orders user entries by first name, case-sensitively, by
                            // String.compareTo.
                            return o1.getUser().getFirstName().compareTo(o2.getUser().getFirstName());
                        }
                    });
                    //Fetch Group
                    GroupRepository.getGroupIds(getContext()).continueWithTask(new Continuation<List<String>, Task<List<Group>>>() {
                        @Override
                        public Task<List<Group>> then(Task<List<String>> groupIdsTask) {
                            if (groupIdsTask.isCancelled() || groupIdsTask.isFaulted()) {
                                stopRefreshing();
                                hideProgressCard();
                                Toast.makeText(getContext(), StringResources.error_retrieving_data, Toast.LENGTH_SHORT).show();
                                return null;
                            } else {
                                // The group ids from the previous stage are passed straight to the
                                // lookup by ids.
                                return GroupRepository.getGroupsByIds(getContext(), groupIdsTask.getResult());
                            }
                        }
                    }).continueWith(new Continuation<List<Group>, Object>() {
                        @Override
                        public Object then(Task<List<Group>> groupsTask) {
                            hideProgressCard();
                            stopRefreshing();
                            if (groupsTask.isCancelled() || groupsTask.isFaulted()) {
                                Toast.makeText(getContext(), StringResources.error_retrieving_data, Toast.LENGTH_SHORT).show();
                            } else {
                                groups = groupsTask.getResult();
                                // Each group becomes a candidate with type "group" and
                                // recentChatId set to the group key, appended after the sorted
                                // users. A null key is logged but still added, and merge then
                                // skips that entry.
                                for (Group group : groups) {
                                    RecentChatData recentChatData = new RecentChatData();
                                    recentChatData.setGroup(group);
                                    recentChatData.setType("group");
                                    recentChatData.setRecentChatId(group.getKey());
                                    if (recentChatData.getRecentChatId() == null) {
                                        Log.d("Invalid", group.getName());
                                    }
                                    recentChats.add(recentChatData);

                                }
                                // Attached only after groups are appended, so the first snapshot
                                // can match both users and groups.
                                addRecentChatListener(getContext());
                            }
                            return null;
                        }
                    });
                    return null;
                }
            }
        });
    }

    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        noUsersText.setVisibility(View.VISIBLE);
        noUsersText.setText(StringResources.search_users_to_start_chat);
    }

    private void showProgressCard() {
        progressCard.setVisibility(View.VISIBLE);
    }

    private void hideProgressCard() {
        progressCard.setVisibility(View.GONE);
    }

    /**
     * Hides the indicator after 3000 ms.
     */
    private void schedulePullIndicatorHide() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clears every pending callback and message on this handler, not only this
                // runnable.
                cancelHideCallbacks();
                if (pullRefreshIndicator != null) {
                    pullRefreshIndicator.setVisibility(View.GONE);
                }
            }
        }, 3000);
    }

    private void cancelHideCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void stopRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Unregisters each mute listener from its reference, then empties both lists so the next merge
     * starts fresh.
     */
    private void removeMuteListener() {
        for (int i = 0; i < muteRefs.size(); i++) {
            muteRefs.get(i).removeEventListener(muteListeners.get(i));
        }
        muteRefs.clear();
        muteListeners.clear();
    }

    /**
     * Watches clientOrganizations/orgId/mutePref/uid/chat/recentChatId. With no primary
     * organization id, no listener is added and the entry keeps its current mute flag.
     */
    private void setMuteListener(String recentChatId) {
        String orgId = UserUtils.getPrimaryOrgId(getContext());

        if (orgId == null || orgId.isEmpty()) {
            return;
        }

        KnowNuggetsSDK knowNuggetsSDK = KnowNuggetsSDK.getInstance();
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(knowNuggetsSDK.getAppInstance(getContext()));
        muteRef = firebaseDatabase.getReference().child("clientOrganizations")
                .child(orgId).child("mutePref").child(Helper.getUser(getContext()).getUid())
                .child("chat").child(recentChatId);
        muteRef.keepSynced(true);

        muteListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot key is the last path segment, the chat id; any non-null value there
                // means muted, and a missing value means unmuted.
                if (dataSnapshot.getValue() == null) {
                    updateMuteState(dataSnapshot.getKey(), false);
                } else {
                    updateMuteState(dataSnapshot.getKey(), true);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        muteRef.addValueEventListener(muteListener);
        muteRefs.add(muteRef);
        muteListeners.add(muteListener);
    }

    /**
     * Subscribes to clientOrganizations/orgId/chat/recentContacts/uid for the signed-in user, with
     * keepSynced on.
     */
    public void addRecentChatListener(Context context) {
        String recentChatId = Helper.getUser(context).getUid();
        String orgId = UserUtils.getPrimaryOrgId(context);

        // An empty uid, the literal "foo" (any case) or no stored organization stops the load with
        // an error toast instead of opening a listener on that path.
        if (recentChatId.isEmpty() || recentChatId.equalsIgnoreCase("foo") || orgId == null) {
            hideProgressCard();
            showToast(getContext().getString(StringResources.error_retrieving_data));
            return;
        }

        KnowNuggetsSDK knowNuggetsSDK = KnowNuggetsSDK.getInstance();
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(knowNuggetsSDK.getAppInstance(context));

        // The same recentChatListener object is reused, so the previous registration is removed
        // before the reference is replaced; otherwise each snapshot could be handled twice.
        detachRecentChatListener();
        recentChatRef = firebaseDatabase.getReference().child("clientOrganizations")
                .child(orgId).child("chat").child("recentContacts")
                .child(recentChatId);
        recentChatRef.keepSynced(true);
        recentChatRef.addValueEventListener(recentChatListener);
    }

    /**
     * Same switch as the search box watcher, and it also turns pull-to-refresh off while a query
     * is present and back on when the query is empty.
     */
    public void afterTextChanged(String searchedText) {
        if (searchedText.isEmpty()) {
            displayChats(filteredChatData, true);
            if (swipeRefresh != null) {
                swipeRefresh.setEnabled(true);
            }
        } else {
            displayChats(activeChats, false);
            String filter = searchedText.toLowerCase();
            if (filteredContactAdapter != null) {
                filteredContactAdapter.getFilter().filter(filter);
            }

            if (swipeRefresh != null) {
                swipeRefresh.setEnabled(false);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results with request code 551 reach handleRefreshResult; other codes fall
        // through the switch.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 551: {
                handleRefreshResult(data);
                break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detachRecentChatListener();
        removeMuteListener();
    }

    public void scrollToFirst() {
        recyclerView.scrollToPosition(0);
    }

    /**
     * The first call ever shows the indicator, schedules its hide and stores the shown flag; every
     * later call hides it.
     */
    public void showPullIndicator() {
        if (!isPullIndicatorShown()) {
            schedulePullIndicatorHide();
            pullRefreshIndicator.setVisibility(View.VISIBLE);
            markPullIndicatorShown();
        } else {
            pullRefreshIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the Context that hosts the view; init casts that Context to this type.
     */
    public interface RecentContactsViewListener {
        void onContactSelected(User titledUser);

        void onGroupSelected(Group group);
    }


}
