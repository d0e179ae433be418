/*
 * Calls LeaveRequestDetailDBHelper directly, without a screen, and reads back what it writes under
 * leaveRequests. The requester's copy sits at responses/<uid>/<key> and the manager's copy at
 * lookups/<managerUid>/<uid>/requests/<key>. Tests switch identity with signIn, acting as
 * requester (emp-1, u1) or manager (emp-9, m1). They idle the main looper after the helper's
 * writes so that the writes have landed before being read back.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest.leaveRequestDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.DatabaseReference;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.leaveRequest.LeaveRequestTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

/**
 * What the leave request form writes: the answers, the submission to a manager, and the
 * manager's approval or rejection and the requester's cancellation of a pending request.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveRequestDetailDBHelperTest extends LeaveRequestTestBase {

    @Test
    public void managersAreActiveAdminsWithAnIdentifier() {
        // Adds two more admins to org1's user list, both of which the manager list must leave out.
        DatabaseReference users = db().child("clientOrganizations").child("org1").child("users");
        // Inactive, so excluded even though it is an admin.
        users.child("m2").setValue(map("identifier", "emp-8", "firstName", "Gone", "isActive", false, "isAdmin", true));
        // Active admin with an empty identifier, so it is also excluded.
        users.child("m3").setValue(map("identifier", "", "firstName", "Blank", "isActive", true, "isAdmin", true));
        signIn("emp-1");

        ArrayList<User> managers = result(new LeaveRequestDetailDBHelper().getMangers(activity));
        // Only m1 remains: the seeded active admin with identifier emp-9, while u1 is not an
        // admin.
        assertEquals(1, managers.size());
        assertEquals("m1", managers.get(0).getKey());
    }

    @Test
    public void submittedRequestKeepsItsAnswersAndReachesTheManager() {
        signIn("emp-1");
        LeaveRequestDetailDBHelper helper = new LeaveRequestDetailDBHelper();
        // An answer with an id is kept under that id.
        helper.updateFormResponse(activity, "{\"id\":\"-notes\",\"response\":\"Family trip\"}");
        // An answer without an id is dropped, as the submitted responses below hold only -notes.
        helper.updateFormResponse(activity, "{\"response\":\"an answer without id\"}");
        User manager = result(helper.getMangers(activity)).get(0);
        // submitForm returns nothing to wait on, so the looper is idled for its writes to land.
        helper.submitForm(activity, manager, 1000L, 2000L);
        ShadowLooper.idleMainLooper();

        // onlyKey asserts there is exactly one child, so the answers written before submitting
        // make no separate entry under responses/u1.
        String key = onlyKey(leaveRequests().child("responses").child("u1"));
        Map<?, ?> response = (Map<?, ?>) read(leaveRequests().child("responses").child("u1").child(key));
        assertEquals(true, response.get("isSubmitted"));
        assertEquals("pending", response.get("status"));
        assertEquals(1000L, response.get("startDate"));
        assertEquals(2000L, response.get("endDate"));
        assertTrue(response.get("submittedAt") instanceof Long);
        // submittedTo holds the manager's uid and his first and last name joined by a space.
        assertEquals(map("uid", "m1", "name", "Max Boss"), response.get("submittedTo"));
        assertEquals(map("-notes", "Family trip"), response.get("responses"));

        // The manager's copy holds the requester's name once, with each request nested under
        // requests by its key.
        Map<?, ?> lookup = (Map<?, ?>) read(leaveRequests().child("lookups").child("m1").child("u1"));
        assertEquals("Ann Lee", lookup.get("name"));
        Map<?, ?> request = (Map<?, ?>) ((Map<?, ?>) lookup.get("requests")).get(key);
        assertEquals("pending", request.get("status"));
        assertEquals(1000L, request.get("startDate"));
        assertEquals(2000L, request.get("endDate"));

        // Both reads take the request key and the requester's uid. getFormResponse gives the
        // answers back as a JSON object string keyed by answer id.
        assertEquals("pending", result(LeaveRequestDetailDBHelper.getStatusFromResponse(activity, key, "u1")));
        assertEquals("{\"-notes\":\"Family trip\"}", result(helper.getFormResponse(activity, key, "u1")));
    }

    @Test
    public void onlyAPendingRequestIsApprovedRejectedOrCancelled() {
        signIn("emp-1");
        // Three identical pending requests, one for each outcome tested below.
        String approved = submit(1000L, 2000L);
        String rejected = submit(1000L, 2000L);
        String cancelled = submit(1000L, 2000L);

        signIn("emp-9");
        LeaveRequestDetailDBHelper manager = new LeaveRequestDetailDBHelper();
        // Approve and reject take the requester's uid and the key. The responder is the signed-in
        // manager, as respondedBy shows below.
        manager.approveLeaveRequest(activity, "u1", approved, "Enjoy");
        manager.rejectLeaveRequest(activity, "u1", rejected, "Busy week");
        ShadowLooper.idleMainLooper();

        Map<?, ?> response = response(approved);
        assertEquals("approved", response.get("status"));
        assertEquals("Enjoy", response.get("comment"));
        Map<?, ?> respondedBy = (Map<?, ?>) response.get("respondedBy");
        assertEquals("Max Boss", respondedBy.get("name"));
        assertEquals("m1", respondedBy.get("uid"));
        // getStatusFromLookUps reads the manager's copy, so this shows that the answer reached
        // lookups as well as responses.
        assertEquals("approved", result(LeaveRequestDetailDBHelper.getStatusFromLookUps(activity, approved, "u1", "m1")));
        assertEquals("rejected", response(rejected).get("status"));
        assertEquals("rejected", result(LeaveRequestDetailDBHelper.getStatusFromLookUps(activity, rejected, "u1", "m1")));

        // an answered request keeps its answer
        manager.approveLeaveRequest(activity, "u1", rejected, "Changed my mind");
        ShadowLooper.idleMainLooper();
        // A second answer to an already rejected request changes neither its status nor its
        // comment. The helper shows an Error occurred toast instead.
        assertEquals("rejected", response(rejected).get("status"));
        assertEquals("Busy week", response(rejected).get("comment"));
        assertEquals("Error occurred", ShadowToast.getTextOfLatestToast());

        signIn("emp-1");
        LeaveRequestDetailDBHelper requester = new LeaveRequestDetailDBHelper();
        // As requester, cancel takes the key and the manager's uid. Cancelling the approved
        // request must leave it approved.
        requester.cancelLeaveRequest(activity, cancelled, "m1");
        requester.cancelLeaveRequest(activity, approved, "m1");
        ShadowLooper.idleMainLooper();
        assertEquals("cancelled", response(cancelled).get("status"));
        // A cancellation records cancelledAt next to the status.
        assertNotNull(response(cancelled).get("cancelledAt"));
        assertEquals("cancelled", result(LeaveRequestDetailDBHelper.getStatusFromLookUps(activity, cancelled, "u1", "m1")));
        assertEquals("approved", response(approved).get("status"));
    }

    @Test
    public void answersKeepTheDatesOfTheManagersLookup() {
        signIn("emp-1");
        String approved = submit(1000L, 2000L);
        String rejected = submit(1000L, 2000L);
        String cancelled = submit(1000L, 2000L);
        // The cancel is made as requester, before switching to the manager for the other two
        // answers.
        new LeaveRequestDetailDBHelper().cancelLeaveRequest(activity, cancelled, "m1");
        signIn("emp-9");
        new LeaveRequestDetailDBHelper().approveLeaveRequest(activity, "u1", approved, "Enjoy");
        new LeaveRequestDetailDBHelper().rejectLeaveRequest(activity, "u1", rejected, "Busy week");
        ShadowLooper.idleMainLooper();

        // None of the three status changes may touch startDate or endDate in the manager's lookup.
        for (String key : new String[] {approved, rejected, cancelled}) {
            Map<?, ?> lookup = (Map<?, ?>) read(leaveRequests().child("lookups").child("m1").child("u1").child("requests").child(key));
            assertEquals(1000L, lookup.get("startDate"));
            assertEquals(2000L, lookup.get("endDate"));
        }
    }

    private static Map<?, ?> response(String key) {
        return (Map<?, ?>) read(leaveRequests().child("responses").child("u1").child(key));
    }

    /**
     * Fails unless the node has exactly one child, then returns that child's key.
     */
    private static String onlyKey(DatabaseReference ref) {
        Map<?, ?> children = (Map<?, ?>) read(ref);
        assertEquals(1, children.size());
        return (String) children.keySet().iterator().next();
    }
}
