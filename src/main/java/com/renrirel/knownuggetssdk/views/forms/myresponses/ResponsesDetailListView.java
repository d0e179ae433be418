/*
 * Shows the responses to one form, reading that form from the hosting activity's intent extras and
 * loading the responses from DraftStore in pages, newest first. Building the view inflates the
 * layout, binds its views, creates the adapter and then reads the extras, in that order. The
 * hosting context must implement EditFormsViewListener, or construction throws. Each page load
 * asks for page*10 items and replaces the adapter's whole list. Taps on the submit button and on
 * list rows go to that listener together with the UserForm taken from the extras.
 */
package com.renrirel.knownuggetssdk.views.forms.myresponses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.feed.DraftFormAdapter;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.drafts.DraftStore;
import com.renrirel.knownuggetssdk.views.forms.draft.DraftForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ResponsesDetailListView extends LinearLayout implements View.OnClickListener, DraftFormAdapter.ClickListener {
    /**
     * Taken from the "isReceivedForm" extra; passed to DraftStore and used to choose which adapter
     * setter receives the results.
     */
    private boolean receivedForm;
    /**
     * Current page, starting at 1; each request asks for page*10 items, so page 1 asks for 10 and
     * page 3 for 30, which refetches every earlier item as well.
     */
    private int page = 1;

    private RecyclerView recyclerView;
    private TextView emptyView;
    private Button submitButton;
    private UserForm userForm;
    private TextView toolbarTitle;
    private Toolbar toolbar;
    /**
     * elapsedRealtime of the last accepted submit tap, used by onClick to ignore taps within one
     * second of it.
     */
    private long lastClickTime = 0;

    /**
     * Package-visible, together with adapter, so FormClickListener can reach them.
     */
    EditFormsViewListener listener;
    DraftFormAdapter adapter;

    public ResponsesDetailListView(Context context) {
        super(context);
        init(context, null);
    }

    public ResponsesDetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ResponsesDetailListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void setupAdapter() {
        adapter = new DraftFormAdapter();
        adapter.setClickListener(this);
        adapter.setBottomReachedListener(new DraftFormAdapter.BottomReachedListener() {
            @Override
            public void onBottomReached(int position) {
                // Loads the next page only when the reported position is a nonzero multiple of 10:
                // position 10 moves page 1 to 2 and requests 20 items, while position 0 or 15 does
                // nothing.
                if (position % 10 == 0 && position != 0) {
                    page = page + 1;
                    getResponses();
                }
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    private void init(Context context, AttributeSet attrs) {
        // The listener comes only from the context, so a context that does not implement
        // EditFormsViewListener makes every constructor throw a RuntimeException.
        if (context instanceof EditFormsViewListener) {
            listener = (EditFormsViewListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FormsListViewListener");
        }

        // Inflating with attachToRoot true puts the layout's views inside this LinearLayout.
        View view = LayoutInflater.from(context).inflate(LayoutIds.view_list, this, true);
        bindViews(view);

        setBackgroundColor(ContextCompat.getColor(getContext(), ColorResources.colorWhite));

        // The adapter and layout manager are set on the RecyclerView before getEditedForms starts
        // the first asynchronous load, so results always have an adapter to go into.
        setupAdapter();
        getEditedForms();
    }

    private void bindViews(View view) {
        toolbar = (Toolbar) view.findViewById(ViewIds.toolbar);
        toolbar.setVisibility(VISIBLE);
        toolbarTitle = (TextView) view.findViewById(ViewIds.toolbarTv);
        recyclerView = (RecyclerView) view.findViewById(ViewIds.rvList);
        emptyView = (TextView) view.findViewById(ViewIds.tvEmptyList);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);
        submitButton = (Button) view.findViewById(ViewIds.bSubmitNewForm);
        TextView emptyTv = (TextView) view.findViewById(ViewIds.tvLabel);
        submitButton.setOnClickListener(this);
    }

    private void showList() {
        recyclerView.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
    }

    private void showEmpty() {
        recyclerView.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
        emptyView.setText(StringResources.no_editable_forms);
    }

    /**
     * Passes userForm as read from the extras, which is null if the intent carried no "user_form".
     */
    private void submitNewForm() {
        if (listener != null) {
            listener.onSubmitNewFormClicked(userForm);
        }
    }

    /**
     * Plain cast of the context; a context that is not an AppCompatActivity throws
     * ClassCastException, which setToolbar and onActivityResult catch.
     */
    private AppCompatActivity getAppCompactActivity() {
        return (AppCompatActivity) getContext();
    }

    private void getEditedForms() {
        // Assumes the context is an Activity; with no extras at all a toast is shown and nothing
        // is loaded, so the toolbar title is never set.
        Bundle extras = ((Activity) getContext()).getIntent().getExtras();

        if (extras == null) {
            showToast(getContext().getString(StringResources.error_retrieving_data));
            return;
        }

        // Reads the keys "user_form" and "isReceivedForm"; receivedForm is false when its key is
        // absent.
        userForm = (UserForm) extras.getSerializable("user_form");
        receivedForm = extras.getBoolean("isReceivedForm", false);

        // The toolbar is set up even without a form, with a null title in that case.
        setToolbar(userForm != null ? userForm.getName() : null);

        // With no form there is no key to query, so no request is made and the list stays empty.
        if (userForm != null) {
            getResponses();
        }
    }

    @SuppressWarnings("unchecked")
    private void getResponses() {
        // Requests up to page*10 responses for this form's key; the continuation turns the result
        // into DraftForm rows for the adapter.
        DraftStore.getResponsesForms(getContext(), userForm.getKey(), receivedForm, page * 10).continueWith(new Continuation<ArrayList<ResponsesForm>, Object>() {
            @Override
            public Object then(Task<ArrayList<ResponsesForm>> task) {
                // A faulted, cancelled or null result only shows an error toast and leaves the
                // current list and page as they are.
                if (task.isFaulted() || task.isCancelled() || task.getResult() == null) {
                    showToast(getContext().getString(StringResources.error_retrieving_data));
                    return null;
                }
                List<ResponsesForm> responsesForms = task.getResult();
                ArrayList<DraftForm> tempList = new ArrayList<>();
                // Each response becomes a DraftForm whose form id is the parent form's key, whose
                // timestamp is the response's own key, and whose name and user id are copied
                // across.
                for (ResponsesForm responsesForm : task.getResult()) {
                    DraftForm draftForm = new DraftForm();
                    draftForm.setFormId(userForm.getKey());
                    // The response key is stored as the timestamp, and the sort below parses it
                    // with Long.parseLong, so a key that is not a decimal number makes the parse
                    // throw.
                    draftForm.setTimeStamp(responsesForm.getKey());
                    draftForm.setName(responsesForm.getName());
                    draftForm.setUserId(responsesForm.getUserId());
                    tempList.add(draftForm);
                }
                // Because each request covers every page so far, an empty result means the form
                // has no responses at all, and the empty message replaces the list.
                if (!tempList.isEmpty()) {
                    showList();
                    if (adapter != null) {
                        // newest first
                        Collections.sort(tempList, new Comparator<DraftForm>() {
                            @Override
                            public int compare(DraftForm draft1, DraftForm draft2) {
                                // Descending order by numeric timestamp: keys "200" and "100" give
                                // 1 for (100, 200), so "200" comes first.
                                if (Long.parseLong(draft1.getTimeStamp())
                                        < Long.parseLong(draft2.getTimeStamp())) {
                                    return 1;
                                } else if (Long.parseLong(draft1.getTimeStamp())
                                        > Long.parseLong(draft2.getTimeStamp())) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                        // Received and sent responses go through different adapter setters; the
                        // sorted list replaces what was there before.
                        if (receivedForm) {
                            adapter.setReceivedDraftForms(tempList);
                        } else {
                            adapter.setDraftForms(tempList);
                        }
                        // A full refresh is used because the whole list was replaced rather than
                        // appended to.
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    showEmpty();
                }
                return null;
            }
        });
    }

    /**
     * Installs the toolbar as the support action bar, turns on the up arrow, makes the navigation
     * icon trigger onBackPressed and keeps the soft keyboard hidden. Any exception, including a
     * failed cast, is swallowed, so the toolbar may be left only partly set up.
     */
    private void setToolbar(String title) {
        try {
            getAppCompactActivity().setSupportActionBar(toolbar);

            if (getAppCompactActivity().getSupportActionBar() != null) {
                getAppCompactActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getAppCompactActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);

                toolbarTitle.setText(title);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) getContext()).onBackPressed();
                    }
                });
            }

            if (getAppCompactActivity().getWindow() != null) {
                getAppCompactActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                        .SOFT_INPUT_STATE_HIDDEN);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Reacts only to results with RESULT_OK and request code 115 or 116, by finishing the host
     * activity; every other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case 115:
            case 116:
                try {
                    getAppCompactActivity().finish();
                } catch (Exception e) {
                }

                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Debounce: with an accepted tap at time T, a tap at T+500 ms returns here without
        // updating lastClickTime, so the next tap at T+1200 ms is accepted.
        if (ViewIds.bSubmitNewForm == view.getId()) {
            if (SystemClock.elapsedRealtime()
                    - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            submitNewForm();
        }
    }

    @Override
    public void onEditFormClicked(DraftForm draftForm) {
        // Forwards only when both the listener and the form are present, passing the form key, the
        // draft's timestamp (the response key), the form name and the draft's user id.
        if (listener != null && userForm != null) {
            listener.onEditFormClicked(userForm.getKey(), draftForm.getTimeStamp(),
                    userForm.getName(), draftForm.getUserId());
        }
    }

    /**
     * Implemented by the hosting context and picked up in init.
     */
    public interface EditFormsViewListener {
        void onSubmitNewFormClicked(UserForm form);

        void onEditFormClicked(String formKey, String timeStamp, String formName, String userId);
    }

    /**
     * Short toast in this view's context; used for load errors.
     */
    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
