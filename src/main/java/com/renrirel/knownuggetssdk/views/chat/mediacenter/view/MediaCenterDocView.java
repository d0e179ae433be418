/*
 * Shows a chat's shared documents as a vertical, divided list that pages in steps of ten. On
 * construction it inflates its layout and wires the adapter. It then reads the host Activity's
 * intent extras to pick either a group key or the other user's key, and queries the Realtime
 * Database for the newest page*10 entries under that chat's docs node. Each single read rebuilds
 * the whole list, keeping non-deleted messages that have a PDF URL, sorted newest first, and
 * toggles an empty message. When the adapter reports that its last row was bound with a full page,
 * page grows and the read repeats with a larger limit.
 */
package com.renrirel.knownuggetssdk.views.chat.mediacenter.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.chat.mediacenter.adapter.MediaCenterDocAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MediaCenterDocView extends LinearLayout {

    RecyclerView recyclerView;
    TextView emptyMessageView;
    /**
     * Created once in setupRecyclerView. Each fetch callback pushes its new list into it.
     */
    MediaCenterDocAdapter adapter;
    /**
     * Holds the group key or the other user's key, and is reused by every paging request.
     */
    String chatKey = "";
    User user;
    boolean isGroup = false;
    /**
     * Number of ten-item pages requested. The query limit is page * 10, and page only ever grows.
     */
    int page = 1;

    public MediaCenterDocView(Context context) {
        super(context);
        init(context);
    }

    public MediaCenterDocView(Context context, @Nullable  AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaCenterDocView(Context context, @Nullable  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Adds a vertical divider between rows and installs the paging listener on the adapter.
     */
    private void setupRecyclerView() {
        if (adapter == null) {
            adapter = new MediaCenterDocAdapter();
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnBottomReachListener(new MediaCenterDocAdapter.OnBottomReachListener() {
            @Override
            public void onBottomReached(int position) {
                // Fires only when the reported count is nonzero and equals the page*10 query
                // size. For example, 20 bound rows move page from 2 to 3 and refetch. A count
                // such as 17, or 10 on page 2, stops paging.
                if(position != 0 && position == page * 10) {
                    page ++;
                    getChatMessageImages(getContext(), chatKey);
                }
            }
        });
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.view_media_center_pdf, this, true);
        bindViews(view);
        setBackgroundColor(ContextCompat.getColor(getContext(), ColorResources.colorWhite));
        // Runs before the first fetch, so the adapter already exists when the first result
        // arrives.
        setupRecyclerView();
        // Requires the view to sit in an Activity whose intent carries extras. A group chat
        // supplies 'groupKey'; a one-to-one chat supplies a serialized 'user'.
        Bundle bundle = ((Activity) getContext()).getIntent().getExtras();
        if (bundle.getBoolean("isGroup", false)) {
            isGroup = true;
            chatKey = (String) bundle.getSerializable("groupKey");
        } else {
            user = (User) bundle.getSerializable("user");
            if(user != null) {
                chatKey = user.getKey();
            }
        }
        // First load with page 1, which means up to ten documents.
        getChatMessageImages(getContext(), chatKey);
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(ViewIds.media_center_doc_rv);
        emptyMessageView = view.findViewById(ViewIds.empty_message_doc);
    }

    /**
     * Reads the chat's 'docs' node once with a limit of page * 10 and replaces the adapter's list
     * with the result. A null key returns without reading.
     */
    public void getChatMessageImages(Context context, final String userKey) {
        if (userKey == null) {
            return;
        }
        // A fresh list on every call, so each paging read replaces the shown list rather than
        // appending to it. Page 3 reads the newest 30 entries again.
        final ArrayList<ChatMessage> imageMessageList = new ArrayList<>();
        String orgId = UserUtils.getPrimaryOrgId(context);
        Query mChatRef2 = null;
        // Group chats use the group key directly as the media center node.
        if (isGroup) {
            // orderByKey().limitToLast(n) returns the n children with the highest keys.
            mChatRef2 = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                    .child("clientOrganizations").child(orgId).child("chat").child("mediaCenter")
                    .child(userKey).child("docs").orderByKey().limitToLast(page*10);
        } else {
            // One-to-one chats use a node keyed by UserUtils.makeOrderedKey of the signed-in
            // user's uid and the other user's key.
            mChatRef2 = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                    .child("clientOrganizations").child(orgId).child("chat").child("mediaCenter")
                    .child(UserUtils.makeOrderedKey(Helper.getUser(context).getUid(), userKey))
                    .child("docs").orderByKey().limitToLast(page*10);
        }
        // Asks the Firebase client to keep this query's data synced in its local cache.
        mChatRef2.keepSynced(true);
        mChatRef2.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    for (DataSnapshot chatSnapshot : snapshot.getChildren()) {
                        try {
                            ChatMessage chatMessage = chatSnapshot.getValue(ChatMessage.class);
                            // Drops messages with no PDF URL or marked deleted. The snapshot key
                            // becomes the message key.
                            if (chatMessage != null && !chatMessage.getPdfURL().isEmpty() && !chatMessage.isDeleted()) {
                                chatMessage.setKey(chatSnapshot.getKey());
                                imageMessageList.add(chatMessage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Orders newest first: timestamps 9 and 5 sort as 9, then 5. The sort is
                        // stable, so equal timestamps keep their key order.
                        Collections.sort(imageMessageList, new Comparator<ChatMessage>() {
                            @Override
                            public int compare(ChatMessage chatMessage, ChatMessage t1) {
                                if (chatMessage.getTimestamp() < t1.getTimestamp()) {
                                    return 1;
                                } else if (chatMessage.getTimestamp() > t1.getTimestamp()) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                    }
                    if (adapter != null) {
                        adapter.setMediaDocData(imageMessageList);
                    }
                    // The empty message shows when every entry was filtered out.
                    emptyMessageView.setVisibility(imageMessageList.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    // With no data under the node the list is empty, so the empty message shows.
                    int visibility = imageMessageList.size() == 0 ? View.VISIBLE : View.GONE;
                    emptyMessageView.setVisibility(visibility);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
