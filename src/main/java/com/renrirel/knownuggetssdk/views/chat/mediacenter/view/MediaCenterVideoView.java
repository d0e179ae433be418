/*
 * Shows a four-column grid of a chat's non-deleted video messages, newest first, and opens a
 * tapped one in the video player. On construction it reads the launching Activity's intent extras
 * to pick a group key or a one-to-one user key, starts a Firebase value listener on that chat's
 * media-center video node, and then sets up the grid and adapter. Each listener callback rebuilds
 * the list, hands it to the adapter and keeps it in messages so taps can be resolved. Scrolling to
 * the bottom raises the page count and re-queries with a larger window, replacing the previous
 * listener. Attach and detach re-register or remove that listener.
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.VideoPlayerActivity;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.chat.mediacenter.adapter.MediaCenterVideoAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MediaCenterVideoView extends LinearLayout {
    RecyclerView recyclerView;
    TextView emptyView;
    MediaCenterVideoAdapter adapter;
    User user;
    /**
     * chatKey is the group key for groups and the other user's key for one-to-one chats; it is
     * reused when paging re-queries.
     */
    String chatKey = "", groupKey = "";
    boolean isGroup = false;
    /**
     * Number of 10-item pages requested; the query window is page*10, so page 3 asks for the last
     * 30 entries.
     */
    int page = 1;
    /**
     * The active query and its listener are kept as a pair so a re-query or detach can remove the
     * old listener before another is added.
     */
    Query videoQuery;
    ValueEventListener videoListener;
    /**
     * The list from the latest callback, read by launchVideoActivity, so tap positions index into
     * what the adapter was last given.
     */
    ArrayList<ChatMessage> messages = new ArrayList<>();


    public MediaCenterVideoView(Context context) {
        super(context);
        init(context);
    }

    public MediaCenterVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public MediaCenterVideoView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.view_media_center_video, this, true);
        bindViews(view);
        setBackgroundColor(ContextCompat.getColor(getContext(), ColorResources.colorWhite));
        // The view's context must be an Activity, or this cast throws ClassCastException.
        Bundle extras = ((Activity) getContext()).getIntent().getExtras();
        // Missing extras, a null group key or a user without a key return early, before the query
        // or setupRecyclerView run, so the grid gets no adapter.
        if (extras == null) {
            return;
        } else {
            boolean isGroup = extras.getBoolean("isGroup", false);
            if (isGroup) {
                this.isGroup = true;
                this.groupKey = (String) extras.getSerializable("groupKey");
                if (groupKey == null) {
                    return;
                }
                chatKey = groupKey;
            } else {
                this.user = (User) extras.getSerializable("user");
                if (user == null || user.getKey() == null) {
                    return;
                }
                chatKey = user.getKey();
            }
            // The query starts before setupRecyclerView creates the adapter, which is why the data
            // callback checks the adapter for null.
            getChatMessageVideos(getContext(), chatKey);
            setupRecyclerView();
        }
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(ViewIds.media_video_recyclerView);
        emptyView = view.findViewById(ViewIds.media_video_empty_tv);
    }

    private void setupRecyclerView() {
        GridLayoutManager layout = new GridLayoutManager(getContext(), 4);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layout);
        // An existing adapter is kept rather than rebuilt.
        if (adapter == null) {
            adapter = new MediaCenterVideoAdapter(getContext());
        }
        recyclerView.setAdapter(adapter);
        adapter.setOnBottomReachListner(new MediaCenterVideoAdapter.OnBottomReachListener() {
            @Override
            public void onBottomReached(int position) {
                // Loads another page only when the reported position is nonzero and equals
                // page*10. For example, position 10 makes page 2, so the next query asks for the
                // last 20 entries; position 10 on page 2 stops paging.
                if(position!=0) {
                    if (position == page * 10) {
                        page += 1;
                        getChatMessageVideos(getContext(),chatKey);
                    }
                }
            }
        });

        adapter.setOnImageClickListener(new MediaCenterVideoAdapter.OnImageClickListener() {
            @Override
            public void onImageClicked(int position) {
                launchVideoActivity(position);
            }
        });
    }

    /**
     * Builds the path clientOrganizations/{primary org}/chat/mediaCenter/{chat id}/video. A
     * one-to-one chat id is an ordered key made from the signed-in user's uid and the chatKey
     * argument. A group chat id is the groupKey field, so the argument is not used for groups.
     */
    public void getChatMessageVideos(Context context, String chatKey) {
        // One list per call, shared by every callback of this query's listener and cleared at the
        // start of each one.
        final ArrayList<ChatMessage> tempMessages = new ArrayList<>();
        String primaryOrgID = UserUtils.getPrimaryOrgId(context);
        DatabaseReference mRef;
        if (!isGroup) {
            String orderedKey = UserUtils.makeOrderedKey(Helper.getUser(context).getUid(), chatKey);

            mRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                    .child("clientOrganizations").child(primaryOrgID)
                    .child("chat").child("mediaCenter")
                    .child(orderedKey);
        } else {
            mRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                    .child("clientOrganizations").child(primaryOrgID)
                    .child("chat").child("mediaCenter")
                    .child(groupKey);
        }
        // orderByKey with limitToLast returns the last page*10 children by key. Filtering then
        // drops deleted or video-less entries, so fewer than page*10 items can reach the adapter.
        Query query = mRef.child("video").orderByKey().limitToLast(page * 10);
        // Asks Firebase to keep this location synced locally even when no listener is attached.
        query.keepSynced(true);
        // Removing the previous listener first means only the newest page window drives the
        // adapter.
        if (videoQuery != null && videoListener != null) {
            videoQuery.removeEventListener(videoListener);
        }
        videoQuery = query;
        videoListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                tempMessages.clear();
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        try {
                            ChatMessage message = child.getValue(ChatMessage.class);
                            // Only non-deleted messages with a video URL are kept. A child that
                            // fails to map to ChatMessage is logged and skipped, so one bad entry
                            // does not stop the rest.
                            if (message != null && !message.getVideoURL().isEmpty() && !message.isDeleted()) {
                                message.setKey(child.getKey());
                                tempMessages.add(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Sorts by timestamp in descending order, so a message at time 200 comes
                    // before one at 100. Equal timestamps compare as 0.
                    Collections.sort(tempMessages, new Comparator<ChatMessage>() {
                        @Override
                        public int compare(ChatMessage o1, ChatMessage o2) {
                            if (o1.getTimestamp() < o2.getTimestamp()) {
                                return 1;
                            } else if (o1.getTimestamp() > o2.getTimestamp()) {
                                return -1;
                            }
                            return 0;
                        }
                    });
                    if (adapter != null) {
                        adapter.setMediaCenterData(tempMessages);
                    }
                    // The empty label shows only when no message passed the filter.
                    emptyView.setVisibility((tempMessages.size() == 0) ? VISIBLE : GONE);
                    if (messages != null)
                        messages = tempMessages;

                } else {
                    // The node has no value, so the empty view is shown.
                    emptyView.setVisibility((tempMessages.size() == 0) ? VISIBLE : GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Looks up the message at the adapter position in messages and starts VideoPlayerActivity with
     * its URL under the "media_url" extra. Empty URLs do nothing.
     */
    public void launchVideoActivity(int position) {
        if (!messages.get(position).getVideoURL().isEmpty()) {
            String videoURL = messages.get(position).getVideoURL();
            Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("media_url", videoURL);
            intent.putExtras(bundle);
            getContext().startActivity(intent);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding means that when the listener from init is already registered,
        // attaching leaves exactly one registration.
        if (videoQuery != null && videoListener != null) {
            videoQuery.removeEventListener(videoListener);
            videoQuery.addValueEventListener(videoListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching stops updates to a view that is off screen, and onAttachedToWindow restores
        // them.
        if (videoQuery != null && videoListener != null) {
            videoQuery.removeEventListener(videoListener);
        }
        super.onDetachedFromWindow();
    }
}
