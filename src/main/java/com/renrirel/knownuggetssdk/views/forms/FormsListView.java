/*
 * Loads the forms once through FormReadTracker and shows them newest first, with a search field
 * that filters the adapter. A 15-second timeout on a shared Handler shows a "couldn't reach
 * server" message unless the fetch completes first. The fetch continuation cancels the timeout,
 * and so does detaching the view. Row taps go to the hosting context, which must implement
 * FormsListViewListener. A form with saved drafts is routed to the info callback rather than
 * opened directly.
 */
package com.renrirel.knownuggetssdk.views.forms;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modules.forms.FormReadTracker;
import com.renrirel.knownuggetssdk.feed.FormsListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.drafts.DraftStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FormsListView extends RelativeLayout implements
        FormsListAdapter.ClickListener {

    private RecyclerView listView;
    private TextView emptyText;
    private CardView searchCard;
    private EditText searchField;
    private ProgressBar progressBar;
    /**
     * Created with the constructing thread's Looper, so the timeout Runnable runs on that thread,
     * normally the UI thread.
     */
    private Handler handler = new Handler();
    private FormsListViewListener listener;
    private FormsListAdapter adapter;
    private FormReadTracker formsHelper;

    public FormsListView(Context context) {
        super(context);
        initView(context, null);
    }

    public FormsListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context, attributeSet);
    }

    public FormsListView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        initView(context, attributeSet);
    }

    private void addSearchListener() {
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (adapter != null) {
                    // The query is lowercased before it reaches the adapter's filter, so typing
                    // "Safety" filters with "safety".
                    adapter.getFilter().filter(editable.toString().toLowerCase());
                }
            }
        });
    }

    /**
     * scheduleTimeout and showProgress run before getForms, so the timeout and the spinner are
     * already in place by the time a result can arrive. formsHelper is created just before
     * getForms, which skips the fetch when the helper is null.
     */
    private void initView(Context context, AttributeSet attributeSet) {

        if (!(context instanceof FormsListViewListener)) {
            throw new RuntimeException(context.toString() + " must implement FormsListViewListener");
        }

        this.listener = (FormsListViewListener) context;

        View view = LayoutInflater.from(context).inflate(LayoutIds.view_form_list, this, true);

        bindViews(view);
        setBackgroundColor(ContextCompat.getColor(getContext(), ColorResources.bg_color));
        addSearchListener();
        setupAdapter();
        formsHelper = new FormReadTracker();
        scheduleTimeout();
        showProgress();
        getForms();
    }

    private void bindViews(View view) {
        listView = view.findViewById(ViewIds.rvList);
        emptyText = view.findViewById(ViewIds.tvEmptyList);
        progressBar = view.findViewById(ViewIds.progressBar);
        searchField = view.findViewById(ViewIds.etSearch);
        searchCard = view.findViewById(ViewIds.cvSearch);
    }

    private void setupAdapter() {
        adapter = new FormsListAdapter();
        adapter.setClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
    }

    private void showList() {
        searchCard.setVisibility(VISIBLE);
        listView.setVisibility(VISIBLE);
        emptyText.setVisibility(GONE);
    }

    // Shows the "couldn't reach server" state if no forms arrive within 15 seconds
    private void scheduleTimeout() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                setNoForms(StringResources.couldnot_reach_server_msg);
            }
        }, 15000);
    }

    private void cancelTimeout() {
        if (handler != null) {
            // Passing null removes every pending callback and message on this handler, not only
            // the timeout Runnable.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    private void getForms() {
        if (formsHelper != null) {
            // The continuation cancels the timeout first, so a late timeout cannot replace the
            // result shown here. If either isCancelled() or isFaulted() is true, the error text is
            // shown instead of the list.
            formsHelper.fetchForms(getContext()).continueWith(new Continuation<ArrayList<UserForm>, Object>() {
                @Override
                public Object then(Task<ArrayList<UserForm>> task) {
                    cancelTimeout();
                    hideProgress();

                    if (task.isCancelled() || task.isFaulted()) {
                        setNoForms(StringResources.error_retrieving_forms);
                    } else {
                        setFormsInList(task.getResult());
                    }

                    return null;
                }
            });
        } else {
            setNoForms(StringResources.error_retrieving_forms);
        }
    }

    /**
     * The list passed in is sorted in place, newest createdAt first. A null or empty list shows
     * the no_forms message instead.
     */
    private void setFormsInList(List<UserForm> forms) {
        if (forms != null && !forms.isEmpty()) {
            showList();
            if (adapter != null) {
                Collections.sort(forms, new Comparator<UserForm>() {
                    @Override
                    public int compare(UserForm form, UserForm t1) {
                        // The arguments are compared in reverse order to sort newest first: forms
                        // created at 100 and 200 end up ordered 200, then 100.
                        return new Date(t1.getCreatedAt()).compareTo(new Date(form.getCreatedAt()));
                    }
                });

                adapter.setForms(forms);
                adapter.notifyDataSetChanged();
            }
        } else {
            setNoForms(StringResources.no_forms);
        }
    }

    /**
     * One overload takes a string resource id and the other a ready-made string. Both hide the
     * search card and the list and show emptyText.
     */
    private void setNoForms(int resId) {
        searchCard.setVisibility(GONE);
        listView.setVisibility(GONE);
        emptyText.setText(resId);
        emptyText.setVisibility(VISIBLE);
    }

    private void setNoForms(String message) {
        searchCard.setVisibility(GONE);
        listView.setVisibility(GONE);
        emptyText.setText(message);
        emptyText.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimeout();
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFormClicked(UserForm form, int position) {
        if(listener != null && form != null){
            // If DraftStore holds any drafts for this form's key, the tap is reported as
            // onInfoIconClicked, not as opening the form.
            if( !DraftStore.getDrafts(getContext(), form.getKey()).isEmpty()){
                listener.onInfoIconClicked(form);
            } else {
                listener.onFormClicked(form);
            }
        }
    }

    @Override
    public void onInfoClicked(UserForm form, int position) {
        // Unlike onFormClicked, this passes the form on without checking it for null.
        if(listener != null){
            listener.onInfoIconClicked(form);
        }
    }


    /**
     * The hosting context must implement this interface; initView casts the context to it and
     * stores the result as the listener.
     */
    public interface FormsListViewListener {
        void onFormClicked(UserForm form);
        void onInfoIconClicked(UserForm form);
    }
}
