/*
 * Shows the current user's submitted leave requests in a RecyclerView and opens a web view
 * activity to add a request or edit an existing one. On construction it registers itself with a
 * MyLeaveRequestDBHelper, whose add, modify and remove callbacks update the requests list and
 * redraw it newest first. It also listens to the organisation's leave request form config so the
 * latest UserForm can be handed to the add screen. Both database listeners are detached when the
 * view leaves the window and attached again when it returns, and formListenerRemoved records which
 * of these states it is in.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest.MyRequest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.leaveRequest.LeaveRequestWebViewActivity;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.leaveRequest.LeaveRequestAdapter;
import com.renrirel.knownuggetssdk.views.leaveRequest.data.Requests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class MyLeaveRequestView extends LinearLayout implements LeaveRequestAdapter.LeaveRequestAdapterListener, MyLeaveRequestDBListener {

    private RecyclerView recyclerView;
    private LeaveRequestAdapter adapter;
    private UserForm userForm;
    TextView emptyListView;
    private MyLeaveRequestDBHelper dbHelper = new MyLeaveRequestDBHelper();
    /**
     * This single list is shared with the adapter, and setRecyclerView sorts it in place.
     */
    private ArrayList<Requests> requests = new ArrayList<>();
    private Query query;
    /**
     * True between a detach that removed the listeners and the next attach; it prevents double
     * registration, because the constructor already registered both listeners before the first
     * attach.
     */
    private boolean formListenerRemoved;

    public MyLeaveRequestView(Context context) {
        super(context);
        initView(context);
    }

    public MyLeaveRequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyLeaveRequestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Searches the list one entry at a time, comparing requestId only, and returns -1 when no
     * entry matches.
     */
    private int indexOfRequest(Requests request) {
        for (int i = 0; i < requests.size(); i++) {
            if (request.getRequestId().equals(requests.get(i).getRequestId())) {
                return i;
            }
        }
        return -1;
    }

    private void loadMyRequests() {
        // The listener is set before loading so that the first onChildAdded callbacks are not
        // dropped.
        dbHelper.setListener(this);
        dbHelper.loadLeaveRequests(getContext());
    }

    private void initView(Context context) {

        View v = LayoutInflater.from(getContext()).inflate(LayoutIds.view_my_leave_request, this, true);
        recyclerView = v.findViewById(ViewIds.leave_request_recyclerview);
        emptyListView = v.findViewById(ViewIds.tvEmptyList);

        loadMyRequests();
        getForms();
    }

    private void hideEmptyView() {
        // check if empty view is null
        if (emptyListView != null) {
            emptyListView.setVisibility(GONE);
        }
    }

    private void getForms() {
        String orgId = UserUtils.getPrimaryOrgId(getContext());
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(getContext()));
        query = firebaseDatabase.getReference()
                .child("clientOrganizations")
                .child(orgId)
                .child("config")
                .child("leaveRequestForm");
        // keepSynced keeps a local copy of the form config up to date even while no listener is
        // attached.
        query.keepSynced(true);
        query.addValueEventListener(formListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On the first attach formListenerRemoved is still false, so nothing is added twice. After
        // a detach, both listeners are restored. The requests list is not cleared, so children
        // that arrive again through onChildAdded pass through the contains check in
        // onMyLeaveRequestSuccess.
        if (query != null && formListenerRemoved) {
            query.addValueEventListener(formListener);
            loadMyRequests();
            formListenerRemoved = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (query != null && !formListenerRemoved) {
            query.removeEventListener(formListener);
            dbHelper.removeLeaveRequestDbListener();
            formListenerRemoved = true;
        }
        super.onDetachedFromWindow();
    }

    private ValueEventListener formListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            // A missing node leaves the previous userForm in place rather than clearing it.
            if (dataSnapshot.getValue() != null) {
                userForm = dataSnapshot.getValue(UserForm.class);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    //By default, sort it in descending order
    private void setRecyclerView(ArrayList<Requests> list) {
        // A new layout manager is set on every refresh, while the adapter is created once and
        // reused.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (adapter == null) {
            adapter = new LeaveRequestAdapter(this, false, getContext());
        }

        // Sorts by updatedAt in descending order. With updatedAt values 100 and 200,
        // compare(o1=100, o2=200) returns a positive number, so the entry with 200 comes first.
        Collections.sort(list, new Comparator<Requests>() {
            @Override
            public int compare(Requests o1, Requests o2) {
                Date d2 = new Date(o2.getUpdatedAt());
                Date d1 = new Date(o1.getUpdatedAt());
                return d2.compareTo(d1);
            }
        });

        recyclerView.setAdapter(adapter);
        adapter.setReceivedLeaveApplicationList(list);
        adapter.notifyDataSetChanged();

        hideEmptyView();

    }

    public void onAddNewRequestClicked() {

        Intent intent = new Intent(getContext(), LeaveRequestWebViewActivity.class);

        // userForm stays null until formListener has received a non-null snapshot, so a click
        // before then sends a null extra.
        intent.putExtra("user_form", userForm);

        intent.putExtra("is_my_responses", false);
        getContext().startActivity(intent);
    }

    @Override
    public void onMyLeaveRequestModified(Requests myRequest) {
        if (requests == null) {
            return;
        }

        // A changed child replaces the entry with the same requestId, or it is appended if no such
        // entry is in the list yet.
        int index = indexOfRequest(myRequest);
        if (index != -1) {
            requests.set(index, myRequest);
        } else {
            requests.add(myRequest);
        }
        setRecyclerView(requests);
    }

    @Override
    public void onMyLeaveRequestRemoved(String requestId) {
        // A placeholder that carries only the id lets indexOfRequest be reused, since that method
        // compares by requestId alone.
        Requests removed = new Requests();
        removed.setRequestId(requestId);
        int index = indexOfRequest(removed);
        // An unknown id is ignored and the list is not redrawn.
        if (index != -1) {
            requests.remove(index);
            setRecyclerView(requests);
        }
    }

    @Override
    public void onMyLeaveRequestSuccess(Requests request) {
        // contains uses Requests.equals, which compares requestId, start, end and status, so a
        // request delivered again unchanged is not added a second time.
        if (!requests.contains(request)) {
            requests.add(request);
            setRecyclerView(requests);
        }
    }

    @Override
    public void onReceivedLeaveApplicationClicked(Requests request) {

        Intent intent = new Intent(getContext(), LeaveRequestWebViewActivity.class);

        Bundle bundle = new Bundle();
        // The request id is sent under both form_id and leaveRequestId, and the requesting user id
        // comes from Helper.getUser rather than from the request's own userId.
        bundle.putBoolean("is_edit", true);
        bundle.putString("form_id", request.getRequestId());
        bundle.putBoolean("isFromMyRequest", true);
        bundle.putString("managerId", request.getManagerId());
        bundle.putString("leaveRequestId", request.getRequestId());
        bundle.putString("leaveStatus", request.getStatus());
        bundle.putString("requestedUserId", Helper.getUser(getContext()).getUid());
        bundle.putString("submittedTo", request.getSubmittedTo());
        bundle.putString("comment", request.getComment());

        intent.putExtras(bundle);
        getContext().startActivity(intent);

    }

}
