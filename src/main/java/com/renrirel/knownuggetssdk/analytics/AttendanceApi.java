/*
 * Reads and writes a user's attendance events in the Realtime Database. AttendanceEventFetcher
 * reads the signed-in user's newest event by createdAt and writes automatic check-outs straight to
 * that user's node. AttendanceCheckApi records kiosk check-ins and check-outs for a picked user
 * through AttendanceAnalytics.event and AttendanceAnalytics.record, and maps failures to
 * KNSDKException codes. CheckoutRecorder wraps coordinates in a Location and reuses the fetcher's
 * check-out. Every write pushes a new child, so each event gets a fresh key; a check-out points to
 * its check-in through the "key" field.
 */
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
import com.renrirel.knownuggetssdk.modelClasses.KNSDKException;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.zensadex.beaconstac.models.Beacon;

import java.util.ArrayList;
import java.util.HashMap;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * Attendance events of the signed-in user, kept under
 * clientOrganizations/<org>/attendanceEvents/<uid> and ordered by createdAt.
 */
public class AttendanceApi {

    /**
     * Built again on each call from the SDK's Firebase app, the primary org id and the signed-in
     * uid, so it follows the current user and org. It is the same path
     * AttendanceAnalytics.userEvents gives for that uid.
     */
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
            // Only the application context is kept, so an activity passed in is not held by the
            // fetcher.
            this.context = context.getApplicationContext();
        }

        /**
         * A fetcher bound to the application context of the given one.
         */
        public static AttendanceEventFetcher getInstance(Context context) {
            // Gives a new fetcher on every call; there is no shared instance.
            return new AttendanceEventFetcher(context);
        }

        /**
         * Reads the user's latest event once (null when there is none, its key set otherwise) and
         * continues with it. The task fails when the read is cancelled.
         */
        public <T> Task<T> fetchLatest(Continuation<AttendanceEvent, T> continuation) {
            final TaskCompletionSource<AttendanceEvent> source = new TaskCompletionSource<>();
            // Ordered by createdAt and limited to the last child, so the snapshot holds at most
            // the newest event and the loop runs at most once.
            userEventsRef(context)
                    .orderByChild("createdAt")
                    .limitToLast(1)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            AttendanceEvent latest = null;
                            for (DataSnapshot child : snapshot.getChildren()) {
                                // getValue may give null, and then null is passed on. The key
                                // belongs to the snapshot, not to the stored value, so it is
                                // copied onto the event.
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
            // onSuccess runs the continuation only when the read succeeded. A cancelled read's
            // error reaches the returned task without calling it.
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
            // The check-out write is started but not awaited; signOut follows at once.
            checkOut(context, project, location, address, checkInKey);
            FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).signOut();
        }

        /**
         * Checks the user out of the project of the check-in event checkInKey at the given
         * location and address (both may be null), as an automatic attendance event.
         */
        public static void checkOut(Context context, String project, Location location, String address, String checkInKey) {
            // Built by hand rather than through AttendanceAnalytics.event. The server stamps
            // createdAt, coordinates go under location with no address or inaccurate flag, and the
            // address goes to "placeName".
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
            // push gives the check-out a new key. The completion of setValue is not observed, so a
            // failed write is not reported to the caller.
            userEventsRef(context).push().setValue(event);
        }

        /**
         * Closes the automatic check-in checkInKey with a check-out of the same project, when
         * location is turned off while the user is checked in.
         */
        public static void markAutoCheckOut(Context context, String checkInKey, String project) {
            // Like checkOut, but with no location or address fields.
            HashMap<String, Object> event = new HashMap<>();
            event.put("event", "checkOut");
            event.put("createdAt", ServerValue.TIMESTAMP);
            event.put("project", project);
            event.put("key", checkInKey);
            event.put("autoAttendance", true);
            userEventsRef(context).push().setValue(event);
        }
    }

    /**
     * Kiosk attendance: an operator's device checks the user it picked in or out. The event goes
     * to that user's events with the kiosk's department and the operator's id; without a network
     * the task fails with KNSDKException 750, a failed write with 752.
     */
    public static class AttendanceCheckApi {

        public static Task<String> checkIn(Context context, byte[] image, String project, ArrayList<Beacon> beacons,
                                           Beacon nearestBeacon, User user, String department, String notes,
                                           String specialField, HashMap<String, Object> extras) {
            // No coordinates are sent: latLng is null, so record drops the location map, and
            // randomLocation is false.
            return record(context, "checkIn", null, null, null, image, project, nearestBeacon, false, user,
                    department, notes, specialField, extras);
        }

        public static Task<String> checkOut(Context context, String checkInKey, byte[] image, String project,
                                            ArrayList<Beacon> beacons, Beacon nearestBeacon, User user,
                                            String department, String notes, String specialField,
                                            HashMap<String, Object> extras) {
            return record(context, "checkOut", checkInKey, null, null, image, project, nearestBeacon, false, user,
                    department, notes, specialField, extras);
        }

        public static Task<String> checkInWithLocation(Context context, double lat, double lng, String address,
                                                       byte[] image, String project, ArrayList<Beacon> beacons,
                                                       Beacon nearestBeacon, boolean randomLocation, User user,
                                                       String department, HashMap<String, Object> extras) {
            // Coordinates and randomLocation are kept; notes and specialField are not sent on this
            // path.
            return record(context, "checkIn", null, new double[]{lat, lng}, address, image, project, nearestBeacon,
                    randomLocation, user, department, null, null, extras);
        }

        public static Task<String> checkOutWithLocation(Context context, double lat, double lng, String address,
                                                        byte[] image, String project, ArrayList<Beacon> beacons,
                                                        Beacon nearestBeacon, boolean randomLocation, User user,
                                                        String department, HashMap<String, Object> extras) {
            return record(context, "checkOut", null, new double[]{lat, lng}, address, image, project, nearestBeacon,
                    randomLocation, user, department, null, null, extras);
        }

        private static Task<String> record(Context context, String type, String checkInKey, double[] latLng,
                                           String address, byte[] image, String project, Beacon nearestBeacon,
                                           boolean randomLocation, User user, String department, String notes,
                                           String specialField, HashMap<String, Object> extras) {
            // Checked first, so nothing is written and no upload starts while the device is
            // offline.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return Task.forError(new KNSDKException("No network", 750));
            }
            // fetchDeviceTime false gives a server createdAt; autoAttendance is false, and no
            // shift or turboCharger is passed. Without coordinates, 0.0, 0.0 are passed and the
            // location map is then removed below.
            HashMap<String, Object> event = AttendanceAnalytics.event(context, type,
                    latLng == null ? 0.0 : latLng[0], latLng == null ? 0.0 : latLng[1], address, project,
                    nearestBeacon, randomLocation, false, notes, specialField, null, false, null, extras);
            if (latLng == null) {
                event.remove("location");
            }
            if (checkInKey != null) event.put("key", checkInKey);
            if (department != null) event.put("department", department);
            // This is the operator's uid. The event itself goes under user.getKey(), the picked
            // user, so user must be non-null.
            event.put("kioskUserId", Helper.getUser(context).getUid());
            return AttendanceAnalytics.record(context, user.getKey(), event, image, null)
                    .continueWithTask(new Continuation<String, Task<String>>() {
                        @Override
                        public Task<String> then(Task<String> task) {
                            // Any failure of the upload or the write is replaced by code 752, and
                            // the original exception is dropped. On success the new key passes
                            // through.
                            if (task.isFaulted()) {
                                return Task.forError(new KNSDKException("Could not record the event", 752));
                            }
                            return task;
                        }
                    });
        }
    }

    /**
     * The automatic check-out when the user leaves a geofenced project (or is removed from it).
     */
    public static class CheckoutRecorder {

        public static void recordCheckout(Context context, double latitude, double longitude, String address,
                                          String project, String checkInKey) {
            // "geofence" is only the provider name. The Location just carries the coordinates, so
            // checkOut always writes a location map on this path, with the address under
            // "placeName".
            Location location = new Location("geofence");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            AttendanceEventFetcher.checkOut(context, project, location, address, checkInKey);
        }
    }
}
