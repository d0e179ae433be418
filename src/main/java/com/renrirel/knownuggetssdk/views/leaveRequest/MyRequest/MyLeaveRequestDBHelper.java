/*
 * Listens to the signed-in user's submitted leave requests in the Firebase Realtime Database and
 * turns each child snapshot into a Requests object for a single registered listener. setListener
 * should be called before loadLeaveRequests, because events that arrive while listener is null are
 * dropped. Added and changed children both go through dispatchRequest, which builds the object and
 * picks the add or modify callback, while removals forward only the child key.
 * removeLeaveRequestDbListener detaches the query listener and clears the callback, and
 * loadLeaveRequests must then be called again to resume.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest.MyRequest;

import android.content.Context;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.MapUtils;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.leaveRequest.data.Requests;

import java.util.HashMap;

public class MyLeaveRequestDBHelper extends MapUtils {

    /**
     * Receives the dispatched requests; while it is null, snapshots are still read and built but
     * nothing is delivered.
     */
    MyLeaveRequestDBListener listener;
    /**
     * The query and child listener are kept as a pair so removeEventListener can detach the same
     * listener from the same query; each loadLeaveRequests call replaces both.
     */
    private Query leaveRequestsQuery;
    private ChildEventListener leaveRequestsChildListener;

    /**
     * The user id and display name come from the current user rather than from the map, while
     * status, timestamps and comment come from the map's keys; the map keys startDate and endDate
     * fill startTime and endTime.
     */
    private void dispatchRequest(final Context context, HashMap<String, Object> map, String requestId, boolean isAdd) {

        User currentUser = UserUtils.getCurrentUser(context);
        Requests request = new Requests();
        request.setUserId(currentUser.getKey());
        request.setName(currentUser.getFirstName(false) + " " + currentUser.getLastName(false));
        request.setStatus(getStringFromMap(map, "status"));
        request.setRequestId(requestId);
        request.setUpdatedAt(getLongFromMap(map, "updatedAt"));
        request.setStartTime(getLongFromMap(map, "startDate"));
        request.setEndTime(getLongFromMap(map, "endDate"));

        // submittedTo is a nested map whose uid becomes the manager id and whose name becomes the
        // submittedTo text.
        HashMap<String, Object> submittedToMap = getHashMapfromMap(map, "submittedTo");
        String managerId = getStringFromMap(submittedToMap, "uid");
        String submittedTo = getStringFromMap(submittedToMap, "name");

        String comment = getStringFromMap(map, "comment");
        request.setSubmittedTo(submittedTo);
        request.setManagerId(managerId);
        request.setComment(comment);

        if (listener != null) {
            // isAdd is true when called from onChildAdded and false when called from
            // onChildChanged.
            if (isAdd) {
                listener.onMyLeaveRequestSuccess(request);
            } else {
                listener.onMyLeaveRequestModified(request);
            }
        }

    }


    void loadLeaveRequests(final Context context) {

        String orgId = UserUtils.getPrimaryOrgId(context);
        User currentUser = UserUtils.getCurrentUser(context);

        // Reads clientOrganizations/{orgId}/leaveRequests/responses/{userKey} and keeps only
        // children whose isSubmitted equals true, so children without that flag never reach the
        // listener.
        leaveRequestsQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(orgId)
                .child("leaveRequests")
                .child("responses")
                .child(currentUser.getKey())
                .orderByChild("isSubmitted")
                .equalTo(true);
        leaveRequestsChildListener = leaveRequestsQuery.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        // Firebase reports each already matching child through onChildAdded when
                        // the listener attaches, and then reports new ones as they appear.
                        if (dataSnapshot.getValue() != null) {

                            HashMap<String, Object> map = (HashMap<String, Object>) dataSnapshot.getValue();
                            String requestId = dataSnapshot.getKey();
                            dispatchRequest(context, map, requestId, true);
                        }

                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                        if (dataSnapshot.getValue() != null) {

                            HashMap<String, Object> map = (HashMap<String, Object>) dataSnapshot.getValue();
                            String requestId = dataSnapshot.getKey();
                            dispatchRequest(context, map, requestId, false);
                        }

                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                        // Only the key is forwarded, and the view matches it against requestId.
                        if (listener != null) {
                            listener.onMyLeaveRequestRemoved(dataSnapshot.getKey());
                        }
                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    void setListener(MyLeaveRequestDBListener listener) {
        this.listener = listener;
    }

    /**
     * This clears the listener field and detaches the database listener added by
     * loadLeaveRequests, so no further events arrive.
     */
    public void removeLeaveRequestDbListener() {
        if (leaveRequestsQuery != null && leaveRequestsChildListener != null) {
            leaveRequestsQuery.removeEventListener(leaveRequestsChildListener);
            // Nulling the child listener makes a repeated call skip removeEventListener.
            leaveRequestsChildListener = null;
        }
        if (listener != null) {
            listener = null;
        }
    }

}
