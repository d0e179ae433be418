/*
 * Shows a leaderboard in a scrolling list. The host activity's intent decides whether it shows one
 * badge's board or the master board of users. Construction inflates the layout, wires the list to
 * an endless-scroll listener, starts loading the badge catalogue and then requests the first page
 * of the chosen board. Results arrive through Bolts continuations, which append to the shared
 * items list and refresh the adapter. The page callbacks write the loading and lastPageReached
 * flags, and the scroll listener reads them back. Once badgeId is set, paging is off.
 */
package com.renrirel.knownuggetssdk.views.leaderBoard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.feed.LeaderboardAdapter;
import com.renrirel.knownuggetssdk.modelClasses.Badge;
import com.renrirel.knownuggetssdk.modelClasses.LeaderboardItem;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

public class LeaderBoardViewV2 extends RelativeLayout {

    private RecyclerView recyclerView;
    private LeaderboardAdapter adapter;
    /**
     * Rows shared by every callback and handed to the adapter; the row count also serves as the
     * offset of the next master page.
     */
    private List<LeaderboardItem> items = new ArrayList<>();
    /**
     * Badge catalogue, empty until getBadges completes; both badge-related callbacks read it, so
     * whichever finishes second sees the other's data.
     */
    private List<Badge> badges = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * True from onLoadMore until that page's callback runs; reported to the scroll listener
     * through isLoading.
     */
    private boolean loading;
    private boolean lastPageReached;

    /**
     * Page length for loadMoreItems, which also uses it to spot the end: a page shorter than this
     * is the last one.
     */
    private int pageSize = 10;
    private String badgeId = "";

    public LeaderBoardViewV2(Context context) {
        super(context);
    }

    public LeaderBoardViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(LayoutIds.view_leaderboard_v2, this, true);
        bindViews();
        setupRecyclerView();
        // The catalogue and the badge board load independently. If the board arrives first, its
        // rows were built against an empty catalogue, so when the catalogue arrives this callback
        // finds the badge for badgeId and sets it on every row.
        Helper.getBadges(context).continueWith(new Continuation<List<Badge>, Object>() {
            @Override
            public Object then(Task<List<Badge>> task) throws Exception {
                if (!task.isFaulted()) {
                    badges.addAll(task.getResult());
                    if (!badgeId.equals("")) {
                        Badge badge = LeaderBoardViewV1.findBadge(badges, badgeId);
                        for (LeaderboardItem item : items) item.set_badge(badge);
                        adapter.notifyDataSetChanged();
                    }
                }

                return null;
            }
        });
        // The view's context must be an Activity or this cast throws. A BADGE bundle with an ID
        // opens that badge's board, a BADGE bundle without an ID loads neither board, and no
        // bundle loads the master board.
        Intent intent = ((Activity) getContext()).getIntent();
        Bundle intentExtras = intent.getBundleExtra("BADGE");
        if (intentExtras != null) {
            String badgeKey = intentExtras.getString("ID");
            if (badgeKey != null) {
                initBadgeLeaderBoard(badgeKey);
            }
        } else {
            initMasterLeaderBoard();
        }

    }

    private void bindViews() {
        recyclerView = findViewById(ViewIds.rvLeaderBoard);
        progressBar = findViewById(ViewIds.progressBar);
    }

    private void setupRecyclerView() {
        adapter = new LeaderboardAdapter();
        LinearLayoutManager llManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llManager);
        recyclerView.setAdapter(adapter);
        // onLoadMore raises loading before asking for the page, and the page callback lowers it
        // again.
        recyclerView.addOnScrollListener(new EndlessScrollListener(llManager) {
            @Override
            public void onLoadMore() {
                loading = true;
                loadMoreItems();
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            public boolean isLastPage() {
                return lastPageReached;
            }
        });
    }

    public void initBadgeLeaderBoard(final String bKey) {
        // Setting badgeId keeps loadMoreItems from paging the master board into this one.
        badgeId = bKey;
        progressBar.setVisibility(VISIBLE);
        // Fetches the first ten rows of the badge board; badgeRows receives the current catalogue,
        // which may still be empty at this point.
        Helper.getLeaderboard(getContext(), bKey, 0, 10).continueWith(new Continuation<List<LeaderboardItem>, Object>() {
            @Override
            public Object then(Task<List<LeaderboardItem>> task) throws Exception {
                // The spinner is hidden before the fault check, so it also goes away when the
                // request fails.
                progressBar.setVisibility(GONE);
                if (!task.isFaulted()) {
                    items.addAll(LeaderBoardViewV1.badgeRows(task.getResult(), badges, bKey));
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
                return null;
            }
        });
    }

    public void initMasterLeaderBoard() {
        progressBar.setVisibility(VISIBLE);
        Helper.getLeaderboard(getContext(), 0, 10).continueWith(new Continuation<List<User>, Object>() {
            @Override
            public Object then(Task<List<User>> task) throws Exception {
                if (task.isFaulted()) {
                    progressBar.setVisibility(GONE);
                } else {
                    progressBar.setVisibility(GONE);
                    List<User> users = new ArrayList<>(task.getResult());
                    for (int i = 0; i < users.size(); i++) {
                        LeaderboardItem item = new LeaderboardItem();
                        item.setUser(users.get(i));
                        items.add(item);
                    }
                    adapter.setItems(items);
                    adapter.addLoadingFooter();
                    adapter.notifyDataSetChanged();
                }
                return null;
            }
        });
    }

    public void loadMoreItems() {
        // Only the master leaderboard (no badge selected) is paged
        if (badgeId.equals("")) {
            // The offset is the current row count, so with 10 rows loaded this asks for pageSize
            // rows starting at offset 10.
            Helper.getLeaderboard(getContext(), items.size(), pageSize).continueWith(new Continuation<List<User>, Object>() {
                @Override
                public Object then(Task<List<User>> task) throws Exception {
                    // Cleared before the fault check, so a failed page does not leave isLoading
                    // stuck at true.
                    loading = false;
                    if (!task.isFaulted()) {
                        List<User> users = new ArrayList<>(task.getResult());
                        for (int i = 0; i < users.size(); i++) {
                            LeaderboardItem item = new LeaderboardItem();
                            item.setUser(users.get(i));
                            items.add(item);
                        }
                        adapter.removeLoadingFooter();
                        // A short page, such as 7 users when pageSize is 10, counts as the last:
                        // lastPageReached becomes true and the footer is not put back.
                        if (users.size() < pageSize) {
                            loading = false;
                            lastPageReached = true;
                        } else {
                            loading = false;
                            adapter.updateItems(items);
                            adapter.addLoadingFooter();
                        }
                    }
                    return null;
                }
            });
        }
    }
}
