/*
 * A RelativeLayout that lists group members with a search box and passes a tapped member to the
 * host, which must implement GroupMemberSelectListener. setGroupList wraps each User in a "user"
 * RecentChatData, sorts the shared contacts list by name and binds it to the single
 * ContactAdapter, and typing filters that adapter. A separate recent-chats path, reached through
 * getUsers or addRecentChatListener, subscribes to a Firebase node for the signed-in user. On each
 * snapshot it matches chats to contacts by recentChatId, posts a BubbleEvent saying whether any
 * chat is unseen, and shows the matches newest first. The Firebase listener is removed when the
 * view leaves the window.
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
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.utils.RecyclerItemClickListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GroupMemberListView extends RelativeLayout {


    private ArrayList<User> searchContacts = new ArrayList<>();
    private EditText searchEditText;
    private EmptyRecyclerView recyclerView;
    private TextView emptyView;
    /**
     * The only adapter ever put on the RecyclerView; setAdapter feeds it whichever list is being
     * shown, and clicks and search filtering both read from it.
     */
    private ContactAdapter adapter = new ContactAdapter();
    private ContactAdapter searchAdapter=new ContactAdapter();
    private CardView progressCard;
    private SwipeRefreshLayout swipeRefresh;

    private List<Group> groups = new ArrayList<>();
    /**
     * Master list shared by every path: setUsers appends members to it and never clears it, and
     * getUsers replaces it and then appends groups. It is rebound whenever the search text changes
     * and is what recent chats are matched against.
     */
    private ArrayList<RecentChatData> contacts = new ArrayList<>();
    /**
     * Cleared and refilled on each chat snapshot with the contacts that have a matching chat.
     */
    private ArrayList<RecentChatData> recentChats=new ArrayList<>();
    private boolean singleSelect;

    private Handler handler = new Handler();
    private DatabaseReference recentChatsRef;
    /**
     * Fires with the first snapshot and again on every change under recentChatsRef. Clearing the
     * search text first triggers the TextWatcher, which binds the full contacts list.
     * updateRecentChats then rebinds, so the recent-chats list is what stays on screen.
     */
    private ValueEventListener chatListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            searchEditText.setText("");
            List<RecentChat> chats = new ArrayList<>();
            // A node with no value shows the empty view with the search-users prompt instead of
            // the list.
            if (snapshot.getValue() != null) {
                for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                    RecentChat chat = snapshot1.getValue(RecentChat.class);
                    // Each child key is the other party's id; storing it as userId lets
                    // updateRecentChats compare it with recentChatId.
                    if (chat != null) {
                        chat.setUserId(snapshot1.getKey());
                        chats.add(chat);
                    }
                }
                recentChats.clear();
                updateRecentChats(chats);
            } else {
                //show no recent chats
                hideProgress();
                showEmptyState();
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            hideProgress();
        }
    };

    /**
     * The null check covers a view detached before addRecentChatListener ever set recentChatsRef.
     */
    private void detachChatListener() {
        if (recentChatsRef != null && chatListener != null) {
            recentChatsRef.removeEventListener(chatListener);
        }
    }

    public interface GroupMemberSelectListener {
        void onContactSelected(User user);
    }

    private GroupMemberSelectListener selectionListener;

    public GroupMemberListView(Context context) {
        super(context);
        init(context, null);
    }

    public GroupMemberListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GroupMemberListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The listener check runs first, so a context that does not implement the interface throws
     * before anything is inflated. Views must be bound before setupSearch and setupRecyclerView,
     * which use them.
     */
    private void init(Context context, AttributeSet attrs) {

        if (context instanceof GroupMemberSelectListener) {
            selectionListener = (GroupMemberSelectListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement GroupMemberSelectListener");
        }
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.view_group_member_list, this, true);
        bindViews(view);

        setBackgroundColor(ContextCompat.getColor(getContext(), ColorResources.colorWhite));
        setupSearch();
        setupRecyclerView();
    }
    private void handleRefreshIntent(Intent intent) {
        if (intent != null) {
            // A true "refresh_view" extra redraws the members that the host gave (setGroupList);
            // this view has no loader of its own for them.
            boolean refresh = intent.getBooleanExtra("refresh_view", false);
            if (refresh) {
                setAdapter(contacts);
            }
        }
    }

/**
 * Package-visible so HideRefreshIndicatorTask can hide it.
 */
TextView refreshIndicator;
    private void bindViews(View view) {
        progressCard = view.findViewById(ViewIds.cvProgress);
        recyclerView = view.findViewById(ViewIds.rvContactsList);
        searchEditText = view.findViewById(ViewIds.etSearchContacts);
        emptyView = view.findViewById(ViewIds.tvNoUsersFound);
        refreshIndicator = view.findViewById(ViewIds.tvPullRefreshIndicator);
        // This text is replaced by the search-users prompt whenever showEmptyState runs.
        emptyView.setText(getContext().getString(StringResources.no_user_found));
        recyclerView.setEmptyView(emptyView);
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Pairs every contact with every chat. For example, contacts with ids a, b, c and chats for b
     * and d give recentChats [b]; d is dropped because no contact has that id. Contacts with a
     * null id are only logged. The bubble event is posted only when both lists are non-empty.
     * Otherwise recentChats stays empty (the caller cleared it) and an empty list is bound.
     */
    private void updateRecentChats(List<RecentChat> chats) {

        if (contacts != null && !contacts.isEmpty() && chats != null && !chats.isEmpty()) {
            for (int i = 0; i < contacts.size(); i++) {
                for (int j = 0; j < chats.size(); j++) {
                    if(contacts.get(i).getRecentChatId()!=null){
                        if (contacts.get(i).getRecentChatId().equals(chats.get(j).getUserId())) {
                            contacts.get(i).setRecentChat(chats.get(j));
                            recentChats.add(contacts.get(i));
                        }
                    } else {
                        Log.v("Chat invalid user",""+contacts.get(i).getUser().getKey());
                    }

                }
            }

            try {
                    if (chats.size() > 0) {
                        if (hasUnseenChats(recentChats)) {
                            EventBus.getDefault().post(new BubbleEvent("CHAT",true));
                        } else {
                            EventBus.getDefault().post(new BubbleEvent("CHAT", false));
                        }
                    }
            
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Newest first: with createdAt 1000 for o1 and 2000 for o2, date2.compareTo(date1) is
        // positive, so o2 is placed before o1.
        Collections.sort(recentChats, new Comparator<RecentChatData>() {
            @Override
            public int compare(RecentChatData o1, RecentChatData o2) {
                Date date1 = new Date(o1.getRecentChat().getCreatedAt());
                Date date2 = new Date(o2.getRecentChat().getCreatedAt());
                return date2.compareTo(date1);
            }
        });
        setAdapter(recentChats);

    }

    /**
     * Stops at the first chat whose status equals "unseen" in any letter case.
     */
    private boolean hasUnseenChats(ArrayList<RecentChatData> recentChats) {
        for (RecentChatData chatData : recentChats) {
            if (chatData.getRecentChat().getStatus().equalsIgnoreCase("unseen")) {
                return true;
            }
        }

        return false;
        
    }

    private void showLoading() {
        showProgress();
    }

    private void setupSearch() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Rebinds contacts before filtering, so typing replaces a recent-chats list with the
            // member list. The filter then gets the text lowercased in the default locale.
            @Override
            public void afterTextChanged(Editable s) {
                setAdapter(contacts);
                String text = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
                if (adapter != null) {
                    adapter.getFilter().filter(text);
                }
            }
        });
        
        

    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // In both modes only rows typed "user" reach the listener; group rows produce no
                // callback.
                if (singleSelect) {
                    if(adapter==null) return;
                    RecentChatData data=(RecentChatData) adapter.getItem(position);
                    if(data!=null) {
                        if(selectionListener!=null&&data.getType().equals("user")){
                            selectionListener.onContactSelected(data.getUser());
                        }

                    }
                } else {
                    if(adapter==null) return;
                    RecentChatData data=(RecentChatData) adapter.getItem(position);
                    if(data!=null) {
                        if(selectionListener!=null&&data.getType().equals("user")){
                            selectionListener.onContactSelected(data.getUser());
                        }
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

    }

    public void scrollToFirst() {
        recyclerView.scrollToPosition(0);
    }

    private void showList() {
        recyclerView.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
    }


    private void showEmptyState() {
        recyclerView.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
        emptyView.setText(StringResources.search_users_to_start_chat);
    }

    private void showProgress() {
        progressCard.setVisibility(View.VISIBLE);
    }

    /**
     * An empty list only shows the empty view; the current adapter contents and contacts are left
     * as they were.
     */
    public void setGroupList(ArrayList<User> teamMemberList) {
        if (teamMemberList.isEmpty()) {
            emptyView.setVisibility(VISIBLE);
        } else {
            setUsers(teamMemberList);
        }

    }

    /**
     * Chained steps: load recent-chat users through Helper, sort them by first name, look up the
     * group ids and then the groups, and append each group as a "group" entry keyed by its group
     * key. Only after that is the chat listener attached, so snapshots can match both users and
     * groups.
     */
    private void getUsers() {
        Helper.getRecentChatUser(getContext(), contacts).continueWith(new Continuation<ArrayList<RecentChatData>, Object>() {
            @Override
            public Object then(Task<ArrayList<RecentChatData>> task) {
                hideRefresh();
                if(task.isCancelled()||task.isFaulted()){
                    showToast(getContext().getString(StringResources.error_retrieving_data));
                    return null;
                }

                // Replaces the list object, so anything appended to the old contacts list before
                // this point is no longer shown or matched.
                contacts = task.getResult();
                Collections.sort(contacts, new Comparator<RecentChatData>() {
                    @Override
                    public int compare(RecentChatData data1, RecentChatData data2) {
                        return data1.getUser().getFirstName().compareTo(data2.getUser().getFirstName());
                    }
                });
                GroupRepository.getGroupIds(getContext()).continueWithTask(new Continuation<List<String>, Task<List<Group>>>() {
                    @Override
                    public Task<List<Group>> then(Task<List<String>> task) {
                        if ((task.isCancelled()) || task.isFaulted()) {
                            hideRefresh();
                            hideProgress();
                            Toast.makeText(getContext(), getContext().getString(StringResources.error_retrieving_data), Toast.LENGTH_SHORT).show();
                            return null;
                        }

                        return GroupRepository.getGroupsByIds(getContext(), task.getResult());
                    }
                }).continueWith(new Continuation<List<Group>, Object>() {
                    @Override
                    public Object then(Task<List<Group>> task) {
                        hideProgress();
                        hideRefresh();
                        if (task.isCancelled() || task.isFaulted()) {
                            Toast.makeText(getContext(), getContext().getString(StringResources.error_retrieving_data), Toast.LENGTH_SHORT).show();
                            return null;
                        }
                        groups = task.getResult();

                        for(Group group:groups){
                            RecentChatData data=new RecentChatData();
                            data.setGroup(group);
                            data.setType("group");
                            data.setRecentChatId(group.getKey());
                            if(data.getRecentChatId()==null){
                                Log.d("Invalid",group.getName());
                            }
                            contacts.add(data);
                        }

                        addRecentChatListener(getContext());
                        return null;
                    }
                });
                return null;
            }
        });

    }

    private void hideProgress() {
        progressCard.setVisibility(View.GONE);
    }

    /**
     * Passing null removes every pending callback and message on the handler. The method is
     * package-private so HideRefreshIndicatorTask can call it.
     */
    final void cancelPendingCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void hideRefresh() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Every call forces the list visible, turns on chat mode and reattaches the adapter with the
     * new data.
     */
    private void setAdapter(ArrayList<RecentChatData> contacts) {
        showList();
        adapter.setChatMode(true);
        adapter.setData(true,contacts);
        recyclerView.setAdapter(adapter);

    }

    private void setUsers(ArrayList<User> users) {
       
        for(User user:users){
            RecentChatData data=new RecentChatData();
            data.setUser(user);
            data.setType("user");
            data.setRecentChatId(user.getKey());
            contacts.add(data);
        }
        
        // Compares lowercased names so case does not decide order: "alice" sorts before "Bob",
        // though a plain compare would put "Bob" first because 'B' < 'a'.
        Collections.sort(contacts, new Comparator<RecentChatData>() {
            @Override
            public int compare(RecentChatData data1, RecentChatData data2) {
                return data1.getName().toLowerCase().compareTo(data2.getName().toLowerCase());
            }
        });
        setAdapter(contacts);
    }

    /**
     * Listens at clientOrganizations/<primaryOrgId>/chat/recentContacts/<uid> in the SDK's own
     * Firebase app. keepSynced keeps that node cached locally. An empty uid or "foo" (any case)
     * only hides progress and shows an error toast.
     */
    public void addRecentChatListener(Context context) {
        String userId = Helper.getUser(context).getUid();
        String primaryOrgId = UserUtils.getPrimaryOrgId(context);
        if (!userId.isEmpty() && !userId.equalsIgnoreCase("foo")) {
            recentChatsRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("clientOrganizations").child(primaryOrgId).child("chat").child("recentContacts").child(userId);
            recentChatsRef.keepSynced(true);
            recentChatsRef.addValueEventListener(chatListener);
        } else {
            hideProgress();
            showToast(getContext().getString(StringResources.error_retrieving_data));
        }

    }

    /**
     * Public form of the TextWatcher step; the argument is ignored and the current EditText text
     * is used.
     */
    public void afterTextChanged(String s) {
        setAdapter(contacts);
        String text = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
        if (adapter != null) {
            adapter.getFilter().filter(text);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is dropped.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            // Request code 551 is the only one handled; it carries the refresh extra read by
            // handleRefreshIntent.
            case 551:
                handleRefreshIntent(data);
                break;
        }
    }

    /**
     * Removing the Firebase listener here stops snapshots from updating a view that is no longer
     * shown.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detachChatListener();
    }
}
