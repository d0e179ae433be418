/*
 * Android view that lists the history remarks of a nugget's task in a RecyclerView, with an
 * empty-state text and a progress frame. It does nothing until setData supplies the nugget and
 * user and creates the adapter. After that, remarks come from refreshRemarksList or
 * setRemarksList. For shared task lists, a database listener is also registered through
 * FirebaseListenerManager, and new remarks arrive as SharedTaskNewRemarkEvent events over EventBus
 * while the view is attached.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.bus.events.SharedTaskNewRemarkEvent;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.HistoryRemark;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.remarks.RemarkAdapter;
import com.renrirel.knownuggetssdk.utils.DialogUtils;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.analytics.listeners.FirebaseListenerManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TaskRemarksListView extends LinearLayout implements RemarkAdapter.RemarkListener{

    /**
     * Package-private, like remarksAdapter, so that RemarksUserCallback in this package can hide
     * the progress frame and fill the adapter.
     */
    FrameLayout progressFrame;
    RemarkAdapter remarksAdapter;
    private RecyclerView recyclerView;
    private Nugget nugget;
    private User user;
    private TextView emptyView;

    public TaskRemarksListView(Context context) {
        super(context);
        init(context, null);
    }

    public TaskRemarksListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TaskRemarksListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Called from setData, so the adapter exists only after setData. The divider decoration is
     * added only once.
     */
    private void setupRecycler() {
        remarksAdapter = new RemarkAdapter();
        remarksAdapter.setListener(TaskRemarksListView.this);
        if (nugget != null && nugget.getType().equalsIgnoreCase("tasklist_shared")) {
            remarksAdapter.setAlternateLayout(true);
        }
        LinearLayoutManager remarksLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(remarksLayoutManager);
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }
        recyclerView.setAdapter(remarksAdapter);
    }

    /**
     * Only inflates and binds the views; nothing is loaded until setData is called, followed by
     * refreshRemarksList or setRemarksList.
     */
    private void init(final Context context, AttributeSet attrs) {
        View root = LayoutInflater.from(getContext()).inflate(LayoutIds.view_task_remarks_list, this, true);
        bindViews(root);
    }

    private void bindViews(View root) {
        progressFrame = (FrameLayout) root.findViewById(ViewIds.flProgress);
        recyclerView = (RecyclerView) root.findViewById(ViewIds.rvRemarks);
        emptyView = (TextView) root.findViewById(ViewIds.tvNoRemarks);
    }

    public void onRemarkItemClicked(HistoryRemark remark, int position) {
    }

    @Override
    public void onRemarkImageClicked(HistoryRemark remark, int position, int selectedIndex) {
        List<String> urls = remark.getImages();
        if (urls == null || urls.isEmpty()) {
            showToast("No images available");
            return;
        }
        Intent intent = new Intent(getContext(), CarouselActivity.class);
        intent.putStringArrayListExtra("urls", (ArrayList<String>) urls);
        intent.putExtra("POS", selectedIndex);
        intent.putExtra("nuggetId", nugget.getKey());
        getContext().startActivity(intent);
    }

    @Override
    public void onRemarkTextClicked(HistoryRemark remark, int position) {
        copyRemarkText(remark);
    }

    /**
     * Shows the remark's text in a simple dialog; a null remark or null or empty text shows
     * nothing.
     */
    private void copyRemarkText(HistoryRemark remark) {
        if (remark != null) {
            if (remark.getRemarks() != null && !remark.getRemarks().isEmpty()) {
                DialogUtils.showSimpleDialog(getContext(), remark.getRemarks());
            }
        }
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    void showList() {
        recyclerView.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
    }

    void showEmpty() {
        recyclerView.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
    }

    /**
     * Returns at once unless setData has supplied nugget and user. Otherwise it fetches the
     * remarks, hides the progress frame when the fetch ends and shows a toast on failure. With
     * results it shows the list with the current user set; with none it shows the empty text.
     */
    public void refreshRemarksList() {
       if (nugget == null || user == null) return;
        // shared task remarks arrive through the database listener instead
        if (!nugget.getType().equals("tasklist_shared")) {
            progressFrame.setVisibility(VISIBLE);
            Helper.getRemarks(getContext(), nugget, 0).continueWith(new Continuation<ArrayList<HistoryRemark>, Object>() {
                @Override
                public Object then(Task<ArrayList<HistoryRemark>> task) {
                    progressFrame.setVisibility(GONE);
                    // Only faults are checked; a cancelled task has a null result and falls
                    // through to the empty state.
                    if (task.isFaulted()) {
                        showToast("Could not load remarks");
                        return null;
                    }
                    if (task.getResult() != null && task.getResult().size() > 0) {
                        showList();
                        remarksAdapter.setCurrentUser(user);
                        remarksAdapter.setRemarks(task.getResult());
                        remarksAdapter.notifyDataSetChanged();
                    } else {
                        showEmpty();
                    }
                    return null;
                }
            });
        }
    }

    public void setData(Nugget nugget, User user) {
        this.nugget = nugget;
        this.user = user;
        setupRecycler();
    }

    /**
     * Needs setData first so that the adapter exists. A null list shows the empty text and, for
     * shared task lists, still registers the database listener with a new empty list. An empty
     * list also shows the empty text but is passed to setChildListener as it is.
     */
    public void setRemarksList(final List<HistoryRemark> remarks) {
        if (remarks == null) {
            showEmpty();
            if (nugget != null && nugget.getType().equals("tasklist_shared")) {
                List<HistoryRemark> arrayList = new ArrayList<>();
                setChildListener(arrayList);
            }
            return;
        }
        if (remarks.isEmpty()) {
            showEmpty();
        } else {
            showList();
            // The adapter gets the current user only for task lists that are not shared.
            if (!nugget.getType().equals("tasklist_shared")) {
                remarksAdapter.setCurrentUser(user);
            }
            remarksAdapter.setRemarks(remarks);
            remarksAdapter.notifyDataSetChanged();
        }
        setChildListener(remarks);
    }

    /**
     * Only for shared task lists: registers a listener on clientOrganizations/<primary org
     * id>/sharedTaskProgress/<nugget key>/0/historyRemarks in the SDK's Firebase app, handing the
     * remarks list to the manager.
     */
    private void setChildListener(List<HistoryRemark> remarks) {
        if (nugget == null || !nugget.getType().equals("tasklist_shared")) return;

        String primaryOrgId = UserUtils.getPrimaryOrgId(getContext());
        DatabaseReference reference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance
                (getContext()))
                .getReference()
                .child("clientOrganizations")
                .child(primaryOrgId)
                .child("sharedTaskProgress")
                .child(nugget.getKey())
                .child("0")
                .child("historyRemarks");
        FirebaseListenerManager.getInstance().addListener(reference, remarks);
    }

    /**
     * Adds one remark that arrived by event. Before setData there is no adapter and the remark is
     * dropped. If the list was hidden for being empty it is shown, then scrolled to its first
     * position.
     */
    private void setToAdapter(HistoryRemark remark) {
        if (remarksAdapter != null) {
            if (recyclerView.getVisibility() == GONE) {
                showList();
            }
            remarksAdapter.addRemark(remark);
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister in onDetachedFromWindow, so events are handled only while the
        // view is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        // Also has the manager remove its database listeners once the view leaves the window.
        FirebaseListenerManager.getInstance().removeListeners();
    }

    /**
     * Runs on the main thread and looks up the remark's author first. onSuccess skips the body
     * when the lookup faults or is cancelled, so in that case the remark is not added.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewRemarkEvent(final SharedTaskNewRemarkEvent event) {
        Helper.getUser(getContext(), event.getHistoryRemark().getUserID()).onSuccess(new Continuation<User, Object>() {
            @Override
            public Object then(Task<User> task) {
                event.getHistoryRemark().setUser(task.getResult());
                setToAdapter(event.getHistoryRemark());
                return null;
            }
        });
    }
}
