package com.renrirel.knownuggetssdk.views.feed;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.StyleRes;
import com.renrirel.knownuggetssdk.Styleable;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity;
import com.renrirel.knownuggetssdk.bus.events.RedDotBadgeEvent;
import com.renrirel.knownuggetssdk.bus.events.ToDoBadgeEvent;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.feed.FeedAdapter;
import com.renrirel.knownuggetssdk.modelClasses.BubbleEvent;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedItemModel;
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedWrapper;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.EncryptedPrefs;
import com.renrirel.knownuggetssdk.utils.EntityValidator;
import com.renrirel.knownuggetssdk.utils.NuggetRouter;
import com.renrirel.knownuggetssdk.utils.PreferencesMirrorHelper;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RecyclerViewFeed extends RelativeLayout {
    // Core views
    protected RecyclerView recyclerView; // rvFeed
    protected CardView searchCard; // cvSearch
    protected ProgressBar progressBar; // progressBar
    protected CardView statusCard; // cvStatus
    protected TextView statusText; // tvStatusText
    protected CardView loadMoreCard; // cvLoadMore
    protected CardButton retryButton; // bRetry
    private EditText searchEditText; // etSearch
    private ImageView clearButton;

    // State/data
    protected int page = 1;
    protected int initialLoadState = -1;
    protected long lastCreatedAt = 0;
    protected String classificationType = "general";
    protected FeedAdapter adapter;
    protected List<Feed> feeds = new ArrayList<>();
    private List<FeedItemModel> feedItems = new ArrayList<>();
    protected HashMap<Query, ChildEventListener> queries = new HashMap<>();
    private Handler loadMoreHandler = new Handler();
    private Handler timeoutHandler = new Handler();
    private DatabaseReference muteRef;
    private ValueEventListener muteListener;
    private HashMap<DatabaseReference, ValueEventListener> muteListeners = new HashMap<>();
    private String filterText = "";
    private Boolean autoPlayVideo = false;
    protected long deadlineBuffer;

    // Callback to host
    protected OnFeedInteractionListener listener;

    public interface OnFeedInteractionListener {
        void onShareClicked(Feed feed, int position, boolean isIncident);

        void nuggetLoaded();
    }

    public interface OnBottomReachedListener extends FeedAdapter.OnBottomReachedListener {
        void onBottomReached(int position);
    }

    public RecyclerViewFeed(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public RecyclerViewFeed(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RecyclerViewFeed(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The hosting context must implement OnFeedInteractionListener. Otherwise construction
        // fails, which also means the view cannot be inflated in a host that does not implement
        // it.
        if (context instanceof OnFeedInteractionListener) {
            listener = (OnFeedInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFeedInteractionListener");
        }
        TypedArray a = context.obtainStyledAttributes(attrs,
                Styleable.RecyclerViewFeed, 0, 0);

        // classificationType comes from the XML attribute and defaults to "general" when absent.
        // The TypedArray is recycled in finally even if reading fails.
        try {
            classificationType = a.getString(Styleable.RecyclerViewFeed_classificationType);
            if (classificationType == null) {
                classificationType = "general";
            }
        } finally {
            a.recycle();
        }

        // Views must be bound before listeners and the adapter are set up, and loading starts last
        // because it needs the adapter and classificationType.
        View v = LayoutInflater.from(context).inflate(LayoutIds.view_feed_v2, this, true);
        bindViews(v);
        this.setBackgroundColor(Color.parseColor("#FFFFFF"));

        setupListeners();
        setupAdapter();
        getAllFeeds();
    }


    private void recordNuggetReception(Context context, Nugget nugget) {
        // Nothing is recorded for a nugget without a key.
        if (context == null || nugget == null || nugget.getKey() == null || nugget.getKey().isEmpty()) return;
        Helper.isFeedReceived(context, nugget).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(@NonNull Task<Boolean> task) {
                // Reception is recorded only when the check yields false, so repeat loads of the
                // same nugget do not record it twice.
                if (!task.getResult()) {
                    Helper.recordReceptionEventForFeed(context, nugget);
                }
                return null;
            }
        });
    }

    private void openNuggetActivity(Bundle packagedData) {
        Intent intent = new Intent(getContext(), NuggetActivity.class);
        intent.putExtras(packagedData);
        getContext().startActivity(intent);
    }

    private void bindViews(View v) {
        recyclerView = v.findViewById(ViewIds.rvFeed);
        recyclerView.setClipToPadding(false);
        progressBar = v.findViewById(ViewIds.progressBar);

        searchEditText = v.findViewById(ViewIds.etSearch);
        statusText = v.findViewById(ViewIds.tvStatusText);
        retryButton = v.findViewById(ViewIds.bRetry);
        searchCard = v.findViewById(ViewIds.cvSearch);
        loadMoreCard = v.findViewById(ViewIds.cvLoadMore);
        clearButton = v.findViewById(ViewIds.ivClear);

        statusCard = v.findViewById(ViewIds.cvStatus);

        setupPlaceholder();
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Existing listeners are released before loading again so the same query is not
                // attached twice. page is not reset, so the reload uses the current page size.
                detachQueries();
                loadFeeds();
                checkFeedAvailable();
            }
        });
    }


    private void applyOverrides(Nugget nugget, FeedItemModel feedItemModel) {
        // Apply the per-feed overrides to the nugget
        if (feedItemModel != null) {
            HashMap<String, Object> overrides = feedItemModel.getOverrides();
            // attempted is copied even when there are no overrides.
            nugget.setAttempted(feedItemModel.getAttempted());
            if (overrides == null) return;
            // Each override is applied only when its value has the expected boxed type: Long for
            // numbers, Boolean for flags, String for text. A value of any other type is ignored
            // and the nugget keeps its own.
            if (overrides.containsKey("attempts") && overrides.get("attempts") instanceof Long) {
                nugget.setAttempts((Long) overrides.get("attempts"));
            }
            if (overrides.containsKey("isTimer") && overrides.get("isTimer") instanceof Boolean) {
                nugget.setIsTimer((Boolean) overrides.get("isTimer"));
            }
            if (overrides.containsKey("passMark") && overrides.get("passMark") instanceof Long) {
                nugget.setPassMark((Long) overrides.get("passMark"));
            }
            if (overrides.containsKey("showAnswer") && overrides.get("showAnswer") instanceof Boolean) {
                nugget.setShowAnswer((Boolean) overrides.get("showAnswer"));
            }
            if (overrides.containsKey("deadline") && overrides.get("deadline") instanceof Long) {
                nugget.setDeadline((Long) overrides.get("deadline"));
            }
            if (overrides.containsKey("instruction") && overrides.get("instruction") instanceof String) {
                nugget.setInstruction((String) overrides.get("instruction"));
            }
        }
    }

    private void confirmDelete(final Feed feed) {
        try {
            // The dialog is shown only while the hosting Activity is not finishing. A non-Activity
            // context, or any other failure here, is swallowed and nothing is shown.
            if (!((Activity) getContext()).isFinishing()) {
                DialogUtils.showResourceConfirmDialog(getContext(), StringResources.yes, StringResources.no,
                        StringResources.delete_nugget, StringResources.delete_nugget_from_feed_msg, true, true,
                        new DialogUtils.ConfirmDialogListener() {
                            @Override
                            public void onOkClicked() {
                                // Confirming a delete cancels every notification this app has
                                // posted, not just those for this nugget.
                                cancelNotifications();
                                feeds.remove(feed);
                                if (feeds.isEmpty()) {
                                    showEmpty();
                                } else {
                                    if (adapter != null) {
                                        // The item is removed from the adapter's filtered list
                                        // too, so it disappears before the filter is reapplied.
                                        if (adapter.getFilteredFeedItems() != null && !adapter.getFilteredFeedItems().isEmpty() && feed != null) {
                                            adapter.getFilteredFeedItems().remove(feed);
                                        }
                                        adapter.notifyDataSetChanged();
                                        applyFilter();
                                    }
                                }
                                // The server-side removal is requested after the local list is
                                // updated.
                                Helper.removeNuggetFromFeed(getContext(), feed.getNugget());
                            }

                            @Override
                            public void onCancelClicked() {

                            }
                        });
            }
        } catch (Exception ignored) {
        }
    }

    private void loadFeedItem(final FeedItemModel feedItem) {
        final FeedWrapper feedWrapper = new FeedWrapper();
        getNugget(getContext(), feedItem.getKey(), feedItem, classificationType).onSuccessTask(new Continuation<Nugget, Task<User>>() {
            @Override
            public Task<User> then(@NonNull Task<Nugget> task) {
                try {
                    // Recording reception must not block display, so any failure is only logged.
                    recordNuggetReception(getContext(), task.getResult());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                feedWrapper.setNugget(task.getResult());
                return Helper.getUser(getContext(), feedItem.getAuthor());
            }
        }).continueWith(new Continuation<User, Object>() {
            @Override
            public Object then(@NonNull Task<User> nuggetTask) {
                // If either flag on the user task is set, a placeholder User carrying the nugget's
                // stored author name is used. Otherwise the nugget's author name is rebuilt as
                // first name, a space, then last name.
                if (nuggetTask.isCancelled() || nuggetTask.isFaulted()) {
                    User user = new User();
                    user.setFirstName(feedWrapper.getNugget().getAuthorName());
                    feedWrapper.setUser(user);
                } else {
                    feedWrapper.getNugget().setAuthorName(nuggetTask.getResult().getFirstName() + " " + nuggetTask.getResult().getLastName());
                    feedWrapper.setUser(nuggetTask.getResult());
                }

                // Nuggets that fail EntityValidator are dropped inside addFeedWrapper, but the
                // host is still told a nugget loaded and showFeeds still runs.
                addFeedWrapper(feedWrapper, feedItem);

                if (listener != null) {
                    listener.nuggetLoaded();
                }
                showFeeds();
                return null;
            }
        });
    }

    private void addFeedWrapper(FeedWrapper feedWrapper, FeedItemModel feedItemModel) {
        Nugget nugget = feedWrapper.getNugget();
        User user = feedWrapper.getUser();
        if (EntityValidator.isValidNugget(nugget)) {
            boolean isRead = feedItemModel.getConsumedAt() > 0;
            if (adapter != null) {
                Feed f = new Feed(nugget, user, isRead, feedItemModel.isBookmarked(),
                        feedItemModel.isLiked(), feedItemModel.getConsumedAt(),
                        feedItemModel.getClassificationType(), feedItemModel.getCreatedAt(), feedItemModel.getRefreshedAt());
                f.setFeedAgreedAt(feedItemModel.getAgreedAt());
                f.setConsumedAt(feedItemModel.getConsumedAt());
                f.setPinnedAt(feedItemModel.getPinnedAt());
                if (classificationType.equalsIgnoreCase("tasklist")) {
                    // The fields muteRef and muteListener hold the pair from the latest call; every
                    // pair is also kept in muteListeners, which removeMuteListener releases.
                    setMuteListener(f.getNugget().getKey());
                    // Same rule as in onChildChanged: refreshedAt greater than consumedAt shows
                    // the bubble, so equal values hide it.
                    if (feedItemModel.getRefreshedAt() > feedItemModel.getConsumedAt())
                        f.setShowBubble(true);
                    else
                        f.setShowBubble(false);
                }
                // Duplicate detection relies on Feed equality; a repeated delivery neither re-adds
                // nor re-notifies.
                if (!feeds.contains(f)) {
                    // The list is shown again if an earlier empty state had hidden it.
                    if (recyclerView != null && recyclerView.getVisibility() == View.GONE) {
                        showList();
                    }
                    feeds.add(f);

                    try {
                        if (!allRead(feeds)) {
                            postBubbleEvent(classificationType, true);
                        } else {
                            postBubbleEvent(classificationType, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                    applyFilter();
                }
            }
        }
    }

    private void addFeedItemModel(FeedItemModel feedItemModel) {
        // Duplicates are detected through FeedItemModel equality, so redelivered children from
        // later pages do not reload their nugget.
        if (!feedItems.contains(feedItemModel)) {
            feedItems.add(feedItemModel);
            onChildAdded(feedItemModel);

            // A bubble is posted for every new item when the availability check found the feed
            // empty (initialLoadState 0), or for any item newer than lastCreatedAt. lastCreatedAt
            // then advances, so only strictly newer items post again. While lastCreatedAt is 0 and
            // the state is not 0, nothing is posted here.
            if ((initialLoadState == 0) || (lastCreatedAt != 0 && feedItemModel.getCreatedAt() > lastCreatedAt)) {
                postBubbleEvent(feedItemModel.getClassificationType(), true);
                lastCreatedAt = feedItemModel.getCreatedAt();
            }
        } else {
            updateState(false, false, false, true);
        }
    }

    private void setNuggetMuted(String nuggetKey, boolean isMuted) {
        for (Feed item : feeds) {
            if (item != null) {
                if (item.getNugget() != null && item.getNugget().getKey() != null) {
                    if (item.getNugget().getKey().equals(nuggetKey)) {
                        item.getNugget().setMuted(isMuted);
                    }
                }
            }
        }
        adapter.setFeeds(feeds);
        adapter.notifyDataSetChanged();
    }


    private void handleChildChanged(FeedItemModel feedItemModel) {
        if (feedItemModel != null) {
            onChildChanged(feedItemModel);
            // Unlike additions, a change posts a bubble only when lastCreatedAt is already known
            // and the item is newer.
            if (lastCreatedAt != 0 && feedItemModel.getCreatedAt() > lastCreatedAt) {
                postBubbleEvent(feedItemModel.getClassificationType(), true);
                lastCreatedAt = feedItemModel.getCreatedAt();
            }

        }
    }

    private void handleChildRemoved(FeedItemModel feedItemModel) {
        if (feedItemModel != null) {
            if (feedItems != null && !feedItems.isEmpty()) {
                // The item is dropped from feedItems before the visible list is updated, so a
                // later delivery of it is treated as new.
                feedItems.remove(feedItemModel);
            }
            onChildRemoved(feedItemModel);
        }
    }

    private void getAllFeeds() {
        updateState(true, false, false, false);
        // Tasklist reads its deadline buffer, default 6, from encrypted prefs. The autoplay
        // preference is loaded only for other types.
        if (classificationType.equals("tasklist")) {
            deadlineBuffer = EncryptedPrefs.getLong(getContext(), "Knownuggets", "task_deadline_buffer", 6L);
        } else {
            loadAutoPlayPref();
        }
        loadFeeds();
        checkFeedAvailable();
        startTimeout();
    }


    private void cancelLoadMoreHide() {
        if (loadMoreHandler != null) {
            loadMoreHandler.removeCallbacksAndMessages(null);
        }
    }

    private void detachQueries() {
        // Each stored query is handed back its own listener, then the map is emptied so a later
        // load starts with no tracked queries.
        if (queries != null && !queries.isEmpty()) {
            Iterator<Query> iterator = queries.keySet().iterator();
            while (iterator.hasNext()) {
                Query key = iterator.next();
                if (queries.get(key) != null)
                    key.removeEventListener(queries.get(key));
            }
            queries.clear();
        }
    }

    private void loadAutoPlayPref() {
        PreferencesMirrorHelper.getPreferences(getContext()).continueWith(new Continuation<Preferences, Object>() {
            @Override
            public Object then(@NonNull Task<Preferences> task) {
                // The preference is applied and mirrored into encrypted prefs only when neither
                // task flag is set and a value exists.
                if (!task.isCancelled() && !task.isFaulted()) {
                    if (task.getResult() != null) {
                        autoPlayVideo = task.getResult().getIsAutoPlayVideo();
                        EncryptedPrefs.putBoolean(getContext(), "Knownuggets", "autoplay_video", autoPlayVideo);
                    }
                }
                return null;
            }
        });
    }

    private void cancelNotifications() {
        NotificationManager nMgr = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nMgr != null) {
            nMgr.cancelAll();
        }
    }

    private void setupPlaceholder() {
    }

    private void notifyItemsChanged() {
    }

    private void showLoading() {
        statusCard.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        statusText.setVisibility(VISIBLE);
        retryButton.setVisibility(GONE);
        statusText.setText(StringResources.loading_ellipsize);
    }

    private void showRetry() {
        statusCard.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        statusText.setVisibility(VISIBLE);
        retryButton.setVisibility(VISIBLE);
        statusText.setText(StringResources.unable_retry);
    }

    private void hideStatus() {
        statusCard.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        statusText.setVisibility(GONE);
        retryButton.setVisibility(GONE);
    }

    private void setMuteListener(final String nuggetKey) {
        String orgId = UserUtils.getPrimaryOrgId(getContext());
        // Nothing is attached when the user has no primary org.
        if (orgId != null && !orgId.isEmpty()) {
            muteRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference().child("clientOrganizations").child(orgId).child("mutePref").child(Helper.getUser(getContext()).getUid()).child("issue").child(nuggetKey);
            muteRef.keepSynced(true);
            muteListener = new ValueEventListener() {
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A null value marks the nugget unmuted; any value marks it muted.
                    if (dataSnapshot.getValue() == null) {
                        setNuggetMuted(dataSnapshot.getKey(), false);
                    } else {
                        setNuggetMuted(dataSnapshot.getKey(), true);
                    }
                }
            };
            if (muteListeners.containsKey(muteRef)) {
                muteRef.removeEventListener(muteListeners.get(muteRef));
            }
            muteRef.addValueEventListener(muteListener);
            muteListeners.put(muteRef, muteListener);
        }
    }

    private void setupListeners() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().isEmpty()) {
                    clearButton.setVisibility(GONE);
                } else {
                    clearButton.setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs when the text is empty, which restores the full list, or contains
                // non-space characters; whitespace-only input such as "  " keeps the previous
                // filter. The lowercased text is kept in filterText so applyFilter can reapply it
                // after data changes.
                if (adapter != null && (s.toString().length() <= 0 || !s.toString().trim().isEmpty())) {
                    filterText = s.toString().toLowerCase();
                    adapter.getFilter().filter(s.toString().toLowerCase());
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search with an empty or blank box is consumed without filtering. Any other
                // action returns false so the system handles it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (adapter == null || searchEditText.getText().toString().trim().isEmpty())
                        return true;

                    filterText = searchEditText.getText().toString().toLowerCase();
                    adapter.getFilter().filter(searchEditText.getText().toString().toLowerCase());
                    return true;
                }
                return false;
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
    }

    /**
     * Types other than general, tasklist and training leave the status text unchanged.
     */
    private void setEmptyMessage() {
        if (classificationType.equalsIgnoreCase("general")) {
            statusText.setText(StringResources.no_feeds_found);
        } else if (classificationType.equalsIgnoreCase("tasklist")) {
            statusText.setText(StringResources.no_todo_found);
        } else if (classificationType.equalsIgnoreCase("training")) {
            statusText.setText(StringResources.no_learn_data_found);
        }
    }


    private void hideLoadMore() {
        if (loadMoreHandler != null) {
            // Any earlier pending hide is cleared first, so only one delayed hide is queued. The
            // card then disappears 1000 ms after the most recent delivery.
            cancelLoadMoreHide();
            loadMoreHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMoreCard.setVisibility(GONE);
                }
            }, 1000);
        } else {
            loadMoreCard.setVisibility(GONE);
        }
    }


    private void startTimeout() {
        // If no feed child or empty result arrives within 10 000 ms, the retry state is shown.
        // Every path that receives data calls cancelTimeout first.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateState(false, false, true, false);
                cancelTimeout();
            }
        }, 10000);
    }

    private void removeMuteListener() {
        if (muteRef != null && muteListener != null) {
            muteRef.removeEventListener(muteListener);
        }
        for (DatabaseReference ref : muteListeners.keySet()) {
            ref.removeEventListener(muteListeners.get(ref));
        }
        muteListeners.clear();
    }


    protected void setupAdapter() {
        adapter = new FeedAdapter(getContext());
        // Pinned nuggets are shown only in the general feed
        if (classificationType != null && classificationType.equalsIgnoreCase("general")) {
            adapter.setInflatePinnedNuggetView(true);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnBottomReachedListener(new OnBottomReachedListener() {
            @Override
            public void onBottomReached(int position) {
                // Paging fires only on positions that are non-zero multiples of 10. For example,
                // reaching position 10 moves page from 1 to 2 and loadFeeds then asks for 20
                // items; position 0 is ignored so an empty or first-row callback never pages.
                if (position % 10 == 0) {
                    if (position == 0) return;
                    page++;
                    loadFeeds();
                }
            }
        });

        adapter.setListener(new FeedAdapter.FeedItemListener() {
            @Override
            public void onFeedItemClicked(Feed feed, int position) {
                if (feed != null && feed.getNugget() != null) {
                    Log.d("SelectedNuggetId", "" + feed.getNugget().getKey());

                    Helper.recordNuggetOpenEvent(getContext(), feed.getNugget().getKey(), "FeedView");
                    Bundle data = new Bundle();
                    data.putSerializable("nugget", feed.getNugget());
                    data.putSerializable("author", feed.getAuthor());
                    data.putBoolean("isFav", feed.isBookmarked());
                    data.putBoolean("isLiked", feed.isLiked());
                    data.putBoolean("isFromFeed", true);
                    data.putString("classificationType", "general");
                    data.putBoolean("shouldShowMicroNot", true);
                    data.putBoolean("isConsumed", feed.isRead());
                    // The feed's timestamps are copied onto the nugget before it is serialized, so
                    // the opened screen receives them.
                    feed.getNugget().setFeedCreatedAt(feed.getCreatedAt());
                    feed.getNugget().setFeedAgreedAt(feed.getFeedAgreedAt());
                    feed.getNugget().setFeedConsumedAt(feed.getConsumedAt());

                    // Tasklist, quiz and tasklist_shared nuggets open NuggetActivity directly with
                    // this view's classification. Every other type goes through NuggetRouter,
                    // which gets the current classification or "general" when it is empty.
                    if (feed.getNugget().getType().equals("tasklist") || feed.getNugget().getType()
                            .equals("quiz") || feed.getNugget().getType().equals("tasklist_shared")) {
                        Bundle packagedData = new Bundle();
                        packagedData.putSerializable("nugget", feed.getNugget());
                        packagedData.putSerializable("author", feed.getAuthor());
                        packagedData.putBoolean("isFav", feed.isBookmarked());
                        packagedData.putBoolean("isLiked", feed.isLiked());
                        packagedData.putBoolean("isFromFeed", true);
                        packagedData.putString("classificationType", classificationType);
                        packagedData.putBoolean("shouldShowMicroNot", true);
                        packagedData.putBoolean("isConsumed", feed.isRead());
                        openNuggetActivity(packagedData);

                    } else {
                        if (classificationType != null && !classificationType.isEmpty()) {
                            data.putString("classificationType", classificationType);
                        } else {
                            data.putString("classificationType", "general");
                        }
                        NuggetRouter.startNuggetActivity(getContext(), feed.getNugget().getType(), data);
                    }
                }
            }

            @Override
            public void onMoreButtonClicked(Feed feed, int position) {
                showFeedOptions(feed, position);
            }

            @Override
            public void onLongClicked(Feed feed, int position) {

            }
        });
    }

    protected void showFeedOptions(final Feed feed, final int position) {
        if (feed != null && feed.getNugget() != null) {
            Activity activity = ((Activity) getContext());
            final BottomSheetDialog dialog = new BottomSheetDialog(activity, StyleRes.BottomSheetDialogTheme);
            View view = activity.getLayoutInflater().inflate(LayoutIds.bottom_sheet_recycler_feed, null);

            dialog.setContentView(view);
            dialog.show();

            LinearLayout shareNuggetLayout = view.findViewById(ViewIds.share_nugget_layout);
            LinearLayout deleteNuggetLayout = view.findViewById(ViewIds.delete_nugget_layout);
            TextView nuggetNameTV = view.findViewById(ViewIds.nugget_name);
            TextView nuggetAuthorNameTV = view.findViewById(ViewIds.nugget_author_name);
            nuggetNameTV.setText(feed.getNugget().getName());
            nuggetAuthorNameTV.setText(feed.getNugget().getAuthorName());

            String userName = Helper.currentUser.getFirstName(false) + " " + Helper.currentUser.getLastName(false);
            if (userName.equals(feed.getNugget().getAuthorName())) {
                shareNuggetLayout.setVisibility(View.VISIBLE);
            } else {
                shareNuggetLayout.setVisibility(View.GONE);
            }

            // Sharing is allowed for incident types only while the nugget is not closed and its
            // author name equals the current user's "first last". Quizzes are never shareable.
            // Other types are shareable only by their author. The match compares display names as
            // plain strings.
            if (Config.isIncidentType(feed.getNugget().getType())) {
                if (feed.getNugget().getStatus().equalsIgnoreCase("closed") ||
                        !(Helper.currentUser.getFirstName() + " " + Helper.currentUser.getLastName())
                                .equals(feed.getNugget().getAuthorName())) {
                    shareNuggetLayout.setVisibility(View.GONE);
                } else {
                    shareNuggetLayout.setVisibility(View.VISIBLE);
                }
            } else if (!feed.getNugget().getType().equals("quiz")) {
                if ((Helper.currentUser.getFirstName() + " " + Helper.currentUser.getLastName())
                        .equals(feed.getNugget().getAuthorName())) {
                    shareNuggetLayout.setVisibility(View.VISIBLE);
                } else {
                    shareNuggetLayout.setVisibility(View.GONE);
                }
            } else {
                shareNuggetLayout.setVisibility(View.GONE);
            }

            shareNuggetLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (listener != null) {
                        // A non-null incident type marks the share as an incident share.
                        if (feed.getNugget().getIncidentType() != null) {
                            listener.onShareClicked(feed, position, true);
                        } else {
                            listener.onShareClicked(feed, position, false);
                        }
                    }
                }
            });

            deleteNuggetLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    confirmDelete(feed);
                }
            });
        }
    }


    /**
     * The classification maps to a tab name: general to HOME, tasklist to TASKS plus a to-do
     * badge, training to LEARN plus a red-dot badge. The match ignores case; any other type posts
     * nothing.
     */
    protected void postBubbleEvent(String classificationType, boolean showBubble) {
        if (classificationType != null) {
            if (classificationType.equalsIgnoreCase("general")) {
                EventBus.getDefault().post(new BubbleEvent("HOME", showBubble));
            } else if (classificationType.equalsIgnoreCase("tasklist")) {
                EventBus.getDefault().post(new BubbleEvent("TASKS", showBubble));
                EventBus.getDefault().post(new ToDoBadgeEvent("TASKS", showBubble));
            } else if (classificationType.equalsIgnoreCase("training")) {
                EventBus.getDefault().post(new BubbleEvent("LEARN", showBubble, "learn"));
                EventBus.getDefault().post(new RedDotBadgeEvent("LEARN", showBubble));
            }
        }
    }

    /**
     * Only one state applies, in priority order: loading, empty, retry, then filtered. Filtered
     * just hides the status card. All four false changes nothing.
     */
    protected void updateState(boolean loading, boolean empty, boolean retry, boolean filtered) {
        if (loading) {
            showLoading();
        } else if (empty) {
            showEmptyState();
        } else if (retry) {
            showRetry();
        } else if (filtered) {
            hideStatus();
        }
    }

    /**
     * An empty list counts as all read, so callers post a false bubble when no feeds remain.
     */
    protected boolean allRead(List<Feed> feeds) {
        for (Feed feed : feeds) {
            if (!feed.isRead()) {
                return false;
            }
        }
        return true;
    }

    public void afterTextChanged(String filter) {
        if (adapter != null && (filter.toString().length() <= 0 || !filter.toString().trim().isEmpty())) {
            filterText = filter.toLowerCase();
            adapter.getFilter().filter(filter.toString().toLowerCase());
        }
    }

    public void afterTextChanged(String className, String filter) {
        if (adapter != null && (filter.toString().length() <= 0 || !filter.toString().trim().isEmpty())) {
            filterText = filter.toLowerCase();
            adapter.getFilter().filter(filter.toString().toLowerCase());
        }
    }


    protected void showFeeds() {
        updateState(false, false, false, true);
        if (feeds.isEmpty()) {
            showEmpty();
        } else {
            if (searchCard != null) {
                searchCard.setVisibility(VISIBLE);
            }
            showList();
            if (adapter != null) {
                if (classificationType.equalsIgnoreCase("tasklist") || classificationType.equalsIgnoreCase("tasklist_shared")) {
                    // Tasklist feeds are ordered newest refresh first, others newest createdAt
                    // first. For example, values 3000, 1000 and 2000 sort to 3000, 2000, 1000.
                    Collections.sort(feeds, new Comparator<Feed>() {
                        public int compare(Feed o1, Feed o2) {
                            return new Date(o2.getNugget().getFeedRefreshedAt()).compareTo(new Date(o1.getNugget().getFeedRefreshedAt()));
                        }
                    });
                    adapter.setTodoPage(true);
                } else {
                    Collections.sort(feeds, new Comparator<Feed>() {
                        public int compare(Feed o1, Feed o2) {
                            return new Date(o2.getCreatedAt()).compareTo(new Date(o1.getCreatedAt()));
                        }
                    });
                }

                adapter.setFeeds(feeds);
                if (classificationType.equalsIgnoreCase("tasklist") || classificationType.equalsIgnoreCase("tasklist_shared")) {
                    adapter.setTodoPage(true);
                } else {
                    adapter.setTodoPage(false);
                }
                // deadlineBuffer is only read from prefs for tasklist; other types pass the
                // field's default 0.
                adapter.setDeadLineBuffer(deadlineBuffer);
                adapter.notifyDataSetChanged();
                applyFilter();
            }
        }
    }

    protected void showList() {
        updateState(false, false, false, true);
        if (recyclerView != null) {
            recyclerView.setVisibility(VISIBLE);
        }
    }

    protected void showEmpty() {
        updateState(false, true, false, false);
        if (recyclerView != null) {
            recyclerView.setVisibility(GONE);
        }
        if (searchCard != null) {
            searchCard.setVisibility(View.GONE);
        }
    }

    protected void showEmptyState() {
        statusCard.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        statusText.setVisibility(VISIBLE);
        retryButton.setVisibility(GONE);
        setEmptyMessage();
    }

    protected void applyFilter() {
        if (adapter != null) {
            // filterText starts as "", so before any search this filters with an empty string.
            if (filterText != null) {
                adapter.getFilter().filter(filterText);
            }
        }
    }

    public void filterFeed(String filterText) {
        if (adapter != null) {
            adapter.getFilter().filter(filterText.toString().toLowerCase());
        }
    }

    protected void loadFeeds() {
        String orgId = UserUtils.getPrimaryOrgId(getContext());
        Query query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference().child("clientOrganizations").child(orgId).child("userFeed").child(Helper.getUser().getUid()).child(classificationType);
        query.keepSynced(true);
        // The limit grows with the page: page 1 gives 10, page 3 gives 30. Each page attaches a
        // fresh query, so children already delivered arrive again and are dropped by the contains
        // checks in addFeedItemModel and addFeedWrapper.
        Query query1 = query.orderByChild("createdAt").limitToLast(page * 10);
        if (page > 1) {
            showLoadMore();
        }
        // Queries from earlier pages are released first; the larger window covers their items.
        detachQueries();
        query1.addChildEventListener(feedListener);
        if (queries != null) {
            // Every attached query is stored with its listener so detachQueries can release them
            // all.
            queries.put(query1, feedListener);
        }
    }


    public Task<Nugget> getNugget(Context context, final String key, final FeedItemModel feedItemModel, final String classification) {
        String orgId = UserUtils.getPrimaryOrgId(context);
        Query nuggetQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("clientOrganizations").child(orgId).child("nuggets").child(classification).child(key);
        nuggetQuery.keepSynced(true);
        final TaskCompletionSource<Nugget> nuggetTaskSource = new TaskCompletionSource<>();
        nuggetQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    try {
                        Nugget nugget = dataSnapshot.getValue(Nugget.class);
                        if (nugget != null) {
                            nugget.setKey(dataSnapshot.getKey());
                            nugget.setFeedCreatedAt(feedItemModel.getCreatedAt());
                            nugget.setFeedAgreedAt(feedItemModel.getAgreedAt());
                            nugget.setFeedConsumedAt(feedItemModel.getConsumedAt());
                            nugget.setConsumedInFeed(feedItemModel.getConsumedAt() > 0);
                            nugget.setBookmarkedInFeed(feedItemModel.isBookmarked());
                            // A refreshedAt of 0 falls back to createdAt. For example, refreshedAt
                            // 0 with createdAt 1700 stores 1700, which the tasklist sort in
                            // showFeeds then uses.
                            nugget.setFeedRefreshedAt(feedItemModel.getRefreshedAt() != 0 ? feedItemModel.getRefreshedAt() : feedItemModel.getCreatedAt());
                            nugget.setLikedInFeed(feedItemModel.isLiked());
                            applyOverrides(nugget, feedItemModel);
                            Log.d("RecyclerViewFeed nugget", "" + new com.google.gson.Gson().toJson(nugget));
                        }
                        nuggetTaskSource.setResult(nugget);
                    } catch (DatabaseException | NullPointerException e) {
                        nuggetTaskSource.setError(e);
                    }
                } else {
                    nuggetTaskSource.setResult(null);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                try {
                    nuggetTaskSource.setError(databaseError.toException());
                } catch (IllegalStateException e) {
                }
            }
        });
        return nuggetTaskSource.getTask();
    }

    protected void checkFeedAvailable() {
        String orgId = UserUtils.getPrimaryOrgId(getContext());
        final Query feedCheckQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference().child("clientOrganizations").child(orgId).child("userFeed").child(Helper.getUser().getUid()).child(classificationType);
        feedCheckQuery.keepSynced(true);
        final Query query = feedCheckQuery.orderByChild("createdAt").limitToLast(1);
        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                query.removeEventListener(this);
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The listener removes itself before doing anything else, so this check runs at
                // most once per call to checkFeedAvailable.
                query.removeEventListener(this);
                // No data means the feed is empty: the host is told loading finished, the timeout
                // is stopped and the empty state is shown. With feeds empty, allRead returns true,
                // so a false bubble is posted.
                if (dataSnapshot.getValue() == null) {
                    if (listener != null) {
                        listener.nuggetLoaded();
                    }
                    initialLoadState = 0;
                    cancelTimeout();
                    updateState(false, true, false, false);
                    try {
                        if (!allRead(feeds)) {
                            postBubbleEvent(classificationType, true);
                        } else {
                            postBubbleEvent(classificationType, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // When several children come back, the createdAt of the last valid one is kept
                    // as lastCreatedAt.
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        if (snapshot != null) {
                            try {
                                if (snapshot.getValue() != null && snapshot.getValue().getClass() == HashMap.class) {
                                    FeedItemModel feedItem = snapshot.getValue(FeedItemModel.class);
                                    if (feedItem != null) {
                                        lastCreatedAt = feedItem.getCreatedAt();
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        });
    }

    protected void showLoadMore() {
        loadMoreCard.setVisibility(VISIBLE);
    }

    protected void cancelTimeout() {
        // removeCallbacksAndMessages(null) clears every pending runnable on this handler, not just
        // the timeout.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    protected ChildEventListener feedListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
            // The loading state is shown only until the first item is kept in feedItems.
            if (feedItems.size() == 0) {
                updateState(true, false, false, false);
            }
            hideLoadMore();
            notifyItemsChanged();
            cancelTimeout();
            // Only a value that is exactly a HashMap, not a subclass or a scalar, is converted to
            // FeedItemModel; anything else is skipped without changing the status card.
            if (dataSnapshot.getValue() != null && dataSnapshot.getValue().getClass() == HashMap.class) {
                FeedItemModel feedItemModel = dataSnapshot.getValue(FeedItemModel.class);
                if (feedItemModel != null) {
                    if (EntityValidator.isValidFeedItemModel(feedItemModel)) {
                        feedItemModel.setKey(dataSnapshot.getKey());
                        addFeedItemModel(feedItemModel);
                        Log.d("feedonchangeA", dataSnapshot.getValue().toString());
                    } else {
                        // A rejected item shows the empty state only while nothing has been
                        // accepted yet; otherwise the status card is just hidden.
                        if (feedItems != null && feedItems.isEmpty()) {
                            updateState(false, true, false, false);
                        } else {
                            updateState(false, false, false, true);
                        }
                    }
                }
            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {
            if (dataSnapshot.getValue() != null && dataSnapshot.getValue().getClass() == HashMap.class) {
                FeedItemModel feedItemModel = dataSnapshot.getValue(FeedItemModel.class);
                // Changes and removals without a classification type are ignored.
                if (feedItemModel != null && feedItemModel.getClassificationType() != null) {
                    feedItemModel.setKey(dataSnapshot.getKey());
                    handleChildChanged(feedItemModel);
                    Log.d("feedonchangeC", dataSnapshot.getValue().toString());
                }
            }
        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null && dataSnapshot.getValue().getClass() == HashMap.class) {
                FeedItemModel feedItemModel = dataSnapshot.getValue(FeedItemModel.class);
                if (feedItemModel != null && feedItemModel.getClassificationType() != null) {
                    feedItemModel.setKey(dataSnapshot.getKey());
                    handleChildRemoved(feedItemModel);
                }
            }
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            hideLoadMore();
            cancelTimeout();
        }
    };

    public void onChildAdded(FeedItemModel feedItemModel) {
        // Only items matching this view's classification are loaded, compared case-sensitively.
        if (classificationType.equals(feedItemModel.getClassificationType())) {
            loadFeedItem(feedItemModel);
        }
    }

    public void onChildChanged(final FeedItemModel feedItemModel) {
        if (adapter != null) {
            int index = 0;
            for (final Feed feed : feeds) {
                if (EntityValidator.isValidNugget(feed.getNugget()) && feed.getNugget().getKey().equals(feedItemModel.getKey())) {
                    if (feedItemModel.getConsumedAt() > 0) {
                        feed.setRead(true);
                        feed.setConsumedAt(feedItemModel.getConsumedAt());
                        feed.setPinnedAt(feedItemModel.getPinnedAt());
                        feeds.set(index, feed);
                        adapter.notifyDataSetChanged();
                    } else {
                        feed.setRead(false);
                    }
                    // A consumed nugget marks the feed read even when consumedAt is 0.
                    if (feedItemModel.isNuggetConsumed()) {
                        feed.setRead(true);
                    }
                    // A changed createdAt moves the feed to the top of the list. The old entry is
                    // removed and the updated one inserted at index 0.
                    if (feed.getCreatedAt() != feedItemModel.getCreatedAt()) {
                        if (!feeds.isEmpty()) {
                            feeds.remove(feed);
                            feed.setCreatedAt(feedItemModel.getCreatedAt());
                            feed.setFeedAgreedAt(feedItemModel.getAgreedAt());
                            feed.setConsumedAt(feedItemModel.getConsumedAt());
                            feed.setPinnedAt(feedItemModel.getPinnedAt());
                            if (feedItemModel.getConsumedAt() == 0) {
                                feed.setRead(false);
                            } else {
                                feed.setRead(true);
                            }
                            feeds.add(0, feed);

                            try {
                                if (!allRead(feeds)) {
                                    postBubbleEvent(classificationType, true);
                                } else {
                                    postBubbleEvent(classificationType, false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            adapter.notifyDataSetChanged();
                            recyclerView.scrollToPosition(0);
                            applyFilter();
                        }
                    } else {
                        feed.setFeedAgreedAt(feedItemModel.getAgreedAt());
                        // The nugget is fetched again only when the item's refreshedAt is newer
                        // than the one the feed already holds.
                        if (feedItemModel.getRefreshedAt() > feed.getRefreshedAt()) {
                            // The position is looked up when the nugget arrives, as the list may
                            // have changed meanwhile.
                            getNugget(getContext(), feedItemModel.getKey(), feedItemModel, classificationType).onSuccessTask(new Continuation<Nugget, Task<User>>() {
                                @Override
                                public Task<User> then(@NonNull Task<Nugget> task) {
                                    // A missing nugget leaves the existing feed untouched.
                                    if (task.getResult() == null) return null;
                                    // A feed no longer in the list is left untouched.
                                    final int currentIndex = feeds.indexOf(feed);
                                    if (currentIndex < 0) return null;

                                    feed.setRead(feedItemModel.getConsumedAt() == 0 ? false : true);
                                    feed.setNugget(task.getResult());
                                    if (feed.getNugget().getClassificationType().equals("tasklist")) {
                                        feeds.set(currentIndex, feed);
                                        setMuteListener(feed.getNugget().getKey());
                                    } else {
                                        feeds.set(currentIndex, feed);
                                    }
                                    adapter.notifyDataSetChanged();
                                    return null;
                                }
                            });
                        }
                    }
                    if (classificationType.equalsIgnoreCase("tasklist")) {
                        // For tasklist, the bubble shows while the item was refreshed after it was
                        // consumed. For example, refreshedAt 2000 with consumedAt 1500 shows it;
                        // equal values hide it.
                        if (feedItemModel.getRefreshedAt() > feedItemModel.getConsumedAt())
                            feed.setShowBubble(true);
                        else
                            feed.setShowBubble(false);
                        feeds.set(feeds.indexOf(feed), feed);
                        adapter.notifyDataSetChanged();
                    }
                    // The loop must stop here because feeds may have been modified above;
                    // continuing a for-each over a modified ArrayList throws
                    // ConcurrentModificationException.
                    break;
                }
                index++;
            }
            try {
                if (!allRead(feeds)) {
                    postBubbleEvent(classificationType, true);
                } else {
                    postBubbleEvent(classificationType, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onChildRemoved(FeedItemModel feedItemModel) {
        if (adapter != null) {
            int index = 0;
            for (Feed feed : feeds) {
                if (feed.getNugget() == null) {
                    index++;
                    continue;
                }
                // Feeds without a nugget are skipped, and the index advances so it stays aligned
                // with the list position.
                if (feed.getNugget().getKey().equals(feedItemModel.getKey())) {
                    Feed removedFeed = feeds.get(index);
                    feeds.remove(index);
                    if (feeds.isEmpty()) {
                        showEmpty();
                    } else {
                        if (adapter.getFilteredFeedItems() != null && !adapter.getFilteredFeedItems().isEmpty() && removedFeed != null) {
                            adapter.getFilteredFeedItems().remove(removedFeed);
                        }
                        adapter.notifyDataSetChanged();
                        applyFilter();
                    }
                    // Stopping right after the removal is required; continuing the for-each over
                    // the shortened list throws ConcurrentModificationException.
                    break;
                }
                index++;
            }
            try {
                if (!allRead(feeds)) {
                    postBubbleEvent(classificationType, true);
                } else {
                    postBubbleEvent(classificationType, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Feed queries and the mute listeners are released and the pending load-more hide is
        // cancelled when the view leaves the window.
        detachQueries();
        cancelLoadMoreHide();
        removeMuteListener();
    }

    public void onEditorAction(String filter) {
        // The guard reads the search box, not the argument. The argument is stored and applied as
        // given, without lowercasing.
        if (adapter == null || searchEditText.getText().toString().trim().isEmpty())
            return;

        filterText = filter;
        adapter.getFilter().filter(filter);
    }

    public void onEditorAction(String className, String filter) {
        if (adapter == null || searchEditText.getText().toString().trim().isEmpty())
            return;

        filterText = filter;
        adapter.getFilter().filter(filter);
    }

    public void onTextChanged(String filter) {
        if (filter.toString().trim().isEmpty()) {
            clearButton.setVisibility(GONE);
        } else {
            clearButton.setVisibility(VISIBLE);
        }
    }

    public void onTextChanged(String className, String filter) {
        if (filter.toString().trim().isEmpty()) {
            clearButton.setVisibility(GONE);
        } else {
            clearButton.setVisibility(VISIBLE);
        }
    }

    public void scrollListToFirst() {
        recyclerView.scrollToPosition(0);
    }

    public void showRetryLayout() {
        searchCard.setVisibility(GONE);
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

}
