/*
 * Shows the signed-in user's shared forms from a Firebase Realtime Database query as a searchable
 * list, newest first, and opens a tapped form in FormViewActivity. Construction inflates the
 * layout, connects the search field to the adapter filter, shows the empty message and starts the
 * query. Each child added or removed event then updates the field list forms, and setFormsInList
 * sorts that list and hands it to the adapter. A one-shot value listener sets a preference flag
 * after the first load, and that flag stops the draft migration pass that setFormsInList runs.
 * Detaching removes the child listener, and attaching again re-adds it on an emptied list.
 */
package com.renrirel.knownuggetssdk.views.forms;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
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

import com.google.firebase.database.ChildEventListener;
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
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity;
import com.renrirel.knownuggetssdk.feed.FormsListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.modules.forms.FormReadTracker;
import com.renrirel.knownuggetssdk.utils.EncryptedPrefs;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.utils.drafts.DraftStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own FormsListAdapter.ClickListener, so taps in the adapter come back to
 * onFormClicked and onInfoClicked.
 */
public class NewFormListView extends RelativeLayout implements FormsListAdapter.ClickListener{

    private RecyclerView recyclerView;
    private TextView emptyText;
    private ProgressBar progressBar;
    private EditText searchField;
    private CardView searchCard;
    /**
     * Created lazily by getFormsHelper and dropped on detach, so read it through getFormsHelper
     * rather than directly.
     */
    private FormReadTracker formsHelper;

    private FormsListAdapter adapter;
    /**
     * Bound to the looper of the thread that builds the view; cancelPendingCallbacks clears
     * everything queued on it.
     */
    private Handler handler = new Handler();

    TextWatcher searchWatcher;
    private Query query;
    /**
     * Set on detach so onAttachedToWindow knows to register childListener again; on the first
     * attach it is false, so nothing is added twice, because getForms already registered the
     * listener.
     */
    private boolean childListenerRemoved;
    /**
     * Mirrors the query's children: setForm appends and removeForm trims. setFormsInList sorts
     * this same list in place, so the indices removeForm uses follow the sorted order.
     */
    private ArrayList<UserForm> forms = new ArrayList<>();

    public NewFormListView(Context context) {
        super(context);

        // init does not read attrs, and every constructor passes null for it.
        init(context,null);
    }

    public NewFormListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,null);
    }

    public NewFormListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,null);
    }

    private void releaseFormsHelper() {
        formsHelper = null;
    }

    /**
     * Flags the adapter's item at position as read and redraws only that row; it does nothing when
     * there is no adapter or no item at that position.
     */
    private void markFormRead(int position) {
        if (adapter != null) {
            UserForm form = adapter.getItem(position);
            if (form != null) {
                form.setIsRead(true);
                adapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * bindViews must run first because the setup steps dereference the bound views. The empty
     * message is shown before getForms, so it stays up until the first child arrives.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(LayoutIds.view_form_list,this, true);

        bindViews(view);
        setBackgroundColor(ContextCompat.getColor(getContext(), ColorResources.colorWhite));
        setupSearch();
        setupRecycler();
        setNoForms(StringResources.no_forms);
        getForms();
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(ViewIds.rvList);
        emptyText = view.findViewById(ViewIds.tvEmptyList);
        progressBar = view.findViewById(ViewIds.progressBar);
        searchField = view.findViewById(ViewIds.etSearch);
        searchCard = view.findViewById(ViewIds.cvSearch);
    }

    /**
     * Used by ServerTimeoutTask with a string resource id; the private String overload does the
     * same with literal text.
     */
    void setNoForms(int msgResId) {
        searchCard.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
        emptyText.setText(msgResId);
        emptyText.setVisibility(VISIBLE);
    }


    private void setupSearch() {
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is lowercased before filtering; how it is matched against the forms is
                // left to the adapter's Filter.
                if (adapter != null) adapter.getFilter().filter(s.toString().toLowerCase());
            }

        };
        searchField.addTextChangedListener(searchWatcher);

    }


    /**
     * Reuses an existing adapter, so calling this again keeps the loaded forms and only rebinds
     * the click listener and layout manager.
     */
    private void setupRecycler() {
        if (adapter == null) {
            adapter = new FormsListAdapter();
        }
        adapter.setClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    private void showList() {
        searchCard.setVisibility(VISIBLE);
        recyclerView.setVisibility(VISIBLE);
        emptyText.setVisibility(GONE);
    }

    private void getForms() {
        String primaryOrgId = UserUtils.getPrimaryOrgId(getContext());

        query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference().child("clientOrganizations").child(primaryOrgId).child("forms").child("user_forms").child(Helper.getUser(getContext()).getUid()).orderByChild("isShared").equalTo(true);

        // keepSynced keeps this query's data cached locally and synced even while no listener is
        // attached.
        query.keepSynced(true);
        query.addChildEventListener(childListener);
        // Fires after the child events of the first load, so every loaded form has been seen.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only a non-empty result sets the flag, so a user with no shared forms keeps the
                // migration pass enabled.
                if (dataSnapshot.hasChildren())
                    EncryptedPrefs.putBoolean(getContext(), "KNOW_SDK", "isFormInSharedPref", true);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * Finds the removed child through contains and indexOf, which depend on UserForm.equals, and
     * notifies the adapter at that index. Any exception is swallowed and the list is left
     * unchanged.
     */
    private void removeForm(DataSnapshot dataSnapshot) {
        try {
            UserForm form = dataSnapshot.getValue(UserForm.class);
            if (form != null) {
                form.setKey(dataSnapshot.getKey());
                if (forms.contains(form)) {
                    int pos = forms.indexOf(form);
                    forms.remove(pos);
                    if (adapter != null) adapter.notifyItemRemoved(pos);
                }
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Replaces a matching form in place, then sorts and republishes the whole list; a form with no
     * match is ignored.
     */
    private void setChangedForm(DataSnapshot dataSnapshot) {
        try {
            UserForm form = dataSnapshot.getValue(UserForm.class);
            if (form != null) {
                form.setKey(dataSnapshot.getKey());
                if (forms.contains(form)) {
                    int pos = forms.indexOf(form);
                    forms.set(pos, form);
                    if (adapter != null) adapter.notifyItemChanged(pos);
                }
            }
            setFormsInList(forms);
        } catch (Exception ex) {
        }
    }

    /**
     * Appends each added child and lets FormReadTracker record and sync it, then republishes the
     * whole list. The first load of 10 forms therefore runs the sort and adapter refresh 10 times.
     */
    private void setForm(DataSnapshot dataSnapshot) {
        try {
            UserForm form = dataSnapshot.getValue(UserForm.class);
            if (form != null) {
                form.setKey(dataSnapshot.getKey());
                forms.add(form);
                if (getFormsHelper() != null) getFormsHelper().recordForm(getContext(), form);
                if (getFormsHelper() != null) getFormsHelper().syncForm(getContext(), form);
            }
            setFormsInList(forms);
        } catch (Exception ex) {
            // Unlike removeForm and setChangedForm, this method logs its failures.
            Log.e("NewFormListView", "Failed to add form", ex);
        }
    }

    private void setFormsInList(List<UserForm> forms) {
        if (forms == null || forms.isEmpty()) {
            setNoForms(StringResources.no_forms);
        } else {
            showList();
            if (adapter != null) {

                Collections.sort(forms, new Comparator<UserForm>() {
                    @Override
                    public int compare(UserForm o1, UserForm o2) {
                        // The arguments are swapped so that a later createdAt sorts first: a form
                        // with createdAt 200 comes before one with 100.
                        Date d1 = new Date(o2.getCreatedAt()), d2 = new Date(o1.getCreatedAt());
                        return d1.compareTo(d2);
                    }
                });

                // The flag is written once the first load has delivered every form. Until then
                // the pass runs on each call over the forms loaded so far.
                try {
                    // One-time pass over the stored form data, guarded by a preference flag
                    if (!EncryptedPrefs.getBoolean(getContext(), "KNOW_SDK", "isFormInSharedPref", false)) {

                    // For each form, every draft timestamp stored under its key is migrated and
                    // then cleaned up, in that order. A timestamp that Long.parseLong rejects
                    // throws into the catch below. That ends the pass for this call, but the
                    // adapter update after it still runs.
                    for (int i = 0; i < forms.size(); i++) {
                        UserForm userForm = forms.get(i);

                        List<String> list = DraftStore.getTimestamps(getContext(), userForm.getKey());
                        String fId = userForm.getKey();
                        Log.d("Form_data_fid", fId);

                        for (String tst : list) {
                            Log.d("Form_data_tst", tst);
                            DraftStore.migrateEntry(getContext(), fId, Long.parseLong(tst));
                            DraftStore.cleanUpEntry(getContext(), fId, Long.parseLong(tst));
                        }
                    }
                }
                } catch (Exception e){
                    e.printStackTrace();
                }
                // When called from the child listeners, the adapter receives the field list
                // itself.
                adapter.setForms(forms);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Public so ServerTimeoutTask can hide the spinner.
     */
    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    private void setNoForms(String msg) {
        searchCard.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
        emptyText.setText(msg);
        emptyText.setVisibility(VISIBLE);

    }

    /**
     * Applies the same lowercase filter as searchWatcher, for callers that pass the text directly.
     */
    public void afterTextChanged(String s) {
        if (adapter != null) adapter.getFilter().filter(s.toString().toLowerCase());

    }

    /**
     * Field initializers run before the constructor body, so this listener exists by the time init
     * calls getForms. Changed and moved events are ignored, so edits to a form that is already
     * shown do not reach the list.
     */
    private ChildEventListener childListener = new ChildEventListener() {

        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
            setForm(dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            // A child whose isShared stops being true leaves the equalTo query, so it arrives here
            // as a removal.
            removeForm(dataSnapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    private void removeListener() {
        if (query != null && childListener != null)
            query.removeEventListener(childListener);
    }

    /**
     * Handles a full value snapshot. It cancels queued callbacks and hides the spinner, then
     * either detaches childListener when data exists or shows the empty message when there is
     * none. It then builds a fresh list from the children and publishes it.
     */
    private ValueEventListener valueListener = new ValueEventListener() {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            cancelPendingCallbacks();
            hideProgress();
            if (dataSnapshot.getValue() != null) {
              removeListener();
            } else
                setFormsInList(new ArrayList<UserForm>());
            // This local list shadows the field forms, so the list published here is not the one
            // removeForm edits.
            ArrayList<UserForm> forms = new ArrayList<>();
            if (dataSnapshot.getValue() != null) {
                for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                    UserForm obj = childSnapshot.getValue(UserForm.class);
                    if (obj != null) {
                        obj.setKey(childSnapshot.getKey());
                        forms.add(obj);
                        if (getFormsHelper() != null)
                            getFormsHelper().recordForm(getContext(), obj);
                        if (getFormsHelper() != null)
                            getFormsHelper().syncForm(getContext(), obj);
                    }
                }
            }
            setFormsInList(forms);
        }

        @Override
        public void onCancelled(DatabaseError error) {
            // On failure the spinner is hidden, but the current list or message stays as it is.
            cancelPendingCallbacks();
            hideProgress();

        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Order of teardown: queued callbacks go first, then the tracker, then the Firebase child
        // listener.
        cancelPendingCallbacks();
        releaseFormsHelper();
        removeListener();
        childListenerRemoved = true;

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-adding a ChildEventListener makes Firebase replay onChildAdded for every current
        // child, so forms is cleared first to avoid duplicates.
        if (childListenerRemoved && query != null) {
            childListenerRemoved = false;
            forms.clear();
            query.addChildEventListener(childListener);
        }
    }

    private void cancelPendingCallbacks() {
        // A null token removes every queued callback and message on this handler.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    /**
     * notifyDataSetChanged runs once per non-null form, so a list of 5 forms is redrawn 5 times.
     */
    private void markAllRead() {
        if (adapter == null) return;
        List<UserForm> list = adapter.getForms();
        for (UserForm form : list) {
            if (form != null) {
                form.setIsRead(true);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Marks the tapped row, then every row, as read before launching FormViewActivity with the
     * form and its key as extras.
     */
    @Override
    public void onFormClicked(UserForm form, int pos) {
        if (form != null) {
            markFormRead(pos);
            markAllRead();

            Intent intent = new Intent(getContext(), FormViewActivity.class);
            intent.putExtra("user_form", form);
            intent.putExtra("form_id", form.getKey());
            getContext().startActivity(intent);
        }

    }

    /**
     * Info taps are ignored.
     */
    @Override
    public void onInfoClicked(UserForm form, int pos) {

    }

    /**
     * Creates the tracker on demand, so after releaseFormsHelper runs on detach, the next call
     * builds a new one.
     */
    public FormReadTracker getFormsHelper() {
        if (formsHelper == null) formsHelper = new FormReadTracker();
        return formsHelper;
    }
}
