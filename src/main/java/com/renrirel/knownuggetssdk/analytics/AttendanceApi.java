package com.renrirel.knownuggetssdk.analytics;

import android.content.Context;
import android.location.Location;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.util.HashMap;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * Attendance events of the signed-in user, kept under
 * clientOrganizations/<org>/attendanceEvents/<uid> and ordered by createdAt.
 */
public class AttendanceApi {

    private static DatabaseReference userEventsRef(Context context) {
        return FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(UserUtils.getPrimaryOrgId(context))
                .child("attendanceEvents")
                .child(Helper.getUser(context).getUid());
    }

    public static class AttendanceEventFetcher {

        private final Context context;

        private AttendanceEventFetcher(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * A fetcher bound to the application context of the given one.
         */
        public static AttendanceEventFetcher getInstance(Context context) {
            return new AttendanceEventFetcher(context);
        }

        /**
         * Reads the user's latest event once (null when there is none, its key set otherwise) and
         * continues with it. The task fails when the read is cancelled.
         */
        public <T> Task<T> fetchLatest(Continuation<AttendanceEvent, T> continuation) {
            final TaskCompletionSource<AttendanceEvent> source = new TaskCompletionSource<>();
            userEventsRef(context)
                    .orderByChild("createdAt")
                    .limitToLast(1)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            AttendanceEvent latest = null;
                            for (DataSnapshot child : snapshot.getChildren()) {
                                latest = child.getValue(AttendanceEvent.class);
                                if (latest != null) {
                                    latest.setKey(child.getKey());
                                }
                            }
                            source.trySetResult(latest);
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            source.trySetError(error.toException());
                        }
                    });
            return source.getTask().onSuccess(continuation);
        }

        /**
         * The user's latest event, read once (null when there is none).
         */
        public static Task<AttendanceEvent> fetchLastEvent(Context context) {
            return getInstance(context).fetchLatest(new Continuation<AttendanceEvent, AttendanceEvent>() {
                @Override
                public AttendanceEvent then(Task<AttendanceEvent> task) {
                    return task.getResult();
                }
            });
        }

        /**
         * Checks the user out of the project of the check-in event checkInKey at the given
         * location and address (both may be null), as an automatic attendance event, and then
         * signs the user out of the SDK.
         */
        public static void handleLocation(final Context context, String project, Location location, String address, String checkInKey) {
            HashMap<String, Object> event = new HashMap<>();
            event.put("event", "checkOut");
            event.put("createdAt", ServerValue.TIMESTAMP);
            event.put("project", project);
            event.put("key", checkInKey);
            event.put("autoAttendance", true);
            if (location != null) {
                HashMap<String, Object> latLng = new HashMap<>();
                latLng.put("latitude", location.getLatitude());
                latLng.put("longitude", location.getLongitude());
                event.put("location", latLng);
            }
            if (address != null) {
                event.put("placeName", address);
            }
            userEventsRef(context).push().setValue(event);
            FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).signOut();
        }
    }
}
