/*
 * Shows the signed-in user's bookmarked nuggets in a list and keeps that list in step with the
 * Firebase database. A listener on the bookmarks query calls renderFeed on every change.
 * renderFeed chains Bolts tasks that load the bookmark entries, then their nuggets, then those
 * nuggets' authors, and stores them as three parallel lists. initList then builds the rows, wires
 * clicks and long-click deletion, and through observeChanges puts a value listener on every
 * nugget, author and bookmark entry shown, so a later edit patches one slot and rebuilds.
 * Attaching and detaching add and remove these listeners, and a generation counter drops loads
 * that were overtaken.
 */
package com.renrirel.knownuggetssdk.views.bookmark;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.MediaNuggetActivity;
import com.renrirel.knownuggetssdk.feed.FeedListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.FeedItem;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.FeedProvider;
import com.renrirel.knownuggetssdk.modelClasses.Hit;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AppLog;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookmarksView extends LinearLayout {
  /**
   * Holds the nugget and author lists from the last load; entry i of each belongs with entry i of
   * feedItems.
   */
  private FeedProvider feedProvider;
  /**
   * initList runs on every refresh, but the empty footer view must be added to the ListView only
   * once for the view's lifetime.
   */
  private boolean footerAdded = false;
  /**
   * Scroll position saved when a row is opened or deleted; initList restores it with
   * setSelectionFromTop after setting a new adapter, so a rebuild does not jump back to the top.
   */
  private int firstVisiblePosition;
  private int topOffset;
  private FeedListAdapter adapter;
  /**
   * Rows on screen; initList clears and refills this list and passes the same list to the adapter.
   */
  private ArrayList<FeedListItem> listItems;
  private ListView listView;
  private RelativeLayout progressBar;
  private TextView emptyView;
  /**
   * Bookmark entries in display order, parallel to the provider's nuggets and authors.
   */
  private ArrayList<FeedItem> feedItems = new ArrayList<>();
  /**
   * Parallel to queryListeners: the listener at index i was added to the query at index i, which
   * is how they are removed pair by pair.
   */
  private ArrayList<Query> queries = new ArrayList<>();
  private ArrayList<ValueEventListener> queryListeners = new ArrayList<>();
  private OnFeedInteractionListener listener;
  /**
   * Stays null when the user was not authenticated at construction, and then no bookmarks listener
   * is ever added.
   */
  private Query bookmarksQuery;
  private ValueEventListener bookmarksListener;
  /**
   * True while the bookmarks listener is detached, so that attach and detach never add it twice or
   * remove it twice.
   */
  private boolean bookmarksListenerRemoved = false;
  /** Incremented by each renderFeed call; a load whose number is no longer current is dropped. */
  private volatile int renderGeneration;

  public BookmarksView(Context context) {
    this(context, null);
  }

  public BookmarksView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(LinearLayout.HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);

    feedProvider = new FeedProvider();
    listItems = new ArrayList<>();
    ArrayList<String> authorKeys = new ArrayList<>();
    LayoutInflater.from(getContext()).inflate(LayoutIds.view_feed, this, true);
    progressBar = (RelativeLayout) findViewById(ViewIds.progressBar);
    emptyView = (TextView) findViewById(ViewIds.emptyList);
    progressBar.setVisibility(VISIBLE);

    // Without authentication no listener is added, so nothing here calls renderFeed and the
    // progress bar stays visible.
    if (Helper.isAuthenticated(getContext())) {
      bookmarksListener =
              new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                  // A cancellation after the user has signed out hides nothing and shows no
                  // message.
                  if (Helper.isAuthenticated(getContext())) {
                    progressBar.setVisibility(GONE);
                    Toast.makeText(
                            getContext(), StringResources.could_not_connect_server, Toast.LENGTH_SHORT)
                        .show();
                  }
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                  Log.d("BookmarksView", "Updating feed");
                  AppLog.log("BookmarksView,Updating feed");
                  renderFeed();
                }
              };
      bookmarksQuery = Helper.getBookmarksQuery(getContext());
      // Firebase delivers the current value to a newly added value listener, so this also starts
      // the first renderFeed.
      bookmarksQuery.addValueEventListener(bookmarksListener);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Re-adding after a detach brings an immediate callback, which reloads the whole list.
    if (bookmarksQuery != null && bookmarksListenerRemoved) {
      bookmarksQuery.addValueEventListener(bookmarksListener);
      bookmarksListenerRemoved = false;
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Bumping the generation makes any load still in flight stop at its next step instead of
    // touching a detached view.
    renderGeneration++;
    if (bookmarksQuery != null && !bookmarksListenerRemoved) {
      bookmarksQuery.removeEventListener(bookmarksListener);
      bookmarksListenerRemoved = true;
    }
    // These per-item listeners are registered again by observeChanges the next time initList runs.
    for (int i = 0; i < queries.size(); i++) {
      queries.get(i).removeEventListener(queryListeners.get(i));
    }
    queries.clear();
    queryListeners.clear();
  }

  /**
   * Puts a short type code under "type" in the bundle and opens MediaNuggetActivity, e.g.
   * "image-audio" becomes "AI"; "playlist" opens PlaylistActivity with the bundle unchanged, and
   * any other type does nothing.
   */
  public void OnItemSelected(String itemType, Bundle state) {
    switch (itemType) {
      case "audio-only":
        state.putString("type", "AUD");
        getContext().startActivity(new Intent(getContext(), MediaNuggetActivity.class).putExtras(state));
        break;
      case "image-audio":
        state.putString("type", "AI");
        getContext().startActivity(new Intent(getContext(), MediaNuggetActivity.class).putExtras(state));
        break;
      case "text-only":
        state.putString("type", "TXT");
        getContext().startActivity(new Intent(getContext(), MediaNuggetActivity.class).putExtras(state));
        break;
      case "image-text":
        state.putString("type", "IMGTXT");
        getContext().startActivity(new Intent(getContext(), MediaNuggetActivity.class).putExtras(state));
        break;
      case "video-only":
        state.putString("type", "VID");
        getContext().startActivity(new Intent(getContext(), MediaNuggetActivity.class).putExtras(state));
        break;
      case "playlist":
        getContext().startActivity(new Intent(getContext(), PlaylistActivity.class).putExtras(state));
        break;
    }
  }

  /**
   * Reads index i from the provider's nuggets, its authors and feedItems, so the latter two must
   * have at least as many entries as nuggets. It first re-registers all per-item listeners for the
   * current data.
   */
  public void initList() {
    int feedSize = feedProvider.getNuggets().size();
    listItems.clear();
    observeChanges(feedProvider.getNuggets(), feedProvider.getAuthors(), feedItems);

    for (int i = 0; i < feedSize; i++) {
      final Nugget nugget = feedProvider.getNuggets().get(i);
      User author = feedProvider.getAuthors().get(i);
      FeedItem feedItem = feedItems.get(i);

      // A consumedAt above zero marks the row as consumed (0 means not yet); the bookmarked flag
      // is always true because every row comes from the bookmarks.
      FeedListItem feedListItem =
          new FeedListItem(
              nugget,
              author,
              feedItem.getConsumedAt() > 0,
              true,
              feedItem.isLiked(),
              feedItem.getConsumedAt());

      listItems.add(feedListItem);
    }

    // When this runs inside renderFeed's continuation, the exception faults the task and the final
    // step shows the connection toast.
    if (!(getContext() instanceof OnFeedInteractionListener)) {
      throw new RuntimeException(getContext().toString() + " must implement OnFeedInteractionListener");
    }

    listener = (OnFeedInteractionListener) getContext();
    listView = (ListView) findViewById(ViewIds.list);
    listView.setLongClickable(true);
    listView.setOnItemLongClickListener(
        new AdapterView.OnItemLongClickListener() {
          @Override
          public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // The row is captured at press time, so the database delete targets the nugget that
            // was pressed.
            final FeedListItem feedListItem = listItems.get(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(StringResources.delete_nugget);
            builder.setMessage(StringResources.delete_nugget_from_feed_msg);
            builder.setNegativeButton(
                StringResources.no,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                  }
                });
            builder.setPositiveButton(
                StringResources.yes,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // Removes the row from the adapter at once, deletes it in the database, then
                    // saves the scroll position. For example, a first child with top 10 and top
                    // padding 16 gives an offset of -6, i.e. partly scrolled off.
                    FeedListItem fi = adapter.getFeedItem(position);
                    adapter.remove(fi);
                    Helper.removeNuggetFromFeed(getContext(), feedListItem.getNugget());
                    firstVisiblePosition = listView.getFirstVisiblePosition();
                    View v = listView.getChildAt(0);
                    topOffset = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
                  }
                });
            builder.create().show();

            return true;
          }
        });

    // An empty bookmark list hides the ListView and shows the empty-state text instead.
    if (listItems.size() > 0) {
      listView.setVisibility(VISIBLE);
      emptyView.setVisibility(GONE);
    } else {
      emptyView.setText(StringResources.no_content_in_list);
      emptyView.setVisibility(VISIBLE);
      listView.setVisibility(GONE);
    }

    // A new adapter resets the scroll position, so the saved position is applied right after.
    adapter = new FeedListAdapter(getContext(), 0, listItems);
    listView.setAdapter(adapter);
    listView.setSelectionFromTop(firstVisiblePosition, topOffset);
    if (!footerAdded) {
      listView.addFooterView(new View(getContext()));
      footerAdded = true;
    }

    listView.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            FeedListItem feedListItem = (FeedListItem) listView.getItemAtPosition(position);
            Helper.recordNuggetOpenEvent(getContext(), feedListItem.getNugget().getKey(), "Bookmarks");

            Bundle state = new Bundle();
            state.putSerializable("nugget", feedListItem.getNugget());
            state.putSerializable("author", feedListItem.getAuthor());
            state.putBoolean("isFav", feedListItem.isBookmarked());
            state.putBoolean("isLiked", feedListItem.isLiked());

            // Quiz and tasklist nuggets are handed to the host through the listener; every other
            // type goes through OnItemSelected.
            if (feedListItem.getNugget().getType().equals("quiz")
                || feedListItem.getNugget().getType().equals("tasklist")) {
              listener.nuggetSelected(feedListItem.getNugget(), feedListItem.getAuthor());
            } else {
              OnItemSelected(feedListItem.getNugget().getType(), state);
            }
            // Saved so that the rebuild after returning restores this spot.
            firstVisiblePosition = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            topOffset = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
          }
        });
  }

  /**
   * Removes the previous listeners first, so each rebuild leaves one listener per shown item. The
   * nugget path uses the classificationType of the bookmark entry at the same index, so feedRefs
   * must be at least as long as nuggets.
   */
  public void observeChanges(List<Nugget> nuggets, List<User> authors, List<FeedItem> feedRefs) {
    int listenerIndex = 0;
    for (Query query : queries) {
      query.removeEventListener(queryListeners.get(listenerIndex));
      listenerIndex++;
    }
    queries.clear();
    queryListeners.clear();

    int i = 0;
    for (final Nugget nugget : nuggets) {
      DatabaseReference query =
          FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()))
              .getReference()
              .child("clientOrganizations").child(UserUtils.getPrimaryOrgId(getContext()))
              .child("nuggets").child(feedRefs.get(i).getClassificationType())
              .child(nugget.getKey());
      // Captured so that the callback patches the same slot it was registered for.
      final int index = i;
      ValueEventListener valueEventListener =
          new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
              // A present value is compared with the captured one; a missing value, such as a
              // deleted nugget, triggers a full reload.
              if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                Nugget n = dataSnapshot.getValue(Nugget.class);
                n.setKey(dataSnapshot.getKey());

                // Firebase also calls a newly added listener with the current value, so this
                // comparison decides whether that first call rebuilds the list.
                if (!n.equals(nugget)) {
                  refreshFeed(nuggets, n, index);
                }
              } else {
                renderFeed();
              }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
          };

      query.addValueEventListener(valueEventListener);
      queries.add(query);
      queryListeners.add(valueEventListener);

      i++;
    }

    int j = 0;
    // Authors line up with nuggets by index, so index j here is the slot of the matching nugget.
    for (final User user : authors) {
      DatabaseReference query =
          FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()))
              .getReference()
              .child("users")
              .child(user.getKey());
      final int index = j;
      ValueEventListener valueEventListener =
          new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
              if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                User u = dataSnapshot.getValue(User.class);
                u.setKey(dataSnapshot.getKey());

                if (!u.equals(user)) {
                  refreshFeed(authors, u, index);
                }
              } else {
                renderFeed();
              }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
          };

      query.addValueEventListener(valueEventListener);
      queries.add(query);
      queryListeners.add(valueEventListener);

      j++;
    }

    // Watches each bookmark entry under the current user's uid, so changes such as consumedAt or
    // liked reach the row.
    int k = 0;
    for (final FeedItem feedItem : feedRefs) {
      DatabaseReference query =
          FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()))
              .getReference()
              .child("clientOrganizations").child(UserUtils.getPrimaryOrgId(getContext()))
              .child("bookmarks")
              .child(Helper.getUser().getUid())
              .child(feedItem.getKey());

      final int index = k;
      ValueEventListener valueEventListener =
          new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
              if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                FeedItem f = dataSnapshot.getValue(FeedItem.class);
                f.setKey(feedItem.getKey());

                if (!f.equals(feedItem)) {
                  refreshFeedItem(index, f);
                  Log.d("FeedView", "Refresh feed item");
                  AppLog.log("\"FeedView\", \"Refresh feed item\"");
                }
              } else {
                renderFeed();
              }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
          };

      query.addValueEventListener(valueEventListener);
      queries.add(query);
      queryListeners.add(valueEventListener);

      k++;
    }
  }

  /**
   * Out-of-range indexes are ignored, e.g. a callback from a list that has since shrunk. When
   * feedItems is empty, for example cleared by a renderFeed still loading, initList would fail on
   * feedItems.get(i), so a full reload runs instead.
   */
  public void refreshFeed(List<Nugget> nuggets, Nugget nugget, int index) {
    if (index >= 0 && index < nuggets.size()) {
      nuggets.set(index, nugget);
      feedProvider.setNuggets(nuggets);

      if (feedItems.size() > 0) {
        initList();
      } else {
        renderFeed();
      }
    }
  }

  /**
   * Same rules as the nugget overload: ignore out-of-range indexes, and reload fully when
   * feedItems is empty.
   */
  public void refreshFeed(List<User> authors, User author, int index) {
    if (index >= 0 && index < authors.size()) {
      authors.set(index, author);
      feedProvider.setAuthors(authors);

      if (feedItems.size() > 0) {
        initList();
      } else {
        renderFeed();
      }
    }
  }

  /**
   * Out-of-range indexes are ignored; otherwise the whole list is rebuilt around the updated
   * entry.
   */
  public void refreshFeedItem(int index, FeedItem feedItem) {
    if (index >= 0 && index < feedItems.size()) {
      feedItems.set(index, feedItem);

      initList();
    }
  }

  /**
   * Each call takes a new generation number, and every step stops if another call or a detach has
   * since raised it. For example, calls taking 1 and then 2 leave the first load to be cancelled
   * at its next step.
   */
  public void renderFeed() {
    final ArrayList<Hit> hits = new ArrayList<>();
    final int generation = ++renderGeneration;

    // Refilled in the first step in the same order as the hits, so feedItems lines up with the
    // requested nuggets.
    feedItems.clear();
    Helper.getBookmarkedItems(getContext())
        .onSuccessTask(
            new Continuation<ArrayList<FeedItem>, Task<List<Nugget>>>() {
              @Override
              public Task<List<Nugget>> then(Task<ArrayList<FeedItem>> task) throws Exception {
                if (generation != renderGeneration) {
                  return Task.<List<Nugget>>cancelled();
                }
                ArrayList<FeedItem> feeds = task.getResult();
                // Rows are shown in the reverse of the order getBookmarkedItems returns.
                Collections.reverse(feeds);

                for (FeedItem f : feeds) {
                  Hit hit = new Hit();
                  hit.set_id(f.getKey());
                  hit.setClassificationType(f.getClassificationType());
                  hits.add(hit);

                  feedItems.add(f);
                }
                return Helper.getNuggets(getContext(), hits);
              }
            })
        .onSuccessTask(
            new Continuation<List<Nugget>, Task<List<User>>>() {
              @Override
              public Task<List<User>> then(Task<List<Nugget>> task) throws Exception {
                if (generation != renderGeneration) {
                  return Task.<List<User>>cancelled();
                }
                List<Nugget> nuggets = task.getResult();
                feedProvider.setNuggets(nuggets);

                // One key per nugget, duplicates kept, so the author list stays parallel to the
                // nugget list.
                ArrayList<String> authorKeys = new ArrayList<>();

                for (Nugget nugget : nuggets) {
                  authorKeys.add(nugget.getAuthor());
                }

                return Helper.getUsers(getContext(), authorKeys);
              }
            })
        .onSuccess(
            new Continuation<List<User>, Void>() {
              @Override
              public Void then(Task<List<User>> task) throws Exception {
                // A stale load returns here, leaving the view as the newer load or the detach left
                // it.
                if (generation != renderGeneration) {
                  return null;
                }
                List<User> authors = task.getResult();
                feedProvider.setAuthors(authors);
                // initList sets listener from the Context before nuggetLoaded is called on it.
                progressBar.setVisibility(GONE);
                initList();
                listener.nuggetLoaded();

                return null;
              }
            })
        .continueWith(
            new Continuation<Void, Void>() {
              @Override
              public Void then(Task<Void> task) throws Exception {
                // Runs on the UI thread whatever the outcome. A cancelled chain skips the success
                // steps and is not faulted, so a stale load ends silently; a fault from any step,
                // including initList, shows the toast only if this load is still current.
                if (task.isFaulted() && generation == renderGeneration) {
                  Log.e("BookmarksView", "Loading bookmarks failed", task.getError());
                  progressBar.setVisibility(GONE);
                  Toast.makeText(
                          getContext(), StringResources.could_not_connect_server, Toast.LENGTH_SHORT)
                      .show();
                }
                return null;
              }
            },
            Task.UI_THREAD_EXECUTOR);
  }

  /**
   * The host Context must implement this, since initList casts to it; nuggetSelected handles quiz
   * and tasklist rows, and nuggetLoaded follows each completed load.
   */
  public interface OnFeedInteractionListener {
    void nuggetSelected(Nugget nugget, User author);

    void nuggetLoaded();
  }
}
