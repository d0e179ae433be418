package com.renrirel.knownuggetssdk.views.leaveRequest;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.LeaveApplicationsActivity;
import com.dorbelia.know_nuggets_package.MyLeaveRequestsActivity;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.leaveRequest.leaveRequestDetail.LeaveRequestDetailDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import bolts.Task;

/**
 * The two leave request lists opened through the channel: the requester's own requests, and the
 * applications her manager receives.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveRequestListsTest extends LeaveRequestTestBase {

    private void submitRequest() {
        LeaveRequestDetailDBHelper form = new LeaveRequestDetailDBHelper();
        Task<ArrayList<User>> managers = form.getMangers(activity);
        ShadowLooper.idleMainLooper();
        form.submitForm(activity, managers.getResult().get(0), 1000L, 2000L);
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView list(android.app.Activity screen, int id) {
        RecyclerView list = screen.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void myLeaveRequestsListsTheSubmittedRequest() {
        signIn("emp-1");
        submitRequest();
        MyLeaveRequestsActivity screen = open("myLeaveRequests", MyLeaveRequestsActivity.class);
        assertEquals(1, list(screen, ViewIds.leave_request_recyclerview).getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(ViewIds.tvEmptyList).getVisibility());
    }

    @Test
    public void leaveApplicationsListTheRequestsTheManagerReceives() {
        signIn("emp-1");
        submitRequest();
        signIn("emp-9");
        LeaveApplicationsActivity screen = open("leaveApplications", LeaveApplicationsActivity.class);
        RecyclerView list = list(screen, ViewIds.leave_applications_recyclerview);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
