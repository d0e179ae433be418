/*
 * Shows a paged leaderboard in a ListView, either for one badge or for all users. A "BADGE" bundle
 * with an "ID" in the host activity's intent picks the badge board; with no bundle the master
 * board loads. Badges are fetched asynchronously alongside the first page, and a badge that
 * arrives after its rows were built is attached to them then. Scrolling to the end requests the
 * next page at an offset equal to the rows held, and paging stops once a page returns fewer than
 * pageSize rows.
 */
package com.renrirel.knownuggetssdk.views.leaderBoard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.feed.LeaderBoardItemAdapter;
import com.renrirel.knownuggetssdk.feed.LeaderBoardUserAdapter;
import com.renrirel.knownuggetssdk.modelClasses.Badge;
import com.renrirel.knownuggetssdk.modelClasses.LeaderboardItem;
import com.renrirel.knownuggetssdk.modelClasses.User;

import java.util.ArrayList;
import java.util.List;

public class LeaderBoardViewV1 extends RelativeLayout {
  private ListView listView;
  private ProgressBar progressBar;
  private LeaderBoardItemAdapter badgeAdapter;
  private LeaderBoardUserAdapter masterAdapter;

  /**
   * Backing lists shared with the adapters; rows are only appended, and the list sizes serve as
   * paging offsets.
   */
  private List<LeaderboardItem> badgeItems = new ArrayList<>();
  private List<LeaderboardItem> masterItems = new ArrayList<>();
  private List<Badge> badges = new ArrayList<>();

  private int pageSize = 10;
  /**
   * hasMore turns false after a short page; canLoad blocks new requests until the response handler
   * of the current one runs.
   */
  private boolean hasMore = true;
  private boolean canLoad = true;
  /**
   * Empty means master mode; initBadgeLeaderBoard sets it, and loadMoreItems branches on it.
   */
  private String badgeId = "";

  public LeaderBoardViewV1(Context context) {
    super(context);
  }

  public LeaderBoardViewV1(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(getContext()).inflate(LayoutIds.view_leaderboard, this, true);
    listView = (ListView) findViewById(ViewIds.LeaderBoardList);
    progressBar = (ProgressBar) findViewById(ViewIds.progressBar);

    badgeAdapter = new LeaderBoardItemAdapter(getContext(), 0, badgeItems);
    masterAdapter = new LeaderBoardUserAdapter(getContext(), 0, masterItems);

    listView.setAdapter(badgeAdapter);

    // If the badges arrive after badge rows were built with a null badge, this fills the matching
    // badge into every existing row.
    Helper.getBadges(getContext()).continueWith(new Continuation<List<Badge>, Object>() {
      @Override
      public Object then(Task<List<Badge>> task) {
        if (!task.isFaulted()) {
          badges.addAll(task.getResult());
          if (!badgeId.equals("")) {
            Badge badge = findBadge(badges, badgeId);
            for (LeaderboardItem item : badgeItems) item.set_badge(badge);
            badgeAdapter.notifyDataSetChanged();
          }
        }
        return null;
      }
    });

    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {

      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last row is visible in a non-empty list: with 10 rows, firstVisibleItem 3
        // and visibleItemCount 7 give 10 >= 10, so the page at offset 10 is requested.
        if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0) {
          // last item has reached..
          if (hasMore && canLoad) {
            loadMoreItems();
            canLoad = false;
          }
        }
      }
    });

    // The context must be an Activity or this cast throws. A bundle without "ID" starts neither
    // board.
    Activity a = (Activity) getContext();
    Intent i = a.getIntent();
    Bundle bundle = i.getBundleExtra("BADGE");
    if (bundle != null) {
      String badgeKey = bundle.getString("ID");
      if (badgeKey != null) initBadgeLeaderBoard(badgeKey);
    } else {
      initMasterLeaderBoard();
    }
  }

  /**
   * Linear search by key; returns null when no badge matches, including before the badge list has
   * loaded.
   */
  static Badge findBadge(List<Badge> badges, String key) {
    for (int i = 0; i < badges.size(); i++) {
      if (badges.get(i).getKey().equals(key)) {
        return badges.get(i);
      }
    }
    return null;
  }

  /**
   * The rows of a badge's board: each user and score of the result with the badge of that key.
   * LeaderBoardViewV2's badge board makes its rows with it too.
   */
  static List<LeaderboardItem> badgeRows(List<LeaderboardItem> result, List<Badge> badges, String key) {
    // The badge may be null here if the badge list has not loaded yet; the badge callback in the
    // constructor fills it in later.
    List<LeaderboardItem> rows = new ArrayList<>();
    for (int i = 0; i < result.size(); i++) {
      LeaderboardItem leaderboardItem = new LeaderboardItem();
      leaderboardItem.setScore(result.get(i).getScore());
      leaderboardItem.setUser(result.get(i).getUser());
      leaderboardItem.set_badge(findBadge(badges, key));
      rows.add(leaderboardItem);
    }
    return rows;
  }

  public void initBadgeLeaderBoard(final String badgeKey) {
    badgeId = badgeKey;
    progressBar.setVisibility(VISIBLE);
    // The first page is fixed at offset 0 and 10 rows, the same size as pageSize.
    Helper.getLeaderboard(getContext(), badgeKey, 0, 10).continueWith(new Continuation<List<LeaderboardItem>, Object>() {
      @Override
      public Object then(Task<List<LeaderboardItem>> task) throws Exception {
        if (task.isFaulted()) {
          progressBar.setVisibility(GONE);
        } else {
          progressBar.setVisibility(GONE);
          badgeItems.addAll(badgeRows(task.getResult(), badges, badgeKey));
          badgeAdapter.notifyDataSetChanged();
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
          List<User> result = new ArrayList<>(task.getResult());
          for (int i = 0; i < result.size(); i++) {
            LeaderboardItem user = new LeaderboardItem();
            user.setUser(result.get(i));
            masterItems.add(user);
          }

          // The ListView starts on the badge adapter, so the master rows appear only after this
          // swap on success; a failure keeps the empty badge adapter.
          listView.setAdapter(masterAdapter);
        }
        return null;
      }
    });
  }

  /**
   * badgeId picks the mode, and the offset is the current row count, so after 20 rows the next
   * request starts at 20.
   */
  public void loadMoreItems() {
    if (badgeId.equals("")) {
      Helper.getLeaderboard(
          getContext(),
          masterItems.size(),
          pageSize).continueWith(
          new Continuation<List<User>, Object>() {
            @Override
            public Object then(Task<List<User>> task) throws Exception {
              // Reset before the fault check so that after a failed page the next scroll can
              // retry.
              canLoad = true;
              if (!task.isFaulted()) {
                List<User> result = new ArrayList<>(task.getResult());
                for (int i = 0; i < result.size(); i++) {
                  LeaderboardItem user = new LeaderboardItem();
                  user.setUser(result.get(i));
                  masterItems.add(user);
                }

                masterAdapter.notifyDataSetChanged();
                // A short page, for example 4 rows when pageSize is 10, marks the end and stops
                // further loads.
                if (result.size() < pageSize) hasMore = false;
              }
              return null;
            }
          });
    } else {
      Helper.getLeaderboard(
          getContext(),
          badgeId,
          badgeItems.size(),
          pageSize).continueWith(new Continuation<List<LeaderboardItem>, Object>() {
        @Override
        public Object then(Task<List<LeaderboardItem>> task) throws Exception {
          // As in master mode, loading is re-enabled even when the request failed.
          canLoad = true;
          if (!task.isFaulted()) {
            List<LeaderboardItem> result = new ArrayList<>(task.getResult());
            badgeItems.addAll(badgeRows(result, badges, badgeId));

            badgeAdapter.notifyDataSetChanged();
            // Checks the server page size, not the rows added, though badgeRows adds one row per
            // result.
            if (result.size() < pageSize) hasMore = false;
          }
          return null;
        }
      });
    }
  }
}
