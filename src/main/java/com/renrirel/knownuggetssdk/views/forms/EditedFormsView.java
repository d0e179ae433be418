/*
 * Shows the saved drafts of one form and offers a button that starts a new submission of that
 * form. The form arrives as the "user_form" serializable extra on the hosting Activity's intent.
 * DraftStore supplies the draft timestamps for the form's key, and each timestamp becomes a
 * DraftForm row, newest first. Clicks on the submit button and on draft rows are passed to the
 * hosting context, which must implement EditFormsViewListener.
 */
package com.renrirel.knownuggetssdk.views.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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
import java.util.List;

public class EditedFormsView extends RelativeLayout implements View.OnClickListener, DraftFormAdapter.ClickListener {

    private RecyclerView listView;
    private TextView emptyText, labelText;
    private Button submitButton;
    /**
     * Package-private so that EditedFormsItemClickListener can read the adapter and the listener
     * directly.
     */
    DraftFormAdapter adapter;
    EditFormsViewListener listener;
    /**
     * Stays null until getEditedForms finds the "user_form" extra; the submit and edit callbacks
     * send this parent form on to the listener.
     */
    private UserForm form;

    public interface EditFormsViewListener {
        void onEditFormClicked(String FormKey,String timeStamp,String formName);
        void onSubmitNewFormClicked(UserForm form);
    }

    public EditedFormsView(Context context) {
        super(context);
        initView(context, null);
    }

    public EditedFormsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context, attributeSet);
    }

    public EditedFormsView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        initView(context, attributeSet);
    }

    private void setupAdapter() {
        adapter = new DraftFormAdapter();
        adapter.setClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
    }

    /**
     * The order matters: views are bound before the adapter is attached to listView, and the
     * adapter exists before getEditedForms can fill it. A host context that does not implement
     * EditFormsViewListener fails here with a RuntimeException.
     */
    private void initView(Context context, AttributeSet attributeSet) {

        if (!(context instanceof EditFormsViewListener)) {
            throw new RuntimeException(context.toString() + " must implement FormsListViewListener");
        }

        this.listener = (EditFormsViewListener) context;

        View view = LayoutInflater.from(context).inflate(LayoutIds.view_list, this, true);

        bindViews(view);
        setBackgroundColor(ContextCompat.getColor(getContext(), ColorResources.bg_color));
        setupAdapter();
        getEditedForms();
    }

    private void bindViews(View view) {

        listView = view.findViewById(ViewIds.rvList);
        emptyText = view.findViewById(ViewIds.tvEmptyList);
        ProgressBar progressBar = view.findViewById(ViewIds.progressBar);
        // The submit button and its label are forced visible here, because this view reuses a
        // general list layout.
        submitButton = (Button) view.findViewById(ViewIds.bSubmitNewForm);
        labelText= (TextView) view.findViewById(ViewIds.tvLabel);
        submitButton.setVisibility(View.VISIBLE);
        labelText.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(this);
    }

    private void showList() {
        listView.setVisibility(VISIBLE);
        emptyText.setVisibility(GONE);
    }

    private void showEmptyState() {
        listView.setVisibility(GONE);
        emptyText.setVisibility(VISIBLE);
        emptyText.setText(StringResources.no_editable_forms);
    }

    private void notifySubmitClicked(){
        if(listener != null){
            listener.onSubmitNewFormClicked(form);
        }
    }

    private AppCompatActivity getAppCompactActivity() {
        return (AppCompatActivity) getContext();
    }

    /**
     * The hosting context is cast to Activity to read its intent. With no extras, an error toast
     * is shown. With extras but no "user_form" entry, the method returns quietly and the layout
     * keeps its initial state.
     */
    private void getEditedForms() {
        Intent intent = ((Activity) getContext()).getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle == null){
            showToast(getContext().getString(StringResources.error_retrieving_data));
            return;
        }
        form = (UserForm) bundle.getSerializable("user_form");
        if (form == null) {
            return;
        }

        DraftStore.fetchDraftTimeStamps(getContext(), form.getKey()).continueWith(new Continuation<ArrayList<String>, Object>() {
            @Override
            public Object then(Task<ArrayList<String>> task) {
                List<String> dates = task.getResult();
                ArrayList<DraftForm> forms = new ArrayList<>();

                // Each timestamp produces one DraftForm that carries the parent form's key, so a
                // row can later be matched back to its form.
                for (String item:task.getResult()) {
                    DraftForm draftForm = new DraftForm();
                    draftForm.setFormId(form.getKey());
                    draftForm.setTimeStamp(item);

                    forms.add(draftForm);
                }

                if (!dates.isEmpty()) {
                    showList();
                    if (adapter != null) {
                        // The draft list is reversed before display. Timestamps fetched as [t1,
                        // t2, t3] are listed as t3, t2, t1.
                        Collections.reverse(forms);
                        adapter.setDraftForms(forms);
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    showEmptyState();
                }
                return null;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a RESULT_OK reply is handled. For request codes 115 and 116, the hosting activity
        // is finished, and any exception from the cast or from finish() is caught and ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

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

    /**
     * Holds the time of the last accepted submit click, measured on the elapsedRealtime clock.
     */
    private long lastClickTime = 0;
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(ViewIds.bSubmitNewForm == viewId){
            // Taps closer than 1000 ms to the last accepted tap are dropped, and a dropped tap
            // does not reset the timer. With an accepted tap at 5000 ms, a tap at 5600 is ignored
            // and a tap at 6100 is accepted, since 6100 - 5000 = 1100.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            notifySubmitClicked();
        }
    }

    /**
     * The listener receives the parent form's key and name together with the draft's timestamp.
     * Nothing is sent until the form has been loaded from the intent.
     */
    @Override
    public void onEditFormClicked(DraftForm form) {
        if (listener != null && this.form != null) {
            listener.onEditFormClicked(this.form.getKey(),form.getTimeStamp(),this.form.getName());
        }
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
