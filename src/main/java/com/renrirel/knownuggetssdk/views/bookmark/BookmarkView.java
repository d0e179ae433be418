/*
 * Shows the user's bookmarked nuggets as a feed list. Construction shows a loading state and
 * fetches the bookmarked feed items, then fetches the nuggets for those items and merges the two,
 * index by index, into FeedListItems for a FeedListAdapter. A 15-second timer shows a server error
 * if the first fetch has not answered by then. Tapping a row records an open event and hands the
 * nugget to the hosting context, which must implement MyNuggetsView.OnFeedInteractionListener.
 */
package com.renrirel.knownuggetssdk.views.bookmark;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.feed.adapter2.FeedListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.FeedItem;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.Hit;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedWrapper;
import com.renrirel.knownuggetssdk.utils.EntityValidator;
import com.renrirel.knownuggetssdk.utils.RecyclerItemClickListener;
import com.renrirel.knownuggetssdk.views.nugget.MyNuggetsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class BookmarkView extends RelativeLayout {


    private LinearLayout progressLayout;

    private TextView loadingText;

    private TextView emptyText;

    private RecyclerView recyclerView;

    private FeedListAdapter adapter;

    /**
     * Holds the fetched nuggets and their placeholder authors, which setFeedListItems reads by
     * index.
     */
    private FeedWrapper feedWrapper = new FeedWrapper();

    private MyNuggetsView.OnFeedInteractionListener listener;

    public interface OnFeedInteractionListener {
        void nuggetLoaded();

        void nuggetSelected(Nugget nugget, User user, boolean isBookmarked, boolean isLiked);
    }

    /**
     * Bound to the looper of the thread that constructs the view; startTimeout posts to it and
     * cancelTimeout clears everything it holds.
     */
    private Handler timeoutHandler = new Handler();

    public BookmarkView(Context context) {
        super(context);
        init(context, null);
    }

    public BookmarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BookmarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Setup the adapter for the list
     */
    private void setupAdapter() {
        adapter = new FeedListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        setupItemClicks();
    }

    //Initialize the view elements
    private void init(Context context, AttributeSet attrs) {
        // The check uses the constructor's context while the cast below uses getContext(); the
        // constructors shown pass the same object, so a host without the listener fails here
        // during construction.
        if (!(context instanceof MyNuggetsView.OnFeedInteractionListener)) {
            throw new RuntimeException(getContext().toString() + " must implement OnFeedInteractionListener");
        }

        listener = (MyNuggetsView.OnFeedInteractionListener) getContext();
        View view = LayoutInflater.from(context).inflate(LayoutIds.view_nuggets_list, this, true);
        bindViews(view);
        setBackgroundColor(Color.parseColor("#FFFFFF"));
        setupAdapter();
        // The loading state is shown before the fetch starts; getMyNuggets hides it when the task
        // completes or the timeout fires.
        showLoading();
        getMyNuggets();

    }

    //Bind the view resources
    private void bindViews(View root) {
        recyclerView = root.findViewById(ViewIds.rvFeed);
        progressLayout = root.findViewById(ViewIds.llProgress);
        loadingText = root.findViewById(ViewIds.tvLoading);
        emptyText = root.findViewById(ViewIds.tvEmptyFeed);
    }


    private void showFeedItems(final ArrayList<FeedItem> feedItems) {
        if (feedItems.isEmpty()) {
            setNoList(StringResources.no_content_in_list);
        } else {
            // Reverses the list in place, so the Hits built below and the list later given to
            // setFeedListItems share one order. Example: bookmarks A, B, C become C, B, A.
            Collections.reverse(feedItems);
            ArrayList<Hit> listIds = new ArrayList<>();
            for (FeedItem feedItem : feedItems) {
                Hit hit = new Hit();
                hit.set_id(feedItem.getKey());
                hit.setClassificationType(feedItem.getClassificationType());
                listIds.add(hit);
            }
            Helper.getNuggets(getContext(), listIds).continueWith(new Continuation<List<Nugget>, Task<List<User>>>() {
                @Override
                public Task<List<User>> then(Task<List<Nugget>> task) {
                    if (task.isCancelled() || task.isFaulted()) {
                        showToast(getContext().getString(StringResources.error_retrieving_data));
                    } else if (task.getResult().isEmpty()) {
                        setNoList(StringResources.no_content_in_list);
                    } else {
                        feedWrapper.setNuggets(task.getResult());

                        // Each user carries only its nugget's author name and is added in nugget
                        // order, so index i of nuggets and of users belong together.
                        ArrayList<User> users = new ArrayList<>();
                        for (Nugget nugget : task.getResult()) {
                            User user = new User();
                            user.setFirstName(nugget.getAuthorName());
                            users.add(user);
                        }
                        feedWrapper.setUsers(users);
                        setFeedListItems(feedItems);
                    }
                    return null;
                }
            });

        }
    }

    private void setupItemClicks() {
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Skips taps on positions with no item; the same position supplies the event key
                // and all four listener arguments.
                if (adapter != null && adapter.getItem(position) != null && listener != null) {
                    Helper.recordNuggetOpenEvent(getContext(), adapter.getItem(position).getNugget().getKey(), "MyNugget");
                    listener.nuggetSelected(adapter.getItem(position).getNugget(), adapter.getItem(position).getAuthor(), adapter.getItem(position).isBookmarked(), adapter.getItem(position).isLiked());
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    //Show the items
    private void showFeedListItems(ArrayList<FeedListItem> items) {
        // Does nothing if the adapter is missing; setupAdapter creates it during construction.
        if (adapter != null) {
            showRecycler();
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

    }

    private void showRecycler() {
        recyclerView.setVisibility(VISIBLE);
        emptyText.setVisibility(GONE);
    }

    private void showEmpty() {
        recyclerView.setVisibility(GONE);
        emptyText.setVisibility(VISIBLE);
    }

    //Handle request timeout
    private void startTimeout() {
        // Fires after 15000 ms unless cancelTimeout runs first. When it fires it clears any other
        // callbacks, ends loading and shows the could-not-reach-server text in the empty view.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelTimeout();
                hideProgress();
                showEmpty();
                emptyText.setText(StringResources.couldnot_reach_server_msg);
            }
        }, 15000);
    }

    private void cancelTimeout() {
        if (timeoutHandler != null) {
            // A null token removes every callback and message posted to this handler, not only the
            // timeout.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private void showLoading() {
        progressLayout.setVisibility(VISIBLE);
        loadingText.setVisibility(VISIBLE);
    }

    //Get the bookmarks
    private void getMyNuggets() {
        startTimeout();
        Helper.getBookmarkedItems(getContext()).continueWith(new Continuation<ArrayList<FeedItem>, Object>() {
            @Override
            public Object then(Task<ArrayList<FeedItem>> task) {
                // Any answer, success or failure, stops the timeout so it cannot overwrite what is
                // shown below.
                cancelTimeout();
                hideProgress();
                if (task.isCancelled() || task.isFaulted()) {
                    showToast(getContext().getString(StringResources.error_retrieving_data));
                } else {
                    showFeedItems(task.getResult());
                }
                return null;
            }
        });
    }

    //Set the items to the recycler view
    private void setFeedListItems(ArrayList<FeedItem> snapshot) {
        ArrayList<FeedListItem> feedListItems = new ArrayList<>();
        //Check for duplicate nuggets
        HashSet<String> keys = new HashSet<>();
        // Walks the feed items by index and reads the nugget and user at the same index. It relies
        // on the nugget list matching the reversed feed items in count and order; with fewer
        // nuggets, get(i) throws IndexOutOfBoundsException.
        for (int i = 0; i < snapshot.size(); i++) {
            Nugget nugget = feedWrapper.getNuggets().get(i);
            User user = feedWrapper.getUsers().get(i);
            // Incomplete nuggets are dropped before the duplicate check, so they never claim a
            // key.
            if (EntityValidator.isCompleteNugget(nugget)) {
                FeedItem feedItem = snapshot.get(i);
                // A positive consumed time counts as bookmarked and 0 gives false; the fourth
                // constructor argument is always true here.
                boolean isBookmarked = feedItem.getConsumedAt() > 0;
                // Set.add returns false for a key already seen, so only the first occurrence in
                // reversed order is kept. Example: keys X, Y, X give two rows, X then Y.
                if (keys.add(nugget.getKey())) {
                    feedListItems.add(new FeedListItem(nugget, user, isBookmarked, true, feedItem.isLiked(), feedItem.getConsumedAt()));
                }
            }
        }
        showFeedListItems(feedListItems);
    }

    private void setNoList(int noMessage) {
        recyclerView.setVisibility(GONE);
        emptyText.setVisibility(VISIBLE);
        emptyText.setText(noMessage);
    }

    public void hideProgress() {
        progressLayout.setVisibility(GONE);
        loadingText.setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending timeout from updating views after this view has left the window.
        cancelTimeout();
    }

    public void showToast(String toastString) {
        Toast.makeText(getContext(), toastString, Toast.LENGTH_SHORT).show();
    }
}
