/*
 * Lists the leave requests the current user has received, with a search by name, and keeps the
 * list live through ReceivedLeaveApplicationDBHelper. Listening starts as soon as the view
 * inflates. Detaching from the window stops it, and reattaching starts it again. Each new or
 * changed request updates the shared requests list, which setRecyclerView sorts newest first,
 * hands to the adapter and refilters with the saved query. Cancelled requests are never added, and
 * a change that marks a request cancelled removes it. Tapping a row opens the leave request web
 * view for that request.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest.LeaveApplications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.leaveRequest.LeaveRequestWebViewActivity;
import com.renrirel.knownuggetssdk.views.leaveRequest.LeaveRequestAdapter;
import com.renrirel.knownuggetssdk.views.leaveRequest.data.Requests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ReceivedLeaveApplicationsView extends LinearLayout implements ReceivedLeaveApplicationDBListener,
        LeaveRequestAdapter.LeaveRequestAdapterListener {

    RecyclerView recyclerView;
    TextView emptyView;
    LeaveRequestAdapter adapter;
    /**
     * One helper for the view's whole lifetime; each startListening call replaces its database
     * listener.
     */
    ReceivedLeaveApplicationDBHelper dbHelper = new ReceivedLeaveApplicationDBHelper();
    /**
     * The adapter receives this same list object, so each sort in setRecyclerView reorders it in
     * place.
     */
    ArrayList<Requests> requests = new ArrayList<>();
    private EditText searchField;
    private CardView searchCard;
    TextWatcher searchWatcher;
    /**
     * The last search text in lower case; an empty string means no filter.
     */
    String searchQuery = "";

    public ReceivedLeaveApplicationsView(Context context) {
        super(context);
        inflateView(context);
    }

    public ReceivedLeaveApplicationsView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        inflateView(context);
    }

    public ReceivedLeaveApplicationsView(Context context, @Nullable AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        inflateView(context);
    }

    /**
     * Matches by request id only, so an updated copy of a request is found even though it is a
     * different object.
     */
    private int indexOfRequest(Requests request){
        for (int i = 0; i < requests.size(); i++) {
            if (request.getRequestId().equals(requests.get(i).getRequestId())) {
                return i;
            }
        }
        return -1;
    }

    private void startDbListening(){
        dbHelper.setListener(this);
        dbHelper.startListening(getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listening starts during inflation; a view that comes back after a detach listens again.
        if (dbHelper.listener == null) {
            startDbListening();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // This clears the helper's listener, which is the null check onAttachedToWindow relies on.
        dbHelper.removeLeaveRequestDbListener();
        super.onDetachedFromWindow();
    }

    private void inflateView(Context context){
        bindViews(LayoutInflater.from(context).inflate(LayoutIds.view_received_leave_appications, this, true));
    }

    private void bindViews(View view){
        recyclerView = view.findViewById(ViewIds.leave_applications_recyclerview);
        emptyView = view.findViewById(ViewIds.tvEmptyList);
        searchField = view.findViewById(ViewIds.etSearch);
        searchCard = view.findViewById(ViewIds.cvSearch);

        // Listening starts here, during construction, before the view is attached.
        startDbListening();
        setupSearch();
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
                searchQuery = s.toString().toLowerCase();
                if (adapter != null) {
                    // The query is kept in lower case so setRecyclerView can apply it again after
                    // the list changes. Until the first request arrives the adapter is null and
                    // only the query is recorded.
                    adapter.getFilter().filter(s.toString().toLowerCase());
                }
            }
        };
        searchField.addTextChangedListener(searchWatcher);
    }

    private void showContent() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (searchCard != null) {
            searchCard.setVisibility(View.VISIBLE);
        }
    }

    private void setRecyclerView(ArrayList<Requests> receivedLeaveApplicationsList) {
        // The layout manager is replaced and the adapter reattached on every update; the adapter
        // itself is created only once, on the first request.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (adapter == null) {
            adapter = new LeaveRequestAdapter(this, true,getContext());
        }
        recyclerView.setAdapter(adapter);

        // Newest update first
        Collections.sort(receivedLeaveApplicationsList, new Comparator<Requests>() {
            // Sorts descending by updatedAt: a request updated at 2000 comes before one updated at
            // 1000.
            public int compare(Requests obj1, Requests obj2) {
                return new Date(obj2.getUpdatedAt()).compareTo(new Date(obj1.getUpdatedAt()));
            }
        });

        // This resets the adapter's filtered list to the full list, which is why the saved query
        // is applied again below.
        adapter.setReceivedLeaveApplicationList(receivedLeaveApplicationsList);
        adapter.notifyDataSetChanged();
        showContent();
        if (!searchQuery.isEmpty() && adapter != null) {
            adapter.getFilter().filter(searchQuery);
        }
    }

    @Override
    public void onLeaveRequestSuccess(Requests receivedLeaveApplication) {
        // Requests already in the list (by Requests.equals) and cancelled requests are ignored.
        if (!requests.contains(receivedLeaveApplication)) {
            if (!receivedLeaveApplication.getStatus().equalsIgnoreCase("cancelled")) {
                requests.add(receivedLeaveApplication);
                setRecyclerView(requests);
            }
        }
    }

    @Override
    public void onLeaveRequestModified(Requests requests) {
        // A known request that turns cancelled is removed and any other change replaces it in
        // place; an unknown request that is not cancelled is added, which covers a change that
        // arrives before its add.
        if (this.requests != null) {
            int index = indexOfRequest(requests);
            if (index != -1) {
                if (requests.getStatus().equalsIgnoreCase("cancelled")) {
                    this.requests.remove(index);
                    setRecyclerView(this.requests);
                } else {
                    this.requests.set(index, requests);
                    setRecyclerView(this.requests);
                }
            } else {
                if (!this.requests.contains(requests) && !requests.getStatus().equalsIgnoreCase("cancelled")) {
                    this.requests.add(requests);
                    setRecyclerView(this.requests);
                }
            }
        }
    }

    @Override
    public void onReceivedLeaveApplicationClicked(Requests requests) {
        // Opens the web view in edit mode as a manager's received application, passing the request
        // id, the requester's id, the status and the submitter's name.
        Intent intent = new Intent(getContext(), LeaveRequestWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_edit", true);
        bundle.putString("form_id", requests.getRequestId());
        bundle.putBoolean("isMangerReceivedApplication", true);
        bundle.putString("requestedUserId", requests.getUserId());
        bundle.putString("leaveRequestId", requests.getRequestId());
        bundle.putString("leaveStatus", requests.getStatus());
        bundle.putString("submitterName", requests.getName());
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }
}
