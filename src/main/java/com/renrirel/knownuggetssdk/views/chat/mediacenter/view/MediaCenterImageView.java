/*
 * Shows a chat's shared images in a four-column grid that pages in steps of ten, and opens a
 * full-screen carousel on tap. Construction inflates the layout, reads the host Activity's intent
 * extras for a group key or the other user's key, starts the first read, and then wires the
 * adapter. Each read fetches the newest page*10 entries under the chat's 'media' node and keeps
 * non-deleted messages that have an image URL. It sorts them newest first and stores that list
 * both in the adapter and in messages. A tap sends every stored image URL plus the tapped position
 * to CarouselActivity.
 */
package com.renrirel.knownuggetssdk.views.chat.mediacenter.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.chat.mediacenter.adapter.MediaCenterImageAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MediaCenterImageView extends LinearLayout {

    RecyclerView recyclerView;
    MediaCenterImageAdapter adapter;
    TextView emptyMessageView;
    User user;
    /**
     * Key passed to each read and to paging. It holds the group key in group chats.
     */
    String chatKey = "";
    /**
     * Used directly as the node key for group queries.
     */
    String groupKey = "";
    boolean isGroup = false;
    /**
     * Number of ten-item pages requested; the query limit is page * 10.
     */
    int page = 1;
    /**
     * The list last handed to the adapter. launchCarouselActivity reads it, so a tapped grid
     * position maps to the same image URL.
     */
    ArrayList<ChatMessage> messages = new ArrayList<>();

    public MediaCenterImageView(Context context) {
        super(context);
        init(context);
    }

    public MediaCenterImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaCenterImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void setupRecyclerView() {
        // Four images per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        if (adapter == null) {
            adapter = new MediaCenterImageAdapter(getContext());
        }
        recyclerView.setAdapter(adapter);

        // Paging reruns the read with a larger limit, and the result replaces the whole grid.
        adapter.setOnBottomReachListner(new MediaCenterImageAdapter.OnBottomReachListener() {
            @Override
            public void onBottomReached(int position) {
                // Pages only when the reported count is nonzero and equals page*10. For example,
                // 10 bound images move page from 1 to 2 and refetch; 10 on page 2 stops paging.
                if (position != 0 && position == page * 10) {
                    page = page + 1;
                    getChatMessageImages(getContext(), chatKey);
                }
            }
        });

        // Tap positions come from the holder and are forwarded unchanged to the carousel.
        adapter.setOnImageClickListener(new MediaCenterImageAdapter.OnImageClickListener() {
            @Override
            public void onImageClicked(int position) {
                launchCarouselActivity(position);
            }
        });
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.view_media_center_image, this, true);
        bindViews(view);
        setBackgroundColor(ContextCompat.getColor(getContext(), ColorResources.colorWhite));
        // Intent extras decide the chat: 'isGroup' together with 'groupKey', or otherwise a
        // serialized 'user'. Without extras, nothing is loaded or wired.
        Bundle bundle = ((Activity) getContext()).getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getBoolean("isGroup", false)) {
                isGroup = true;
                groupKey = (String) bundle.getSerializable("groupKey");
                // A missing key returns early, which skips both the fetch and the recycler setup.
                if(groupKey == null) { return; }
                chatKey = groupKey;
            } else {
                user = (User) bundle.getSerializable("user");
                // The same early return applies when the user or the user's key is absent.
                if (user == null || user.getKey() == null) {
                    return;
                }
                chatKey = user.getKey();
            }
            // The read starts before setupRecyclerView runs. The callback checks for a null
            // adapter before using it.
            getChatMessageImages(getContext(), chatKey);
            setupRecyclerView();
        }
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(ViewIds.media_image_recyclerView);
        emptyMessageView = view.findViewById(ViewIds.media_image_empty_tv);
    }

    /**
     * Reads the 'media' node once with a limit of page * 10 and replaces both the adapter data and
     * messages with the filtered, sorted result. userKey is used only for one-to-one chats; group
     * reads use groupKey.
     */
    public void getChatMessageImages(Context context, final String userKey) {
        // A fresh list on every call. A page-2 read fetches up to 20 entries and replaces the
        // previous ten.
        final ArrayList<ChatMessage> imageMessageList = new ArrayList<>();
        String orgId = UserUtils.getPrimaryOrgId(context);
        Query mChatRef2 = null;
        if (isGroup) {
            // Group chats read the group's own media center node.
            mChatRef2 = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                    .child("clientOrganizations").child(orgId).child("chat").child("mediaCenter")
                    .child(groupKey).child("media").orderByKey().limitToLast(page * 10);
        } else {
            // One-to-one chats read a node keyed by UserUtils.makeOrderedKey of the signed-in
            // user's uid and the other user's key.
            mChatRef2 = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                    .child("clientOrganizations").child(orgId).child("chat").child("mediaCenter")
                    .child(UserUtils.makeOrderedKey(Helper.getUser(context).getUid(), userKey)).child("media")
                    .orderByKey().limitToLast(page * 10);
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
                            // Keeps only non-deleted messages that have an image URL, and records
                            // the snapshot key on each one.
                            if (chatMessage != null && !chatMessage.getImageURL().isEmpty() && !chatMessage.isDeleted()) {
                                chatMessage.setKey(chatSnapshot.getKey());
                                imageMessageList.add(chatMessage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Newest first by timestamp. For example, 12 and 7 sort as 12, then 7.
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
                    if (adapter != null) {
                        adapter.setMediaCenterData(imageMessageList);
                    }
                    if (messages != null) {
                        // The same list object goes to the adapter and to this field, so carousel
                        // indices line up with grid positions.
                        messages = imageMessageList;
                    }
                    emptyMessageView.setVisibility(imageMessageList.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    // With no data under the node the list is empty, so the empty message shows.
                    int visibility = imageMessageList.size() == 0 ? View.VISIBLE : View.GONE;
                    emptyMessageView.setVisibility(visibility);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read shows a short error toast, and the grid keeps its current
                // contents.
                Toast.makeText(getContext(), StringResources.error_retrieving_data, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the URL list in the stored message order, so 'POS' indexes the tapped image within
     * 'urls'.
     */
    public void launchCarouselActivity(int position) {
        Intent intent = new Intent(getContext(), CarouselActivity.class);
        ArrayList<String> urls = new ArrayList<>();
        for (ChatMessage message : messages) {
            urls.add(message.getImageURL());
        }
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("POS", position);
        getContext().startActivity(intent);
    }

}
