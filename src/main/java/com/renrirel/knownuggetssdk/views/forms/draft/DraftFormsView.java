/*
 * Shows the signed-in user's saved drafts for shared forms in their primary organization, with a
 * search box that filters the list. Setup inflates the layout, wires the search box and adapter,
 * shows the empty state, then listens on the user's forms filtered to isShared == true. For each
 * form that arrives, its draft timestamps are fetched from DraftStore and turned into list
 * entries, and a per-form listener on the user's drafts node removes entries whose draft is
 * deleted; a removed form takes all of its drafts out of the list. All of these paths change the
 * shared draftForms list and then tell the adapter to refresh. Listeners are removed when the view
 * leaves the window, and tapping a draft opens the form screen in edit mode for that draft.
 */
package com.renrirel.knownuggetssdk.views.forms.draft;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity;
import com.renrirel.knownuggetssdk.feed.DraftFormAdapter;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.utils.drafts.DraftStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the adapter's click callback so that taps on a row come back to onEditFormClicked.
 */
public class DraftFormsView extends LinearLayout implements DraftFormAdapter.ClickListener {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private EditText searchEditText;
    private DraftFormAdapter adapter;

    private Handler mainHandler = new Handler();

    private ArrayList<UserForm> userForms = new ArrayList<>();
    /**
     * draftQuery only ever holds the most recently registered per-form draft query; draftQueries
     * keeps every one so that all of them can be detached later.
     */
    private Query formsQuery, draftQuery;
    private ArrayList<Query> draftQueries = new ArrayList<>();
    /**
     * Entries are added by loadDraftTimestamps and removed by removeForm and removeDraft, each
     * change followed by notifyDataSetChanged; the list is handed to the adapter through
     * setDraftForms.
     */
    ArrayList<DraftForm> draftForms = new ArrayList<>();
    private HashMap<String, DraftForm> draftMap = new HashMap<>();

    /**
     * The adapter's filter receives lowercased text; the null check covers text changes before
     * setupRecyclerView has created the adapter.
     */
    public void afterTextChanged(String text) {
        if (adapter != null) {
            adapter.getFilter().filter(text.toLowerCase());
        }
    }

    public DraftFormsView(Context context) {
        super(context);
        init(context);
    }

    public DraftFormsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DraftFormsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void setupSearch() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The outer class name is required here, because inside the TextWatcher the name
                // afterTextChanged resolves to the watcher's own Editable method and hides the
                // String overload.
                DraftFormsView.this.afterTextChanged(s.toString());
            }
        });
    }

    /**
     * The call order matters: bindViews must set the view fields before the search and list setup
     * use them, and getForms runs last so that callbacks find the adapter ready. The empty state
     * stays visible until the first draft arrives.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(LayoutIds.view_draft_forms, this, true);
        bindViews(view);
        setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), ColorResources.colorWhite));

        setupSearch();
        setupRecyclerView();
        showEmptyState();
        getForms();
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(ViewIds.rvList);
        emptyView = view.findViewById(ViewIds.tvEmptyList);
        ProgressBar progressBar = view.findViewById(ViewIds.progressBar);
        searchEditText = view.findViewById(ViewIds.etSearch);
        CardView searchCardView = view.findViewById(ViewIds.cvSearch);
    }

    private void setupRecyclerView() {
        adapter = new DraftFormAdapter();
        adapter.setClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void showList() {
        recyclerView.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
    }

    private void showEmptyState() {
        recyclerView.setVisibility(GONE);
        emptyView.setText(StringResources.no_content_in_list);
        emptyView.setVisibility(VISIBLE);
    }

    /**
     * Only additions and removals of shared forms change the list; the changed, moved and
     * cancelled callbacks do nothing.
     */
    private ChildEventListener formsListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            setForm(dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            removeForm(dataSnapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Listens on clientOrganizations/{org}/forms/user_forms/{uid}, filtered to children whose
     * isShared equals true. A form therefore also arrives as removed once it stops matching that
     * filter. keepSynced keeps this location cached locally.
     */
    private void getForms() {
        String organizationId = UserUtils.getPrimaryOrgId(getContext());
        formsQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance((getContext()))).getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("forms").child("user_forms")
                .child(Helper.getUser(getContext()).getUid())
                .orderByChild("isShared")
                .equalTo(true);
        formsQuery.keepSynced(true);
        formsQuery.addChildEventListener(formsListener);
    }

    /**
     * Drops every draft that belongs to the removed form by matching formId against the snapshot
     * key, ignoring case. Any exception is printed and swallowed.
     */
    private void removeForm(DataSnapshot dataSnapshot) {
        try {
            UserForm child = dataSnapshot.getValue(UserForm.class);
            child.setKey(dataSnapshot.getKey());

            if (child != null) {
                int drafts = 0;
                // First counts the matching drafts, then runs one removal pass per match. Each
                // pass removes the first match it finds. Example: for [A1, B1, A2] and form A, the
                // count is 2; pass one leaves [B1, A2] and pass two leaves [B1].
                for (int i = 0; i < draftForms.size(); i++) {
                    if (draftForms.get(i).getFormId().equalsIgnoreCase(child.getKey())) {
                        drafts++;
                    }
                }

                for (int k = 0; k < drafts; k++) {
                    int formPosition = -1;
                    for (int i = 0; i < draftForms.size(); i++) {
                        if (draftForms.get(i).getFormId().equalsIgnoreCase(child.getKey())) {
                            formPosition = i;
                            break;
                        }
                    }
                    if (formPosition != -1) {
                        draftForms.remove(formPosition);
                        adapter.notifyDataSetChanged();
                        if (draftForms.size() == 0) {
                            showEmptyState();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each shared form that arrives triggers two things: an asynchronous load of its drafts and a
     * listener for deletions of those drafts.
     */
    private void setForm(DataSnapshot dataSnapshot) {
        try {
            UserForm child = dataSnapshot.getValue(UserForm.class);

            if (child != null) {
                // The snapshot key becomes the form's key, which is later used as each draft's
                // formId and as the child path under user_drafts.
                child.setKey(dataSnapshot.getKey());
                userForms.add(child);
                //call for drafts
                loadDraftTimestamps(child);
                setDraftFormRemoveListener(child.getKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single listener instance is attached to every per-form draft query. Only removals are
     * acted on, since list entries are built from DraftStore and not from child additions.
     */
    private ChildEventListener draftRemoveListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            removeDraft(dataSnapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Watches clientOrganizations/{org}/forms/user_drafts/{uid}/{formId}, whose child keys are
     * matched against draft timestamps in removeDraft. Each call overwrites draftQuery and appends
     * the query to draftQueries.
     */
    private void setDraftFormRemoveListener(String formId) {
        String organizationId = UserUtils.getPrimaryOrgId(getContext());
        draftQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance((getContext()))).getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("forms").child("user_drafts")
                .child(Helper.getUser(getContext()).getUid())
                .child(formId);
        draftQuery.keepSynced(true);
        draftQuery.addChildEventListener(draftRemoveListener);
        draftQueries.add(draftQuery);
    }

    /**
     * Removes only the first entry whose timestamp equals the deleted child's key, ignoring case,
     * and switches to the empty state when the list becomes empty.
     */
    private void removeDraft(DataSnapshot dataSnapshot) {
        try {
            String timeStamp = dataSnapshot.getKey();
            if (timeStamp != null) {
                int formPosition = -1;
                for (int i = 0; i < draftForms.size(); i++) {
                    if (draftForms.get(i).getTimeStamp().equalsIgnoreCase(timeStamp)) {
                        formPosition = i;
                        break;
                    }
                }
                if (formPosition != -1) {
                    draftForms.remove(formPosition);
                    adapter.notifyDataSetChanged();
                    if (draftForms.size() == 0) {
                        showEmptyState();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadDraftTimestamps(UserForm form) {
        if (form != null) {
            // The fetch is asynchronous, so each form's drafts join the list whenever its task
            // completes, in no fixed order across forms.
            DraftStore.fetchDraftTimeStamps(getContext(), form.getKey()).continueWith(new Continuation<ArrayList<String>, Object>() {
                @Override
                public Object then(Task<ArrayList<String>> task) {
                    final List<String> drafts = task.getResult();
                    ArrayList<DraftForm> forms = new ArrayList<>();
                    // Each timestamp string becomes one entry that carries the parent form's id,
                    // name and creation time.
                    for (String draft : drafts) {
                        DraftForm df = new DraftForm();
                        df.setTimeStamp(draft);
                        df.setFormId(form.getKey());
                        df.setFormName(form.getName());
                        df.setCreatedAt(form.getCreatedAt());
                        forms.add(df);
                    }

                    Collections.sort(forms, new Comparator<DraftForm>() {
                        @Override
                        public int compare(DraftForm lhs, DraftForm rhs) {
                            // Timestamps must be numeric strings for Long.parseLong to work. The
                            // comparison puts larger values first, so "1700" sorts before "1650".
                            if (Long.parseLong(lhs.getTimeStamp()) < Long.parseLong(rhs.getTimeStamp())) {
                                return 1;
                            } else if (Long.parseLong(lhs.getTimeStamp()) > Long.parseLong(rhs.getTimeStamp())) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    });
                    // The new batch, already newest first, is appended before the whole list is
                    // re-sorted.
                    draftForms.addAll(forms);

                    // Re-sorts the whole list by the form's creation time, newest first.
                    // Collections.sort is stable, so drafts of the same form keep the timestamp
                    // order they already had. Example: form X (createdAt 200) with drafts 9 and 5,
                    // and form Y (createdAt 100) with draft 7, give X9, X5, Y7.
                    Collections.sort(draftForms, new Comparator<DraftForm>() {
                        @Override
                        public int compare(DraftForm lhs, DraftForm rhs) {
                            if (lhs.getCreatedAt() < rhs.getCreatedAt()) {
                                return 1; //DESC order
                            } else if (lhs.getCreatedAt() > rhs.getCreatedAt()) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    });
                    // After every batch the list is handed to the adapter again and redrawn in
                    // full, or the empty state is shown if there is still nothing to list.
                    if (!draftForms.isEmpty()) {
                        showList();
                        if (adapter != null) {
                            adapter.setDraftForms(draftForms);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        showEmptyState();
                    }

                    // The continuation's result is never used, so it returns null.
                    return null;
                }
            });
        }
    }

    /**
     * Stops form callbacks and draft removal callbacks for every query held in draftQueries when
     * the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (formsQuery != null) {
            formsQuery.removeEventListener(formsListener);
        }
        removeDraftListener();
    }

    private void removeDraftListener() {
        // A non-null draftQuery means at least one per-form query was registered. Clearing the
        // list afterwards means a later call has nothing left to detach.
        if (draftQuery != null && draftRemoveListener != null) {
            for (Query query : draftQueries) {
                query.removeEventListener(draftRemoveListener);
            }
            draftQueries.clear();
        }
    }

    @Override
    public void onEditFormClicked(DraftForm form) {
        // The extras tell FormViewActivity to open in edit mode for this particular draft,
        // identified by its form id and timestamp, with the form name passed along.
        Intent intent = new Intent(getContext(), FormViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_edit", true);
        bundle.putString("form_id", form.getFormId());
        bundle.putString("form_timestamp", form.getTimeStamp());
        bundle.putString("form_name", form.getFormName());
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }
}
