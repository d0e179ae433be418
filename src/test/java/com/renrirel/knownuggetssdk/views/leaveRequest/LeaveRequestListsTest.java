/*
 * Drives the requester's and the manager's leave request lists against the organisation seeded by
 * LeaveRequestTestBase. Each test signs in, submits through submit, and opens a screen. It then
 * plays the other device's part by writing straight to the database and checks how the list rows
 * follow. After each write the main looper is idled and the list laid out again, because a
 * RecyclerView only creates its child rows once measured and laid out. The search test polls
 * instead, since the filtered result arrives asynchronously.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.LeaveApplicationsActivity;
import com.dorbelia.know_nuggets_package.MyLeaveRequestsActivity;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.views.leaveRequest.leaveRequestDetail.LeaveRequestDetailDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The two leave request lists opened through the channel: the requester's own submitted
 * requests, which follow the manager's answer, and the applications her manager receives, which
 * drop a cancelled one.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveRequestListsTest extends LeaveRequestTestBase {

    /**
     * Lays the list out in a 1000 by 2000 box so each adapter row exists as a child view. It is
     * called again after every change so the rows are rebound with the new data.
     */
    private static RecyclerView list(Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * Reads a view's text in the row at this child index. Child index equals adapter position only
     * while every row is on screen, which the 2000-pixel height allows for these one- and two-row
     * lists.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void myLeaveRequestsListTheSubmittedOnesWithTheirAnswer() {
        // emp-1 is the identifier seeded for Ann Lee, uid u1, so her requests live under
        // responses/u1.
        signIn("emp-1");
        // a form being filled in is not a request yet
        new LeaveRequestDetailDBHelper().updateFormResponse(activity, "{\"id\":\"-notes\",\"response\":\"Trip\"}");
        // Submits one request from 1000 to 2000. The returned key is the child that submit found
        // newly added under responses/u1, and it addresses the manager's answer below.
        String key = submit(1000L, 2000L);
        MyLeaveRequestsActivity screen = open("myLeaveRequests", MyLeaveRequestsActivity.class);
        RecyclerView list = list(screen, ViewIds.leave_request_recyclerview);
        // Only the submitted request counts: the form answer written above adds no row, so the
        // count is 1.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(ViewIds.tvEmptyList).getVisibility());
        assertEquals(screen.getString(StringResources.leave_request_pending), text(list, 0, ViewIds.tvLeaveStatus));

        // the manager's answer, as the manager's device writes it
        leaveRequests().child("responses").child("u1").child(key).updateChildren(map("status", "approved", "comment", "Enjoy"));
        // Lets the database listener deliver the manager's answer to the screen before the list is
        // laid out again.
        ShadowLooper.idleMainLooper();
        list = list(screen, ViewIds.leave_request_recyclerview);
        assertEquals(1, list.getAdapter().getItemCount());
        // Still one row, now showing the approved string, because the list follows writes to
        // responses/u1/<key>.
        assertEquals(screen.getString(StringResources.leave_request_approved), text(list, 0, ViewIds.tvLeaveStatus));
    }

    @Test
    public void leaveApplicationsListTheRequestsTheManagerReceives() {
        signIn("emp-1");
        String first = submit(1000L, 2000L);
        submit(3000L, 4000L);
        // emp-9 is Max Boss, uid m1, the seeded admin to whom submit sent both requests; his
        // applications are read from lookups/m1.
        signIn("emp-9");
        LeaveApplicationsActivity screen = open("leaveApplications", LeaveApplicationsActivity.class);
        RecyclerView list = list(screen, ViewIds.leave_applications_recyclerview);
        // Both of Ann's requests appear, and each row title is built from the requester's name
        // stored in the lookup.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Leave Request from Ann Lee", text(list, 0, ViewIds.tvRequestName));

        // the requester cancels the first, as her device writes it: it leaves the list
        leaveRequests().child("lookups").child("m1").child("u1").child("requests").child(first).child("status").setValue("cancelled");
        ShadowLooper.idleMainLooper();
        list = list(screen, ViewIds.leave_applications_recyclerview);
        // The cancelled request drops out, and the remaining one, the second submission, still
        // shows pending.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(screen.getString(StringResources.leave_request_pending), text(list, 0, ViewIds.tvLeaveStatus));
    }

    @Test
    public void aCancelledRequestLeavesTheSearchedApplications() throws Exception {
        signIn("emp-1");
        String mine = submit(1000L, 2000L);
        signIn("emp-2");
        submit(3000L, 4000L);
        signIn("emp-9");
        LeaveApplicationsActivity screen = open("leaveApplications", LeaveApplicationsActivity.class);
        // Not laid out here, because awaitCount reads only the adapter's item count, which needs
        // no child views.
        RecyclerView list = screen.findViewById(ViewIds.leave_applications_recyclerview);
        ((EditText) screen.findViewById(ViewIds.etSearch)).setText("Ann");
        // Searching for Ann narrows the two applications to one.
        assertEquals(1, awaitCount(list, 1));

        // The cancellation must also remove the request from the filtered list, not only from the
        // full one, so the count drops from 1 to 0.
        leaveRequests().child("lookups").child("m1").child("u1").child("requests").child(mine).child("status").setValue("cancelled");
        assertEquals(0, awaitCount(list, 0));
    }

    /** The list's row count once the search's filter has published it (or after two seconds). */
    private static int awaitCount(RecyclerView list, int count) throws InterruptedException {
        // Polls at most 200 times with a 10 ms sleep, about two seconds in all. The sleep gives
        // the off-thread filtering time to finish, and the idle delivers its result. The loop
        // stops early once the count matches, and it returns the real count so that a timeout
        // fails with the actual number.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return list.getAdapter().getItemCount();
    }
}
