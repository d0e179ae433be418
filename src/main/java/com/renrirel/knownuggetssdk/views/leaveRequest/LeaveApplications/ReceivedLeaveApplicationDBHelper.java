/*
 * Keeps a live Firebase Realtime Database listener on the current user's leave-request lookup node
 * in their primary organization and turns each child into Requests objects for a registered
 * listener. Each child is keyed by a requesting user and holds that user's name plus a map of
 * requests keyed by request id. Added children are reported as new requests and changed children
 * as modifications; removed and moved children and cancelled reads produce no callback. Callers
 * set the listener, call startListening, and later call removeLeaveRequestDbListener to detach.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest.LeaveApplications;

import android.content.Context;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.MapUtils;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.leaveRequest.data.Requests;

import java.util.HashMap;

public class ReceivedLeaveApplicationDBHelper extends MapUtils {

    /**
     * Package-private so the view can check it for null to tell whether listening has been
     * stopped.
     */
    ReceivedLeaveApplicationDBListener listener;
    private DatabaseReference leaveRequestRef;
    private ChildEventListener childEventListener;

    /**
     * Emits one callback per request under the child, so a change to any single request re-reports
     * all of that user's requests as modified. The key is the requesting user's id and is stored
     * as each request's user id.
     */
    private void parseRequests(HashMap<String, Object> map, String key, boolean receivedNewRequest){
        String userName = getStringFromMap(map, "name");
        HashMap<String, Object> requests = getHashMapfromMap(map, "requests");
        for (String id : requests.keySet()) {
            HashMap<String, Object> request = getHashMapfromMap(requests, id);
            String status = getStringFromMap(request, "status");
            long updateTime = getLongFromMap(request, "updatedAt");
            Requests leaveRequest = new Requests();
            leaveRequest.setUserId(key);
            leaveRequest.setName(userName);
            leaveRequest.setStatus(status);
            leaveRequest.setRequestId(id);
            leaveRequest.setUpdatedAt(updateTime);
            leaveRequest.setStartTime(getLongFromMap(request, "startDate"));
            leaveRequest.setEndTime(getLongFromMap(request, "endDate"));
            if (listener != null) {
                if (receivedNewRequest) {
                    listener.onLeaveRequestSuccess(leaveRequest);
                } else {
                    listener.onLeaveRequestModified(leaveRequest);
                }
            }
        }
    }

    void startListening(Context context) {

        String orgId = UserUtils.getPrimaryOrgId(context);
        User user = UserUtils.getCurrentUser(context);

        // Detaching the previous listener first keeps a second startListening call from
        // registering two listeners and delivering each event twice.
        if (leaveRequestRef != null && childEventListener != null) {
            leaveRequestRef.removeEventListener(childEventListener);
        }
        // The path is clientOrganizations, then the primary org id, then leaveRequests/lookups,
        // then the current user's key.
        leaveRequestRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("clientOrganizations").child(orgId).child("leaveRequests").child("lookups").child(user.getKey());
        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                // Children with a null value are skipped, so they produce no callback.
                if (snapshot.getValue() != null) {
                    HashMap<String, Object> map = (HashMap<String, Object>) snapshot.getValue();
                    parseRequests(map, snapshot.getKey(), true);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
                if (snapshot.getValue() != null) {
                    HashMap<String, Object> map = (HashMap<String, Object>) snapshot.getValue();
                    parseRequests(map, snapshot.getKey(), false);
                }

            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        };
        leaveRequestRef.addChildEventListener(childEventListener);
    }

    void setListener(ReceivedLeaveApplicationDBListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the callback and detaches the database listener added in startListening.
     */
    public void removeLeaveRequestDbListener() {
        if (leaveRequestRef != null && childEventListener != null) {
            leaveRequestRef.removeEventListener(childEventListener);
        }
        leaveRequestRef = null;
        childEventListener = null;
        if (listener != null) {
            listener = null;
        }
    }
}
