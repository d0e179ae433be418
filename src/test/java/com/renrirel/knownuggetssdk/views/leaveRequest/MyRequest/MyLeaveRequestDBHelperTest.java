package com.renrirel.knownuggetssdk.views.leaveRequest.MyRequest;

import static org.junit.Assert.assertEquals;

import com.renrirel.knownuggetssdk.views.leaveRequest.LeaveRequestTestBase;
import com.renrirel.knownuggetssdk.views.leaveRequest.data.Requests;
import com.renrirel.knownuggetssdk.views.leaveRequest.leaveRequestDetail.LeaveRequestDetailDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * My leave requests as the list reads them: submitted requests only, then their changes.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLeaveRequestDBHelperTest extends LeaveRequestTestBase {

    private final List<Requests> added = new ArrayList<>();
    private final List<Requests> modified = new ArrayList<>();

    @Test
    public void submittedRequestsArriveAndTheirAnswersFollow() {
        signIn("emp-1");
        MyLeaveRequestDBHelper dbHelper = new MyLeaveRequestDBHelper();
        dbHelper.setListener(new MyLeaveRequestDBListener() {
            @Override
            public void onMyLeaveRequestSuccess(Requests request) {
                added.add(request);
            }

            @Override
            public void onMyLeaveRequestModified(Requests request) {
                modified.add(request);
            }
        });
        dbHelper.loadLeaveRequests(activity);

        // a form being filled in is not a request yet
        LeaveRequestDetailDBHelper form = new LeaveRequestDetailDBHelper();
        form.updateFormResponse(activity, "{\"id\":\"-notes\",\"response\":\"Trip\"}");
        ShadowLooper.idleMainLooper();
        assertEquals(0, added.size());

        bolts.Task<ArrayList<com.renrirel.knownuggetssdk.modelClasses.User>> managers = form.getMangers(activity);
        ShadowLooper.idleMainLooper();
        form.submitForm(activity, managers.getResult().get(0), 1000L, 2000L);
        ShadowLooper.idleMainLooper();
        assertEquals(1, added.size());
        Requests request = added.get(0);
        assertEquals("u1", request.getUserId());
        assertEquals("Ann Lee", request.getName());
        assertEquals("pending", request.getStatus());
        assertEquals(1000L, request.getStartTime());
        assertEquals(2000L, request.getEndTime());
        assertEquals("m1", request.getManagerId());
        assertEquals("Max Boss", request.getSubmittedTo());

        // the manager's answer, as written on the manager's device
        String key = request.getRequestId();
        leaveRequests().child("responses").child("u1").child(key).updateChildren(map("status", "approved", "comment", "Enjoy"));
        ShadowLooper.idleMainLooper();
        Requests changed = modified.get(modified.size() - 1);
        assertEquals(key, changed.getRequestId());
        assertEquals("approved", changed.getStatus());
        assertEquals("Enjoy", changed.getComment());

        int seen = modified.size();
        dbHelper.removeLeaveRequestDbListener();
        leaveRequests().child("responses").child("u1").child(key).child("comment").setValue("Later");
        ShadowLooper.idleMainLooper();
        assertEquals(seen, modified.size());
    }
}
