/*
 * Android view for entering labor counts per labor type for one task item of a nugget on a chosen
 * date, and saving them. On creation it reads the nugget and index from the hosting Activity's
 * intent extras, binds the layout, fills a date spinner and loads the list for today. Each load
 * chains two asynchronous calls: first the labor categories, then the counts already stored for
 * that date, which are merged onto the categories before the adapter shows them. Save sends the
 * adapter's nonzero counts to the task or shared-task store, chosen by the nugget type.
 */
package com.renrirel.knownuggetssdk.views.task;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.modelClasses.CustomDate;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.task.TaskLaborType;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.labortypes.LaborTypeAdapter;
import com.renrirel.knownuggetssdk.feed.DateSpinnerAdapter;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
import com.renrirel.knownuggetssdk.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskLaborAddView extends RelativeLayout implements View.OnClickListener {

    private RecyclerView laborList;
    private TaskLaborAddListener listener;
    private AppCompatSpinner dateSpinner;
    private LaborTypeAdapter laborAdapter;
    private Nugget nugget;
    /**
     * Position of the task item within the nugget, read from the "index" extra (0 when absent) and
     * passed to every load and save call.
     */
    private int index;
    /**
     * Date string that save uses; it starts as today's date and then follows the spinner.
     */
    private String selectedDate;
    private int dateSelectionCount = 0;
    private FrameLayout progressFrame;
    /**
     * Categories from the latest load, used as the base list that mergeLaborCounts copies.
     */
    private List<TaskLaborType> laborTypes;

    public TaskLaborAddView(Context context) {
        super(context);
        new TimeOutHandler();
        init(context, null);
    }

    public TaskLaborAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new TimeOutHandler();
        init(context, attrs);
    }

    public TaskLaborAddView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new TimeOutHandler();
        init(context, attrs);
    }

    /**
     * Builds the list the adapter shows: a copy of every category in laborTypes, with its count
     * replaced by the stored count for the same key when the stored list has one. For example,
     * categories A=0 and B=0 with stored B=3 give A=0 and B=3. Stored entries whose key is not
     * among the categories are dropped, and with duplicate keys the last stored entry wins because
     * the map keeps the last put.
     */
    private List<TaskLaborType> mergeLaborCounts(ArrayList<TaskLaborType> rerverse) {

        List<TaskLaborType> merged = new ArrayList<>();
        for (TaskLaborType l : laborTypes) {
            // New objects are made so that the counts set below leave the entries held in
            // laborTypes unchanged.
            TaskLaborType n = new TaskLaborType();
            n.setKey(l.getKey());
            n.setLaborType(l.getLaborType());
            n.setCount(l.getCount());
            merged.add(n);
        }

        HashMap<String, Integer> entries = new HashMap<>();
        for (TaskLaborType l: rerverse) {
            entries.put(l.getKey(), l.getCount());
        }

        for (TaskLaborType l: merged) {
            if (entries.get(l.getKey()) != null) {
                l.setCount(entries.get(l.getKey()));
            }
        }

        return merged;
    }

    /**
     * Must run after bindViews because it uses laborList. It creates the adapter and starts the
     * first load for today's date, which is why the spinner skips its first, automatic selection.
     */
    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        laborList.setLayoutManager(layoutManager);
        laborList.addItemDecoration(new DividerItemDecoration(getContext()));
        laborAdapter = new LaborTypeAdapter();
        laborList.setAdapter(laborAdapter);
        selectedDate = DateTimeUtils.getCurrentDate();
        loadLaborCategories(DateTimeUtils.getCurrentDate());
    }

    private void init(final Context context, AttributeSet attrs) {
        // The context serves both as the listener and, below and in getActivity, as an Activity,
        // so this view only works inside an Activity that implements TaskLaborAddListener; any
        // other context makes construction throw.
        if (context instanceof TaskLaborAddListener) {
            this.listener = (TaskLaborAddListener) context;
        } else {
            throw new RuntimeException(getContext().toString()
                    + " must implement TaskLaborAddListener");
        }

        View root = LayoutInflater.from(getContext())
                .inflate(LayoutIds.view_task_labor_add, this, true);

        Bundle extras = ((Activity) context).getIntent().getExtras();
        // Without extras the layout is inflated but nothing is bound or loaded, so the view fields
        // and the adapter stay null and the buttons get no click listener.
        if (extras == null) {
            return;
        }

        if (getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        User user = (User) extras.getSerializable("user");
        this.nugget = (Nugget) extras.getSerializable("nugget");
        String taskname = extras.getString("taskTitle");
        String url = extras.getString("url");
        this.index = extras.getInt("index");

        // The order matters: the spinner and the list need the bound views, and setupList starts a
        // load that reads nugget and index.
        bindViews(root);
        setupDateSpinner();
        setupList();
    }

    private void bindViews (View root) {
        dateSpinner = (AppCompatSpinner) root.findViewById(ViewIds.spDate);
        laborList = (RecyclerView) root.findViewById(ViewIds.rvLaborType);
        Button cancel = (Button) root.findViewById(ViewIds.bCancel);
        Button save = (Button) root.findViewById(ViewIds.bSave);
        progressFrame = (FrameLayout) root.findViewById(ViewIds.flProgress);
        cancel.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    private void loadLaborCategories(final String date) {
        // The first step stores the categories in laborTypes and then, for the two task-list
        // types, fetches the counts already saved for this task item on the given date. The second
        // step runs after that fetch and fills the adapter.
        Helper.getLaborCategories(getContext(), nugget).continueWithTask(new Continuation<ArrayList<TaskLaborType>, Task<ArrayList<TaskLaborType>>>() {
            @Override
            public Task<ArrayList<TaskLaborType>> then(Task<ArrayList<TaskLaborType>> task) {
                laborTypes = task.getResult();
                if (nugget.getType().equalsIgnoreCase("tasklist")) {
                    return Helper.getTaskLaborDetails(getContext(), nugget, index, date);
                } else if (nugget.getType().equalsIgnoreCase("tasklist_shared")) {
                    return Helper.getSharedTaskLaborDetails(getContext(), nugget, index, date);
                }
                return null;
            }
        }).continueWith(new Continuation<ArrayList<TaskLaborType>, Object>() {
            @Override
            public Object then(Task<ArrayList<TaskLaborType>> task) {
                progressFrame.setVisibility(GONE);
                // An empty stored list means nothing was saved for that date, so the categories
                // are shown with their own counts; otherwise the stored counts are merged on top
                // of them.
                if (task.getResult().isEmpty()) {
                    if (laborTypes == null) {
                        getActivity().onBackPressed();
                    }
                    laborAdapter.setLaborTypes(laborTypes);
                } else {
                    List<TaskLaborType> merged = mergeLaborCounts(task.getResult());
                    if (merged == null) {
                        getActivity().onBackPressed();
                    }
                    laborAdapter.setLaborTypes(merged);
                }
                laborAdapter.notifyDataSetChanged();
                return null;
            }
        });
    }

    private void setupDateSpinner() {
        DateSpinnerAdapter spinnerAdapter = new DateSpinnerAdapter();
        spinnerAdapter.setDates(DateTimeUtils.getLastDates(15, false));
        dateSpinner.setAdapter(spinnerAdapter);
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CustomDate selectedDate = (CustomDate) parent.getItemAtPosition(position);
                // This sets the outer field, not the local of the same name, so that a later save
                // uses the chosen date.
                TaskLaborAddView.this.selectedDate = selectedDate.getPlainDate();
                dateSelectionCount++;
                // the first selection comes from setting up the spinner; the list is already loading for it
                if (dateSelectionCount > 1) {
                    loadLaborCategories(TaskLaborAddView.this.selectedDate);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Sends only the labor types with a nonzero count, for selectedDate. The listener's
     * onSaveBtnClicked is called right after the request starts, without waiting for its result.
     * The progress frame stays up until the request's continuation hides it, and the Boolean
     * result is not read. A nugget type other than the two handled here sends nothing and does not
     * notify the listener.
     */
    private void save() {
        // laborAdapter is null when the view was built without extras, so save then does nothing.
        if (laborAdapter != null) {
            List<TaskLaborType> laborTypes = laborAdapter.getNonZeroLaborTypes();
            // A null list closes the screen and shows a toast, and nothing is sent.
            if (laborTypes == null) {
                getActivity().onBackPressed();
                Toast.makeText(getContext(), StringResources.something_went_wrong, Toast.LENGTH_SHORT).show();
                return;
            }
            progressFrame.setVisibility(VISIBLE);
            if (nugget.getType().equalsIgnoreCase("tasklist_shared")) {
                Helper.addSharedTaskLaborDetails(getContext(), nugget, index, selectedDate, laborTypes).continueWith(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(Task<Boolean> task) {
                        progressFrame.setVisibility(GONE);
                        return null;
                    }
                });
                if (listener != null) {
                    listener.onSaveBtnClicked();
                }
            } else if (nugget.getType().equalsIgnoreCase("tasklist")) {
                Helper.addTaskLaborDetails(getContext(), nugget, index, selectedDate, laborTypes).continueWith(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(Task<Boolean> task) {
                        progressFrame.setVisibility(GONE);
                        return null;
                    }
                });
                if (listener != null) {
                    listener.onSaveBtnClicked();
                }
            }
        }
    }

    private void cancel() {
        if (listener != null) {
            listener.onCancelBtnClicked();
        }
    }

    private Activity getActivity() {
        return (Activity) getContext();
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the view id picks the action.
        int id = v.getId();
        if (id == ViewIds.bCancel) {
            cancel();
        } else if (id == ViewIds.bSave) {
            save();
        }
    }

    /**
     * Implemented by the hosting Activity, which is told when Save has started a request or when
     * Cancel was pressed.
     */
    public interface TaskLaborAddListener {
        void onSaveBtnClicked();
        void onCancelBtnClicked();
    }

    static class TimeOutHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

}
