/*
 * Shows the forms marked isShared = true under the current user's node in the primary
 * organization's Firebase Realtime Database tree, and updates the list on every change. Each
 * delivery cancels the 15-second timeout, converts the children into UserForms, records each one
 * through FormReadTracker, and sorts the list newest first. A form with drafts is routed to the
 * info callback; any other tapped form is marked read and opened. Detaching the view cancels the
 * timeout, removes the database listener and drops the tracker.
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

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modules.forms.FormReadTracker;
import com.renrirel.knownuggetssdk.feed.FormsListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.utils.drafts.DraftStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FormsListViewLive extends RelativeLayout implements
        FormsListAdapter.ClickListener {

    private RecyclerView listView;
    private TextView emptyText;
    private CardView searchCard;
    private EditText searchField;
    private ProgressBar progressBar;
    private Handler handler = new Handler();
    private FormsListView.FormsListViewListener listener;
    private FormsListAdapter adapter;
    private FormReadTracker formsHelper;
    /**
     * Kept as a field so that removeValueListener can detach the same query that getForms
     * registered.
     */
    private Query query;

    public FormsListViewLive(Context context) {
        super(context);
        initView(context, null);
    }

    public FormsListViewLive(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context, attributeSet);
    }

    public FormsListViewLive(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        initView(context, attributeSet);
    }

    /**
     * Dropping the tracker only clears the field; getFormsHelper builds a new one if it is called
     * later.
     */
    private void clearHelper() {
        formsHelper = null;
    }

    private void initView(Context context, AttributeSet attributeSet) {

        // The host must implement FormsListView.FormsListViewListener, the interface checked and
        // cast here; the nested interface declared at the end of this class is a separate type.
        if (!(context instanceof FormsListView.FormsListViewListener)) {
            throw new RuntimeException(context.toString() + " must implement FormsListViewListener");
        }

        this.listener = (FormsListView.FormsListViewListener) context;

        View view = LayoutInflater.from(context).inflate(LayoutIds.view_form_list, this, true);

        bindViews(view);
        setBackgroundColor(ContextCompat.getColor(getContext(), ColorResources.bg_color));
        addSearchListener();
        setupAdapter();
        // The timeout is scheduled before getForms registers the database listener, so a quick
        // first delivery can still cancel it.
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
                    adapter.getFilter().filter(editable.toString().toLowerCase());
                }
            }
        });
    }

    private void setupAdapter() {
        adapter = new FormsListAdapter();
        adapter.setClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
    }

    private void removeValueListener() {
        // Removal is skipped when getForms never assigned the query.
        if (query != null && valueListener != null) {
            query.removeEventListener(valueListener);
        }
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
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Firebase calls onDataChange with the current data and again after each change, so the list
     * is rebuilt and re-sorted on every update, and the timeout is cancelled each time.
     */
    private ValueEventListener valueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            cancelTimeout();
            hideProgress();
            ArrayList<UserForm> results = new ArrayList<>();

            // A snapshot with a null value, meaning no shared forms exist, leaves results empty,
            // and setFormsInList then shows no_forms.
            if (dataSnapshot.getValue() != null) {

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                    UserForm object;
                    object = snapshot.getValue(UserForm.class);

                    if (object != null) {
                        // The database key is copied into the form, because
                        // getValue(UserForm.class) maps only the child's fields and not its key.
                        object.setKey(snapshot.getKey());
                        results.add(object);

                        if (getFormsHelper() != null) {
                            getFormsHelper().recordForm(getContext(), object);
                        }
                    }
                }
            }

            setFormsInList(results);
        }

        // On cancellation, the timeout and spinner are cleared and the "couldn't reach server"
        // text is shown in place of the list.
        @Override
        public void onCancelled(DatabaseError databaseError) {
            cancelTimeout();
            hideProgress();
            setNoForms(StringResources.couldnot_reach_server_msg);
        }
    };

    // Listens to the current user's shared forms of the primary organization
    private void getForms() {
        // The path is clientOrganizations/<orgId>/forms/user_forms/<uid>. The organization id and
        // the signed-in user's uid must both be available, or building the reference fails before
        // any listener is added.
        String orgId = UserUtils.getPrimaryOrgId(getContext());
        Query userFormsRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()))
                .getReference()
                .child("clientOrganizations")
                .child(orgId)
                .child("forms")
                .child("user_forms")
                .child(Helper.getUser(getContext()).getUid());
        query = userFormsRef.orderByChild("isShared").equalTo(true);
        // keepSynced is set on the unfiltered user reference, so the whole user_forms node for
        // this user stays cached locally, while the query applies the isShared filter.
        userFormsRef.keepSynced(true);
        query.addValueEventListener(valueListener);
    }

    private void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Sorts the given list in place, newest createdAt first. For example, createdAt 100 and 200
     * are shown as 200, then 100. An empty result shows no_forms.
     */
    private void setFormsInList(List<UserForm> forms) {
        if (forms != null && !forms.isEmpty()) {
            showList();
            if (adapter != null) {
                Collections.sort(forms, new Comparator<UserForm>() {
                    @Override
                    public int compare(UserForm form, UserForm t1) {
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

    /**
     * Creates the tracker lazily, which also lets calls made after clearHelper get a new instance.
     */
    public FormReadTracker getFormsHelper() {
        if (formsHelper == null) {
            formsHelper = new FormReadTracker();
        }
        return formsHelper;
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimeout();
        // Removing the value listener stops database callbacks from reaching a detached view; the
        // order of timeout, listener and tracker cleanup follows the order they were set up.
        removeValueListener();
        clearHelper();
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFormClicked(UserForm form, int position) {
        if (listener != null && form != null) {
            if (!DraftStore.getDrafts(getContext(), form.getKey()).isEmpty()) {
                listener.onInfoIconClicked(form);
            } else {
                // Only forms without drafts are marked read here; a form with drafts is reported
                // through onInfoIconClicked and is not marked read.
                if (getFormsHelper() != null) {
                    getFormsHelper().markFormRead(getContext(), form);
                }
                listener.onFormClicked(form);
            }
        }
    }

    @Override
    public void onInfoClicked(UserForm form, int position) {
        if (listener != null) {
            listener.onInfoIconClicked(form);

        }
    }

    /**
     * initView neither checks nor uses this interface; hosts are checked against
     * FormsListView.FormsListViewListener instead.
     */
    public interface FormsListViewListener {
        void onFormClicked(UserForm form);
        void onInfoIconClicked(UserForm form);
    }
}
