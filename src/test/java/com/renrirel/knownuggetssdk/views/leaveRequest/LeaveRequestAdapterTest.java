/*
 * Tests LeaveRequestAdapter on its own over a bare Activity, with no database, by filling it with
 * three Requests and running its name filter and row binding by hand. Filtering publishes its
 * result on the main looper, so the test polls the item count until it changes. Rows are created
 * and bound directly through the adapter, and the click callback records the tapped request.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.views.leaveRequest.data.Requests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rows of both leave request lists: the name search, the status shown and the tap on a row.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveRequestAdapterTest {

    /**
     * Set by the click callback given to the adapter.
     */
    private Requests tapped;

    @Test
    public void searchesByNameAndShowsTheStatus() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        LeaveRequestAdapter adapter = new LeaveRequestAdapter(request -> tapped = request, true, context);
        Requests joanna = request("Joanna Park", "approved", 1000L, 2000L);
        Requests bob = request("Bob Stone", "Rejected", 0L, 2000L);
        Requests carl = request("Carl Ann", "on hold", 1000L, 2000L);
        adapter.setReceivedLeaveApplicationList(new ArrayList<>(Arrays.asList(joanna, bob, carl)));

        // Matching ignores case: "ANN" matches Joanna Park and Carl Ann but not Bob Stone, leaving
        // 2.
        adapter.getFilter().filter("ANN");
        // Polls up to 200 times, sleeping 10 ms and idling each time, until the filtered count
        // arrives.
        for (int i = 0; i < 200 && adapter.getItemCount() == 3; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, adapter.getItemCount());

        RecyclerView.ViewHolder row = bind(adapter, context, 0);
        assertEquals("Leave Request from Joanna Park", text(row, ViewIds.tvRequestName));
        assertEquals("Leave request approved", text(row, ViewIds.tvLeaveStatus));
        // An approved status is shown in the colour #069B87.
        assertEquals(Color.parseColor("#069B87"), ((TextView) row.itemView.findViewById(ViewIds.tvLeaveStatus)).getCurrentTextColor());
        row.itemView.findViewById(ViewIds.rlFormListItem).performClick();
        assertSame(joanna, tapped);

        // an unknown status leaves the status text as it was
        assertEquals("", text(bind(adapter, context, 1), ViewIds.tvLeaveStatus));

        // An empty filter brings back all three, so Bob Stone is again at position 1.
        adapter.getFilter().filter("");
        for (int i = 0; i < 200 && adapter.getItemCount() == 2; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // the status compares without case; a range needs both dates
        RecyclerView.ViewHolder bobRow = bind(adapter, context, 1);
        assertEquals("Leave request rejected", text(bobRow, ViewIds.tvLeaveStatus));
        assertEquals("", text(bobRow, ViewIds.tvFromToDate));
    }

    private static RecyclerView.ViewHolder bind(LeaveRequestAdapter adapter, Activity context, int position) {
        // The FrameLayout only serves as the parent for inflating the row.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static Requests request(String name, String status, long start, long end) {
        Requests r = new Requests();
        r.setName(name);
        r.setStatus(status);
        // The name doubles as the request id, so each request has its own id.
        r.setRequestId(name);
        r.setStartTime(start);
        r.setEndTime(end);
        return r;
    }
}
