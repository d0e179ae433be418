package com.renrirel.knownuggetssdk.views.share;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.bus.events.FilterOnAfterTextChangeEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnEditorActionEvent;
import com.renrirel.knownuggetssdk.bus.events.FilterOnTextChangeEvent;
import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.feed.GroupListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists all groups, sorted by name, so they can be picked when sharing. Fetching starts as soon as
 * the view is constructed. Filter events from the search bar reach it only while it is attached to
 * a window.
 */
public class AllGroupsListView extends RelativeLayout implements View.OnClickListener {
    private LinearLayout progressLayout;
    private RecyclerView groupsRecycler;
    private GroupListAdapter adapter;
    private TextView noGroupsText;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the view, and the fetch timeout runs there.
     */
    private Handler timeoutHandler = new Handler();

    public AllGroupsListView(Context context) {
        super(context);
        init(context, null);
    }

    public AllGroupsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AllGroupsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    // setting up the defaults on the view
    private void setupDefaults() {
    }

    // initialize the views
    private void init(Context context, AttributeSet attrs) {
        // load the UI
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.view_groups_list, this, true);
        // Binding has to come first, because the recycler setup and the fetch below both read the
        // bound fields.
        bindViews(view);
        // setting up the defaults
        setupDefaults();
        // setting up the recycler
        setupRecycler();
        // getting all groups
        getAllGroups();

    }

    // binding the views in the layout to this class
    private void bindViews(View view) {
        progressLayout = view.findViewById(ViewIds.llProgress);
        groupsRecycler = view.findViewById(ViewIds.rvGroupsList);
        noGroupsText = view.findViewById(ViewIds.tvNoGroupsFound);
    }

    // utility method to show toasts
    private void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    // initialize the RecyclerView
    private void setupRecycler() {
        groupsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        groupsRecycler.addItemDecoration(dividerItemDecoration);
    }

    // show the list of groups
    private void showList() {
        groupsRecycler.setVisibility(VISIBLE);
        noGroupsText.setVisibility(GONE);
    }

    // empty state, no groups
    private void showEmptyState() {
        groupsRecycler.setVisibility(GONE);
        noGroupsText.setVisibility(VISIBLE);
        noGroupsText.setText(StringResources.no_groups_found);
    }

    // called when the clear button is clicked
    private void clearSearch() {
    }

    // utility to show the progress layout
    private void showProgress() {
        progressLayout.setVisibility(VISIBLE);
    }

    // utility to hide the progress layout
    private void hideProgress() {
        progressLayout.setVisibility(GONE);
    }

    // getting all the groups available
    private void getAllGroups() {
        // showing the progress layout
        showProgress();

        // start timeout
        startTimeout();
        // getting all groups and populating the data
        Helper.getGroups(getContext()).continueWith(new Continuation<List<Group>, Object>() {
            @Override
            public Object then(Task<List<Group>> task) {
                // cancel timeout
                cancelTimeout();

                // hide progress layout
                hideProgress();
                // if error fetching and populating data
                if (task.isCancelled() || task.isFaulted()) {
                    // showing a toast message
                    showToast(getContext().getString(StringResources.error_occured));
                } else {
                    // initiate the list and populate the adapter
                    setAdapter(task.getResult());
                }
                return null;
            }
        });
    }

    // start timeout for the groups
    private void startTimeout() {
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fires 10 seconds (10000 ms) after the fetch starts unless the fetch callback
                // cancels it first. If the result arrives later, the callback still fills the list
                // over this message.
                cancelTimeout();
                hideProgress();
                showEmptyState();
                // Must come after showEmptyState, which writes the no-groups text that this
                // replaces.
                noGroupsText.setText(StringResources.couldnot_reach_server_msg);
            }
        }, 10000);
    }

    // cancel the timeout
    private void cancelTimeout() {
        if (timeoutHandler != null) {
            // Passing null removes every pending callback on this handler, and the timeout
            // runnable is the only thing ever posted to it.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    // initialize the adapter
    private void setAdapter(List<Group> groups) {
        // A null or empty result shows the empty state instead of creating an adapter. A non-empty
        // list is sorted in place, so the caller's list changes order.
        if (groups != null && (!groups.isEmpty())) {
            // sort the list
            Collections.sort(groups, new Comparator<Group>() {
                @Override
                public int compare(Group group1, Group group2) {
                    // String.compareTo is case-sensitive, so names starting with an uppercase
                    // letter come first: "Zeta" sorts before "alpha".
                    return group1.getName().compareTo(group2.getName());
                }
            });
            // show the list
            showList();
            // check if there is an already existing adapter, if not create one
            if (adapter == null) {
                // setup the adapter with the groups
                adapter = new GroupListAdapter();
                // configure the adapter
                adapter.setSelectable(true);
                adapter.setGroups(groups);
                // set the adapter
                groupsRecycler.setAdapter(adapter);

            } else {
                // upate the adapter
                adapter.setGroups(groups);
                // The existing adapter instance is kept, and only its data is replaced and
                // redrawn.
                adapter.notifyDataSetChanged();
            }

        } else {
            // show the empty state
            showEmptyState();
            noGroupsText.setText(StringResources.no_groups_found);
        }
    }

    // get the selected groups from the adapter
    public List<String> getSelectedGroups() {
        // There is no adapter until a fetch returns a non-empty list, so nothing is selected and
        // an empty list is returned.
        if (adapter != null) {
            return adapter.getSelectedGroups();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Page type is compared with the groups title ignoring case, so only search text typed on the
     * groups tab filters this list. Filter text is lowercased with the default locale. Events that
     * arrive before the adapter exists are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAfterTextChange(FilterOnAfterTextChangeEvent event) {
        // only for the groups page
        if (event.getPageType().equalsIgnoreCase(getContext().getString(StringResources.groups))) {
            // filter string is converted to lowercase
            String afterTextChangedText = event.getText().toLowerCase(Locale.getDefault());

            if (adapter != null) {
                adapter.getFilter().filter(afterTextChangedText);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached and unregistered on detach, so a detached view receives
        // no filter events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.ivClear) {
            clearSearch();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditorAction(FilterOnEditorActionEvent event) {
        if (event.getPageType().equalsIgnoreCase(getContext().getString(StringResources.groups))) {
            String editorActionText = event.getText().toLowerCase(Locale.getDefault());
            if (adapter != null) {
                adapter.getFilter().filter(editorActionText);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextChange(FilterOnTextChangeEvent event) {
    }
}
