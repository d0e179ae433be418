/*
 * Feeds leave requests to a RecyclerView and filters them by requester name. allRequests is the
 * full list set by the caller. filteredRequests is what the rows show, which is either that same
 * list or a filtered copy. Every row is a LeaveRequestVH, bound with the listener, showName and
 * context given at construction.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.views.leaveRequest.data.Requests;

import java.util.ArrayList;
import java.util.Locale;

public class LeaveRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Set through setReceivedLeaveApplicationList; the caller's list is stored, not copied.
     */
    ArrayList<Requests> allRequests;

    /**
     * Null until a list is set, which getItemCount reports as zero rows.
     */
    ArrayList<Requests> filteredRequests;

    LeaveRequestAdapterListener listener;

    boolean showName;

    Context context;

    public LeaveRequestAdapter(LeaveRequestAdapterListener listener, boolean showName, Context context){
        this.listener = listener;
        this.showName = showName;
        this.context = context;
    }

    public Filter getFilter(){
        // The search walks a copy taken here, on the main thread, as requests that arrive while it
        // runs are added to allRequests.
        final ArrayList<Requests> requests = allRequests == null ? null : new ArrayList<>(allRequests);
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // An empty constraint restores the live full list rather than a copy.
                if (constraint == null || constraint.length() == 0){
                    results.values = allRequests;
                    results.count = allRequests.size();
                }else {
                    ArrayList<Requests> filteredList = new ArrayList<>();
                    // Case-insensitive substring match on the name: the query "ann" keeps "Joanna"
                    // and drops "Mark".
                    for (Requests r: requests){
                        if (r.getName().toLowerCase(Locale.getDefault())
                                .contains(constraint.toString().toLowerCase())){
                            filteredList.add(r);
                        }
                    }
                    results.values = filteredList;
                    results.count = filteredList.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                int count = results.count;
                filteredRequests = (ArrayList<Requests>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return filteredRequests == null? 0 : filteredRequests.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((LeaveRequestVH)holder).setData(filteredRequests.get(position), listener, showName, context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(LayoutIds.item_leave_applications, parent, false);
        return new LeaveRequestVH(v);
    }

    /**
     * Drops any active filter result; the caller must filter again to keep a search in effect.
     */
    public void setReceivedLeaveApplicationList(ArrayList<Requests> receivedLeaveApplicationList) {
        this.allRequests = receivedLeaveApplicationList;
        this.filteredRequests = allRequests;
    }

    public interface LeaveRequestAdapterListener{
        void onReceivedLeaveApplicationClicked(Requests requests);
    }
}
