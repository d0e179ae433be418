/*
 * Loads a user's cached attendance events once from the Firebase Realtime Database and hands them
 * to a TimeHistoryPresenter. getCacheData reads
 * clientOrganizations/<org>/attendanceCacheData/<userKey> and maps each child to an
 * AttendanceEvent, which takes its key from the child's name. It delivers the list through
 * onCacheDataReceived, or reports onCacheDataRetrievingFailed if the read is cancelled. destroy
 * only clears the presenter, and the null checks then drop any late result.
 */
package com.renrirel.knownuggetssdk.views.attendance.model;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.attendance.presenter.TimeHistoryPresenter;

import java.util.ArrayList;

public class TimeHistoryModel implements TimeHistoryModelContract {
    private TimeHistoryPresenter presenter;
    private ValueEventListener listener;
    private DatabaseReference query;

    public TimeHistoryModel(TimeHistoryPresenter presenter) {
        this.presenter = presenter;
    }

    private TimeHistoryPresenter getPresenter() {
        return presenter;
    }


    @Override
    public void destroy() {
        presenter = null;
    }

    @Override
    public void getCacheData(Context context, User user) {
        // A new list is created on each call and filled by this call's listener.
        ArrayList<AttendanceEvent> attendanceEvents = new ArrayList<>();
        DatabaseReference reference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
        query = reference.child("clientOrganizations").child(user.getOrganization()).child(
                "attendanceCacheData").child(user.getKey());
        query.keepSynced(true);
        listener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (getPresenter() != null)
                    getPresenter().onCacheDataRetrievingFailed();
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    // Children that fail to map are logged and skipped, so the list can be shorter
                    // than the node's child count.
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        try {
                            AttendanceEvent event = snapshot.getValue(AttendanceEvent.class);
                            if (event != null) {
                                // The key is the child's name, which is the eventKey under which
                                // AttendanceModel.cacheCheckInData writes.
                                event.setKey(snapshot.getKey());
                                attendanceEvents.add(event);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (getPresenter() != null) {

                        getPresenter().onCacheDataReceived(attendanceEvents);
                    }
                } else {
                    // An absent node still delivers the empty list, not a failure.
                    if (getPresenter() != null) {

                        getPresenter().onCacheDataReceived(attendanceEvents);
                    }
                }
            }
        };
        // A single-value listener fires at most once, so this read does not stay subscribed.
        query.addListenerForSingleValueEvent(listener);
    }
}
