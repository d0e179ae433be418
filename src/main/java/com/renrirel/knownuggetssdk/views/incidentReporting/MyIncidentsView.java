/*
 * Shows the signed-in user's incidents as a searchable list inside a RelativeLayout.
 * Initialisation binds the inflated widgets, wires the search box and adapter, then starts a
 * 20-second fallback timer and a spinner before asking IssueReportHelper for the incidents. The
 * fetch continuation cancels that timer and fills FeedAdapter, while the timer, if it fires first,
 * swaps the spinner for a server-unreachable message. The search box filters the adapter by
 * lower-cased text. Taps and the share option on the long-press sheet are forwarded to the hosting
 * context, which must implement MyIncidentsListener.
 */
package com.renrirel.knownuggetssdk.views.incidentReporting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.StyleRes;
import com.renrirel.knownuggetssdk.customViews.CardButton;
import com.renrirel.knownuggetssdk.feed.adapter.FeedAdapter;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.issues.helpers.IssueReportHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The view that displays the user's own incidents.
 */
public class MyIncidentsView extends RelativeLayout implements View.OnClickListener, FeedAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private LinearLayout progressLayout;
    private TextView loadingText;
    private EditText searchField;
    private TextView emptyText;
    private ImageView clearButton;
    private CardView searchCard;
    /**
     * Host callbacks, obtained by casting the constructing context in init; every use is
     * null-checked.
     */
    private MyIncidentsListener listener;
    private FeedAdapter adapter;
    /**
     * Backing list used only by the Firebase child listener below, which appends to it and passes
     * it to the adapter.
     */
    private List<FeedListItem> items = new ArrayList<>();
    /**
     * Created on the thread that builds the view, so the timeout runnable runs on that thread's
     * looper; the timeout is the only thing posted to it.
     */
    private Handler handler = new Handler();

    public MyIncidentsView(Context context) {
        super(context);
        // Every constructor ends in init, which requires the context to implement
        // MyIncidentsListener.
        init(context, null);
    }

    public MyIncidentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MyIncidentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void setupSearch() {
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon appears only when the text holds something other than whitespace:
                // "  " keeps it hidden, " a" shows it.
                if (s.toString().trim().isEmpty()) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (adapter != null) {
                    // Filters when the box is empty, which resets the list, or when it holds
                    // non-blank text; whitespace-only input such as "   " is skipped, so the
                    // previous filter stays. Text is lower-cased first, so "Fire" filters as
                    // "fire".
                    if (s.toString().length() <= 0 || !s.toString().trim().isEmpty()) {
                        adapter.getFilter().filter(s.toString().toLowerCase());
                    }
                }
            }
        });
    }

    private void init(Context context, AttributeSet attributeSet) {
        // Throws ClassCastException if the context does not implement MyIncidentsListener, so this
        // view cannot be built from a plain context.
        listener = (MyIncidentsListener) context;
        // With attachToRoot true the layout becomes a child of this view and the returned root is
        // this view, which bindViews then searches.
        View view = LayoutInflater.from(context).inflate(LayoutIds.my_feed_view, this, true);
        bindViews(view);
        setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Order matters: search and adapter setup need the views bound above, and the timeout is
        // armed before the fetch starts, so a fetch that never completes still ends in a message.
        setupSearch();
        setupAdapter();
        startTimeout();
        showProgress();
        getMyIncidents();
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(ViewIds.rvFeed);
        progressLayout = view.findViewById(ViewIds.llProgress);
        loadingText = view.findViewById(ViewIds.tvLoading);
        searchField = view.findViewById(ViewIds.etSearch);
        emptyText = view.findViewById(ViewIds.tvEmptyFeed);
        CardButton retryButton = view.findViewById(ViewIds.bRetry);
        searchCard = view.findViewById(ViewIds.cvSearch);
        clearButton = view.findViewById(ViewIds.ivClear);
        // Clear clicks go to this view's onClick, which empties the search box.
        clearButton.setOnClickListener(this);
    }

    private void showNuggetMenu(final FeedListItem item, final int position) {
        // Needs an Activity context for its layout inflater; any other context type fails this
        // cast.
        Activity context = (Activity) getContext();
        final BottomSheetDialog dialog = new BottomSheetDialog(context, StyleRes.BottomSheetDialogTheme);
        final View dialogView = context.getLayoutInflater().inflate(LayoutIds.bottom_sheet_recycler_feed, null);
        dialog.setContentView(dialogView);
        dialog.show();

        LinearLayout shareNuggetLayout = dialogView.findViewById(ViewIds.share_nugget_layout);
        LinearLayout deleteNuggetLayout = dialogView.findViewById(ViewIds.delete_nugget_layout);
        TextView nuggetNameView = dialogView.findViewById(ViewIds.nugget_name);
        TextView nuggetAuthorView = dialogView.findViewById(ViewIds.nugget_author_name);
        // The sheet header shows the nugget's name and author name.
        nuggetNameView.setText(item.getNugget().getName());
        nuggetAuthorView.setText(item.getNugget().getAuthorName());
        deleteNuggetLayout.setVisibility(View.GONE);

        //Show or hide sharing
        if (item.getNugget().isPrivate()) {
            // Loads the user from shared preferences once and caches it in Helper.currentUser for
            // later calls.
            if (Helper.currentUser == null)
                Helper.currentUser = Helper.getUserFromSharedPrefs(getContext());
            String name = Helper.currentUser.getFirstName() + " " + Helper.currentUser.getLastName();
            // && binds tighter than ||, so sharing shows if the user's "First Last" equals the
            // author name, or if the nugget is an incident type whose status is not exactly
            // "closed".
            if (name.equals(item.getNugget().getAuthorName())
                    || Config.isIncidentType(item.getNugget().getType()) && !item.getNugget().getStatus().equals("closed")) {
                shareNuggetLayout.setVisibility(View.VISIBLE);
            } else {
                shareNuggetLayout.setVisibility(View.GONE);
            }
        } else {
            // For non-private nuggets, sharing is hidden for closed incidents and for quizzes that
            // are not incident types; anything else can be shared.
            if (Config.isIncidentType(item.getNugget().getType()) && item.getNugget().getStatus().equals("closed")) {
                shareNuggetLayout.setVisibility(View.GONE);
            } else if (!Config.isIncidentType(item.getNugget().getType()) && item.getNugget().getType().equals("quiz")) {
                shareNuggetLayout.setVisibility(View.GONE);
            } else {
                shareNuggetLayout.setVisibility(View.VISIBLE);
            }
        }

        //Share Clicked
        shareNuggetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes before the host handles the share.
                dialog.dismiss();
                if (listener != null) {
                    listener.onShareClicked(item, position);
                }
            }
        });

        //Delete Clicked
        deleteNuggetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(StringResources.delete_nugget);
                builder.setMessage(StringResources.my_nuggets_delete_msg);
                builder.setNegativeButton(StringResources.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton(StringResources.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (adapter != null && adapter.getItems() != null && !adapter.getItems().isEmpty()) {
                            FeedListItem item = adapter.getItem(position);
                            if (item != null && item.getNugget() != null) {
                                // Removes the item locally first, shows the empty state if it was
                                // the last one or redraws otherwise, and only then passes the
                                // nugget to Helper.removeNugget with "tasklist".
                                adapter.getItems().remove(item);
                                if (adapter.getItems().isEmpty()) {
                                    showEmptyState();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                Helper.removeNugget(getContext(), item.getNugget(), "tasklist");
                            }
                        }
                    }
                });
                builder.create().show();
            }
        });
    }

    private void updateFeed(ArrayList<FeedListItem> items) {
        if (adapter != null) {
            // Reverses the caller's list in place, so the adapter receives the items in the
            // opposite order from the fetch result; with no adapter nothing changes.
            Collections.reverse(items);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    private void setupAdapter() {
        adapter = new FeedAdapter();
        adapter.setOnItemClickListener(this);
        // Runs after bindViews so recyclerView is set; the linear layout manager stacks one item
        // per row vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    private void showList() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }

        if (searchCard != null) {
            searchCard.setVisibility(View.VISIBLE);
        }

        if (emptyText != null) {
            emptyText.setVisibility(View.GONE);
        }
    }

    private void showEmptyState() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }

        if (searchCard != null) {
            searchCard.setVisibility(View.GONE);
        }

        if (emptyText != null) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(StringResources.no_content_in_list);
        }
    }

    private void startTimeout() {
        // Fires 20000 ms, i.e. 20 seconds, after init unless cancelTimeout runs first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clears the handler, hides the spinner and switches to the empty state; the
                // server message must be set after showEmptyState, because that call writes its
                // own empty-list text.
                cancelTimeout();
                hideProgress();
                showEmptyState();
                emptyText.setText(StringResources.couldnot_reach_server_msg);
            }
        }, 20000);
    }

    private void cancelTimeout() {
        if (handler != null) {
            // Passing null drops every pending callback and message on this handler, which here
            // means the timeout runnable.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void showProgress() {
        progressLayout.setVisibility(VISIBLE);
        loadingText.setVisibility(VISIBLE);
    }

    private void getMyIncidents() {
        IssueReportHelper.fetchMyIncidents(getContext()).continueWith(new Continuation<ArrayList<FeedListItem>, Object>() {
            @Override
            public Object then(Task<ArrayList<FeedListItem>> task) {
                // Cancels the timer first so it cannot later replace the fetched list with the
                // server-unreachable text.
                cancelTimeout();
                hideProgress();
                // A cancelled or failed fetch only shows a toast; the list area keeps whatever
                // visibility it already had.
                if (task.isCancelled() || task.isFaulted()) {
                    showToast(getContext().getString(StringResources.error_retrieving_data));
                } else {
                    setFeedListItems(task.getResult());
                }
                return null;
            }
        });
    }

    private void setFeedListItems(ArrayList<FeedListItem> items) {
        // An empty result shows the empty-list text and hides the search card; otherwise the list
        // and search card are shown before the adapter is filled.
        if (items.isEmpty()) {
            showEmptyState();
        } else {
            showList();
            updateFeed(items);
        }
    }

    //Hide Progress
    public void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.ivClear) {
            // Setting empty text fires the watcher: onTextChanged hides this button and
            // afterTextChanged filters with "", restoring the full list.
            searchField.setText("");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending timeout so it cannot touch these widgets after the view leaves the
        // window.
        cancelTimeout();
    }

    //Called when a nugget is clicked
    @Override
    public void onItemClicked(int position) {
        // Positions the adapter cannot resolve are ignored; the host receives the tapped item's
        // nugget and author.
        if (adapter != null && adapter.getItem(position) != null && listener != null) {
            listener.onIncidentSelected(adapter.getItem(position).getNugget(), adapter.getItem(position).getAuthor());
        }
    }

    //Called when an item is Long clicked
    public void onItemLongClicked(FeedListItem item, int selectedPosition) {
        // Closed items, in any letter case, open no menu at all.
        if (!item.getNugget().getStatus().equalsIgnoreCase("closed")) {
            showNuggetMenu(item, selectedPosition);
        }
    }

    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    //------------Listener-----------
    public interface MyIncidentsListener {
        /**
         * Called after the share row is tapped and the sheet dismissed, with the long-pressed item
         * and its position.
         */
        void onShareClicked(FeedListItem item, int position);

        /**
         * Called on a plain tap with the tapped item's nugget and author.
         */
        void onIncidentSelected(Nugget nugget, User author);
    }

    //------Firebase child event listener that adds incoming nuggets to the list----------
    private ChildEventListener childEventEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
            // Deserializes the new child into a Nugget; null results and nuggets without a status
            // are ignored.
            Nugget nugget = dataSnapshot.getValue(Nugget.class);
            if (nugget != null) {
                nugget.setKey(nugget.getKey());
                if (nugget.getStatus() != null) {
                    FeedListItem item = new FeedListItem();
                    item.setNugget(nugget);
                    // The author is the cached current user, or else the one stored in shared
                    // preferences; if neither exists the item has no author.
                    if (Helper.currentUser == null) {
                        if (Helper.getUserFromSharedPrefs(getContext()) != null) {
                            item.setAuthor(Helper.getUserFromSharedPrefs(getContext()));
                        }
                    } else {
                        item.setAuthor(Helper.currentUser);
                    }
                    items.add(item);
                    // After appending, the whole shared list is reversed in place before it is
                    // handed to the adapter and the spinner is hidden.
                    Collections.reverse(items);
                    if (adapter != null) {
                        hideProgress();
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        // Changes, removals, moves and cancellation are ignored; only additions update the list.
        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

}
