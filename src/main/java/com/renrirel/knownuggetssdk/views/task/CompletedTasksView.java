/*
 * Shows the signed-in user's completed tasks as a searchable list backed by the Firebase Realtime
 * Database. At construction the view inflates its layout, wires the adapter and search box, starts
 * a 10 second timeout and subscribes to the user's completedTasks node under the primary
 * organization. Each change to that node yields paired nugget and author keys, which two chained
 * Bolts tasks turn into NuggetData rows; the rows are sorted and handed to the adapter, with one
 * mute-preference listener per row. Taps go to the hosting context through
 * CompletedTaskViewListener, long presses and the adapter's more action open a removal dialog, and
 * detaching drops the timeout and the Firebase listeners.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.feed.adapters.completed.CompletedTasksAdapter;
import com.renrirel.knownuggetssdk.modelClasses.CompletedTaskIds;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.NuggetData;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.nugget.data.NuggetsFbHelper;
import com.renrirel.knownuggetssdk.utils.EntityValidator;
import com.renrirel.knownuggetssdk.utils.RecyclerItemClickListener;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CompletedTasksView extends RelativeLayout implements CompletedTasksAdapter.NuggetActionListener {

    /**
     * Implemented by the Context passed to the constructor; init throws a RuntimeException
     * otherwise, so the view cannot be built from a plain Context.
     */
    public interface CompletedTaskViewListener {
        void onCompleteTaskClicked(Nugget nugget, User author);

    }

    private CompletedTaskViewListener listener;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyListText;
    /**
     * Reference and listener for the current user's completedTasks node, kept so
     * onDetachedFromWindow can remove the listener.
     */
    private DatabaseReference completedTasksRef;
    private ValueEventListener completedTasksListener;
    private CompletedTasksAdapter adapter;
    /**
     * nuggets and users are filled by the two task stages and read together by buildTaskList,
     * which pairs them by index; nuggetDataList is the list last given to the adapter and is
     * edited in place by mute updates and removals.
     */
    private List<Nugget> nuggets;
    private List<User> users;
    private List<NuggetData> nuggetDataList;
    /**
     * Created on the constructing thread's Looper; it carries only the load timeout, so
     * cancelLoadTimeout can clear all its callbacks.
     */
    private Handler handler = new Handler();

    private CardView searchCard;
    private ImageView clearButton;
    private EditText searchInput;

    /**
     * Parallel lists: entry i of muteRefs is the reference that entry i of muteListeners was added
     * to, which removeMuteListeners relies on.
     */
    private List<DatabaseReference> muteRefs = new ArrayList<>();
    private List<ValueEventListener> muteListeners = new ArrayList<>();

    /**
     * refreshedAt values read from the completedTasks node, keyed by nugget key; entries are added
     * or overwritten on each update and copied onto rows in buildTaskList.
     */
    private HashMap<String, Long> refreshedAtTimes = new HashMap<>();

    public CompletedTasksView(Context context) {
        super(context);
        init(context, null);
    }

    public CompletedTasksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CompletedTasksView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        recyclerView = findViewById(ViewIds.rvList);
        progressBar = findViewById(ViewIds.progressBar);
        emptyListText = findViewById(ViewIds.tvEmptyList);

        searchCard = findViewById(ViewIds.cvSearch);
        clearButton = findViewById(ViewIds.ivClear);
        searchInput = findViewById(ViewIds.etSearch);

        searchCard.setVisibility(VISIBLE);

        setupSearch();
    }

    private void init(Context context, AttributeSet attrs) {
        // Order matters: views are bound before setupAdapter touches recyclerView, and the timeout
        // is posted before the Firebase listener is added so the first data callback can cancel
        // it. If no organization id is stored, setCompletedTaskListener returns early and the
        // timeout fires after 10 seconds with the could-not-reach-server text.
        boolean isInterface = false;
        if (context instanceof CompletedTaskViewListener) {
            listener = (CompletedTaskViewListener) context;
            isInterface = true;
        }
        if (!isInterface)
            throw new RuntimeException(context.toString() + " must implement CompletedTaskViewListener");
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(LayoutIds.view_list, this, true);
        initViews();
        setupAdapter();
        startLoadTimeout();
        showProgress();
        setCompletedTaskListener();
    }

    /**
     * this function is used to retrieve all the completed task nuggets
     */
    private void loadCompletedTasks(final CompletedTaskIds taskIds) {

        // Any arriving data, even an empty list, stops the timeout first so it cannot overwrite
        // the result later.
        cancelLoadTimeout();
        // No ids, as when the node is absent and an empty CompletedTaskIds arrives, means no fetch
        // at all.
        if (taskIds == null || taskIds.getNuggetIds() == null || taskIds.getNuggetIds().isEmpty()) {
            hideProgress();
            showEmptyState();
            return;
        }

        // Stage one loads the nuggets; on success stage two loads the authors from the author ids,
        // whose order matches the nugget ids because both lists were filled in the same loop.
        NuggetsFbHelper.getNuggets(getContext(), taskIds.getNuggetIds(), "tasklist").continueWithTask(new Continuation<List<Nugget>, Task<List<User>>>() {
            @Override
            public Task<List<User>> then(Task<List<Nugget>> task) {
                boolean hasError = task.isCancelled() || task.isFaulted();
                if (hasError) {
                    hideProgress();
                    showToast(getContext().getString(StringResources.error_retrieving_data));
                } else {
                    nuggets = task.getResult();
                    return Helper.getUsersCompletedTask(getContext(), taskIds.getAuthorIds());
                }
                return null;
            }
        }).continueWith(new Continuation<List<User>, Void>() {
            @Override
            public Void then(Task<List<User>> task) {
                boolean hasError = task.isCancelled() || task.isFaulted();
                if (hasError) {
                    hideProgress();
                    showToast(getContext().getString(StringResources.error_retrieving_data));
                } else {
                    // buildTaskList reads both the nuggets and users fields, so it runs only after
                    // both stages have stored their results.
                    users = task.getResult();
                    buildTaskList();
                }
                return null;
            }
        });
    }

    /**
     * Forwards the row's nugget and author to the hosting context.
     */
    private void notifyTaskClicked(NuggetData nuggetData) {
        if (listener != null)
            listener.onCompleteTaskClicked(nuggetData.getNugget(), nuggetData.getAuthor());
    }

    private void onTaskLongPressed(NuggetData nuggetData, int position) {
        showRemoveDialog(nuggetData, position);
    }

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void setNuggetMuted(String key, boolean isMuted) {
        // Called from a mute listener with a nugget key; every row with that key gets the flag,
        // then the whole list is pushed back to the adapter and redrawn.
        for (int i = 0; i < nuggetDataList.size(); i++) {
            NuggetData nuggetData = nuggetDataList.get(i);
            if (nuggetData.getNugget().getKey().equals(key)) {
                nuggetData.getNugget().setMuted(isMuted);
            }
        }
        adapter.setItems(nuggetDataList);
        adapter.notifyDataSetChanged();
    }

    private void setupSearch() {

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the text holds something besides whitespace.
                if (s.toString().trim().isEmpty()) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (adapter != null) {
                    // Whitespace-only input is ignored, leaving the last filter in place; empty
                    // input still filters with an empty query, and queries are lowercased first.
                    if (s.toString().length() > 0 && s.toString().trim().isEmpty())
                        return;
                    adapter.getFilter().filter(s.toString().toLowerCase());
                }
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text fires the watcher above, which hides this button and reruns the
                // filter with an empty query.
                searchInput.setText("");
            }
        });

    }

    /**
     * The position is the row's position in the adapter and is only used to notify the adapter.
     * The row itself is removed from nuggetDataList by identity.
     */
    private void showRemoveDialog(final NuggetData data, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(StringResources.are_you_sure);
        builder.setMessage(getContext().getString(StringResources.remove_completed_task));
        builder.setPositiveButton(StringResources.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The remote removal is requested first; the local row is dropped and the adapter
                // told without waiting for its result.
                Helper.removeTaskFromCompletedList(getContext(), data.getNugget());
                if (adapter != null) {
                    nuggetDataList.remove(data);
                    adapter.notifyItemRemoved(position);
                    // Clearing the search text afterwards reruns the filter with an empty query.
                    clearSearchText();
                    // Removing the last row switches to the empty view at once.
                    if (nuggetDataList.isEmpty()) {
                        showEmptyState();
                    }
                }
            }
        });
        // A null listener on No only dismisses the dialog.
        builder.setNegativeButton(StringResources.no, null);
        builder.show();

    }


    /**
     * Set up the adapter and layout manager of the completed tasks list
     */
    private void setupAdapter() {
        adapter = new CompletedTasksAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Row taps and long presses come from a RecyclerItemClickListener on the RecyclerView
        // itself rather than from the adapter's views.
        setupItemClicks();
    }

    private void setupItemClicks() {
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // A null item at the position is skipped, so a tap where the adapter has
                        // no row does nothing.
                        if (adapter != null && adapter.getItem(position) != null) {
                            if (adapter.getItem(position) != null)
                                notifyTaskClicked(adapter.getItem(position));
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                        // Both a tap and a long press read their row from the adapter.
                        if (adapter != null && adapter.getItem(position) != null)
                            onTaskLongPressed(adapter.getItem(position), position);
                    }
                })
        );
    }

    private void buildTaskList() {
        List<NuggetData> dataList = new ArrayList<>();
        // Both lists must be present; if either is null, only the progress bar is hidden and the
        // current rows stay.
        if (nuggets != null && users != null) {
            // Listeners from the previous build are removed first, so a rebuild does not stack a
            // second listener on each nugget.
            removeMuteListeners();

            for (int i = 0; i < nuggets.size(); i++) {

                // nuggets and users are paired by index, so index i is skipped when either side is
                // null or the nugget fails validation; the other rows keep their pairing.
                if (nuggets.get(i) == null || (users.get(i) == null)) {

                } else if (!EntityValidator.isValidNugget(nuggets.get(i))) {

                } else {
                    NuggetData nuggetData = new NuggetData();
                    nuggetData.setNugget(nuggets.get(i));
                    nuggetData.setAuthor(users.get(i));
                    // A failure reading the user name or refreshedAt is caught and printed; the
                    // row is still added.
                    try {
                        nuggetData.getNugget().setAuthorName(users.get(i).getFullName());
                        nuggetData.setRefreshedAt(refreshedAtTimes.get(nuggets.get(i).getKey()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (nuggets != null && nuggets.size() > 0 && nuggets.get(i) != null) {
                        // One mute listener is registered per row; muteRefs and muteListeners
                        // keep them all.
                        setMuteListener(nuggets.get(i).getKey());
                    }

                    dataList.add(nuggetData);
                }
            }

            // newest refreshedAt first
            Collections.sort(dataList, new Comparator<NuggetData>() {
                @Override
                public int compare(NuggetData o1, NuggetData o2) {
                    // The arguments are swapped to sort descending: with o1 at 100 and o2 at 200,
                    // date1 is 200 and date2 is 100, compareTo is positive, so o1 goes after o2
                    // and the 200 row comes first.
                    Date date1 = new Date(o2.getRefreshedAt());
                    Date date2 = new Date(o1.getRefreshedAt());
                    return date1.compareTo(date2);
                }
            });
            hideProgress();
            // setCompletedTasks chooses between list and empty view; a build in which every row
            // was skipped shows the empty state.
            setCompletedTasks(dataList);
        } else {
            hideProgress();
        }
    }

    private void removeMuteListeners() {
        // Removal uses the shared index of the two parallel lists; both are then cleared so the
        // next build starts from index zero.
        for (int i = 0; i < muteRefs.size(); i++) {
            muteRefs.get(i).removeEventListener(muteListeners.get(i));
        }
        muteRefs.clear();
        muteListeners.clear();
    }

    private void clearSearchText() {
        if (searchInput != null) {
            searchInput.setText("");
        }
    }

    /**
     * Show the recycler view instead of the empty view
     */
    private void showList() {
        recyclerView.setVisibility(VISIBLE);
        emptyListText.setVisibility(GONE);

    }

    /**
     * This method is used to get the ids of all the completed tasks
     */
    private void getCompletedTasks() {
        // One-shot fetch of the ids through Helper, followed by the same two stages as
        // loadCompletedTasks; unlike that path, only a null result leads to the empty state, and
        // an empty id list is passed on to getNuggets.
        Helper.getCompletedTaskIds(getContext()).continueWith(new Continuation<CompletedTaskIds, Object>() {
            @Override
            public Object then(Task<CompletedTaskIds> task) {
                cancelLoadTimeout();
                boolean hasError = task.isCancelled() || task.isFaulted();
                if (hasError) {
                    hideProgress();
                    showToast(getContext().getString(StringResources.error_retrieving_data));
                } else {
                    if (task.getResult() == null) {
                        hideProgress();
                        showEmptyState();
                    } else {
                        final CompletedTaskIds taskIds = task.getResult();
                        NuggetsFbHelper.getNuggets(getContext(), taskIds.getNuggetIds(), "tasklist").continueWithTask(new Continuation<List<Nugget>, Task<List<User>>>() {
                            @Override
                            public Task<List<User>> then(Task<List<Nugget>> task) {
                                boolean hasError = task.isCancelled() || task.isFaulted();
                                if (hasError) {
                                    hideProgress();
                                    showToast(getContext().getString(StringResources.error_retrieving_data));
                                } else {
                                    nuggets = task.getResult();
                                    return Helper.getUsersCompletedTask(getContext(), taskIds.getAuthorIds());
                                }
                                return null;
                            }
                        }).continueWith(new Continuation<List<User>, Void>() {
                            @Override
                            public Void then(Task<List<User>> task) {
                                boolean hasError = task.isCancelled() || task.isFaulted();
                                if (hasError) {
                                    hideProgress();
                                    showToast(getContext().getString(StringResources.error_retrieving_data));
                                } else {
                                    users = task.getResult();
                                    buildTaskList();
                                }
                                return null;
                            }
                        });
                    }
                }
                return null;
            }
        });
    }

    /**
     * Show the empty view instead of the recycler view
     */
    private void showEmptyState() {
        recyclerView.setVisibility(GONE);
        // The text is reset because a fired timeout may have replaced it with the server message.
        emptyListText.setText(StringResources.no_completed_tasks);
        emptyListText.setVisibility(VISIBLE);

    }

    /**
     * Starts a 10 second timeout after which the list is shown as empty
     * with a message that the server could not be reached
     */
    private void startLoadTimeout() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                showEmptyState();
                // Set after showEmptyState, which would otherwise put the no-completed-tasks text
                // back.
                emptyListText.setText(StringResources.couldnot_reach_server_msg);
            }
        }, 10000);

    }

    /**
     * Cancel the pending loading timeout
     */
    private void cancelLoadTimeout() {
        // A null token removes every pending callback and message on this handler.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    /**
     * Show the loading progress bar to indicate we are waiting for a request to respond
     */
    private void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Hide the loading progress bar
     */
    private void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    /**
     * Remove the value event listener of the completed tasks
     */
    private void removeCompletedTasksListener() {
        // Both are null when setCompletedTaskListener returned early for a missing organization
        // id.
        if (completedTasksListener != null && completedTasksRef != null)
            completedTasksRef.removeEventListener(completedTasksListener);
    }

    private void setCompletedTasks(List<NuggetData> data) {
        // A null or empty list leaves nuggetDataList at its previous value and only shows the
        // empty view.
        if (data != null && !data.isEmpty()) {
            nuggetDataList = data;
            showList();
            if (adapter != null) {
                adapter.setItems(data);
                adapter.notifyDataSetChanged();
                // Clearing the search text reruns the filter with an empty query after the new
                // items are set.
                clearSearchText();
            }
        } else {
            showEmptyState();
        }
    }

    private void setMuteListener(String nuggetId) {
        String orgId = UserUtils.getPrimaryOrgId(getContext());
        // Without an organization id no listener is added, so muteRefs can hold fewer entries than
        // there are rows.
        if (orgId == null || orgId.isEmpty()) {
            return;
        }
        FirebaseDatabase instance = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()));

        DatabaseReference mutePrefReference = instance.getReference().child("clientOrganizations").child(orgId).child("mutePref");
        User user = Helper.getUser(getContext());
        // Path clientOrganizations/{orgId}/mutePref/{uid}/issue/{nuggetId}; the snapshot key is
        // therefore the nugget key that setNuggetMuted matches.
        DatabaseReference muteRef = mutePrefReference.child(user.getUid()).child("issue").child(nuggetId);
        muteRef.keepSynced(true);
        ValueEventListener muteListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Any value at the path counts as muted, and a missing value as not muted.
                if (dataSnapshot.getValue() == null)
                    setNuggetMuted(dataSnapshot.getKey(), false);
                else
                    setNuggetMuted(dataSnapshot.getKey(), true);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        muteRef.addValueEventListener(muteListener);
        // The reference and listener are stored at the same index for removeMuteListeners.
        muteRefs.add(muteRef);
        muteListeners.add(muteListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timeout and detaches both kinds of Firebase listener, so no callback reaches
        // this view after it leaves the window.
        cancelLoadTimeout();
        removeCompletedTasksListener();
        removeMuteListeners();
    }

    @Override
    public void onMoreClicked(NuggetData nuggetData, int position) {
        // Adapter callback for a row's more action; it opens the same removal dialog as a long
        // press.
        showRemoveDialog(nuggetData, position);
    }

    public void setCompletedTaskListener() {
        // Returns without a listener when no primary organization id is stored.
        String orgId = UserUtils.getPrimaryOrgId(getContext());
        if (orgId == null || orgId.isEmpty()) {
            return;
        }
        completedTasksRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                .child("clientOrganizations").child(orgId).child("completedTasks");

        // Narrows the reference to the current user's uid under completedTasks.
        completedTasksRef = completedTasksRef.child(Helper.getUser(getContext()).getUid());
        completedTasksRef.keepSynced(true);
        completedTasksListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each update rebuilds the id lists from scratch; a child counts only when its
                // value is a map with a non-null author.
                CompletedTaskIds ids = null;
                ArrayList<String> nuggetKeys = new ArrayList<>();
                ArrayList<String> authorKeys = new ArrayList<>();
                if (dataSnapshot.getValue() != null) {
                    Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
                    while (iterator.hasNext()) {
                        DataSnapshot next = iterator.next();
                        if (next.getValue() != null) {

                            if (next.getValue().getClass() == HashMap.class) {
                                if (next.getValue() != null) {
                                    if (((HashMap) next.getValue()).containsKey("author")) {
                                        if (((HashMap) next.getValue()).get("author") != null) {
                                            try {
                                                // refreshedAt is cast to long; if it is missing or
                                                // of another type, the exception is printed and the
                                                // task is still listed, with no new time stored.
                                                long refreshedAt = (long) ((HashMap) next.getValue()).get("refreshedAt");
                                                refreshedAtTimes.put(next.getKey(), refreshedAt);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Key and author are appended together so index i of
                                            // both lists describes one task: a child n1 holding
                                            // author u1 and refreshedAt 500 gives nuggetKeys [n1],
                                            // authorKeys [u1] and maps n1 to 500.
                                            nuggetKeys.add(next.getKey());
                                            authorKeys.add((String) (((HashMap) next.getValue()).get("author")));
                                        }

                                    }
                                }

                            }
                        }
                    }

                    ids = new CompletedTaskIds();
                    ids.setNuggetIds(nuggetKeys);
                    ids.setAuthorIds(authorKeys);

                } else {
                    // A missing node becomes an empty CompletedTaskIds, which loadCompletedTasks
                    // treats as the empty state.
                    ids = new CompletedTaskIds();
                }

                loadCompletedTasks(ids);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // Firebase calls the listener once with the current data right after it is added, then
        // again on every change.
        if (completedTasksListener != null && completedTasksRef != null)
            completedTasksRef.addValueEventListener(completedTasksListener);

    }
}
