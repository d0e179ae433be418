/*
 * Reads and writes attendance data in the Firebase Realtime Database on behalf of an attendance
 * presenter. cacheCheckInData merges a server timestamp under the user's cache entry for one event
 * key. getSpecialField subscribes to the user's special-field placeholder and forwards each value,
 * or null, to the presenter. The last query and listener are kept in fields so that destroy can
 * detach them. destroy clears the presenter first, so callbacks that still arrive are dropped by
 * the getPresenter() null checks.
 */
package com.renrirel.knownuggetssdk.views.attendance.model;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.attendance.presenter.AttendancePresenterContract;

import java.util.HashMap;

public class AttendanceModel implements AttendanceModelContract {
    private AttendancePresenterContract presenter;
    private ValueEventListener listener;
    private DatabaseReference query;

    public AttendanceModel(AttendancePresenterContract presenter) {
        this.presenter = presenter;
    }

    private AttendancePresenterContract getPresenter() {
        return presenter;
    }

    /**
     * Does nothing before getSpecialField has run, because both fields are still null.
     */
    private void detachListener() {
        if (listener != null) {
            if (query == null) return;
            query.removeEventListener(listener);
        }
    }

    @Override
    public void cacheCheckInData(Context context, User user, String eventKey) {
        // ServerValue.TIMESTAMP is replaced by the server's epoch milliseconds when the write is
        // applied.
        HashMap<String, Object> map = new HashMap<>();
        map.put("timestamp", ServerValue.TIMESTAMP);
        DatabaseReference reference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
        // Writes to clientOrganizations/<org>/attendanceCacheData/<userKey>/<eventKey>.
        // updateChildren merges, so other children under that event key are kept. No completion
        // listener is attached.
        reference.child("clientOrganizations").child(user.getOrganization()).child(
                "attendanceCacheData").child(user.getKey()).child(eventKey).updateChildren(map);

    }

    @Override
    public void destroy() {
        presenter = null;
        detachListener();
    }

    @Override
    public void getSpecialField(Context context, User user) {
        // The organization comes from UserUtils.getPrimaryOrgId, not from user.getOrganization()
        // as in cacheCheckInData.
        String orgId = UserUtils.getPrimaryOrgId(context);
        DatabaseReference reference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
        query = reference.child("clientOrganizations").child(orgId).child(
                "users").child(user.getKey()).child("appAcl").child("attendanceSpecialField").child("placeholder");
        // keepSynced keeps a local copy of this node, so values can still be delivered from the
        // local cache.
        query.keepSynced(true);
        listener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read is reported the same way as an absent value, as null.
                if (getPresenter() != null)
                    getPresenter().onSpecialFieldChange(null);
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (getPresenter() != null) {
                    String specialField = null;
                    // A non-string value, such as a stored number, fails the cast and is reported
                    // as null.
                    if (dataSnapshot.getValue() != null) {
                        try {
                            specialField = (String) dataSnapshot.getValue();
                        } catch (Exception ignored) {
                        }
                    }
                    getPresenter().onSpecialFieldChange(specialField);
                }
            }
        };
        query.addValueEventListener(listener);
    }
}
