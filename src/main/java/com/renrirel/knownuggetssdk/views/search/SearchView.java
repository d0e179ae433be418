/*
 * Provides an on-screen search box that sends the typed query as a request to Firebase Realtime
 * Database and lists the matching nuggets with their authors. A search runs performSearch, then
 * getNuggets, whose response listener completes searchTaskSource. Bolts continuations then run
 * loadAuthorsForNuggets and setUsersInFeedWrapper, and buildResultList fills the adapter.
 * feedWrapper, searchTaskSource, activeListeners and timeoutHandler are shared across these steps
 * and are reset or replaced on each new search. A 15 second timer and every failure path both
 * restore the button, progress overlay and message text, so the view never stays stuck in its
 * loading state.
 */
package com.renrirel.knownuggetssdk.views.search;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.SearchResponse;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedWrapper;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.feed.adapter2.FeedListAdapter;
import com.renrirel.knownuggetssdk.utils.NuggetRouter;
import com.renrirel.knownuggetssdk.utils.EntityValidator;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The hosting Context must be an Activity, because the prompt and preference code cast it.
 * Implementing SearchViewListener is optional, but without it quiz and tasklist clicks do nothing.
 */
public class SearchView extends RelativeLayout implements View.OnClickListener, FeedListAdapter.ItemListener {
    private SearchViewListener listener;
    /**
     * Filled in two steps: nuggets in loadAuthorsForNuggets, then users in setUsersInFeedWrapper.
     * buildResultList pairs the two lists by index.
     */
    private FeedWrapper feedWrapper = new FeedWrapper();
    private EditText searchInput;
    private FrameLayout searchButton;
    private TextView searchText;
    private RecyclerView resultsList;
    private FrameLayout progressLayout;
    private ImageView clearButton;
    private FeedListAdapter resultsAdapter;
    /**
     * Replaced on every getNuggets call. searchResultListener and handleSearchFailure always
     * complete whichever instance is current.
     */
    private TaskCompletionSource<ArrayList<Nugget>> searchTaskSource;
    /**
     * Maps each watched response node to its listener, so the listener can be detached on the next
     * search or when the view leaves the window.
     */
    private HashMap<DatabaseReference, ValueEventListener> activeListeners = new HashMap<>();
    /**
     * Recreated by each startTimeout call, so only the most recent search's timer can fire.
     */
    private android.os.Handler timeoutHandler;

    public SearchView(Context context) {
        super(context);
        init(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The listener is read before inflation, and the layout is inflated with attachToRoot true, so
     * the found views are children of this layout. The first-run prompt is shown last because it
     * targets the search button, which must already exist.
     */
    private void init(Context context, AttributeSet attrs) {
        setListener(context);
        View view = LayoutInflater.from(context).inflate(LayoutIds.view_search, this, true);
        bindViews(view);
        setBackgroundColor(Color.parseColor("#FFFFFF"));

        // The flag is set as soon as the prompt is shown, so a prompt the user dismisses is not
        // shown again in this activity.
        if (!hasSeenSearchView()) {
            String title = getContext().getString(StringResources.search);
            String description = getContext().getString(StringResources.search_description);
            showTapTargetPrompt(title, description);
            markSearchViewShown();
        }
    }

    private void bindViews(View view) {
        searchInput = view.findViewById(ViewIds.etSearch);
        searchButton = view.findViewById(ViewIds.btnSearch);
        searchText = view.findViewById(ViewIds.tvSearchText);
        resultsList = view.findViewById(ViewIds.rvSearchList);
        progressLayout = view.findViewById(ViewIds.flProgress);
        clearButton = view.findViewById(ViewIds.ivClear);

        // The input starts empty, so the button starts disabled. The text watcher below then keeps
        // it in step with the text.
        disableSearchButton();
        setupListeners();

        searchButton.setOnClickListener(this);
    }

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Highlights the search button with a cancelable overlay that uses the primary colour and
     * white text. The click callback adds nothing beyond the default behaviour.
     */
    private void showTapTargetPrompt(String title, String description) {
        Activity activity = (Activity) getContext();
        TapTarget target = TapTarget.forView(findViewById(ViewIds.btnSearch), title, description);
        target.outerCircleColor(ColorResources.kncolorPrimary);
        target.outerCircleAlpha(0.96f);
        target.targetCircleColor(ColorResources.colorWhite);
        target.titleTextSize(28);
        target.titleTextColor(ColorResources.colorWhite);
        target.descriptionTextSize(18);
        target.descriptionTextColor(ColorResources.colorWhite);
        target.textColor(ColorResources.colorWhite);
        target.textTypeface(Typeface.SANS_SERIF);
        target.drawShadow(true);
        target.cancelable(true);
        target.tintTarget(false);
        target.transparentTarget(true);
        target.targetRadius(60);

        TapTargetView.showFor(activity, target, new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);
            }
        });
    }

    /**
     * getPreferences is scoped to the activity, so each activity that hosts this view keeps its
     * own "CM_searchview" flag.
     */
    private boolean hasSeenSearchView() {
        Activity activity = (Activity) getContext();
        return activity.getPreferences(Context.MODE_PRIVATE).getBoolean("CM_searchview", false);
    }

    private void markSearchViewShown() {
        Activity activity = (Activity) getContext();
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        preferences.edit().putBoolean("CM_searchview", true).apply();
    }

    private void setupListeners() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The raw text is tested here, so whitespace alone enables the button.
                // performSearch trims the text and then does nothing for such input.
                if (s.toString().isEmpty()) {
                    clearButton.setVisibility(GONE);
                    disableSearchButton();
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    enableSearchButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Search key starts a search just like the button. Other editor
                // actions are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged, which hides this button and disables
                // search.
                searchInput.setText("");
            }
        });
    }

    private void enableSearchButton() {
        searchButton.setEnabled(true);
        searchButton.setAlpha(1f);
    }

    private void disableSearchButton() {
        searchButton.setEnabled(false);
        searchButton.setAlpha(0.4f);
    }

    /**
     * The keyboard is hidden and connectivity is checked before the query is read. As a result, an
     * offline tap shows the toast even when the box is empty.
     */
    private void performSearch() {
        hideKeyboard();

        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            showToast(getContext().getString(StringResources.no_internet_connection_available));
            return;
        }

        String query = searchInput.getText().toString().trim();

        if (!query.isEmpty()) {
            lockSearchButton();
            showProgress();
            startTimeout();
            // The first continuation turns the nugget list into an author lookup. The second one
            // receives the authors or the error and updates the screen.
            getNuggets(searchInput.getText().toString()).continueWithTask(new Continuation<ArrayList<Nugget>, Task<List<User>>>() {
                @Override
                public Task<List<User>> then(Task<ArrayList<Nugget>> task) {
                    // The failure is rethrown with the no-results message, so the next
                    // continuation sees a faulted task and shows that message in searchText.
                    if (task.isCancelled() || task.isFaulted()) {
                        hideProgress();
                        cancelTimeout();
                        unlockSearchButton();
                        if (task.getError() != null) {
                            throw new RuntimeException(getContext().getString(StringResources.no_search_results));
                        }
                        return null;
                    } else {
                        return loadAuthorsForNuggets(task.getResult());
                    }
                }
            }).continueWith(new Continuation<List<User>, Void>() {
                @Override
                public Void then(Task<List<User>> task) {
                    // Runs first on every outcome, so the button is usable again whether the
                    // search succeeded or failed.
                    unlockSearchButton();
                    if (task.isCancelled() || task.isFaulted()) {
                        hideProgress();
                        cancelTimeout();
                        if (task.getError() != null) {
                            showEmptyState();
                            searchText.setText(task.getError().getMessage());
                        }
                    } else {
                        setUsersInFeedWrapper(task.getResult());
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Keeps only complete nuggets whose organization equals the current user's, loading that user
     * from shared preferences the first time it is needed. The author ids are collected in nugget
     * order, one per nugget, and duplicates are kept. For example, three results with two in the
     * user's organization give two ids for Helper.getUsers.
     */
    private Task<List<User>> loadAuthorsForNuggets(List<Nugget> nuggets) {
        // With nothing to look up, the UI is reset and the empty state is shown here directly.
        if (nuggets == null || nuggets.isEmpty()) {
            unlockSearchButton();
            hideProgress();
            showEmptyState();
            return null;
        }

        ArrayList<Nugget> filteredNuggets = new ArrayList<>();

        for (Nugget nugget : nuggets) {
            if (EntityValidator.isCompleteNugget(nugget)) {
                if (Helper.currentUser == null) {
                    Helper.currentUser = Helper.getUserFromSharedPrefs(getContext());
                }
                if (nugget.getOrganization().equals(Helper.currentUser.getOrganization())) {
                    filteredNuggets.add(nugget);
                }
            }
        }

        // Stored before the author lookup, so buildResultList can later pair these nuggets with
        // the returned users by position.
        feedWrapper.setNuggets(filteredNuggets);

        ArrayList<String> authIds = new ArrayList<>();
        for (Nugget n : filteredNuggets) {
            authIds.add(n.getAuthor());
        }

        return Helper.getUsers(getContext(), authIds);
    }

    /**
     * Assumes the i-th user is the author of the i-th nugget, and that the user list is at least
     * as long as the nugget list.
     */
    private void buildResultList() {
        List<FeedListItem> items = new ArrayList<>();
        Set<String> nuggetIds = new HashSet<>();

        for (int i = 0; i < feedWrapper.getNuggets().size(); i++) {
            Nugget nugget = feedWrapper.getNuggets().get(i);
            User author = feedWrapper.getUsers().get(i);

            if (EntityValidator.isCompleteNugget(nugget)) {
                FeedListItem item = new FeedListItem(nugget, author, false, false, false, 0L);
                items.add(item);
            }
        }

        setListInAdapter(items);
    }

    private void showResults() {
        searchText.setVisibility(GONE);
        resultsList.setVisibility(VISIBLE);
    }

    private void showEmptyState() {
        searchText.setVisibility(VISIBLE);
        resultsList.setVisibility(GONE);
    }

    /**
     * Any earlier pending timer is cleared first. After 15000 ms the button, progress overlay and
     * message are reset, and the could-not-reach-server text is shown.
     */
    private void startTimeout() {
        cancelTimeout();
        timeoutHandler = new android.os.Handler();
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelTimeout();
                unlockSearchButton();
                hideProgress();
                showEmptyState();
                searchText.setText(StringResources.couldnot_reach_server_msg);
            }
        }, 15000); // 15 seconds timeout
    }

    /**
     * Clears everything pending on the most recent handler; startTimeout calls it before it
     * replaces that handler.
     */
    private void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Unlike disableSearchButton, this leaves the alpha unchanged, so the button looks the same
     * while a search is running.
     */
    private void lockSearchButton() {
        searchButton.setEnabled(false);
    }

    private void unlockSearchButton() {
        searchButton.setEnabled(true);
    }

    private void showProgress() {
        progressLayout.setVisibility(VISIBLE);
        searchText.setVisibility(GONE);
    }

    /**
     * This also reveals searchText. Callers that have results then call showResults, which hides
     * it again.
     */
    private void hideProgress() {
        progressLayout.setVisibility(GONE);
        searchText.setVisibility(VISIBLE);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    /**
     * The first non-empty result creates and attaches the adapter. Later results reuse it, refresh
     * all rows and scroll back to the top.
     */
    private void setListInAdapter(List<FeedListItem> items) {
        hideProgress();
        if (items.isEmpty()) {
            showEmptyState();
        } else {
            showResults();
            if (resultsAdapter == null) {
                setRecyclerView(items);
            } else {
                resultsAdapter.setItems(items);
                resultsAdapter.notifyDataSetChanged();
                resultsList.scrollToPosition(0);
            }
        }
    }

    /**
     * A host that does not implement SearchViewListener leaves listener null. Only the stack trace
     * is printed.
     */
    private void setListener(Context context) {
        try {
            listener = (SearchViewListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * setHideMore(true) is applied only here, when the adapter is first created.
     */
    private void setRecyclerView(List<FeedListItem> items) {
        resultsAdapter = new FeedListAdapter();
        resultsAdapter.setItems(items);
        resultsAdapter.setItemListener(this);
        resultsAdapter.setHideMore(true);
        resultsList.setLayoutManager(new LinearLayoutManager(getContext()));
        resultsList.setAdapter(resultsAdapter);
        resultsList.scrollToPosition(0);
    }

    /**
     * A successful response always ends here, so the timer is cancelled before the list is built
     * or the empty state is shown.
     */
    private void setUsersInFeedWrapper(List<User> authors) {
        cancelTimeout();
        if (authors != null && !authors.isEmpty()) {
            hideProgress();
            feedWrapper.setUsers(authors);
            buildResultList();
        } else {
            hideProgress();
            showEmptyState();
        }
    }

    // Writes the request under RPC/search/request and waits for the answer under RPC/search/response with the same key.
    public Task<ArrayList<Nugget>> getNuggets(String query) {
        // Each call replaces the pending task and detaches the shared response listener from the
        // earlier response, so only this request's response completes the latest task.
        for (DatabaseReference key : activeListeners.keySet()) {
            key.removeEventListener(activeListeners.get(key));
        }
        activeListeners.clear();
        // A fresh source per request keeps a result from an earlier query from completing this
        // query's task.
        searchTaskSource = new TaskCompletionSource<>();
        HashMap<String, Object> rpcData = new HashMap<>();
        HashMap<String, Object> logRequestData = new HashMap<>();
        HashMap<String, Object> requestHashMap = new HashMap<>();
        HashMap<String, Object> searchLogRequestHashMap = new HashMap<>();

        // The request carries the search type, the query, the user's uid and the primary
        // organization.
        String organisation = UserUtils.getPrimaryOrgId(getContext());
        rpcData.put("type", "nuggets");
        rpcData.put("query", query);
        rpcData.put("authUUID", Helper.getUser(getContext()).getUid());
        rpcData.put("organization", organisation);

        DatabaseReference dbReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference();

        DatabaseReference dbPushRef = dbReference.child("RPC");
        dbPushRef = dbPushRef.child("search");
        dbPushRef = dbPushRef.child("request");
        // push() creates a unique child key under RPC/search/request. The same key names the node
        // watched under RPC/search/response.
        dbPushRef = dbPushRef.push();

        String pushKey = dbPushRef.getKey();
        // If no key is produced, nothing is written or watched and the returned task stays
        // pending. In that case only the timeout resets the screen.
        if (pushKey != null) {
            DatabaseReference listenerQuery = dbReference.child("RPC");
            listenerQuery = listenerQuery.child("search");
            listenerQuery = listenerQuery.child("response");
            listenerQuery = listenerQuery.child(pushKey);

            Date currentJavaDate = new Date();

            // A separate log entry records the keywords, the creation time in epoch milliseconds
            // and the user's uid under searchLogRequest.
            logRequestData.put("keywords", query);
            logRequestData.put("createdAt", currentJavaDate.getTime());
            logRequestData.put("user", Helper.getUser().getUid());
            DatabaseReference logReference = dbReference.child("searchLogRequest");
            DatabaseReference logPushRef = logReference.push();
            logPushRef.setValue(logRequestData);

            // The request is written before the listener is attached. A value listener also
            // delivers the node's current value when it is added, so an early response is not
            // missed.
            dbPushRef.setValue(rpcData);

            listenerQuery.addValueEventListener(searchResultListener);
            activeListeners.put(listenerQuery, searchResultListener);
        }

        return searchTaskSource.getTask();
    }

    // Completes the pending search task from the RPC response node.
    private ValueEventListener searchResultListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A null value means no response has been written yet. It is ignored and the listener
            // keeps waiting.
            if (dataSnapshot.getValue() != null) {
                try {
                    SearchResponse genericResponse = dataSnapshot.getValue(SearchResponse.class);

                    if (genericResponse != null && genericResponse.isSuccess()) {
                        ArrayList<Nugget> results = genericResponse.getResults();
                        ArrayList<Nugget> validResults = new ArrayList<>();

                        // An empty or missing result list is reported as a failure, so the user
                        // sees the no-results message.
                        if (results == null || results.isEmpty()) {
                            handleSearchFailure();
                            return;
                        }

                        for (Nugget nugget : results) {
                            if (EntityValidator.isCompleteNugget(nugget)) {
                                // The id is copied into the key because onItemClicked records the
                                // open event under getKey.
                                nugget.setKey(nugget.getId());
                                validResults.add(nugget);
                            }
                        }

                        // The node can change again after the first answer, so the task is
                        // completed only once.
                        if (!searchTaskSource.getTask().isCompleted()) {
                            searchTaskSource.setResult(validResults);
                        }
                    } else {
                        handleSearchFailure();
                    }
                } catch (Exception e) {
                    handleSearchFailure();
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            handleSearchFailure();
        }
    };

    /**
     * Fails the current task with the no-results message. If building that message throws, the
     * thrown exception becomes the task's error instead.
     */
    private void handleSearchFailure() {
        try {
            if (!searchTaskSource.getTask().isCompleted()) {
                searchTaskSource.setError(new RuntimeException(getContext().getString(StringResources.no_search_results)));
            }
        } catch (Exception e) {
            if (!searchTaskSource.getTask().isCompleted()) {
                searchTaskSource.setError(e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.btnSearch) {
            performSearch();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both the listeners and the timer are stopped, so no response or timeout can update a
        // view that is off-screen. The map is not cleared here, and the next getNuggets removes
        // the same entries again.
        if (!activeListeners.isEmpty()) {
            Set<DatabaseReference> keys = activeListeners.keySet();
            for (DatabaseReference key : keys) {
                key.removeEventListener(activeListeners.get(key));
            }
        }
        cancelTimeout();
    }

    @Override
    public void onItemClicked(FeedListItem item, int position) {
        Helper.recordNuggetOpenEvent(getContext(), item.getNugget().getKey(), "search");
        Bundle bundle = new Bundle();
        bundle.putSerializable("nugget", item.getNugget());
        bundle.putSerializable("author", item.getAuthor());
        bundle.putBoolean("isFav", item.isBookmarked());
        bundle.putBoolean("isLiked", item.isLiked());
        bundle.putString("classificationType", item.getNugget().getClassificationType());
        item.getNugget().setShouldAgree(false);

        // getType must be non-null here, since equals is called on it.
        if (item.getNugget().getType().equals("quiz") ||
                item.getNugget().getType().equals("tasklist") ||
                item.getNugget().getType().equals("tasklist_shared")) {
            if (listener != null) {
                listener.onSearchNuggetSelected(item.getNugget(), item.getAuthor(), true);
            }
        } else {
            NuggetRouter.startNuggetActivity(getContext(), item.getNugget().getType(), bundle);
        }
    }

    /**
     * Long clicks do nothing in search results.
     */
    @Override
    public void onItemLongClicked(FeedListItem item, int position) {

    }

    /**
     * Also a no-op; the adapter is told to hide the "more" control in setRecyclerView.
     */
    @Override
    public void onMoreClicked(FeedListItem item, int position) {

    }

    /**
     * Implemented by the hosting activity to handle the nugget types this view does not open
     * itself.
     */
    public interface SearchViewListener {
        void onSearchNuggetSelected(Nugget nugget, User author, boolean launchListView);
    }
}
