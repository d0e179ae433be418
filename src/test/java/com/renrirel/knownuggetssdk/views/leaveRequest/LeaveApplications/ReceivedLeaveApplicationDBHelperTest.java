package com.renrirel.knownuggetssdk.views.leaveRequest.LeaveApplications;

import static org.junit.Assert.assertEquals;

import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.leaveRequest.LeaveRequestTestBase;
import com.renrirel.knownuggetssdk.views.leaveRequest.data.Requests;
import com.renrirel.knownuggetssdk.views.leaveRequest.leaveRequestDetail.LeaveRequestDetailDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bolts.Task;

/**
 * The leave applications a manager receives: each requester's requests, and again after an answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivedLeaveApplicationDBHelperTest extends LeaveRequestTestBase {

    private final List<Requests> added = new ArrayList<>();
    private final List<Requests> modified = new ArrayList<>();

    @Test
    public void managerReceivesTheRequestsAndTheirAnswers() {
        signIn("emp-1");
        String first = submit(1000L, 2000L);
        String second = submit(3000L, 4000L);

        signIn("emp-9");
        ReceivedLeaveApplicationDBHelper dbHelper = new ReceivedLeaveApplicationDBHelper();
        dbHelper.setListener(new ReceivedLeaveApplicationDBListener() {
            @Override
            public void onLeaveRequestSuccess(Requests request) {
                added.add(request);
            }

            @Override
            public void onLeaveRequestModified(Requests request) {
                modified.add(request);
            }
        });
        dbHelper.startListening(activity);
        ShadowLooper.idleMainLooper();

        Map<String, Requests> byId = byId(added);
        assertEquals(2, byId.size());
        Requests request = byId.get(second);
        assertEquals("u1", request.getUserId());
        assertEquals("Ann Lee", request.getName());
        assertEquals("pending", request.getStatus());
        assertEquals(3000L, request.getStartTime());
        assertEquals(4000L, request.getEndTime());

        new LeaveRequestDetailDBHelper().rejectLeaveRequest(activity, "u1", first, "Busy week");
        ShadowLooper.idleMainLooper();
        // every request of the requester comes again
        Map<String, Requests> changed = byId(modified);
        assertEquals("rejected", changed.get(first).getStatus());
        assertEquals("pending", changed.get(second).getStatus());
    }

    private String submit(long start, long end) {
        LeaveRequestDetailDBHelper form = new LeaveRequestDetailDBHelper();
        Task<ArrayList<User>> managers = form.getMangers(activity);
        ShadowLooper.idleMainLooper();
        form.submitForm(activity, managers.getResult().get(0), start, end);
        ShadowLooper.idleMainLooper();
        return leaveRequestKey(form);
    }

    private static String leaveRequestKey(LeaveRequestDetailDBHelper form) {
        try {
            java.lang.reflect.Field ref = LeaveRequestDetailDBHelper.class.getDeclaredField("responseRef");
            ref.setAccessible(true);
            return ((com.google.firebase.database.DatabaseReference) ref.get(form)).getKey();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Map<String, Requests> byId(List<Requests> requests) {
        Map<String, Requests> map = new HashMap<>();
        for (Requests r : requests) {
            map.put(r.getRequestId(), r);
        }
        return map;
    }
}
