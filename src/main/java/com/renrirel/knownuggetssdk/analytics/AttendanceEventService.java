package com.renrirel.knownuggetssdk.analytics;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.User;

import java.util.ArrayList;

import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * Pages through a user's attendance events (clientOrganizations/<org>/attendanceEvents/<user key>,
 * in key order, as the history list's first page reads them).
 */
public class AttendanceEventService {

    /**
     * The page of at most count events that ends at the event lastKey (the oldest one shown so
     * far), oldest first and without that event itself. The task fails when the read is
     * cancelled.
     */
    public static Task<ArrayList<AttendanceEvent>> getAttendanceEvents(Context context, int count, final String lastKey, String userKey, User user) {
        final TaskCompletionSource<ArrayList<AttendanceEvent>> source = new TaskCompletionSource<>();
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations").child(user.getOrganization()).child("attendanceEvents").child(userKey)
                .orderByKey().endAt(lastKey).limitToLast(count)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        ArrayList<AttendanceEvent> events = new ArrayList<>();
                        for (DataSnapshot child : snapshot.getChildren()) {
                            if (child.getKey().equals(lastKey)) continue;
                            AttendanceEvent event = child.getValue(AttendanceEvent.class);
                            if (event != null) {
                                event.setKey(child.getKey());
                                events.add(event);
                            }
                        }
                        source.trySetResult(events);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        source.trySetError(error.toException());
                    }
                });
        return source.getTask();
    }
}
