/*
 * Shows the signed-in user's pinned nuggets as a horizontal, paged list read from the Firebase
 * Realtime Database path clientOrganizations/<primary org id>/pinnedNuggets/<user uid>. The parent
 * feed view calls the overridden hooks. checkFeedAvailable does a one-shot read of the most
 * recently pinned entry, while loadFeeds attaches the parent's feedListener to a query covering
 * every page loaded so far. showFeeds then sorts the collected feeds by pinnedAt and hands them to
 * a PinnedFeedAdapter, whose bottom-reached callback raises the page count and reloads. Item
 * clicks record an open event and start the nugget screen through NuggetRouter.
 */
package com.renrirel.knownuggetssdk.views.pinnedNuggets;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.bus.events.FilterOnAfterTextChangeEvent;
import com.renrirel.knownuggetssdk.feed.FeedAdapter;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedItemModel;
import com.renrirel.knownuggetssdk.utils.NuggetRouter;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.feed.RecyclerViewFeed;
import com.renrirel.knownuggetssdk.views.pinnedView.PinnedFeedAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.text.StringsKt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fills in the hooks of RecyclerViewFeed (feed check, loading, adapter setup, empty and list
 * states) for pinned items, and reuses its feeds, adapter, listener and status widgets.
 */
public final class PinnedNuggetsView extends RecyclerViewFeed {

    // createdAt of the newest pinned nugget read, the page of ten being shown, and the red-dot state.
    private long lastRecentCreatedAt;
    private int paginationIncrementer = 1;
    private int redDotFlag;

    /**
     * Does a single read of the newest pinned entry. If there is none, the view is marked loaded
     * and empty; otherwise its createdAt is kept.
     */
    @Override
    protected void checkFeedAvailable() {



        String primaryOrgId = UserUtils.getPrimaryOrgId(getContext());

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()));
        DatabaseReference databaseReference = firebaseDatabase.getReference();
        DatabaseReference child = databaseReference.child("clientOrganizations").child(primaryOrgId).child("pinnedNuggets");
        FirebaseUser user = Helper.getUser();
        // A signed-in user is required here: if Helper.getUser() returned null, getUid() would
        // throw a NullPointerException.
        Query pinnedNuggets = child.child(user.getUid());

        // Ordering by pinnedAt with startAt(10000) keeps only entries whose pinnedAt is numeric
        // and at least 10000. limitToLast(1) then keeps the one with the highest pinnedAt.
        final Query rat = pinnedNuggets.orderByChild("pinnedAt").startAt(10_000.0).limitToLast(1);
        rat.addListenerForSingleValueEvent( new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Detaches the listener when the read is cancelled, such as when it is denied.
                rat.removeEventListener(this);
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A null value means no pinned entry passed the query filter, so the pinned list
                // is empty.
                if (dataSnapshot.getValue() == null) {

                    if (listener != null) {
                        listener.nuggetLoaded();
                    }

                    redDotFlag = 0;

                    cancelTimeout();
                    updateState(false, true, false, false);


                    try {
                        // The bubble event gets true when allRead reports false for the feeds
                        // already held, and false otherwise. An exception is printed and
                        // swallowed, so onDataChange still completes.
                        if (!allRead(PinnedNuggetsView.this.feeds)) {
                            postBubbleEvent(PinnedNuggetsView.this.classificationType, true);


                        } else {
                            postBubbleEvent(PinnedNuggetsView.this.classificationType, false);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Because of limitToLast(1) this loop runs at most once. Only map values are
                    // turned into a FeedItemModel; scalar values and mapping exceptions are
                    // skipped, which leaves lastRecentCreatedAt unchanged.
                    Iterator<DataSnapshot> children = dataSnapshot.getChildren().iterator();
                    while(children.hasNext()) {
                        DataSnapshot snapshot = children.next();

                        try {
                            if (snapshot != null && snapshot.getValue() != null) {

                                Object value = snapshot.getValue();

                                if (value.getClass() == HashMap.class) {
                                    FeedItemModel feedItemModel = snapshot.getValue(FeedItemModel.class);
                                    if (feedItemModel != null) {
                                        PinnedNuggetsView.this.lastRecentCreatedAt = feedItemModel.getCreatedAt();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                }
            }
        });

    }


    public PinnedNuggetsView(Context context) {
        this(context, null);
    }

    public PinnedNuggetsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registers this view with the default EventBus so onAfterTextChange receives events. The
     * isRegistered check avoids a second registration, which EventBus rejects with an exception.
     */
    public PinnedNuggetsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Hides the status card, progress bar, text and retry button, so an empty pinned list shows no
     * message at all.
     */
    @Override
    protected  void showEmptyState() {
        this.statusCard.setVisibility(View.GONE);


        this.progressBar.setVisibility(View.GONE);


        this.statusText.setVisibility(View.GONE);


        this.retryButton.setVisibility(View.GONE);

    }
    /**
     * Called once loading has finished. It hides the search card and either shows the empty state
     * or refreshes the list.
     */
    @Override
    protected void showFeeds() {
        if (searchCard != null) {
            searchCard.setVisibility(View.GONE);
        }

        updateState(false, false, false, true);


        if (this.feeds.isEmpty()) {
            showEmpty();
        } else {
            showList();

            if (this.adapter != null) {

                // Sorts the shared feeds list in place before it reaches the adapter, so the
                // adapter and later filtering see the newest pin first.
                Collections.sort(feeds, PinnedAtComparator.comparatorInstance);

                this.adapter.setFeeds(this.feeds);

                if (StringsKt.equals(classificationType, "tasklist", true) || StringsKt.equals(classificationType, "tasklist_shared", true)) {
                    adapter.setTodoPage(true);
                } else {
                    adapter.setTodoPage(false);
                }

                this.adapter.setDeadLineBuffer(this.deadlineBuffer);

                // Forces a full redraw of the new order, then applyFilter reapplies the current
                // filter to the refreshed data.
                this.adapter.notifyDataSetChanged();

                applyFilter();
            }

        }
    }

    @Override
    protected void setupAdapter() {
        Context context = getContext();
        this.adapter = new PinnedFeedAdapter(context, true);

        // A horizontal LinearLayoutManager lays out the pinned cards side by side, and the same
        // adapter is attached to the RecyclerView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setOnBottomReachedListener(new OnBottomReachedListener() {
            public final void onBottomReached(int position) {
                // Loads the next page every 10 items
                if ((position % 10) == 0 && position != 0) {
                    PinnedNuggetsView pinnedNuggetsView = PinnedNuggetsView.this;
                    pinnedNuggetsView.paginationIncrementer++;
                    pinnedNuggetsView.loadFeeds();
                }
            }
        });
        this.adapter.setListener(new FeedAdapter.FeedItemListener() {
            public void onLongClicked(Feed feed, int position) {
            }

            // Builds the extras for opening a nugget. Only some nugget types are started from
            // here.
            public void onFeedItemClicked(final Feed feed, int position) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("");
                Nugget nugget = feed.getNugget();

                // With no nugget the log line reads "null", because StringBuilder appends null
                // references as that text.
                stringBuilder.append(nugget != null ? nugget.getKey() : null);
                Log.d("SelectedNuggetId", stringBuilder.toString());
                if (feed.getNugget() != null) {
                    Helper.recordNuggetOpenEvent(PinnedNuggetsView.this.getContext(), feed.getNugget().getKey(), "FeedView");
                }
                final Bundle bundle = new Bundle();
                bundle.putSerializable("nugget", feed.getNugget());
                bundle.putSerializable("author", feed.getAuthor());
                bundle.putBoolean("isFav", feed.isBookmarked());
                bundle.putBoolean("isLiked", feed.isLiked());
                bundle.putBoolean("isFromFeed", true);
                // "general" is the default classification, and the non-quiz branch below
                // overwrites it.
                bundle.putString("classificationType", "general");
                bundle.putBoolean("shouldShowMicroNot", true);
                bundle.putBoolean("isConsumed", feed.isRead());
                if (feed.getNugget() != null) {
                    feed.getNugget().setFeedCreatedAt(feed.getCreatedAt());
                    feed.getNugget().setFeedAgreedAt(feed.getFeedAgreedAt());
                    feed.getNugget().setFeedConsumedAt(feed.getConsumedAt());
                    String type = feed.getNugget().getType();

                    // Only types other than quiz, tasklist and tasklist_shared are routed. The
                    // view's classificationType is passed when it is non-empty, else "general":
                    // for a "video" nugget with classificationType "" the bundle carries
                    // "general".
                    if (!"quiz".equals(type)) {
                        type = feed.getNugget().getType();
                        if (!"tasklist".equals(type)) {
                            type = feed.getNugget().getType();
                            if (!"tasklist_shared".equals(type)) {
                                if (PinnedNuggetsView.this.classificationType != null) {
                                    if (PinnedNuggetsView.this.classificationType.length() != 0) {
                                        bundle.putString("classificationType", PinnedNuggetsView.this.classificationType);


                                        Context context = PinnedNuggetsView.this.getContext();
                                        Nugget nuggetToOpen = feed.getNugget();
                                        NuggetRouter.startNuggetActivity(context, nuggetToOpen.getType(), bundle);

                                        return;
                                    }
                                }
                                bundle.putString("classificationType", "general");


                                Context context = PinnedNuggetsView.this.getContext();
                                Nugget nuggetToOpen = feed.getNugget();
                                NuggetRouter.startNuggetActivity(context, nuggetToOpen.getType(), bundle);

                                return;
                            }
                        }
                    }


                    // Quiz, tasklist and tasklist_shared nuggets reach this point and are not
                    // started through NuggetRouter.
                    if (listener != null) {
                        Bundle tbundle = new Bundle();
                        tbundle.putSerializable("nugget", feed.getNugget());
                        tbundle.putSerializable("author", feed.getAuthor());
                        tbundle.putBoolean("isFav", feed.isBookmarked());
                        tbundle.putBoolean("isLiked", feed.isLiked());
                        tbundle.putBoolean("isFromFeed", true);


                        tbundle.putString("classificationType", classificationType);

                        tbundle.putBoolean("shouldShowMicroNot", true);
                        tbundle.putBoolean("isConsumed", feed.isRead());
                    }

                }
            }

            // The overflow button hands the item and its position to the parent's options handler.
            public void onMoreButtonClicked(Feed feed, int position) {
                showFeedOptions(feed, position);
            }
        });
    }

    /**
     * EventBus delivers this on the main thread because the constructor registers the view. Only
     * events whose page type is "feed" pass the check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onAfterTextChange(FilterOnAfterTextChangeEvent filterOnAfterTextChangeEvent) {
        if ("feed".equals(filterOnAfterTextChangeEvent.getPageType())) {


        }
    }

    /**
     * Rebuilds the pinned query on each call, from the first load and from every bottom-reached
     * page step.
     */
    @Override
    protected void loadFeeds() {

        String primaryOrgId = UserUtils.getPrimaryOrgId(getContext());

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()));
        DatabaseReference databaseReference = firebaseDatabase.getReference();
        DatabaseReference child = databaseReference.child("clientOrganizations").child(primaryOrgId).child("pinnedNuggets");
        FirebaseUser user = Helper.getUser();
        Query pinnedNuggets = child.child(user.getUid());

        // The count grows by ten per page: paginationIncrementer 3 gives 30. Each load asks for
        // the whole range so far, not only the new ten.
        // The first load runs from the parent's constructor, before this class's fields are set
        // (paginationIncrementer still 0): it asks for the first page.
        Query rat =
                pinnedNuggets.orderByChild("pinnedAt").startAt(10_000.0).limitToLast(Math.max(this.paginationIncrementer, 1) * 10);

        // The load-more indicator appears only for pages after the first, since
        // paginationIncrementer starts at 1.
        if (this.paginationIncrementer > 1) {
            showLoadMore();
        }
        // The parent's feedListener receives child events for each entry in the widened range.
        rat.addChildEventListener(this.feedListener);
    }

    // Orders feeds by pinnedAt, most recently pinned first.
    static final class PinnedAtComparator implements Comparator<Feed> {
        /**
         * A single stateless instance is shared by every sort.
         */
        public static final PinnedAtComparator comparatorInstance = new PinnedAtComparator();

        PinnedAtComparator() {
        }

        /**
         * The arguments are swapped so the order is descending: pinnedAt 2000 sorts before 1000.
         * Wrapping in Date compares the same millisecond values as Long.compare would.
         */
        public final int compare(Feed feed, Feed feed2) {
            return new Date(feed2.getPinnedAt()).compareTo(new Date(feed.getPinnedAt()));
        }
    }

}
