/*
 * Lists the forms the signed-in user has sent, read from the Firebase Realtime Database path
 * clientOrganizations/<org id>/forms/lookups/<user id>/sentForms. Each child delivered to
 * valueListener is turned into a ResponsesForm and a UserForm, checked against the entries already
 * held, sorted newest first and handed to FormsListAdapter; the search box filters that adapter.
 * The child listener is added in init, added again on attach and removed on detach. Tapping a form
 * marks it read and opens ResponsesFormsListActivity with the form as the "user_form" extra.
 */
package com.renrirel.knownuggetssdk.views.forms.myresponses;

import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.form.ResponsesFormsListActivity;
import com.renrirel.knownuggetssdk.feed.FormsListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the adapter's click callbacks for form rows and their info icons.
 */
public class SentFormView extends LinearLayout implements FormsListAdapter.ClickListener {
    private FormsListViewListener listener;

    private TextView emptyView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private FormsListAdapter adapter;
    private EditText searchField;


    private CardView searchCard;
    /**
     * Pending callbacks on this handler are cleared on detach and whenever responseListener gets a
     * result or a cancellation.
     */
    private Handler handler = new Handler();
    /**
     * Null until getResponses builds it; removeListener and onAttachedToWindow check it before
     * use.
     */
    private Query formsRef;

    /**
     * Forms currently shown; setFormsInList sorts this list in place before passing it to the
     * adapter.
     */
    private ArrayList<UserForm> forms = new ArrayList<>();
    /**
     * Every ResponsesForm received so far, kept unique by key through ResponsesForm.equals, and
     * searched by setResponseInUserFormObj to attach a response to a UserForm.
     */
    private ArrayList<ResponsesForm> responsesForms = new ArrayList<>();

    TextWatcher searchWatcher;


    public SentFormView(Context context) {
        super(context);
        init(context, null);
    }

    public SentFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SentFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void clearState() {

    }

    /**
     * Marks the adapter's item at this position as read and redraws only that row; a missing
     * adapter or item does nothing.
     */
    private void markRead(int position) {
        if (adapter != null) {
            UserForm userForm = adapter.getItem(position);
            if (userForm != null) {
                userForm.setIsRead(true);
                adapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Search and list are set up before getResponses so the adapter exists when the first child
     * arrives; the no-forms message is shown until then.
     */
    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.view_form_list, this, true);
        bindViews(view);

        setBackgroundColor(ContextCompat.getColor(getContext(), ColorResources.colorWhite));

        setupSearch();
        setupList();
        setNoForms(StringResources.no_forms);

        getResponses();
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(ViewIds.rvList);
        emptyView = (TextView) view.findViewById(ViewIds.tvEmptyList);
        progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);
        searchField = (EditText) view.findViewById(ViewIds.etSearch);
        searchCard = (CardView) view.findViewById(ViewIds.cvSearch);

    }

    /**
     * Only additions are handled; Firebase calls onChildAdded once for each existing child and
     * then for each new one, while changes, removals, moves and cancellations are ignored here.
     */
    private ChildEventListener valueListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            setForm(dataSnapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    /**
     * Reacts only to removals, dropping the matching form from the list.
     */
    ChildEventListener formChangeListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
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
     * Finds the form whose attached ResponsesForm has the removed key, ignoring case, removes it
     * and refreshes the list; any exception is printed and the list stays as it was.
     */
    private void removeForm(DataSnapshot snapshot) {
        try {
            UserForm userForm = snapshot.getValue(UserForm.class);
            userForm.setKey(snapshot.getKey());
            if (userForm != null) {
                int index = -1;
                for (int i = 0; i < forms.size(); i++) {
                    if (forms.get(i).getResponsesForm().getKey().equalsIgnoreCase(userForm.getKey())) {
                        index = i;
                        break;
                    }
                }

                if (index != -1) {
                    forms.remove(index);
                    adapter.notifyDataSetChanged();
                    // Removing the last form switches to the no-forms message.
                    if (forms.size() == 0) {
                        setNoForms(getContext().getString(StringResources.no_forms));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupSearch() {
        searchWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (adapter != null) {
                    // Filters on the lowercased text, so "Safety" and "safety" give the same
                    // result.
                    adapter.getFilter().filter(editable.toString().toLowerCase());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };

        searchField.addTextChangedListener(searchWatcher);
    }

    private void setupList() {
        // An existing adapter is reused rather than replaced.
        if (adapter == null) {
            adapter = new FormsListAdapter();
        }

        adapter.setClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    private void removeListener() {
        // Only valueListener is removed from formsRef.
        if (formsRef != null && valueListener != null) {
            formsRef.removeEventListener(valueListener);
        }
    }

    private void showList() {
        searchCard.setVisibility(VISIBLE);
        recyclerView.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
    }

    private void cancelCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void getResponses() {

        String orgID = UserUtils.getPrimaryOrgId(getContext());

        // Needs the primary org id and the current user's uid; a null user from Helper.getUser
        // makes getUid throw here during init.
        formsRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference()
                .child("clientOrganizations").child(orgID).child("forms").child("lookups")
                .child(Helper.getUser(getContext()).getUid()).child("sentForms");
        formsRef.addChildEventListener(valueListener);
    }

    /**
     * Replaces a form equal to the changed one at the same index and redraws that row, then sorts
     * and republishes the whole list even when nothing matched; any exception is swallowed.
     */
    private void setChangedForm(DataSnapshot dataSnapshot) {
        try {
            UserForm changedUserForm = dataSnapshot.getValue(UserForm.class);
            if (changedUserForm != null) {
                changedUserForm.setKey(dataSnapshot.getKey());

                if (forms.contains(changedUserForm)) {
                    int index = forms.indexOf(changedUserForm);
                    forms.set(index, changedUserForm);
                    if (adapter != null) {
                        adapter.notifyItemChanged(index);
                    }
                }
            }

            setFormsInList(forms);

        } catch (Exception e) {
        }
    }

    /**
     * Whatever the outcome, pending handler callbacks are cancelled and the progress bar hidden,
     * so the server timeout message cannot show afterwards.
     */
    private ValueEventListener responseListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            cancelCallbacks();
            hideProgress();

            // An empty snapshot with no forms yet leads to setFormsInList with an empty list,
            // which shows the no-forms message.
            if (dataSnapshot.getValue() == null && forms.size() == 0) {
                setFormsInList(new ArrayList<UserForm>());
            }

            if (dataSnapshot.getValue() != null) {
                UserForm userForm = dataSnapshot.getValue(UserForm.class);
                if (userForm != null) {
                    userForm.setKey(dataSnapshot.getKey());

                    setResponseInUserFormObj(userForm);

                    // Only named forms not already in the list are added, so a repeated result
                    // does not duplicate a row.
                    if (userForm.getName() != null && !userForm.getName().isEmpty()) {
                        if (!forms.contains(userForm)) {
                            forms.add(userForm);
                            setFormsInList(forms);
                        }
                    }
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError firebaseError) {
            cancelCallbacks();
            hideProgress();
        }
    };

    /**
     * Builds a ResponsesForm from the child's raw map and, for a key not seen before, a matching
     * UserForm for display; any exception, such as a value that is not a map, is swallowed and
     * that child is skipped.
     */
    private void setForm(DataSnapshot dataSnapshot) {
        try {
            ResponsesForm responsesForm = new ResponsesForm();
            HashMap valueMap = (HashMap) dataSnapshot.getValue();

            responsesForm.setKey(dataSnapshot.getKey());
            // Firebase returns whole numbers as Long, which the cast expects; a missing createdAt
            // becomes 0 and a missing name becomes the empty string.
            responsesForm.setCreatedAt((Long) (valueMap.get("createdAt") == null ? 0L : valueMap.get("createdAt")));
            responsesForm.setName((String) (valueMap.get("name") == null ? "" : valueMap.get("name")));

            // A key seen before is ignored even if its name or time changed, because ResponsesForm
            // equality compares only keys.
            if (!responsesForms.contains(responsesForm)) {
                responsesForms.add(responsesForm);

                UserForm userForm = new UserForm();
                userForm.setKey(dataSnapshot.getKey());
                userForm.setName(responsesForm.getName());
                // Forms from this list start out marked read.
                userForm.setIsRead(true);
                userForm.setCreatedAt(responsesForm.getCreatedAt());

                // Attaches the ResponsesForm just recorded under the same key; the sort in
                // setFormsInList reads createdAt through it.
                setResponseInUserFormObj(userForm);

                // An entry without a name stays in responsesForms but is never shown.
                if (userForm.getName() != null && !userForm.getName().isEmpty()) {
                    if (!forms.contains(userForm)) {
                        forms.add(userForm);
                        setFormsInList(forms);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sorts a non-empty list newest first and gives it to the adapter; a null or empty list shows
     * the no-forms message instead.
     */
    private void setFormsInList(List<UserForm> userForms) {
        if (userForms != null && !userForms.isEmpty()) {
            showList();
            if (adapter != null) {
                Collections.sort(userForms, new Comparator<UserForm>() {
                    @Override
                    public int compare(UserForm userForm1, UserForm userForm2) {
                        // Compares the attached responses' createdAt in reverse, so times 2000 and
                        // 1000 put the 2000 form first.
                        return new Date(userForm2.getResponsesForm().getCreatedAt()).compareTo(new Date(userForm1.getResponsesForm().getCreatedAt()));
                    }
                });
                adapter.setForms(userForms);
                adapter.notifyDataSetChanged();
            }
        } else {
            setNoForms(StringResources.no_forms);
        }
    }

    /**
     * Package-visible overload taking a string resource id, used by ServerTimeoutRunnable; like
     * the String overload it hides the search card and the list.
     */
    void setNoForms(int msg) {
        searchCard.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
        emptyView.setText(msg);
        emptyView.setVisibility(VISIBLE);
    }

    private void setNoForms(String msg) {
        searchCard.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
        emptyView.setText(msg);
        emptyView.setVisibility(VISIBLE);
    }

    /**
     * Matches keys ignoring case; when no response matches the form is left unchanged, and when
     * several match the last one in the list is attached.
     */
    private void setResponseInUserFormObj(UserForm userForm) {
        for (ResponsesForm responseForm : responsesForms) {
            if (responseForm.getKey().equalsIgnoreCase(userForm.getKey())) {
                userForm.setResponsesForm(responseForm);
            }
        }
    }


    /**
     * Public way to filter the list, applying the same lowercasing as the search box watcher.
     */
    public void afterTextChanged(String query) {
        if (adapter != null) {
            adapter.getFilter().filter(query.toLowerCase());
        }
    }


    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattaches the database listener after a detach; entries already seen are skipped.
        if (formsRef != null) {
            // Removing first makes sure valueListener is registered only once.
            removeListener();
            formsRef.addChildEventListener(valueListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching cancels pending callbacks and removes the child listener but keeps formsRef,
        // which lets onAttachedToWindow register it again.
        super.onDetachedFromWindow();
        cancelCallbacks();
        removeListener();
        clearState();
    }

    @Override
    public void onFormClicked(UserForm userForm, int position) {
        // A null form is ignored; otherwise the row is marked read before
        // ResponsesFormsListActivity is opened with the form under "user_form", the key
        // ResponsesDetailListView reads.
        if (userForm != null) {
            markRead(position);
            Intent intent = new Intent(getContext(), ResponsesFormsListActivity.class);
            intent.putExtra("user_form", userForm);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onInfoClicked(UserForm userForm, int position) {
        if (listener != null) {
            listener.onInfoIconClicked(userForm);
        }
    }

    public interface FormsListViewListener {
        void onMyResponsesFormClicked(UserForm userForm);

        void onInfoIconClicked(UserForm userForm);
    }

    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
