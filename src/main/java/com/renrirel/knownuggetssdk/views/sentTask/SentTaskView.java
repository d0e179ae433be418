/*
 * Shows a live, searchable list of the nuggets stored under the primary organization's "tasklist"
 * node whose author is the signed-in user. Startup runs init, then getAllFeeds, which attaches a
 * paged child listener and a one-shot "latest createdAt" read. Each child goes through addNugget,
 * then an author lookup in onChildAdded, then setFeedItem, then sortAndShowFeeds. Per-item status
 * and mute listeners keep rows current. Database listeners are kept in maps, so they can be
 * detached before a reload or a new page and when the view leaves the window. The hosting context
 * must implement OnFeedInteractionListener.
 */
package com.renrirel.knownuggetssdk.views.sentTask;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
import androidx.annotation.Nullable;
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.StyleRes;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity;
import com.renrirel.knownuggetssdk.bus.events.RedDotBadgeEvent;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.modelClasses.BubbleEvent;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedItemModel;
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedWrapper;
import com.renrirel.knownuggetssdk.feed.FeedAdapter;
import com.renrirel.knownuggetssdk.utils.BookmarkActions;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.EntityValidator;
import com.renrirel.knownuggetssdk.utils.NuggetRouter;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.bookmark.BookmarksViewNew;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SentTaskView extends RelativeLayout {

    /**
     * page sets the query size (page * 10 children) and is only ever incremented. emptyState
     * starts at -1 and becomes 0 once the latest-item read finds no children at all; it is never
     * set back.
     */
    private int page = 1, emptyState = -1;
    /**
     * createdAt of the newest known item. It is seeded by loadLatestCreatedAt and raised by
     * addNugget. While it is 0, the "newer than" badge test in addNugget cannot pass.
     */
    private long lastCreatedAt = 0;
    private String classificationType = "general";
    private FeedAdapter adapter;
    private OnFeedInteractionListener listener;
    private int deadLineBuffer;
    /**
     * Rows handed to the adapter, sorted newest first by sortAndShowFeeds. Additions, removals and
     * mute or status changes all edit this list in place.
     */
    private List<Feed> feeds = new ArrayList<>();
    /**
     * Nuggets already received from the child listener. Wider paging queries send back children
     * that are already shown, and addNugget checks this list so those repeats do not produce a
     * second row.
     */
    private List<Nugget> nuggets = new ArrayList<>();
    /**
     * Each attached paging query with its listener, so removeQueryListeners can detach every one
     * before a reload, before the next page and on detach.
     */
    private HashMap<Query, ChildEventListener> queryListeners = new HashMap<>();
    /**
     * Status listeners for incident nuggets, keyed by reference. setListenrForIssueStatus uses the
     * key to avoid attaching twice, and removeIssueListeners uses the map to detach them.
     */
    private HashMap<DatabaseReference, ValueEventListener> issueListeners = new HashMap<>();
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView statusText;
    private EditText searchInput;
    private SwipeRefreshLayout swipeRefresh;
    private CardButton retryButton;
    private CardView searchCard, loadMoreCard, statusCard;
    private ImageView clearIcon;
    /**
     * hideHandler delays hiding the load-more card. timeoutHandler turns the loading state into
     * the retry state if nothing arrives within 10 seconds.
     */
    private Handler hideHandler = new Handler(), timeoutHandler = new Handler();
    private DatabaseReference muteReference;
    private ValueEventListener muteListener;
    /**
     * Keyed by listener rather than by reference, because setMuteListener creates a new listener
     * on every call. Every pair can then be detached in removeMuteListener.
     */
    private HashMap<ValueEventListener, DatabaseReference> muteListeners = new HashMap<>();

    public SentTaskView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public SentTaskView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SentTaskView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void removeHideCallbacks() {
        if (hideHandler != null)
            hideHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Order matters here: views must be bound before search and the adapter are set up, and the
     * adapter must exist before getAllFeeds starts delivering rows into it.
     */
    private void init(Context context, AttributeSet attrs) {
        // The context is cast and kept as the listener. Any other context stops construction with
        // a RuntimeException.
        if (context instanceof OnFeedInteractionListener) {
            listener = (OnFeedInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFeedInteractionListener");
        }
        View v = LayoutInflater.from(context).inflate(LayoutIds.view_bookmark_new, this, true);
        bindViews(v);
        setBackgroundColor(Color.parseColor("#FFFFFF"));
        setupSearch();
        setupAdapter();
        getAllFeeds();
    }

    private void bindViews(View v) {
        recyclerView = v.findViewById(ViewIds.rvFeed);
        progressBar = v.findViewById(ViewIds.progressBar);
        searchInput = v.findViewById(ViewIds.etSearch);
        statusText = v.findViewById(ViewIds.tvStatusText);
        swipeRefresh = v.findViewById(ViewIds.swipeRefresh);
        retryButton = v.findViewById(ViewIds.bRetry);
        searchCard = v.findViewById(ViewIds.cvSearch);
        loadMoreCard = v.findViewById(ViewIds.cvLoadMore);
        clearIcon = v.findViewById(ViewIds.ivClear);
        statusCard = v.findViewById(ViewIds.cvStatus);
        setupRefresh();
        // Retry detaches the paging and status listeners, then reloads with the current page
        // value, so after paging it asks for the same page * 10 children again.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                removeQueryListeners();
                removeIssueListeners();
                loadNuggets();
                loadLatestCreatedAt();
            }
        });
    }

    /**
     * A nugget not seen before is recorded and passed on to the async author lookup in
     * onChildAdded. A repeat only clears the status panel, which onChildAdded in childListener had
     * just set to loading.
     */
    private void addNugget(Nugget nugget) {
        if (!nuggets.contains(nugget)) {
            nuggets.add(nugget);
            onChildAdded(nugget);
            // A badge is posted when the first read found the list empty (from then on every new
            // nugget posts one), or when the nugget is newer than lastCreatedAt. Example: with
            // lastCreatedAt 500, a nugget at 700 posts a badge and raises lastCreatedAt to 700,
            // and a later one at 600 posts none.
            if (emptyState == 0 || (lastCreatedAt != 0 && nugget.getCreatedAt() > lastCreatedAt)) {
                postTabBadgeEvent(nugget.getClassificationType());
                lastCreatedAt = nugget.getCreatedAt();
            }
        } else {
            showState(false, false, false, true);
        }
    }

    /**
     * Any exception, including a context that is not an Activity, is caught and ignored, so no
     * dialog appears. Nothing is shown once the Activity is finishing.
     */
    private void showDeleteDialog(Feed feed) {
        try {
            if (!((Activity) getContext()).isFinishing()) {
                DialogUtils.showResourceConfirmDialog(getContext(),
                        StringResources.yes,
                        StringResources.no,
                        StringResources.delete_nugget,
                        StringResources.delete_nugget_from_feed_msg,
                        true,
                        true,
                        new DialogUtils.ConfirmDialogListener() {
                            @Override
                            public void onCancelClicked() {

                            }

                            @Override
                            public void onOkClicked() {
                                // Confirming cancels every notification of the app and drops the
                                // row locally, updating the adapter's filtered list too so an
                                // active search stays in step. It then asks Helper to remove the
                                // nugget from the feed.
                                cancelNotifications();
                                feeds.remove(feed);
                                if (feeds.isEmpty()) {
                                    showEmptyList();
                                } else {
                                    if (adapter != null) {
                                        if (adapter.getFilteredFeedItems() != null && !adapter.getFilteredFeedItems().isEmpty() && feed != null) {
                                            adapter.getFilteredFeedItems().remove(feed);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                Helper.removeNuggetFromFeed(getContext(),
                                        feed.getNugget());
                            }
                        });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds a bottom sheet showing the nugget's name and author. Which actions appear depends on
     * privacy, incident type, status and nugget type.
     */
    private void showFeedOptions(final Feed feed, final int position) {
        final Activity activity = ((Activity) getContext());
        final BottomSheetDialog bottomSheet = new BottomSheetDialog(activity, StyleRes.BottomSheetDialogTheme);
        LayoutInflater inflater = activity.getLayoutInflater();
        View sheetView = inflater.inflate(LayoutIds.bottom_sheet_recycler_feed, null);
        bottomSheet.setContentView(sheetView);
        bottomSheet.show();

        LinearLayout shareNugget = sheetView.findViewById(ViewIds.share_nugget_layout);
        LinearLayout deleteNugget = sheetView.findViewById(ViewIds.delete_nugget_layout);

        TextView nuggetName = sheetView.findViewById(ViewIds.nugget_name);
        TextView nuggetAuthor = sheetView.findViewById(ViewIds.nugget_author_name);
        nuggetName.setText(feed.getNugget().getName());
        nuggetAuthor.setText(feed.getNugget().getAuthorName());

        // Private nuggets: the author, matched by full name, always gets Share. Other users get it
        // only for incident types whose status is not "closed". Example: a non-author on a closed
        // private incident sees no Share.
        if (feed.getNugget().isPrivate()) {
            String fullName = Helper.currentUser.getFullName();
            if (!fullName.equals(feed.getNugget().getAuthorName()) && (!Config.isIncidentType(feed.getNugget().getType()) || feed.getNugget().getStatus().equalsIgnoreCase("closed"))) {
                shareNugget.setVisibility(View.GONE);
            } else {
                shareNugget.setVisibility(View.VISIBLE);
            }
        } else {
            // Public incidents can be shared until their status is "closed", compared without
            // regard to case.
            if (Config.isIncidentType(feed.getNugget().getType())) {
                if (feed.getNugget().getStatus().equalsIgnoreCase("closed")) {
                    shareNugget.setVisibility(View.GONE);
                } else {
                    shareNugget.setVisibility(View.VISIBLE);
                }
            } else {
                // Public non-incident nuggets can be shared unless their type is exactly "quiz".
                shareNugget.setVisibility(feed.getNugget().getType().equals("quiz") ? View.GONE : View.VISIBLE);
            }
        }
        // The delete row is always hidden here, so its click handler is only reachable if this
        // line changes.
        deleteNugget.setVisibility(View.GONE);

        shareNugget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
                if (listener != null) {
                    // The listener is told that the item is an incident when the nugget has a
                    // non-null incidentType.
                    if (feed.getNugget().getIncidentType() != null) {
                        listener.onShareClicked(feed, position, true);
                    } else {
                        listener.onShareClicked(feed, position, false);
                    }
                }
            }
        });
        deleteNugget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
                showDeleteDialog(feed);
            }
        });
    }

    /**
     * Maps a classification type, ignoring case, to a tab badge on the default EventBus: "general"
     * marks HOME and "training" marks LEARN. "tasklist", any other value and null post nothing.
     */
    private void postTabBadgeEvent(String classificationType) {
        if (classificationType != null) {
            if (classificationType.equalsIgnoreCase("general")) {
                EventBus.getDefault().post(new BubbleEvent("HOME", true));
            } else if (classificationType.equalsIgnoreCase("tasklist")) {
                // task lists get no badge
            } else if (classificationType.equalsIgnoreCase("training")) {
                EventBus.getDefault().post(new RedDotBadgeEvent("LEARN", true));
            }
        }
    }

    /**
     * Fired by a mute listener. It updates every row whose nugget key matches, then hands the
     * whole list back to the adapter and redraws it.
     */
    private void setMuteState(String key, boolean state) {
        for (Feed feed : feeds) {
            if (feed.getNugget().getKey().equals(key)) {
                feed.getNugget().setMuted(state);
            }
        }
        adapter.setFeeds(feeds);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the first true flag takes effect, in the order loading, no content, retry, normal. All
     * false changes nothing. Example: (false, true, true, false) shows no content, not retry.
     */
    private void showState(boolean isLoading, boolean isNoContent, boolean isRetry, boolean isNormal) {
        if (isLoading) {
            showLoading();
        } else if (isNoContent) {
            showNoContent();
        } else if (isRetry) {
            showRetry();
        } else if (isNormal) {
            hideStatus();
        }
    }

    /**
     * Each query is detached from its own listener, and the map is then cleared so a later load
     * starts with an empty set.
     */
    private void removeQueryListeners() {
        if (queryListeners != null && !queryListeners.isEmpty()) {
            for (Query query :
                    queryListeners.keySet()) {
                if (queryListeners.get(query) != null) {
                    query.removeEventListener(queryListeners.get(query));
                }
            }
            queryListeners.clear();
        }
    }

    /**
     * Removes the nugget from the received list and then removes its row, which onChildRemoved
     * matches by key.
     */
    private void removeNugget(Nugget nugget) {
        if (nugget != null) {
            if (nuggets != null && !nuggets.isEmpty()) {
                nuggets.remove(nugget);
            }
            onChildRemoved(nugget);
        }
    }

    private void removeIssueListeners() {
        if (issueListeners != null && !issueListeners.isEmpty()) {
            for (DatabaseReference ref :
                    issueListeners.keySet()) {
                if (issueListeners.get(ref) != null) {
                    ref.removeEventListener(issueListeners.get(ref));
                }
            }
            issueListeners.clear();
        }
    }

    /**
     * Only these four exact type strings count, so only they get a status listener in
     * setListenrForIssueStatus.
     */
    private boolean isIncidentNugget(Nugget nugget) {
        return nugget.getType().equals("incident-audio-only")
                || nugget.getType().equals("incident-image-text")
                || nugget.getType().equals("incident-text-only")
                || nugget.getType().equals("incident-video-only");
    }

    private void setupAdapter() {
        adapter = new FeedAdapter(getContext());
        LinearLayoutManager rvLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(rvLayoutManager);
        recyclerView.setAdapter(adapter);
        // Paging fires only at nonzero multiples of 10. Example: reaching position 10 makes page
        // 2, which detaches the old query and reattaches with limitToLast(20). Position 15 does
        // nothing.
        adapter.setOnBottomReachedListener(new BookmarksViewNew.OnBottomReachedListener() {
            @Override
            public void onBottomReached(int position) {
                if (position % 10 == 0 && position != 0) {
                    page++;
                    removeQueryListeners();
                    loadNuggets();
                }
            }
        });
        adapter.setListener(new FeedAdapter.FeedItemListener() {
            @Override
            public void onFeedItemClicked(Feed feed, int position) {
                // Records an open event and builds the launch extras. The classification type in
                // those extras comes from the nugget itself.
                Helper.recordNuggetOpenEvent(getContext(), feed.getNugget().getKey(), "FeedView");
                Bundle bundle = new Bundle();
                bundle.putSerializable("nugget", feed.getNugget());
                bundle.putSerializable("author", feed.getAuthor());
                bundle.putBoolean("isFav", feed.isBookmarked());
                bundle.putBoolean("isLiked", feed.isLiked());
                bundle.putBoolean("isFromFeed", true);
                bundle.putString("classificationType", feed.getNugget().getClassificationType());
                // Copies the row's feed timestamps onto the nugget, so the opened screen sees when
                // it was created, agreed to and consumed.
                if (feed.getNugget() != null) {
                    feed.getNugget().setFeedCreatedAt(feed.getCreatedAt());
                    feed.getNugget().setFeedAgreedAt(feed.getFeedAgreedAt());
                    feed.getNugget().setFeedConsumedAt(feed.getConsumedAt());
                }
                // Quiz, tasklist and tasklist_shared types open NuggetActivity directly with the
                // extras built above. Every other type is routed by NuggetRouter using its type
                // string.
                if (feed.getNugget().getType().equals("quiz") || feed.getNugget().getType().equals("tasklist") || feed.getNugget().getType().equals("tasklist_shared")) {
                    Intent intent = new Intent(getContext(), NuggetActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("nugget", feed.getNugget());
                    b.putSerializable("author", feed.getAuthor());
                    b.putBoolean("isFav", feed.isBookmarked());
                    b.putBoolean("isLiked", feed.isLiked());
                    b.putBoolean("isFromFeed", true);
                    b.putString("classificationType", classificationType);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                } else {
                    NuggetRouter.startNuggetActivity(getContext(),
                            feed.getNugget().getType(),
                            bundle);
                }
            }

            @Override
            public void onLongClicked(Feed feed, int position) {
                // Long press opens the options only for non-incident types. The more button opens
                // them for every type.
                if (!Config.isIncidentType(feed.getNugget().getType())) {
                    showFeedOptions(feed, position);
                }
            }

            @Override
            public void onMoreButtonClicked(Feed feed, int position) {
                showFeedOptions(feed, position);
            }
        });
    }

    /**
     * Clears every notification this app has posted, not only ones tied to the deleted nugget.
     */
    private void cancelNotifications() {
        NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    private void setupRefresh() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh does the same reload as the retry button but starts no new
                // timeout.
                removeQueryListeners();
                removeIssueListeners();
                loadNuggets();
                loadLatestCreatedAt();
            }
        });
    }

    private void stopRefreshing() {
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Shows the loading state, starts both reads, and arms the 10-second timeout. A child arriving
     * or an empty result cancels the timeout.
     */
    private void getAllFeeds() {
        showState(true, false, false, false);
        loadNuggets();
        loadLatestCreatedAt();
        scheduleTimeout();
    }

    private void sortAndShowFeeds() {
        showState(false, false, false, true);
        if (feeds.isEmpty()) {
            showEmptyList();
        } else {
            showList();
            if (adapter != null) {
                // Compares t1 against feed, so the newest comes first. Example: rows created at
                // 100 and 200 end up ordered 200, 100.
                Collections.sort(feeds, new Comparator<Feed>() {
                    @Override
                    public int compare(Feed feed, Feed t1) {
                        return new Date(t1.getCreatedAt()).compareTo(new Date(feed.getCreatedAt()));
                    }
                });
                adapter.setFeeds(feeds);
                adapter.setTodoPage(true);
                adapter.setDeadLineBuffer(deadLineBuffer);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Makes both the refresh container and the list visible after clearing the status panel.
     */
    private void showList() {
        showState(false, false, false, true);
        if (swipeRefresh != null) {
            swipeRefresh.setVisibility(VISIBLE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the list and the search card but keeps the refresh container visible, so
     * pull-to-refresh can still reload an empty list.
     */
    private void showEmptyList() {
        showState(false, true, false, false);
        if (swipeRefresh != null) {
            swipeRefresh.setVisibility(VISIBLE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(GONE);
        }
        if (searchCard != null) {
            searchCard.setVisibility(View.GONE);
        }
    }

    /**
     * The four panel methods below each set the progress bar, text and retry button together, so
     * the states never mix.
     */
    private void showLoading() {
        statusCard.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        statusText.setText(StringResources.loading_ellipsize);
    }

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
        setNoContentText();
    }

    private void hideStatus() {
        statusCard.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    private void enableRefresh() {
        swipeRefresh.setEnabled(true);
    }

    private void disableRefresh() {
        swipeRefresh.setEnabled(false);
    }

    /**
     * Blank text re-enables pull-to-refresh and hides the clear icon. Any other text disables
     * refresh, so a reload cannot run while a filter is applied.
     */
    private void setupSearch() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().trim().isEmpty()) {
                    enableRefresh();
                    clearIcon.setVisibility(View.GONE);
                } else {
                    disableRefresh();
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (adapter != null) {
                    // Filters when the text is empty or has non-space content, and always in lower
                    // case. Example: "" and " Foo" filter (the latter as " foo"), while "   " is
                    // skipped.
                    if (editable.toString().length() <= 0 || !editable.toString().trim().isEmpty()) {
                        adapter.getFilter().filter(editable.toString().toLowerCase());
                    }
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // The search key filters only when the text is not blank. It returns true so the
                // key press counts as handled, and any other action returns false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (adapter != null) {
                        if (!searchInput.getText().toString().trim().isEmpty()) {
                            adapter.getFilter().filter(searchInput.getText().toString().toLowerCase());
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        clearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the watcher above, which re-enables refresh and
                // refilters with the empty string.
                searchInput.setText("");
            }
        });
    }

    private void setNoContentText() {
        statusText.setText(StringResources.no_content_in_list);
    }

    /**
     * Reads the primary organization id and the signed-in user's uid on every call, so both must
     * be available before loading.
     */
    private void loadNuggets() {
        String orgId = UserUtils.getPrimaryOrgId(getContext());
        Query query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                .child("clientOrganizations")
                .child(orgId)
                .child("nuggets")
                .child("tasklist");
        query.keepSynced(true);
        // Asks for the last page*10 children whose author is the current user, so page 1 loads 10
        // and page 3 loads 30. Earlier queries are detached before paging, but each wider query
        // still sends back children already shown. The contains checks in addNugget and
        // setFeedItem drop those repeats.
        query = query.orderByChild("author").equalTo(Helper.getUser().getUid()).limitToLast(page * 10);
        // The load-more card appears only for pages after the first. hideLoadMoreDelayed hides it
        // once children arrive or the query is cancelled.
        if (page > 1) {
            showLoadMore();
        }
        // The same childListener instance serves every page's query, and each query is recorded so
        // it can be detached later.
        query.addChildEventListener(childListener);
        if (queryListeners != null) {
            queryListeners.put(query, childListener);
        }
    }

    /**
     * Shared by all paging queries. Additions go through validation to addNugget, removals go to
     * removeNugget, and changes and moves are ignored.
     */
    private ChildEventListener childListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            // Each arriving child shows loading, stops any pull-to-refresh spinner and cancels the
            // startup timeout. The panel is cleared later by sortAndShowFeeds or by the duplicate
            // branch in addNugget.
            showState(true, false, false, false);
            hideLoadMoreDelayed();
            stopRefreshing();
            cancelTimeout();
            // Only map-shaped values are turned into Nugget objects. Any other value is skipped,
            // and conversion errors are printed and dropped.
            if (dataSnapshot.getValue() != null && dataSnapshot.getValue().getClass() == HashMap.class) {
                try {
                    Nugget nugget = dataSnapshot.getValue(Nugget.class);
                    if (nugget != null) {
                        nugget.setKey(dataSnapshot.getKey());
                        // A valid nugget is flagged as sent and starts its status listener. An
                        // invalid one shows no content when nothing has been received yet, and
                        // otherwise just clears the panel.
                        if (EntityValidator.isValidNugget(nugget)) {
                            nugget.setInSentTab(true);
                            addNugget(nugget);
                            setListenrForIssueStatus(nugget);
                        } else if (nuggets != null && nuggets.isEmpty()) {
                            showState(false, true, false, false);
                        } else {
                            showState(false, false, false, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            // Removals whose nugget has no classification type are ignored. The key comes from the
            // snapshot because the stored value does not carry it.
            if (dataSnapshot.getValue() != null && dataSnapshot.getValue().getClass() == HashMap.class) {
                try {
                    Nugget nugget = dataSnapshot.getValue(Nugget.class);
                    if (nugget != null) {
                        if (nugget.getClassificationType() != null) {
                            nugget.setKey(dataSnapshot.getKey());
                            nugget.setInSentTab(true);
                            removeNugget(nugget);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        // A cancelled query still hides the load-more card and stops the timeout, so no retry
        // panel will follow.
        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            hideLoadMoreDelayed();
            cancelTimeout();
        }
    };

    /**
     * Wraps a valid nugget and its author in a Feed with false flags and the nugget's createdAt,
     * then adds it once, relying on Feed equality.
     */
    private void setFeedItem(FeedWrapper item) {
        Nugget nugget = item.getNugget();
        User user = item.getUser();
        if (EntityValidator.isValidNugget(nugget)) {
            if (adapter != null) {
                Feed f = new Feed(nugget, user,
                        false,
                        false,
                        false,
                        0,
                        nugget.getClassificationType(),
                        nugget.getCreatedAt(), 0);
                // A new row brings a hidden list back into view and starts a mute listener for the
                // key. Sorting is left to the caller, sortAndShowFeeds.
                if (!feeds.contains(f)) {
                    if (recyclerView != null) {
                        if (recyclerView.getVisibility() == GONE) {
                            showList();
                        }
                    }
                    setMuteListener(f.getNugget().getKey());
                    feeds.add(f);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Listens to the status field of incident nuggets under the nugget's own classification node.
     * Each update replaces the row's nugget through onChildChanged.
     */
    private void setListenrForIssueStatus(final Nugget nugget) {
        if (nugget != null && isIncidentNugget(nugget)) {
            String orgId = UserUtils.getPrimaryOrgId(getContext());
            DatabaseReference issueQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                    .child("clientOrganizations")
                    .child(orgId)
                    .child("nuggets")
                    .child(nugget.getClassificationType())
                    .child(nugget.getKey())
                    .child("status");
            // If a reference equal to this one is already a key, the nugget already has a
            // listener, so a repeat child does not add a second one.
            if (issueListeners != null && issueListeners.containsKey(issueQuery)) {
                return;
            }
            issueQuery.keepSynced(true);
            ValueEventListener issueListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A null status is ignored. Any other value is cast to String before it is
                    // stored.
                    if (dataSnapshot.getValue() != null) {
                        nugget.setStatus((String) dataSnapshot.getValue());
                        onChildChanged(nugget);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            };
            if (issueListeners != null) {
                issueListeners.put(issueQuery, issueListener);
            }
            issueQuery.addValueEventListener(issueListener);
        }
    }

    /**
     * Watches this user's mute preference for one issue key. When the organization id is missing
     * or empty, nothing is attached.
     */
    private void setMuteListener(final String key) {
        String orgId = UserUtils.getPrimaryOrgId(getContext());
        if (orgId != null && !orgId.isEmpty()) {
            // The fields keep only the reference and listener from the most recent call.
            // Every pair is also kept in muteListeners so removeMuteListener can detach them all.
            muteReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                    .child("clientOrganizations")
                    .child(orgId)
                    .child("mutePref")
                    .child(Helper.getUser(getContext()).getUid())
                    .child("issue")
                    .child(key);
            muteReference.keepSynced(true);
            muteListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // The snapshot key is the last path segment, the nugget key. Any stored value,
                    // even false, counts as muted, and only absence means unmuted.
                    if (snapshot.getValue() == null) {
                        setMuteState(snapshot.getKey(), false);
                    } else {
                        setMuteState(snapshot.getKey(), true);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            };
            muteReference.addValueEventListener(muteListener);
            muteListeners.put(muteListener, muteReference);
        }
    }

    /**
     * A value listener that removes itself on its first callback, so it acts as a single read. It
     * fetches the newest child authored by the user.
     */
    private void loadLatestCreatedAt() {
        String orgId = UserUtils.getPrimaryOrgId(getContext());
        Query query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                .child("clientOrganizations")
                .child(orgId)
                .child("nuggets")
                .child("tasklist");
        query.keepSynced(true);
        Query finalQuery = query.orderByChild("author").equalTo(Helper.getUser().getUid()).limitToLast(1);
        finalQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                finalQuery.removeEventListener(this);
                // No child at all marks the list as empty (emptyState 0), stops the timeout and
                // shows the no-content panel.
                if (dataSnapshot.getValue() == null) {
                    emptyState = 0;
                    cancelTimeout();
                    showState(false, true, false, false);
                } else {
                    // With limitToLast(1) the loop sees at most one child. Its createdAt seeds the
                    // badge comparison in addNugget, and conversion errors leave lastCreatedAt
                    // unchanged.
                    for (DataSnapshot data :
                            dataSnapshot.getChildren()) {
                        if (data != null) {
                            try {
                                if (data.getValue() != null && data.getValue().getClass() == HashMap.class) {
                                    FeedItemModel model = data.getValue(FeedItemModel.class);
                                    if (model != null) {
                                        lastCreatedAt = model.getCreatedAt();
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                finalQuery.removeEventListener(this);
            }
        });
    }

    private void showLoadMore() {
        loadMoreCard.setVisibility(VISIBLE);
    }

    /**
     * Each call drops the pending hide and posts a new one for 1000 ms later. Example: children at
     * 0 ms and 600 ms hide the card at 1600 ms.
     */
    private void hideLoadMoreDelayed() {
        if (hideHandler != null) {
            removeHideCallbacks();
            hideHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMoreCard.setVisibility(View.GONE);
                }
            }, 1000);
        } else {
            loadMoreCard.setVisibility(View.GONE);
        }
    }

    /**
     * After 10 seconds without a child or an empty result, the retry panel is shown.
     */
    private void scheduleTimeout() {
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showState(false, false, true, false);
                cancelTimeout();
            }
        }, 10000);
    }

    private void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Detaches the most recent field pair, then every pair recorded in the map, and clears the map
     * so no mute callback reaches the adapter afterwards.
     */
    private void removeMuteListener() {
        if (muteReference != null && muteListener != null) {
            muteReference.removeEventListener(muteListener);
        }
        for (ValueEventListener l : muteListeners.keySet()) {
            muteListeners.get(l).removeEventListener(l);
        }
        muteListeners.clear();
    }

    /**
     * Public entry with the same rule as the internal watcher: empty or non-blank text is filtered
     * in lower case, and whitespace-only text is ignored.
     */
    public void afterFilterTextChanged(Editable s) {
        if (adapter != null) {
            if (s.toString().length() <= 0 || !s.toString().trim().isEmpty()) {
                adapter.getFilter().filter(s.toString().toLowerCase());
            }
        }
    }

    /**
     * String form of the same filtering rule, for callers that hold plain text.
     */
    public void afterTextChanged(String s) {
        if (adapter != null) {
            if (s.toString().length() <= 0 || !s.toString().trim().isEmpty()) {
                adapter.getFilter().filter(s.toString().toLowerCase());
            }
        }
    }

    /**
     * One-time read of a nugget by classification and key, completed as a Bolts Task. The feed
     * metadata from model is copied onto it, so model must not be null.
     */
    public Task<Nugget> getNugget(final Context context, final String key, final FeedItemModel model, String classificationType) {
        String orgId = UserUtils.getPrimaryOrgId(context);
        Query query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(orgId)
                .child("nuggets")
                .child(classificationType)
                .child(key);
        query.keepSynced(true);
        final TaskCompletionSource<Nugget> source = new TaskCompletionSource<>();
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    try {
                        Nugget nugget = dataSnapshot.getValue(Nugget.class);
                        if (nugget != null) {
                            nugget.setKey(dataSnapshot.getKey());
                            nugget.setFeedCreatedAt(model.getCreatedAt());
                            nugget.setFeedAgreedAt(model.getAgreedAt());
                            // A consumedAt above 0 counts as consumed, so 0 means not yet
                            // consumed.
                            nugget.setConsumedInFeed(model.getConsumedAt() > 0);
                            nugget.setBookmarkedInFeed(model.isBookmarked());
                            nugget.setLikedInFeed(model.isLiked());
                            nugget.setFeedRefreshedAt(model.getRefreshedAt());
                        }
                        source.setResult(nugget);
                    } catch (DatabaseException | NullPointerException e) {
                        source.setError(e);
                    }
                } else {
                    // A missing nugget also drops its bookmark, and the task completes with a null
                    // result rather than an error.
                    BookmarkActions.BookmarkManager.removeBookmark(context, key);
                    source.setResult(null);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Bolts throws IllegalStateException when a finished task is completed again; that
                // case is ignored here.
                try {
                    source.setError(databaseError.toException());
                } catch (IllegalStateException ignored) {

                }
            }
        });
        return source.getTask();
    }

    /**
     * Looks up the author asynchronously. Only on success is the row added, the listener told, and
     * the list re-sorted. A failed or cancelled lookup adds no row.
     */
    public void onChildAdded(final Nugget nugget) {
        Helper.getUser(getContext(), nugget.getAuthor())
                .continueWith(new Continuation<User, Object>() {
                    @Override
                    public Object then(Task<User> task) {
                        if (!task.isFaulted() && !task.isCancelled()) {
                            FeedWrapper feedWrapper = new FeedWrapper();
                            feedWrapper.setNugget(nugget);
                            User user = task.getResult();
                            feedWrapper.setUser(user);
                            /// setting author name to nugget
                            feedWrapper.getNugget().setAuthorName(user.getFullName());

                            setFeedItem(feedWrapper);

                            if (listener != null) {
                                listener.nuggetLoaded();
                            }
                            sortAndShowFeeds();
                        }
                        return null;
                    }
                });
    }

    /**
     * Replaces the nugget of the first valid row with the same key and marks it read. c tracks the
     * list index, so only that row is redrawn.
     */
    public void onChildChanged(Nugget nugget) {
        if (adapter != null) {
            int c = 0;
            for (Feed data :
                    feeds) {
                if (EntityValidator.isValidNugget(data.getNugget())) {
                    if (data.getNugget().getKey().equals(nugget.getKey())) {
                        data.setRead(true);
                        data.setNugget(nugget);
                        feeds.set(c, data);
                        adapter.notifyItemChanged(c);
                        break;
                    }
                }
                c++;
            }
        }
    }

    /**
     * Removes the first row whose key matches, then either shows the empty view or also drops the
     * row from the adapter's filtered list.
     */
    public void onChildRemoved(Nugget nugget) {
        if (adapter != null) {
            int c = 0;
            for (Feed data :
                    feeds) {
                if (data.getNugget().getKey().equals(nugget.getKey())) {
                    Feed f = feeds.get(c);
                    feeds.remove(c);
                    if (feeds.isEmpty()) {
                        showEmptyList();
                    } else {
                        if (adapter.getFilteredFeedItems() != null && !adapter.getFilteredFeedItems().isEmpty() && f != null) {
                            adapter.getFilteredFeedItems().remove(f);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // The loop stops right after the removal, because continuing a for-each over
                    // an ArrayList it has just modified would throw
                    // ConcurrentModificationException.
                    break;
                }
                c++;
            }
        }
    }

    /**
     * Detaches the paging, status and mute listeners and any pending load-more hide, so no
     * database callback touches this view after it leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeQueryListeners();
        removeIssueListeners();
        removeHideCallbacks();
        removeMuteListener();
    }

    /**
     * Checks the search field's own text rather than value, and filters with value as given,
     * without lowering its case.
     */
    public void onEditorAction(String value) {
        if (adapter != null) {
            if (!searchInput.getText().toString().trim().isEmpty()) {
                adapter.getFilter().filter(value);
            }
        }
    }

    /**
     * Same refresh and clear-icon toggle as the internal watcher, for callers that forward text
     * changes.
     */
    public void onFilterTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().trim().isEmpty()) {
            enableRefresh();
            clearIcon.setVisibility(View.GONE);
        } else {
            disableRefresh();
            clearIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * String form of the same refresh and clear-icon toggle.
     */
    public void onTextChanged(String s) {
        if (s.trim().isEmpty()) {
            enableRefresh();
            clearIcon.setVisibility(View.GONE);
        } else {
            disableRefresh();
            clearIcon.setVisibility(View.VISIBLE);
        }
    }

    public void scrollListToFirst() {
        recyclerView.scrollToPosition(0);
    }

    /**
     * Hides only the search card and the refresh container; the status panel is left as it is.
     */
    public void showRetryLayout() {
        searchCard.setVisibility(View.GONE);
        swipeRefresh.setVisibility(GONE);
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public interface OnBottomReachedListener {
        void onBottomReached(int position);
    }

    /**
     * The hosting Activity must implement this. nuggetLoaded runs after each row is added, and
     * onShareClicked receives the row, its position and whether it is an incident.
     */
    public interface OnFeedInteractionListener {
        void nuggetLoaded();

        void onShareClicked(Feed feed, int position, boolean isIncident);
    }


}
