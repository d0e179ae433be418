/*
 * Binds one leave request to a list row. The row gets a heading with or without the requester's
 * name, the date range, and a status label colored by status. A click on the row hands the request
 * to the adapter's listener. The adapter calls setData on every bind, including when it reuses a
 * row.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
import com.renrirel.knownuggetssdk.views.leaveRequest.data.Requests;

public class LeaveRequestVH extends RecyclerView.ViewHolder {
    TextView requestName;
    TextView dateRange;
    TextView statusText;
    RelativeLayout container;

    public LeaveRequestVH(@NonNull View itemView) {
        super(itemView);
        this.requestName = itemView.findViewById(ViewIds.tvRequestName);
        this.dateRange = itemView.findViewById(ViewIds.tvFromToDate);
        this.statusText = itemView.findViewById(ViewIds.tvLeaveStatus);
        this.container = itemView.findViewById(ViewIds.rlFormListItem);
    }

    /**
     * Because rows are recycled, every field must be set or cleared here, or the row would keep
     * showing its previous request.
     */
    public void setData(final Requests request, final LeaveRequestAdapter.LeaveRequestAdapterListener listener, boolean showName, Context context){

        if (showName) {
            requestName.setText("Leave Request from " + request.getName());
        } else {
            requestName.setText("Leave Request");
        }

        // The range is only set when both times are nonzero; otherwise this method clears the date
        // text.
        if (request.getStartTime() != 0 && request.getEndTime() != 0) {
            String fromDate = DateTimeUtils.formatDateNumeric(request.getStartTime());
            String toDate = DateTimeUtils.formatDateNumeric(request.getEndTime());
            dateRange.setText(fromDate + " to " + toDate);
        } else {
            dateRange.setText("");
        }

        // Status is matched case-insensitively against four values, each with its own string
        // resource and color. Any other status leaves the label untouched, so a recycled row keeps
        // the text and color it was last given.
        if (request.getStatus().equalsIgnoreCase("pending")) {
            statusText.setText(context.getString(StringResources.leave_request_pending));
            statusText.setTextColor(Color.parseColor("#FA6400"));
        } else if (request.getStatus().equalsIgnoreCase("cancelled")) {
            statusText.setText(context.getString(StringResources.leave_request_cancelled));
            statusText.setTextColor(Color.parseColor("#7A7A7A"));
        } else if (request.getStatus().equalsIgnoreCase("approved")) {
            statusText.setText(context.getString(StringResources.leave_request_approved));
            statusText.setTextColor(Color.parseColor("#069B87"));
        } else if (request.getStatus().equalsIgnoreCase("rejected")) {
            statusText.setText(context.getString(StringResources.leave_request_rejected));
            statusText.setTextColor(Color.parseColor("#E02020"));
        }

        // The click listener is set again on every bind and captures this request, so a recycled
        // row reports the request it currently shows.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onReceivedLeaveApplicationClicked(request);
                }
            }
        });
    }
}
