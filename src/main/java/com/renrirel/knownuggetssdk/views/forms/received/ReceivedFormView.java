/*
 * Shows the signed-in user's received forms as a searchable list, newest first, read from a
 * Firebase Realtime Database query under the user's primary organization. getResponses builds a
 * query for the last page*10 children and attaches responsesListener. Each added child goes
 * through setForm, which builds a ResponsesForm and a UserForm, links them with
 * setResponseInUserFormObj, and passes the growing userForms list to setFormsInList to sort and
 * display it. Removed children go through removeForm. Reaching the bottom of the list raises page
 * and rebuilds the query, and attaching to or detaching from the window re-adds or drops the
 * listener.
 */
package com.renrirel.knownuggetssdk.views.forms.received;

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
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.form.ResponsesFormsListActivity;
import com.renrirel.knownuggetssdk.feed.FormsListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.forms.myresponses.ResponsesForm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the adapter's click callbacks: a row tap opens the responses screen, and an info tap
 * is forwarded to listener when one is present.
 */
public class ReceivedFormView extends LinearLayout implements FormsListAdapter.ClickListener {

    /**
     * Used here only by cancelPendingCallbacks, which clears everything queued on it.
     */
    private Handler handler = new Handler();

    private TextView emptyListText;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private CardView searchCard;
    private EditText searchInput;
    private FormsListAdapter adapter;
    /**
     * Rows for the adapter, sorted in place and handed to adapter.setForms each time
     * setFormsInList runs.
     */
    private ArrayList<UserForm> userForms = new ArrayList<>();
    /**
     * Holds the metadata for every child seen so far; its contains check in setForm depends on
     * ResponsesForm equality.
     */
    private ArrayList<ResponsesForm> responsesForms = new ArrayList<>();

    /**
     * Starts at 1 and only grows, in the bottom-reached callback; nothing here resets it.
     */
    private int page = 1;
    /**
     * Kept so its listener can be moved when the query is rebuilt and on attach and detach.
     */
    private Query responsesQuery;

    TextWatcher searchWatcher;
    private FormsListViewListener listener;

    public ReceivedFormView(Context context) {
        super(context);
        initView(context);
    }

    public ReceivedFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReceivedFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void addSearchListener() {
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (adapter != null) {

                    // The text is lower-cased before filtering; the matching itself happens in the
                    // adapter's filter.
                    adapter.getFilter().filter(s.toString().toLowerCase());
                }

            }
        };
        searchInput.addTextChangedListener(searchWatcher);
    }

    /**
     * Reads the item from the adapter at the given position, so it follows whatever list the
     * adapter is currently showing, and redraws only that row.
     */
    private void markFormRead(int position) {
        if (adapter != null) {
            UserForm userForm = adapter.getItem(position);
            if (userForm != null) {
                userForm.setIsRead(true);
                adapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Views must be bound before setupRecyclerView, setNoForms and addSearchListener use them. The
     * empty message is shown first and stays up until setFormsInList receives a non-empty list.
     */
    private void initView(Context context) {

        // Inflating with attachToRoot set to true adds the layout's views as children of this
        // LinearLayout.
        bindViews(LayoutInflater.from(getContext()).inflate(LayoutIds.view_received_form, this, true));
        setBackgroundColor(ContextCompat.getColor(getContext(), ColorResources.colorWhite));
        setupRecyclerView();
        setNoForms(StringResources.no_forms);
        getResponses();
        addSearchListener();
    }

    private void bindViews(View view) {

        recyclerView = view.findViewById(ViewIds.rvList);
        emptyListText = view.findViewById(ViewIds.tvEmptyList);
        progressBar = view.findViewById(ViewIds.progressBar);
        searchInput = view.findViewById(ViewIds.etSearch);
        searchCard = view.findViewById(ViewIds.cvSearch);
    }

    /**
     * Finds the first row whose linked ResponsesForm key matches the removed child's key, ignoring
     * case, and removes that row. If no rows remain, it shows the no-forms text. Any exception is
     * caught and printed, so the list is left as it was.
     */
    private void removeForm(DataSnapshot dataSnapshot) {

        try {

            UserForm userForm = dataSnapshot.getValue(UserForm.class);
            userForm.setKey(dataSnapshot.getKey());
            if (userForm != null) {
                int index = -1;

                for (int j = 0; j < userForms.size(); j++) {
                    if (userForms.get(j).getResponsesForm().getKey().equalsIgnoreCase(userForm.getKey())) {
                        index = j;
                        break;
                    }
                }
                if (index != -1) {
                    userForms.remove(index);
                    adapter.notifyDataSetChanged();

                    if (userForms.size() == 0) {
                        setNoForms(getContext().getString(StringResources.no_forms));
                    }
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    private void setupRecyclerView() {
        if (adapter == null) adapter = new FormsListAdapter();
        adapter.setClickListener(this);
        // Load the next page once a full page has been scrolled through
        adapter.setOnBottomReachedListener(pos -> {
            // For example, pos 10 or 20 loads page 2 or 3, while pos 0 or 15 loads nothing, so a
            // short last page does not ask for more.
            if (pos % 10 == 0 && pos != 0) {
                page++;

                getResponses();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void showList() {
        searchCard.setVisibility(VISIBLE);
        recyclerView.setVisibility(VISIBLE);
        emptyListText.setVisibility(GONE);
    }

    private void cancelPendingCallbacks() {
        // A null token matches every pending callback and message.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    /**
     * When run, hides the spinner and shows the could-not-reach-server message on client, which
     * must be set first.
     */
    static class ServerTimeoutRunnable implements Runnable {
        ReceivedFormView client;

        @Override
        public void run() {
            client.hideProgress();
            client.setNoForms(StringResources.couldnot_reach_server_msg);
        }
    }

    /**
     * The query size grows with the page: page 1 passes 10 and page 3 passes 30. Each call moves
     * responsesListener to the new query, and the contains checks in setForm skip keys already
     * held.
     */
    private void getResponses() {

        String oid = UserUtils.getPrimaryOrgId(getContext());
        // The listener is taken off the previous, smaller query first; otherwise both queries
        // would feed setForm.
        if (responsesQuery != null) responsesQuery.removeEventListener(responsesListener);
        // The path is clientOrganizations/oid/forms/lookups/uid/receivedForms. With no explicit
        // order, limitToLast keeps the last children by key.
        responsesQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext())).getReference().child("clientOrganizations")
                .child(oid).child("forms").child("lookups").child(Helper.getUser(getContext()).getUid()).child("receivedForms")

                .limitToLast(page * 10);
        // Adding a child listener delivers onChildAdded for every child already in the window, so
        // entries from earlier pages arrive again.
        responsesQuery.addChildEventListener(responsesListener);
    }

    /**
     * Uses UserForm equality to find the matching row and replaces it in place, then re-sorts and
     * redisplays the list through setFormsInList. Exceptions are swallowed.
     */
    private void setChangedForm(DataSnapshot dataSnapshot) {

        try {
            UserForm userForm = dataSnapshot.getValue(UserForm.class);
            if (userForm != null) {
                userForm.setKey(dataSnapshot.getKey());
                if (userForms.contains(userForm)) {
                    int index = userForms.indexOf(userForm);
                    userForms.set(index, userForm);
                    if (adapter != null) adapter.notifyItemChanged(index);
                }
            }
            setFormsInList(userForms);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the child as a raw map and does not map it to a class. A non-map value makes the cast
     * fail, and the swallowed exception means that child is skipped.
     */
    private void setForm(DataSnapshot dataSnapshot) {
        try {

            ResponsesForm responsesForm = new ResponsesForm();
            HashMap<String, Object> map = (HashMap<String, Object>) dataSnapshot.getValue();
            responsesForm.setKey(dataSnapshot.getKey());
            // A missing receivedAt becomes 0 and is stored as createdAt, which drives the sort.
            responsesForm.setCreatedAt((Long) (map.get("receivedAt") == null ? 0L : map.get("receivedAt")));
            responsesForm.setName((String) (map.get("name") == null ? "" : map.get("name")));

            if (!responsesForms.contains(responsesForm)) {
                responsesForms.add(responsesForm);

                UserForm userForm = new UserForm();
                userForm.setKey(dataSnapshot.getKey());
                userForm.setName(responsesForm.getName());
                userForm.setCreatedAt(responsesForm.getCreatedAt());
                // Rows built here start out marked as read.
                userForm.setIsRead(true);
                setResponseInUserFormObj(userForm);
                // A child with no name is still recorded in responsesForms but never gets a row.
                if (userForm.getName() != null && !userForm.getName().isEmpty() && !userForms.contains(userForm)) {
                    userForms.add(userForm);
                    setFormsInList(userForms);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A null or empty list shows the no-forms text. Otherwise the list is sorted in place, given
     * to the adapter, and every row is redrawn.
     */
    private void setFormsInList(List<UserForm> userForms) {
        if (userForms != null && !userForms.isEmpty()) {
            showList();
            if (adapter != null) {
                // Compares o2 with o1, which puts the newest first. For example, createdAt 200
                // sorts ahead of 100.
                Collections.sort(userForms, new Comparator<UserForm>() {
                    @Override
                    public int compare(UserForm o1, UserForm o2) {
                        Date date1 = new Date(o2.getResponsesForm().getCreatedAt());
                        Date date2 = new Date(o1.getResponsesForm().getCreatedAt());

                        return date1.compareTo(date2);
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
     * Takes a string resource id; the overload below takes literal text.
     */
    private void setNoForms(int text) {
        searchCard.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
        emptyListText.setText(text);
        emptyListText.setVisibility(VISIBLE);
    }

    private void setNoForms(String text) {
        searchCard.setVisibility(GONE);
        recyclerView.setVisibility(GONE);
        emptyListText.setText(text);
        emptyListText.setVisibility(VISIBLE);
    }

    /**
     * The loop has no break, so the last matching key wins, ignoring case. If no key matches, the
     * form's existing responses form is left unchanged.
     */
    private void setResponseInUserFormObj(UserForm userForm) {
        for (ResponsesForm responsesForm : responsesForms) {
            if (responsesForm.getKey().equalsIgnoreCase(userForm.getKey()))
                userForm.setResponsesForm(responsesForm);
        }
    }

    /**
     * Lets a host apply search text from outside the view, the same way the built-in watcher does.
     */
    public void afterTextChanged(String s) {
        if (adapter != null) {
            adapter.getFilter().filter(s.toLowerCase());
        }
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps a single registration when the view is attached after
        // initView has already added the listener. The query and page are kept as they were.
        if (responsesQuery != null) {
            responsesQuery.removeEventListener(responsesListener);
            responsesQuery.addChildEventListener(responsesListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops updates while the view is off screen so that callbacks do not touch detached
        // views.
        if (responsesQuery != null) responsesQuery.removeEventListener(responsesListener);
        super.onDetachedFromWindow();
    }


    @Override
    public void onFormClicked(UserForm myresponsesForm, int position) {
        if (myresponsesForm != null) {
            // The row is marked read before the new screen starts.
            markFormRead(position);

            Intent intent = new Intent(getContext(), ResponsesFormsListActivity.class);
            intent.putExtra("isReceivedForm", true);
            // The whole UserForm travels as the user_form extra, next to the isReceivedForm flag.
            intent.putExtra("user_form", myresponsesForm);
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

    /**
     * Only added and removed children change the list; changed and moved children are ignored. A
     * cancelled query hides the spinner and shows the database error as a toast.
     */
    private ChildEventListener responsesListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            setForm(snapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {

        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {

            removeForm(snapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {

        }

        @Override
        public void onCancelled(DatabaseError error) {

            hideProgress();
            showToast(error.getMessage());
        }
    };

    /**
     * Reacts only to removals, which it routes to removeForm.
     */
    ChildEventListener receivedListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {

        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {

        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {

            removeForm(snapshot);
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {

        }

        @Override
        public void onCancelled(DatabaseError error) {

        }
    };

    /**
     * Handles a single-value read. It clears pending callbacks and hides the spinner, then shows
     * the empty message if nothing arrived and no rows exist. Otherwise it maps the snapshot to a
     * UserForm and adds it under the same name and duplicate checks as setForm.
     */
    ValueEventListener dataListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {

            cancelPendingCallbacks();
            hideProgress();

            if (snapshot.getValue() == null) {
                if (userForms.size() == 0) {
                    setFormsInList(new ArrayList<>());
                }
            }
            if (snapshot.getValue() != null) {
                UserForm userForm = snapshot.getValue(UserForm.class);
                if (userForm != null) {
                    userForm.setKey(snapshot.getKey());
                    setResponseInUserFormObj(userForm);
                    if (userForm.getName() != null && !userForm.getName().isEmpty() && !userForms.contains(userForm)) {
                        userForms.add(userForm);
                        setFormsInList(userForms);
                    }
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {

            cancelPendingCallbacks();
            hideProgress();
        }
    };

    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
