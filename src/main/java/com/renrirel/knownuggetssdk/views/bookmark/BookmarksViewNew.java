/*
 * Displays the signed-in user's bookmarked nuggets for their primary organization, read live from
 * the Firebase Realtime Database, as a searchable, pull-to-refresh list with a status card for
 * loading, empty and retry states. Construction inflates the layout, wires search, refresh and the
 * adapter, then getAllFeeds attaches the shared childListener to a query for the newest page*10
 * bookmarks, reads the single newest bookmark once to seed lastCreatedAt, and arms a ten-second
 * timeout. Each accepted bookmark record goes through addFeedItem and loadFeedItem, which fetch
 * the nugget and then its author, build a Feed in the shared feeds list, and re-sort that list
 * newest-first for FeedAdapter. Every paging query and its listener are recorded in
 * queryListeners, so refresh, retry and detach can remove them. The hosting Context must implement
 * OnFeedInteractionListener, or init throws.
 */
package com.renrirel.knownuggetssdk.views.bookmark;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.StyleRes;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.bus.events.RedDotBadgeEvent;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.feed.FeedAdapter;
import com.renrirel.knownuggetssdk.modelClasses.BubbleEvent;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedItemModel;
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedWrapper;
import com.renrirel.knownuggetssdk.utils.BookmarkActions;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.EntityValidator;
import com.renrirel.knownuggetssdk.utils.NuggetRouter;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BookmarksViewNew extends RelativeLayout {

    /**
     * Callbacks the hosting Context must provide; init casts the context to this type.
     * nuggetSelected receives quiz and tasklist items instead of routing them here, nuggetLoaded
     * fires after each bookmark's nugget and author are resolved, and onShareClicked is told
     * whether the nugget carries an incident type.
     */
    public interface OnFeedInteractionListener {

        void showFab();

        void hideFab();

        void nuggetSelected(String type, Nugget nugget, User author, boolean shouldShowPin, boolean shouldShowLike);

        void nuggetLoaded();

        void onShareClicked(Feed feed, int position,boolean fromFeedOptions);
    }

    /**
     * Re-declares the adapter's bottom-reached callback so setupAdapter can register an anonymous
     * implementation that drives paging.
     */
    public interface OnBottomReachedListener extends FeedAdapter.OnBottomReachedListener {
        void onBottomReached(int position);
    }

    /**
     * 1-based page counter; the bookmark query limit is page * 10, so page 3 asks for the newest
     * 30 bookmarks.
     */
    private int page = 1;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private EditText searchEditText;
    private TextView statusText;
    private FeedAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private OnFeedInteractionListener listener;
    private CardButton retryButton;
    private CardView searchCard;
    private CardView loadMoreCard;
    private ImageView clearButton;
    private CardView statusCard;
    /**
     * -1 until loadLatestTimestamp finds no bookmarks at all, then 0. While it is 0, every newly
     * accepted bookmark in addFeedItem posts a bubble event.
     */
    private int emptyState = -1;
    /**
     * createdAt of the newest bookmark seen so far, with 0 meaning not yet known. A later arrival
     * with a larger createdAt posts a bubble event and advances this value.
     */
    private long lastCreatedAt = 0;
    /**
     * Compared against "tasklist" to decide bubble flags on feeds and passed to nuggetSelected,
     * and against the tab names inside postBubbleEvent's caller chain.
     */
    private String feedType = "general";
    /**
     * Backing list of displayed feeds. refreshFeedList sorts it by createdAt descending and passes
     * this same list object to the adapter.
     */
    private List<Feed> feeds = new ArrayList<>();
    /**
     * Forwarded to the adapter on every refreshFeedList call. It stays at the int default of 0
     * unless it is set elsewhere.
     */
    private int deadLineBuffer;
    /**
     * Raw bookmark records already accepted. A new child listener replays every existing child,
     * and this list's contains check keeps those replays from loading the same nugget again.
     */
    private List<FeedItemModel> feedItemModels = new ArrayList<>();
    /**
     * Maps each paging query to the listener attached to it, so removeQueryListeners can detach
     * every registration.
     */
    private HashMap<Query, ChildEventListener> queryListeners = new HashMap<>();
    /**
     * Schedules the delayed hiding of the load-more card. clearHideCallbacks empties it so that
     * only the latest delay runs.
     */
    private Handler hideHandler = new Handler();
    /**
     * Runs the ten-second retry timeout. cancelTimeout removes it whenever data or an empty result
     * arrives.
     */
    private Handler timeoutHandler = new Handler();

    public BookmarksViewNew(Context context) {
        super(context);
        init(context, null);
    }

    public BookmarksViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BookmarksViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Drops every pending hide runnable. hideLoadMore calls it to restart its one-second delay,
     * and onDetachedFromWindow calls it so no runnable touches the view after detaching.
     */
    private void clearHideCallbacks() {
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The order matters: the listener check fails before any inflation, bindViews must run before
     * setupSearch and setupAdapter because both use the bound views, and getAllFeeds comes last
     * because it starts the network reads.
     */
    private void init(Context context, AttributeSet attrs) {

        if (context instanceof OnFeedInteractionListener) {
            listener = (OnFeedInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " " +
                    "must implement OnFeedInteractionListener");
        }

        // With attachToRoot true, inflate returns this layout as the root, so the lookups in
        // bindViews search the inflated children.
        View v = LayoutInflater.from(context).inflate(LayoutIds.view_bookmark_new, this, true);
        bindViews(v);
        this.setBackgroundColor(Color.parseColor("#FFFFFF"));
        setupSearch();
        setupAdapter();
        getAllFeeds();
    }

    /**
     * Asks Helper asynchronously whether reception of this nugget was already recorded, and
     * records the reception event only when the answer is false.
     */
    private void recordFeedReception(final Context context, final Nugget nugget) {
        Helper.isFeedReceived(context, nugget).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {

                if (!task.getResult()) {
                    Helper.recordReceptionEventForFeed(context, nugget);
                }

                return null;
            }
        });
    }

    /**
     * Looks up every child view by id, then wires refresh and retry. All later methods assume
     * these fields are non-null.
     */
    private void bindViews(@NonNull View v) {

        recyclerView = v.findViewById(ViewIds.rvFeed);
        progressBar = v.findViewById(ViewIds.progressBar);
        searchEditText = v.findViewById(ViewIds.etSearch);
        statusText = v.findViewById(ViewIds.tvStatusText);
        swipeRefresh = v.findViewById(ViewIds.swipeRefresh);
        retryButton = v.findViewById(ViewIds.bRetry);
        searchCard = v.findViewById(ViewIds.cvSearch);
        loadMoreCard = v.findViewById(ViewIds.cvLoadMore);
        clearButton = v.findViewById(ViewIds.ivClear);
        statusCard = v.findViewById(ViewIds.cvStatus);
        setupRefresh();

        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detach the existing page queries before re-querying. Otherwise childListener
                // would be registered twice and each child would be delivered through both
                // registrations.
                removeQueryListeners();
                loadBookmarkPage();
                loadLatestTimestamp();
            }
        });
    }

    /**
     * Shows a yes/no dialog only while the hosting Activity is not finishing. Any exception,
     * including a failed cast when the context is not an Activity, is swallowed, so no dialog
     * appears in that case.
     */
    private void confirmDeleteFeed(final Feed feed) {

        try {

            if (!((Activity) getContext()).isFinishing()) {

                DialogUtils.showResourceConfirmDialog(getContext(), StringResources.yes, StringResources.no,
                        StringResources.delete_nugget, StringResources.delete_nugget_from_feed_msg,
                        true, true, new DialogUtils.ConfirmDialogListener() {
                            @Override
                            public void onOkClicked() {

                                // Clears every notification of the app, drops the feed locally
                                // from both the full list and the adapter's filtered list, and
                                // then asks Helper to remove the nugget from the server-side feed.
                                // An emptied list switches to the empty state instead of
                                // refreshing the adapter.
                                cancelNotifications();
                                feeds.remove(feed);

                                if (feeds.isEmpty()) {
                                    showEmptyState();
                                } else {
                                    if (adapter != null) {
                                        if (adapter.getFilteredFeedItems() != null && !adapter.getFilteredFeedItems().isEmpty() && feed != null) {
                                            adapter.getFilteredFeedItems().remove(feed);
                                        }

                                        adapter.notifyDataSetChanged();
                                    }
                                }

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

    /**
     * Builds a bottom sheet for one feed. Share is shown only when the current user's "First Last"
     * name equals the nugget's author name. Incident nuggets with status "closed" and quiz nuggets
     * hide share regardless. For example, user "Ann Lee" viewing her own open incident sees share,
     * and the same user viewing a closed one does not.
     */
    private void showFeedOptions(final Feed feed,final int position) {

        final Activity context=(Activity) getContext();
        final BottomSheetDialog sheetDialog = new BottomSheetDialog(context, StyleRes.BottomSheetDialogTheme);
        View view = context.getLayoutInflater().inflate(LayoutIds.bottom_sheet_recycler_feed, null);
        sheetDialog.setContentView(view);
        sheetDialog.show();

        LinearLayout shareNugget = view
                .findViewById(ViewIds.share_nugget_layout);

        LinearLayout deleteNugget = view.findViewById(ViewIds.delete_nugget_layout);


        TextView nuggetName=view.findViewById(ViewIds.nugget_name);
        TextView nuggetAuthor=view.findViewById(ViewIds.nugget_author_name);
        nuggetName.setText(feed.getNugget().getName());
        nuggetAuthor.setText(feed.getNugget().getAuthorName());

        // The ownership test compares display-name strings, not user ids. This matches the "first
        // last" form that loadFeedItem writes into the author name.
        if((Helper.currentUser.getFirstName()+" "+Helper.currentUser.getLastName()).equals(feed.getNugget().getAuthorName())){
            shareNugget.setVisibility(VISIBLE);
        }
        else{
           shareNugget.setVisibility(GONE);
        }
        //checking if nugget is incidentType and checking if status is closed if yes then visibility of share of incident will gone
        if(Config.isIncidentType(feed.getNugget().getType())){
            if(feed.getNugget().getStatus().equalsIgnoreCase("closed")){
                shareNugget.setVisibility(GONE);
            }
            else{
                if((Helper.currentUser.getFirstName()+" "+Helper.currentUser.getLastName()).equals(feed.getNugget().getAuthorName())){
                    shareNugget.setVisibility(VISIBLE);
                }
                else{
                    shareNugget.setVisibility(GONE);
                }        
            }
        }
        //checking if nugget is other than incidentType and checking if nugget is of quizType then visibility of share will gone
        else if(feed.getNugget().getType().equals("quiz")){
            shareNugget.setVisibility(GONE);
        }


        // The delete row is hidden unconditionally, whatever the nugget type.
        deleteNugget.setVisibility(GONE);


        shareNugget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetDialog.dismiss();
            if (listener != null) {
                // The fromFeedOptions flag is true exactly when the nugget has a non-null incident
                // type.
                if (feed.getNugget().getIncidentType() != null) {
                    listener.onShareClicked(feed, position,true);
                } else {
                    listener.onShareClicked(feed, position,false);
                }
            }
            }
        });
        deleteNugget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetDialog.dismiss();
                confirmDeleteFeed(feed);
            }
        });


    }

    /**
     * Chains three asynchronous steps: getNugget reads the nugget, the onSuccessTask step records
     * reception and requests the author user, and continueWith builds the Feed. The middle step
     * runs only when the nugget read succeeded. continueWith always runs, and then falls back to a
     * placeholder user.
     */
    private void loadFeedItem(final FeedItemModel feedItemModel) {
        final FeedWrapper feedWrapper = new FeedWrapper();
        getNugget(getContext(), feedItemModel.getKey(), feedItemModel, feedItemModel.getClassificationType())
                .onSuccessTask(new Continuation<Nugget, Task<User>>() {
                    @Override
                    public Task<User> then(@NonNull Task<Nugget> task) {
                        try {
                            recordFeedReception(getContext(), task.getResult());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The author key is stored on the model so the following getUser call can
                        // look it up.
                        feedItemModel.setAuthor(task.getResult().getAuthor());
                        feedWrapper.setNugget(task.getResult());
                        return Helper.getUser(getContext(), feedItemModel.getAuthor());
                    }
                }).continueWith(new Continuation<User, Object>() {
            @Override
            public Object then(@NonNull Task<User> task) {
                User user;
                // If the user lookup failed or was cancelled, a placeholder user keeps the
                // nugget's stored author name as its first name. On success, the nugget's author
                // name is rewritten as "First Last".
                if (task.isCancelled() || task.isFaulted()) {
                    user = new User();
                    user.setFirstName(feedWrapper.getNugget().getAuthorName());
                } else {
                    user = task.getResult();
                    feedWrapper.getNugget().setAuthorName(task.getResult().getFirstName() + " " + task.getResult().getLastName());
                }

                feedWrapper.setUser(user);
                addFeedToList(feedWrapper, feedItemModel);
                if (listener != null) {
                    listener.nuggetLoaded();
                }
                // Re-sorts and rebinds the whole list after every single item, so loading ten
                // bookmarks sorts the list ten times.
                refreshFeedList();
                return null;
            }
        });
    }

    /**
     * Converts one resolved bookmark into a Feed, but only when the nugget passes validation and
     * the adapter exists. A feed counts as read when consumedAt > 0. Duplicates are skipped
     * through feeds.contains, which relies on Feed's equality.
     */
    private void addFeedToList(FeedWrapper w, FeedItemModel m) {

        Nugget nugget = w.getNugget();
        User user = w.getUser();

        if (EntityValidator.isValidNugget(nugget)) {

            boolean isRead = m.getConsumedAt() > 0;

            if (adapter != null) {

                Feed f = new Feed(nugget, user, isRead, m.isBookmarked(),
                        m.isLiked(), m.getConsumedAt(), m.getClassificationType(),
                        m.getCreatedAt(), m.getRefreshedAt());

                f.setFeedAgreedAt(m.getAgreedAt());
                f.setConsumedAt(m.getConsumedAt());
                f.setPinnedAt(m.getPinnedAt());
                f.setCreatedAt(m.getCreatedAt());

                // For tasklist feeds, a bubble is shown when the item was refreshed after it was
                // last consumed. For example, refreshedAt 200 and consumedAt 150 show the bubble,
                // while 150 and 200 do not.
                if (feedType.equalsIgnoreCase("tasklist")) {
                    if (m.getRefreshedAt() > m.getConsumedAt()) {
                        f.setShowBubble(true);
                    } else {
                        f.setShowBubble(false);
                    }
                }

                if (!feeds.contains(f)) {

                    // If the empty state had hidden the list, it is made visible again before the
                    // first feed is added.
                    if (recyclerView != null && recyclerView.getVisibility() == GONE) {
                        showList();
                    }

                    feeds.add(f);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Maps a classification type to a tab-badge event: general goes to HOME, tasklist to TASKS,
     * and training to LEARN plus a red-dot badge. Any other value, or null, posts nothing.
     */
    private void postBubbleEvent(String feedType) {
        if (feedType != null) {


            if (feedType.equalsIgnoreCase("general")) {
                EventBus.getDefault().post(new BubbleEvent("HOME", true));
            } else if (feedType.equalsIgnoreCase("tasklist")) {
                EventBus.getDefault().post(new BubbleEvent("TASKS", true));
            } else if (feedType.equalsIgnoreCase("training")) {
                EventBus.getDefault().post(new BubbleEvent("LEARN", true));
                EventBus.getDefault().post(new RedDotBadgeEvent("LEARN",true));
            }
        }
    }

    /**
     * Only the first true flag takes effect, in the priority progress, then no content, then
     * retry, then hide. When all four are false, nothing changes. For example, (true, true, …)
     * shows loading only.
     */
    private void setViewState(boolean showProgress, boolean showNoContent, boolean showRetry, boolean hideStatus) {

        if (showProgress) {
            showLoading();
        } else if (showNoContent) {
            showNoContent();
        } else if (showRetry) {
            showRetry();
        } else if (hideStatus) {
            hideStatus();
        }
    }

    /**
     * Detaches childListener from every recorded page query and then forgets them all. An empty or
     * null map is a no-op.
     */
    private void removeQueryListeners() {

        if (queryListeners != null && !queryListeners.isEmpty()) {
            for (Query q : queryListeners.keySet()) {
                if (queryListeners.get(q) != null) {
                    q.removeEventListener(queryListeners.get(q));
                }
            }
            queryListeners.clear();
        }
    }

    /**
     * Accepts a bookmark record once and starts loading its nugget. A bubble is posted when the
     * list was known to be empty, or when this record is newer than lastCreatedAt. For example,
     * with lastCreatedAt 1000, a record at 1200 posts a bubble and raises it to 1200, while an
     * older record at 900 from a larger page does not. While lastCreatedAt is still 0 and
     * emptyState is -1, nothing is posted.
     */
    private void addFeedItem(FeedItemModel model) {
        if (!feedItemModels.contains(model)) {
            feedItemModels.add(model);
            onChildAdded(model);
            if (emptyState == 0 || (lastCreatedAt != 0 && model.getCreatedAt() > lastCreatedAt)) {
                postBubbleEvent(model.getClassificationType());
                lastCreatedAt = model.getCreatedAt();
            }
        } else {
            // A replayed duplicate only clears the progress indicator that onChildAdded showed,
            // because it never reaches refreshFeedList.
            setViewState(false, false, false, true);
        }
    }

    /**
     * Attaches the adapter and its callbacks. Paging fires when the adapter reports a non-zero
     * position divisible by 10. For example, position 10 moves to page 2 and re-queries with a
     * limit of 20, and position 20 moves to page 3 with a limit of 30. Each new page adds another
     * query registration, and feedItemModels absorbs the children it replays.
     */
    private void setupAdapter() {
        adapter = new FeedAdapter(getContext());
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);

        adapter.setOnBottomReachedListener(new OnBottomReachedListener() {
            @Override
            public void onBottomReached(int position) {
                if (position % 10 == 0 && position != 0) {
                    page = page + 1;
                    loadBookmarkPage();
                }
            }
        });
        adapter.setListener(new FeedAdapter.FeedItemListener() {
            @Override
            public void onFeedItemClicked(Feed feed, int position) {

                // Records the open event and packs the nugget, its author and the feed flags into
                // a bundle. The feed's created, agreed and consumed timestamps are copied onto the
                // nugget before routing.
                Helper.recordNuggetOpenEvent(getContext(), feed.getNugget().getKey(), "FeedView");

                Bundle bundle = new Bundle();
                bundle.putSerializable("nugget", feed.getNugget());
                bundle.putSerializable("author", feed.getAuthor());
                bundle.putBoolean("isFav", feed.isBookmarked());
                bundle.putBoolean("isLiked", feed.isLiked());
                bundle.putBoolean("isFromFeed", true);
                bundle.putString("classificationType", feed.getNugget().getClassificationType());
                bundle.putBoolean("shouldShowMicroNot", true);
                bundle.putBoolean("isConsumed", feed.isRead());

                if (feed.getNugget() != null) {
                    feed.getNugget().setFeedCreatedAt(feed.getCreatedAt());
                    feed.getNugget().setFeedAgreedAt(feed.getFeedAgreedAt());
                    feed.getNugget().setFeedConsumedAt(feed.getConsumedAt());
                }

                // Quiz and both tasklist types go to the host through nuggetSelected. Every other
                // type is started by NuggetRouter, keyed by the nugget type.
                if (feed.getNugget().getType().equals("quiz") ||
                        feed.getNugget().getType().equals("tasklist") ||
                        feed.getNugget().getType().equals("tasklist_shared")
                ) {

                    if (listener != null) {
                        listener.nuggetSelected(feedType, feed.getNugget(), feed.getAuthor(), feed.isBookmarked(), feed.isLiked());
                    }
                } else {
                    NuggetRouter.startNuggetActivity(getContext(), feed.getNugget().getType(), bundle);
                }
            }

            // A long press opens the options sheet except for incident types, while the more
            // button opens it for every type.
            @Override
            public void onLongClicked(Feed feed, int position) {
                if(!Config.isIncidentType(feed.getNugget().getType()))
                {showFeedOptions(feed,position);}
            }

            @Override
            public void onMoreButtonClicked(Feed feed, int position) {
                showFeedOptions(feed,position);
            }
        });
    }

    /**
     * Cancels every notification posted by the app, not just the ones for the deleted nugget.
     */
    private void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Pull-to-refresh does the same as retry: detach the page queries, re-attach at the current
     * page, and re-read the latest timestamp. The spinner stops on the next child delivery.
     */
    private void setupRefresh() {

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                removeQueryListeners();
                loadBookmarkPage();
                loadLatestTimestamp();
            }
        });
    }

    /**
     * Clears the spinner only if it is showing. It is called for every delivered child.
     */
    private void stopRefreshing() {
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Hides the status card, then shows either the empty state or the list. The feeds are sorted
     * by createdAt descending, so createdAt values 300, 100 and 200 display as 300, 200, 100. The
     * Date wrapping orders them the same way as comparing the longs directly.
     */
    private void refreshFeedList() {

        setViewState(false, false, false, true);

        if (feeds.isEmpty()) {
            showEmptyState();

        } else {

            showList();

            if (adapter != null) {

                Collections.sort(feeds, new Comparator<Feed>() {
                    @Override
                    public int compare(Feed o1, Feed o2) {
                        return new Date(o2.getCreatedAt()).compareTo(new Date(o1.getCreatedAt()));
                    }
                });

                // The adapter receives this same list object, so the later in-place edits in
                // onChildChanged and onChildRemoved only need notify calls.
                adapter.setFeeds(feeds);
                adapter.setDeadLineBuffer(deadLineBuffer);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The first load shows progress, attaches the page query, reads the newest timestamp, and arms
     * the timeout that shows retry if nothing arrives.
     */
    private void getAllFeeds() {
        setViewState(true, false, false, false);
        loadBookmarkPage();
        loadLatestTimestamp();
        startTimeout();
    }

    /**
     * Public hook for the host to jump back to the newest item.
     */
    public void scrollListToFirst() {
        recyclerView.scrollToPosition(0);
    }

    /**
     * Hides the status card and shows the refresh container, the list and the search card. The
     * null checks tolerate calls before the views are bound.
     */
    private void showList() {

        setViewState(false, false, false, true);

        if (swipeRefresh != null) {
            swipeRefresh.setVisibility(VISIBLE);
        }

        if (recyclerView != null) {
            recyclerView.setVisibility(VISIBLE);
        }

        if (searchCard != null) {
            searchCard.setVisibility(VISIBLE);
        }
    }

    /**
     * Public hook that hides search and the list but leaves the status card unchanged.
     */
    public void showRetryLayout() {

        searchCard.setVisibility(GONE);
        swipeRefresh.setVisibility(GONE);
    }

    /**
     * Shows the no-content message and hides the list and search, but keeps the refresh container
     * visible.
     */
    private void showEmptyState() {

        setViewState(false, true, false, false);

        if (swipeRefresh != null) {

            swipeRefresh.setVisibility(VISIBLE);
        }

        if (recyclerView != null) {

            recyclerView.setVisibility(GONE);
        }

        if (searchCard != null) {
            searchCard.setVisibility(GONE);
        }
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Status card with a spinner and the loading text. Retry is hidden so it cannot be pressed
     * while a load runs.
     */
    private void showLoading() {

        statusCard.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);

        statusText.setText(StringResources.loading_ellipsize);
    }

    /**
     * Status card with the retry button and no spinner. The retry click re-queries the database.
     */
    private void showRetry() {
        statusCard.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);

        statusText.setText(StringResources.unable_retry);
    }

    private void showNoContent() {
        statusCard.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        setNoContentMessage();
    }

    /**
     * Collapses every part of the status card.
     */
    private void hideStatus() {
        statusCard.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    /**
     * Pull-to-refresh is enabled only while the search box is blank. Refreshing under an active
     * filter would rebind the unfiltered list.
     */
    private void enableRefresh() {
        swipeRefresh.setEnabled(true);
    }

    private void disableRefresh() {
        swipeRefresh.setEnabled(false);
    }

    /**
     * The search box filters the adapter with lowercased text. afterTextChanged filters when the
     * text is empty, which resets the filter, or when it has non-blank content. Text made only of
     * spaces, such as "  ", is not sent to the filter. onTextChanged toggles the refresh gesture
     * and the clear button.
     */
    private void setupSearch() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (charSequence.toString().trim().isEmpty()) {
                    enableRefresh();

                    clearButton.setVisibility(GONE);
                } else {
                    disableRefresh();

                    clearButton.setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (adapter != null && (editable.toString().length() <= 0 || !editable.toString().trim().isEmpty())) {
                    adapter.getFilter().filter(editable.toString().toLowerCase());
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard search action re-applies the filter for non-blank text. It returns
                // true to consume the action and false for any other action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (adapter != null && !searchEditText.getText().toString().trim().isEmpty()) {
                        adapter.getFilter().filter(searchEditText.getText().toString().toLowerCase());
                    }
                    return true;
                }
                return false;
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs the watcher, which re-enables refresh, hides this button
                // and resets the filter with "".
                searchEditText.setText("");
            }
        });
    }

    private void setNoContentMessage() {

        statusText.setText(StringResources.no_content_in_list);
    }

    /**
     * Listens to clientOrganizations/{org}/bookmarks/{uid}, ordered by createdAt. limitToLast(page
     * * 10) keeps the newest entries, so page 2 covers the newest 20. keepSynced keeps this
     * location cached locally. The query is recorded so it can be detached later.
     */
    private void loadBookmarkPage() {

        String organizationId = UserUtils.getPrimaryOrgId(getContext());
        final Query query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance()
                .getAppInstance(getContext())).getReference().child("clientOrganizations")
                .child(organizationId).child("bookmarks")
                .child(Helper.getUser().getUid());
        query.keepSynced(true);
        Query q = query.orderByChild("createdAt").limitToLast(page * 10);
        if (page>1) {
            showLoadMore();
        }
        q.addChildEventListener(childListener);

        if (queryListeners != null) {
            queryListeners.put(q, childListener);
        }

    }

    /**
     * One-shot read of the single newest bookmark. The value listener removes itself on its first
     * callback. No data means the user has no bookmarks: emptyState becomes 0, the timeout is
     * cancelled and the no-content state is shown. Otherwise that bookmark's createdAt seeds
     * lastCreatedAt.
     */
    private void loadLatestTimestamp() {

        String organizationId = UserUtils.getPrimaryOrgId(getContext());
        final Query query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance()
                .getAppInstance(getContext())).getReference().child("clientOrganizations")
                .child(organizationId).child("bookmarks")
                .child(Helper.getUser().getUid());
        query.keepSynced(true);

        final Query q = query.orderByChild("createdAt").limitToLast(1);

        q.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                q.removeEventListener(this);

                if (snapshot.getValue() == null) {
                    emptyState = 0;
                    cancelTimeout();
                    setViewState(false, true, false, false);
                } else {
                    for (DataSnapshot singleSnap : snapshot.getChildren()) {

                        if (singleSnap != null) {
                            try {
                                // Only map-shaped values are parsed. A malformed value is skipped
                                // and leaves lastCreatedAt unchanged.
                                if (singleSnap.getValue() != null &&
                                        singleSnap.getValue().getClass() == HashMap.class) {
                                    FeedItemModel m = singleSnap.getValue(FeedItemModel.class);
                                    if (m != null) {
                                        lastCreatedAt = m.getCreatedAt();
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                q.removeEventListener(this);
            }
        });

    }

    /**
     * The load-more card is shown only for pages after the first and is hidden again by the next
     * child delivery.
     */
    private void showLoadMore() {
        loadMoreCard.setVisibility(VISIBLE);
    }

    /**
     * Restarts a one-second delay on each call. When ten children arrive in quick succession, the
     * card hides once, one second after the last of them.
     */
    private void hideLoadMore() {
        if (hideHandler != null) {
            clearHideCallbacks();
            hideHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMoreCard.setVisibility(GONE);
                }
            }, 1000);
        } else {
            loadMoreCard.setVisibility(GONE);
        }

    }

    // Shows the retry state if no bookmark arrives within ten seconds
    private void startTimeout() {
        // The retry state is shown only if this runnable was not removed first. A child delivery,
        // a cancelled child query, or an empty latest-timestamp read all remove it.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setViewState(false, false, true, false);
                cancelTimeout();
            }
        }, 10000);
    }

    /**
     * Removes every pending timeout runnable, so a single cancel covers the repeated calls from
     * each delivered child.
     */
    private void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Shared listener for every paging query. Each added child shows progress, schedules the
     * load-more hide, stops the refresh spinner and cancels the timeout. Only map-shaped values
     * are parsed. A valid record gets its database key and enters addFeedItem. An invalid record
     * shows no content when nothing has been accepted yet, and otherwise just clears the status.
     */
    private ChildEventListener childListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot singleSnap, String previousChildKey) {


            setViewState(true, false, false, false);
            hideLoadMore();
            stopRefreshing();
            cancelTimeout();

            if (singleSnap.getValue() != null &&
                    singleSnap.getValue().getClass() == HashMap.class) {
                FeedItemModel m = singleSnap.getValue(FeedItemModel.class);
                if (m != null) {
                    if (EntityValidator.isValidFeedItemModel(m)) {
                        m.setKey(singleSnap.getKey());
                        addFeedItem(m);
                    } else if (feedItemModels != null && feedItemModels.isEmpty()) {
                        setViewState(false, true, false, false);
                    } else {
                        setViewState(false, false, false, true);
                    }
                }
            }
        }

        // A changed bookmark is forwarded only when it parses and has a classification type, which
        // getNugget needs to build its path.
        @Override
        public void onChildChanged(DataSnapshot singleSnap, String previousChildKey) {

            if (singleSnap.getValue() != null &&
                    singleSnap.getValue().getClass() == HashMap.class) {
                FeedItemModel m = singleSnap.getValue(FeedItemModel.class);
                if (m != null && m.getClassificationType() != null) {
                    m.setKey(singleSnap.getKey());
                    BookmarksViewNew.this.onChildChanged(m);
                }
            }
        }

        // A removal is forwarded under the same conditions. Matching happens on the key set here.
        @Override
        public void onChildRemoved(DataSnapshot singleSnap) {

            if (singleSnap.getValue() != null &&
                    singleSnap.getValue().getClass() == HashMap.class) {
                FeedItemModel m = singleSnap.getValue(FeedItemModel.class);
                if (m != null && m.getClassificationType() != null) {
                    m.setKey(singleSnap.getKey());
                    BookmarksViewNew.this.onChildRemoved(m);
                }
            }
        }

        // Moves are ignored because the display order comes from refreshFeedList's sort by
        // createdAt.
        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        // On cancellation, the load-more card is hidden and the timeout is cancelled, so no retry
        // state appears from this path.
        @Override
        public void onCancelled(DatabaseError databaseError) {
            hideLoadMore();
            cancelTimeout();
        }
    };

    /**
     * Reads clientOrganizations/{org}/nuggets/{classificationType}/{key} once and completes the
     * returned Task. A parsed nugget is stamped with its key and the bookmark's feed timestamps
     * and flags. A missing nugget removes the stale bookmark and completes with null. Parse
     * failures and cancellation complete the Task with an error.
     */
    public Task<Nugget> getNugget(final Context appContext, final String nuggetKey, final FeedItemModel model, final String classificationType) {

        String organizationId = UserUtils.getPrimaryOrgId(appContext);
        final Query query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(appContext)).getReference().child("clientOrganizations").child(organizationId).child("nuggets").child(classificationType).child(nuggetKey);
        query.keepSynced(true);

        final TaskCompletionSource<Nugget> tcs = new TaskCompletionSource<>();

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot nuggetSingleSnap) {
                if (nuggetSingleSnap.getValue() != null) {

                    try {
                        Nugget nugget = nuggetSingleSnap.getValue(Nugget.class);

                        if (nugget != null) {

                            nugget.setKey(nuggetSingleSnap.getKey());
                            nugget.setFeedCreatedAt(model.getCreatedAt());
                            nugget.setFeedAgreedAt(model.getAgreedAt());
                            nugget.setFeedConsumedAt(model.getConsumedAt());
                            nugget.setConsumedInFeed(model.getConsumedAt() > 0);
                            nugget.setBookmarkedInFeed(model.isBookmarked());
                            nugget.setLikedInFeed(model.isLiked());
                        }
                        tcs.setResult(nugget);
                    } catch (DatabaseException | NullPointerException e) {
                        tcs.setError(e);
                    }
                } else {
                    BookmarkActions.BookmarkManager.removeBookmark(appContext, nuggetKey);
                    tcs.setResult(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                try {
                    // setError throws IllegalStateException when the Task has already completed,
                    // and that exception is caught here.
                    tcs.setError(databaseError.toException());
                } catch (IllegalStateException e) {

                }
            }
        });
        return tcs.getTask();
    }

    /**
     * Public entry used for each accepted record. It starts the asynchronous nugget and author
     * load.
     */
    public void onChildAdded(FeedItemModel model) {
        loadFeedItem(model);
    }

    /**
     * Finds the feed whose nugget key matches, with ct tracking its index. A positive consumedAt
     * marks it read. A changed createdAt means the item was re-bookmarked: it moves to index 0 and
     * the list scrolls to the top. For example, a feed at index 4 with createdAt 100 and an
     * incoming 500 moves to the front. Otherwise, a newer refreshedAt re-fetches the nugget and
     * replaces it at that index.
     */
    public void onChildChanged(final FeedItemModel model) {
        if (adapter != null) {
            int ct = 0;
            for (final Feed feed : feeds) {
                if (EntityValidator.isValidNugget(feed.getNugget())) {

                    if (feed.getNugget().getKey().equals(model.getKey())) {

                        if (model.getConsumedAt() > 0) {
                            feed.setRead(true);
                            feeds.set(ct, feed);
                            adapter.notifyItemChanged(ct);
                        }

                        if (model.isNuggetConsumed()) {
                            feed.setRead(true);
                        }

                        if (feed.getCreatedAt() != model.getCreatedAt()) {

                            if (!feeds.isEmpty()) {

                                feeds.remove(feed);

                                feed.setCreatedAt(model.getCreatedAt());
                                feed.setFeedAgreedAt(model.getAgreedAt());
                                if (model.getConsumedAt() == 0) {
                                    feed.setRead(false);
                                } else {
                                    feed.setRead(true);
                                }

                                feeds.add(0, feed);
                                adapter.notifyDataSetChanged();
                                recyclerView.scrollToPosition(0);
                            }

                        } else {
                            feed.setFeedAgreedAt(model.getAgreedAt());

                            if (model.getRefreshedAt() > feed.getRefreshedAt()) {
                                final int position = ct;

                                getNugget(getContext(), model.getKey(), model, model.getClassificationType()).onSuccessTask(new Continuation<Nugget, Task<User>>() {
                                    @Override
                                    public Task<User> then(@NonNull Task<Nugget> task) {

                                        feed.setRead(true);
                                        feed.setNugget(task.getResult());
                                        feeds.set(position, feed);
                                        adapter.notifyItemChanged(position);
                                        return null;
                                    }
                                });
                            }
                        }

                        if (feedType.equalsIgnoreCase("tasklist")) {
                            if (model.getRefreshedAt() > model.getConsumedAt()) {
                                feed.setShowBubble(true);
                            } else {
                                feed.setShowBubble(false);
                            }
                            feeds.set(ct, feed);
                            adapter.notifyItemChanged(ct);
                        }

                        // Stopping after the first match is required because the list may have
                        // been modified inside this for-each loop, and continuing the iterator
                        // would throw ConcurrentModificationException.
                        break;

                    }

                }
                ct++;
            }
        }
    }

    /**
     * Removes the first feed whose nugget key matches, from both the full list and the adapter's
     * filtered list. An emptied list switches to the empty state. The break is needed because the
     * list was modified inside the for-each loop.
     */
    public void onChildRemoved(FeedItemModel model) {
        if (adapter != null) {
            int ct = 0;
            for (Feed feed : feeds) {
                if (feed.getNugget().getKey().equals(model.getKey())) {

                    Feed toRemove = feeds.get(ct);

                    feeds.remove(ct);

                    if (feeds.isEmpty()) {
                        showEmptyState();
                    } else {
                        if (adapter.getFilteredFeedItems() != null && !adapter.getFilteredFeedItems().isEmpty() && toRemove != null) {
                            adapter.getFilteredFeedItems().remove(toRemove);
                        }

                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                ct++;
            }
        }
    }

    /**
     * Detaching removes every database listener and any pending hide runnable, so later database
     * callbacks or delayed runnables cannot update this view after it leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeQueryListeners();
        clearHideCallbacks();
    }
}
