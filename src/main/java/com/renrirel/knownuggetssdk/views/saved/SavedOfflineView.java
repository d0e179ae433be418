/*
 * Shows the signed-in user's saved-offline nuggets in a ListView inside a horizontal LinearLayout.
 * renderFeed runs a chain of tasks: it loads the saved feed entries, fetches their nuggets by key,
 * then fetches the authors of the valid nuggets. It stores the results in feedProvider and
 * feedItems and calls initList, which builds the rows and binds the adapter and the click
 * handlers. observeChanges registers Firebase value listeners on each nugget, author and feed
 * entry, keeping queries and valueListeners index-aligned. A change replaces one slot through
 * refreshFeed or refreshFeedItem and rebuilds the list. The hosting Context must implement
 * OnFeedInteractionListener.
 */
package com.renrirel.knownuggetssdk.views.saved;

import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.feed2.FeedListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.FeedItem;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.FeedProvider;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.nugget.data.NuggetsFbHelper;
import com.renrirel.knownuggetssdk.utils.EntityValidator;
import com.renrirel.knownuggetssdk.utils.NuggetDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class SavedOfflineView extends LinearLayout {

    /**
     * Replaced by a new adapter on every initList call.
     */
    private FeedListAdapter adapter;
    private ListView listView;
    /**
     * Makes sure the empty footer is added only once, although initList runs again after every
     * refresh.
     */
    private boolean footerAdded = false;
    private RelativeLayout progressBar;
    TextView emptyText;
    private FeedProvider feedProvider;
    /**
     * Rebuilt in place by initList. The long-click handler looks up its row here by position.
     */
    private ArrayList<FeedListItem> listItems;
    /**
     * Saved entries in load order. Index i lines up with nugget i in feedProvider, and initList
     * reads both lists by that shared index.
     */
    private ArrayList<FeedItem> feedItems = new ArrayList<>();
    NuggetDatabaseHelper nuggetStore;
    /**
     * Parallel to valueListeners: listener n was registered on query n, so removal must walk both
     * lists with the same index.
     */
    private ArrayList<Query> queries = new ArrayList<>();
    private ArrayList<ValueEventListener> valueListeners = new ArrayList<>();
    /**
     * Scroll position saved on a row click or a delete, and restored by initList after it resets
     * the adapter.
     */
    private int firstVisiblePosition = 0;
    private int firstVisibleOffset = 0;
    private OnFeedInteractionListener listener;
    /**
     * Lists from the last observeChanges call, kept so onAttachedToWindow can register the
     * listeners again after a detach.
     */
    private List<Nugget> observedNuggets;
    private List<User> observedAuthors;
    private List<FeedItem> observedFeedItems;



    public SavedOfflineView(Context context) {
        this(context, null);
    }

    public SavedOfflineView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        feedProvider = new FeedProvider();
        listItems = new ArrayList<>();
        new ArrayList<>();
        nuggetStore = new NuggetDatabaseHelper(context);

        LayoutInflater.from(getContext()).inflate(LayoutIds.view_feed, this, true);
        progressBar = findViewById(ViewIds.progressBar);
        emptyText = findViewById(ViewIds.emptyList);

        listView = findViewById(ViewIds.list);

        // The spinner stays visible until a load succeeds or fails, so it never hides for a
        // signed-out user because nothing is loaded.
        progressBar.setVisibility(VISIBLE);

        if (Helper.isAuthenticated(getContext())) {
            renderFeed();
        }
    }

    /**
     * Reads nuggets and feedItems in lockstep by index, so feedItems must hold at least as many
     * entries as nuggets. Invalid nuggets are skipped, and authors hold one entry per valid nugget.
     */
    public void initList() {
        int nuggetsCount = feedProvider.getNuggets().size();

        listItems.clear();

        int authorIndex = 0;
        for (int i = 0; i < nuggetsCount; i++) {
            Nugget nugget = feedProvider.getNuggets().get(i);
            // Invalid nuggets got no author key in renderFeed, so they are skipped here.
            if (!EntityValidator.isValidNugget(nugget)) {
                continue;
            }
            // authorIndex moves only on valid nuggets, because renderFeed requested authors for
            // valid nuggets alone. Example: nuggets [A valid, B invalid, C valid] give authors [a,
            // c]. i=0 pairs A with a and feedItems[0]. i=1 is skipped. i=2 pairs C with c and
            // feedItems[2].
            User author = feedProvider.getAuthors().get(authorIndex++);
            FeedItem feedItem = feedItems.get(i);
            // A positive consumedAt timestamp marks the nugget as read. Zero or a negative value
            // counts as unread.
            boolean isConsumed = feedItem.getConsumedAt() > 0;

            listItems.add(new FeedListItem(nugget, author, isConsumed, feedItem.isBookmarked(), feedItem.isLiked(), feedItem.getConsumedAt()));
        }

        // The listener is resolved here rather than in the constructor. renderFeed's success step
        // calls listener.nuggetLoaded only after initList, so it is set by then.
        if (getContext() instanceof OnFeedInteractionListener) {
            listener = (OnFeedInteractionListener) getContext();
        } else {
            throw new RuntimeException(getContext().toString() + " must implement OnFeedInteractionListener");
        }

        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View v, final int position, long arg3) {
                // The row is captured when the long press happens, so the dialog's Yes handler
                // acts on that nugget even if the list changes while the dialog is open.
                final FeedListItem item = listItems.get(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(StringResources.delete_nugget);

                builder.setMessage(StringResources.delete_nugget_from_feed_msg);

                builder.setNegativeButton(StringResources.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.setPositiveButton(StringResources.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FeedListItem feedListItem = adapter.getFeedItem(position);
                        // Removing the row from the adapter makes it disappear at once, without
                        // waiting for the remote removal that follows.
                        adapter.remove(feedListItem);

                        Helper.removeNuggetFromFeed(getContext(), item.getNugget());
                        // Remember the scroll position so it can be restored after the list is rebuilt
                        firstVisiblePosition = listView.getFirstVisiblePosition();
                        View v = listView.getChildAt(0);
                        // The offset is the first child's top minus the list's top padding, so
                        // setSelectionFromTop puts the row back at the same pixel. Example: top 40
                        // and padding 16 store 24. With no child on screen the offset is 0.
                        firstVisibleOffset = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
                        // Cached images are deleted only when the nugget has a non-empty key.
                        if (nuggetStore != null && item != null && item.getNugget() != null && item.getNugget().getKey() != null && !item.getNugget().getKey().isEmpty()) {
                            nuggetStore.deleteImages(item.getNugget().getKey());
                        }

                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
                return true;
            }
        });

        // setAdapter resets the scroll, so the saved position is applied right after it.
        adapter = new FeedListAdapter(getContext(), 0, listItems);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setSelectionFromTop(firstVisiblePosition, firstVisibleOffset);
        if (!footerAdded) {
            View footerView = new View(getContext());
            listView.addFooterView(footerView);
            footerAdded = true;
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item comes from the ListView rather than from listItems, so the lookup goes
                // through the adapter that is currently set.
                FeedListItem item = (FeedListItem) listView.getItemAtPosition(position);
                Helper.recordNuggetOpenEvent(getContext(), item.getNugget().getKey(), "SavedOffline");

                listener.nuggetSelected(item.getNugget(), item.getAuthor(), item.isBookmarked(), item.isLiked());
                // The position is saved before the user navigates away, so the next rebuild
                // returns to the row that was opened.
                firstVisiblePosition = listView.getFirstVisiblePosition();
                View v = listView.getChildAt(0);
                firstVisibleOffset = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isEmpty check stops listeners from being registered twice if they are still active.
        // It only runs after an earlier observeChanges call has stored the lists.
        if (observedNuggets != null && queries.isEmpty()) {
            observeChanges(observedNuggets, observedAuthors, observedFeedItems);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pairs are removed by shared index, and then both lists are cleared so the attach
        // check sees them as empty.
        for (int n = 0; n < queries.size(); n++) {
            queries.get(n).removeEventListener(valueListeners.get(n));
        }
        queries.clear();
        valueListeners.clear();
    }

    public void observeChanges(final List<Nugget> nuggets, final List<User> authors, final List<FeedItem> feedItems) {
        // Detach the listeners registered by the previous call
        int count = 0;
        for (Query query : queries) {
            ValueEventListener l = valueListeners.get(count);
            query.removeEventListener(l);
            count++;
        }
        queries.clear();
        valueListeners.clear();


        observedNuggets = nuggets;
        observedAuthors = authors;
        observedFeedItems = feedItems;

        // currentIndex stores each item's position in its own list. refreshFeed uses it to replace
        // that exact slot.
        final int[] i = {0};
        for (final Nugget item : nuggets) {
            Query query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference().child("nuggets").child(item.getKey());
            final int currentIndex = i[0];

            ValueEventListener valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A null value means the node is gone, so the whole feed is reloaded instead
                    // of patching one slot.
                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                        Nugget changedItem = dataSnapshot.getValue(Nugget.class);
                        if (changedItem != null) {
                            changedItem.setKey(dataSnapshot.getKey());
                            // Firebase fires once right away with the current value. Comparing
                            // against the item that was passed in skips that first callback when
                            // nothing has changed.
                            if (!changedItem.equals(item)) {
                                refreshFeed(nuggets, changedItem, currentIndex);
                            }
                        }
                    } else {
                        renderFeed();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
            query.addValueEventListener(valueEventListener);

            queries.add(query);
            valueListeners.add(valueEventListener);

            i[0] = i[0] + 1;
        }

        final int[] j = {0};
        for (final User item : authors) {
            Query query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()))
                    .getReference().child("users").child(item.getKey());
            final int currentIndex = j[0];

            ValueEventListener valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                        User changedItem = dataSnapshot.getValue(User.class);
                        if (changedItem != null) {
                            changedItem.setKey(dataSnapshot.getKey());
                            if (!changedItem.equals(item)) {
                                refreshFeed(authors, changedItem, currentIndex);
                            }
                        }
                    } else {
                        renderFeed();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
            query.addValueEventListener(valueEventListener);

            queries.add(query);
            valueListeners.add(valueEventListener);

            j[0] = j[0] + 1;
        }

        final int[] k = {0};
        for (final FeedItem item : feedItems) {
            Query query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                    .child("feed").child(Helper.getUser().getUid()).child(item.getKey());
            final int currentIndex = k[0];

            ValueEventListener valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                        FeedItem changedItem = dataSnapshot.getValue(FeedItem.class);
                        if (changedItem != null) {
                            // The key is copied from the observed item, so the equality check
                            // compares entries that have the same key.
                            changedItem.setKey(item.getKey());
                            if (!changedItem.equals(item)) {
                                refreshFeedItem(currentIndex, changedItem);
                                Log.d("FeedView", "Refresh feed item");
                            }
                        }
                    } else {
                        renderFeed();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
            query.addValueEventListener(valueEventListener);

            queries.add(query);
            valueListeners.add(valueEventListener);

            k[0] = k[0] + 1;
        }
    }

    public void refreshFeed(final List<Nugget> nuggets, Nugget changedItem, int index) {
        // An index outside the list is ignored without changing anything.
        if (index < 0 || index >= nuggets.size()) {
            return;
        }

        // The caller's list is changed in place. That list is also observedNuggets, so a later
        // re-registration sees the new value.
        nuggets.set(index, changedItem);
        feedProvider.setNuggets(nuggets);

        // initList reads feedItems by nugget index. If no entries are loaded yet, a full reload
        // runs instead of a rebuild.
        if (feedItems.size() > 0) {
            initList();
        } else {
            renderFeed();
        }
    }

    public void refreshFeed(final List<User> authors, User changedItem, int index) {
        if (index < 0 || index >= authors.size()) {
            return;
        }

        authors.set(index, changedItem);
        feedProvider.setAuthors(authors);

        if (feedItems.size() > 0) {
            initList();
        } else {
            renderFeed();
        }
    }

    public void refreshFeedItem(int index, FeedItem feedItem) {
        // Out-of-range indexes are ignored. Otherwise the entry is replaced and the rows are
        // rebuilt from the current nuggets and authors.
        if (index < 0 || index >= feedItems.size()) {
            return;
        }

        feedItems.set(index, feedItem);

        initList();
    }

    public void renderFeed() {
        final ArrayList<String> nuggetsKeys = new ArrayList<>();

        // Cleared before loading so the new entries line up by index with the nuggets fetched in
        // the next step.
        feedItems.clear();

        Helper.getSavedOfflineItems(getContext())
                .onSuccessTask(new Continuation<ArrayList<FeedItem>, Task<List<Nugget>>>() {
                    @Override
                    public Task<List<Nugget>> then(Task<ArrayList<FeedItem>> task) {
                        ArrayList<FeedItem> items = task.getResult();
                        // An empty result shows the empty text. The chain still goes on with an
                        // empty key list.
                        if (items.size() == 0) {
                            emptyText.setVisibility(VISIBLE);
                            listView.setVisibility(GONE);
                        } else {
                            emptyText.setVisibility(GONE);
                            listView.setVisibility(VISIBLE);
                        }
                        for (FeedItem itm : items) {
                            nuggetsKeys.add(itm.getKey());
                            feedItems.add(itm);
                        }

                        ArrayList<FeedItem> itemses = new ArrayList<>();
                        // The local nugget store is opened before the nugget fetch starts.
                        nuggetStore.open();
                        return NuggetsFbHelper.getNuggets(getContext(), nuggetsKeys, "general");
                    }
                })
                .onSuccessTask(new Continuation<List<Nugget>, Task<List<User>>>() {
                    @Override
                    public Task<List<User>> then(final Task<List<Nugget>> task) {
                        List<Nugget> nuggets = task.getResult();
                        feedProvider.setNuggets(nuggets);
                        ArrayList<String> authorsKeys = new ArrayList<>();
                        // Only valid nuggets add an author key. This keeps the authors list in the
                        // order initList expects when it skips invalid nuggets.
                        for (Nugget n : nuggets) {
                            if (EntityValidator.isValidNugget(n)) {
                                authorsKeys.add(n.getAuthor());
                            }
                        }
                        return Helper.getUsers(getContext(), authorsKeys);
                    }
                })
                .onSuccess(new Continuation<List<User>, Void>() {
                    @Override
                    public Void then(Task<List<User>> task) {
                        List<User> users = task.getResult();
                        feedProvider.setAuthors(users);

                        // The spinner is hidden only after all three fetches succeed. The failure
                        // path below hides it otherwise.
                        progressBar.setVisibility(GONE);
                        initList();
                        listener.nuggetLoaded();
                        return null;
                    }
                })
                .continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) {
                        // With Bolts, a fault in any onSuccess step skips the later success steps
                        // and reaches this step, which runs on the UI thread.
                        if (task.isFaulted()) {
                            progressBar.setVisibility(GONE);
                            Log.e("SavedOfflineView", "Loading saved items failed", task.getError());
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The hosting Context must implement this. nuggetSelected gets the row's bookmark and like
     * flags on a click, and nuggetLoaded runs after each successful renderFeed.
     */
    public interface OnFeedInteractionListener {
        void nuggetSelected(Nugget nugget, User author, boolean isBookmarked, boolean isLiked);

        void nuggetLoaded();
    }

    /**
     * Has the same two callbacks as OnFeedInteractionListener, plus onNuggetChanged.
     */
    public interface OnFeedRefInteractionListener {
        void nuggetSelected(Nugget nugget, User author, boolean isBookmarked, boolean isLiked);

        void nuggetLoaded();

        void onNuggetChanged();
    }
}
