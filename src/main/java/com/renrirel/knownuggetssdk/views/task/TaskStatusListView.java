/*
 * Shows who holds which status for a nugget's task, as a list sorted by person name, with a
 * progress overlay while loading and a message when there is nothing to show. setData starts the
 * flow: it shows progress, arms a 10-second timeout and asks TaskStatusFetcher for the statuses.
 * If statuses come back, it fetches the matching users, labels each status with a user's name,
 * sorts and hands the list to the adapter. Any cancelled or faulted step, or an empty result,
 * switches to the empty message. The timeout is cleared when the first fetch completes and when
 * the view leaves the window.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.TaskStatus;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.feed.tasks.adapters.TaskStatusAdapter;
import com.renrirel.knownuggetssdk.data.task.TaskStatusFetcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Constructors inflate the layout and bind children before anything else, so every other method
 * can assume progressLayout, recyclerView and noStatusView are set.
 */
public class TaskStatusListView extends RelativeLayout {

    private FrameLayout progressLayout;

    private RecyclerView recyclerView;
    private TaskStatusAdapter adapter;
    /**
     * Created with the view, so timeout runnables run on the looper of the thread that constructed
     * the view.
     */
    private Handler handler = new Handler();

    private TextView noStatusView;

    public TaskStatusListView(Context context) {
        super(context);
        init(context, null);
    }

    public TaskStatusListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TaskStatusListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The adapter is created here and kept for the view's lifetime; showTaskStatuses only swaps
     * its data and calls notifyDataSetChanged.
     */
    private void initRecyclerView() {
        adapter = new TaskStatusAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Inflating with attachToRoot true makes this view the layout's parent, so bindViews can look
     * children up from the returned view.
     */
    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.view_task_status_list, this, true);
        bindViews(view);
        initRecyclerView();
    }

    private void bindViews(View v) {
        this.progressLayout = v.findViewById(ViewIds.flProgress);
        this.recyclerView = v.findViewById(ViewIds.rvTaskStatusList);
        this.noStatusView = v.findViewById(ViewIds.tvNoStatus);

    }

    /**
     * Empty or null users means nothing can be labelled, so the empty message shows even when
     * statuses exist.
     */
    private void showTaskStatuses(ArrayList<TaskStatus> taskStatuses, List<User> users) {

        if (users == null || users.isEmpty()) {
            showEmpty();
            return;
        }

        showList();

        // Pairs statuses and users by position: index x of taskStatuses gets the name of users
        // index x. For first name "Ana" and last name "Ruiz" the name is "Ana Ruiz"; a null last
        // name gives "Ana". A null or empty first name leaves that status's name as it was.
        for (int x = 0; x < taskStatuses.size(); x++) {
            if (users.get(x).getFirstName() != null && !users.get(x).getFirstName().isEmpty()) {
                taskStatuses.get(x).setUserName(users.get(x).getFirstName() + (users.get(x).getLastName() != null ? " " + users.get(x).getLastName() : ""));
            }
        }
        // Case-insensitive, so "bob" sorts before "Carla".
        Collections.sort(taskStatuses, new Comparator<TaskStatus>() {
            @Override
            public int compare(TaskStatus t1, TaskStatus t2) {
                return t1.getUserName().compareToIgnoreCase(t2.getUserName());
            }
        });

        if (adapter != null) {
            adapter.setTaskStatuses(taskStatuses);
            adapter.notifyDataSetChanged();
        }
    }


    private void showList() {
        hideProgress();
        this.recyclerView.setVisibility(View.VISIBLE);
        this.noStatusView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        hideProgress();
        this.recyclerView.setVisibility(View.GONE);
        this.noStatusView.setVisibility(View.VISIBLE);
    }

    /**
     * If neither fetch finishes within 10000 ms, the view stops waiting and shows the
     * could-not-reach-server text in the empty message view.
     */
    private void startTimeout() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                showEmpty();
                noStatusView.setText(StringResources.couldnot_reach_server_msg);
            }
        }, 10000);
    }

    private void cancelTimeout() {
        if (handler != null) {
            // A null token removes every pending runnable on this handler, including timeouts
            // armed by earlier setData calls.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void showProgress() {
        this.progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        this.progressLayout.setVisibility(View.GONE);
    }

    /**
     * Runs only after the status fetch succeeded. The users lookup is keyed on the status list,
     * and the statuses are read again from t inside the continuation.
     */
    private void setTaskStatus(final Task<ArrayList<TaskStatus>> t) {
        if (t.getResult() != null && !t.getResult().isEmpty()) {
            TaskStatusFetcher.getUsers(getContext(), t.getResult()).continueWith(new Continuation<List<User>, Object>() {
                @Override
                public Object then(Task<List<User>> task) throws Exception {
                    if (task.isCancelled() || task.isFaulted()) {
                        showEmpty();
                    } else {
                        showTaskStatuses(t.getResult(), task.getResult());
                    }
                    return null;
                }
            });

        } else {
            showEmpty();
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending timeout from touching views after the view is detached.
        cancelTimeout();
    }

    /**
     * A null nugget does nothing: no progress, no timeout, no fetch.
     */
    public void setData(Nugget nugget) {
        if (nugget != null) {
            showProgress();
            startTimeout();
            TaskStatusFetcher.getTaskStatusList(this.getContext(), nugget).continueWith(new Continuation<ArrayList<TaskStatus>, Object>() {
                @Override
                public Object then(Task<ArrayList<TaskStatus>> task) throws Exception {
                    // Cleared on every completion, whether or not it succeeded, so the timeout
                    // message never overwrites a real result or an empty state.
                    cancelTimeout();
                    if (task.isCancelled() || task.isFaulted()) {
                        showEmpty();
                    } else {
                        setTaskStatus(task);
                    }
                    return null;
                }
            });
        }
    }
}
