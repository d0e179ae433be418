package com.renrirel.knownuggetssdk.views.leaveRequest;

import com.google.firebase.database.DatabaseReference;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;
import com.renrirel.knownuggetssdk.views.leaveRequest.leaveRequestDetail.LeaveRequestDetailDBHelper;

import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

/**
 * The app as SdkScreenTestBase starts it, where organisation org1 also lists its requester (Ann
 * Lee, emp-1) and a manager (Max Boss, emp-9) among its users.
 */
public abstract class LeaveRequestTestBase extends SdkScreenTestBase {

    @Before
    public void seedManager() {
        seedOrgUser("u1", "emp-1", "Ann", "Lee", false);
        seedOrgUser("m1", "emp-9", "Max", "Boss", true);
        ShadowLooper.idleMainLooper();
    }

    private void seedOrgUser(String uid, String identifier, String first, String last, boolean admin) {
        Map<String, Object> user = map("identifier", identifier, "organization", "org1", "firstName", first,
                "lastName", last, "isActive", true, "isAdmin", admin);
        db().child("users").child(uid).setValue(user);
        org().child("users").child(uid).setValue(user);
    }

    protected static DatabaseReference leaveRequests() {
        return org().child("leaveRequests");
    }

    /** The signed-in user's request from start to end, submitted to the manager; its key. */
    protected String submit(long start, long end) {
        DatabaseReference mine = leaveRequests().child("responses").child(Helper.getUser(activity).getUid());
        Map<?, ?> before = (Map<?, ?>) read(mine);
        LeaveRequestDetailDBHelper form = new LeaveRequestDetailDBHelper();
        form.submitForm(activity, result(form.getMangers(activity)).get(0), start, end);
        ShadowLooper.idleMainLooper();
        for (Object key : ((Map<?, ?>) read(mine)).keySet()) {
            if (before == null || !before.containsKey(key)) return (String) key;
        }
        throw new AssertionError("no request submitted");
    }
}
