package com.renrirel.knownuggetssdk.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.zensadex.beaconstac.models.Beacon;

import java.util.ArrayList;
import java.util.HashMap;

import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * Check-in and check-out of the signed-in user. Each is one attendance event under
 * clientOrganizations/<org>/attendanceEvents/<uid> (the node the history and the last-event
 * lookups read), with the selfie kept in storage beside it; the log calls send the same details
 * to Analytics.
 */
public class AttendanceAnalytics {

    /**
     * Records a check-in and gives its event key. Coordinates go under location with the address
     * and whether they were made up (randomLocation, "check in anyway"); the nearest beacon under
     * beaconNearMe; a ShiftListItem shift gives the shift's key and day. extras are stored as
     * given. With fetchDeviceTime the phone's clock stamps the event, otherwise the server's.
     */
    public static Task<String> checkIn(Context context, double lat, double lng, String address, byte[] image,
                                       String project, ArrayList<Beacon> beacons, Beacon nearestBeacon,
                                       boolean randomLocation, String selfieConfig, Boolean fetchDeviceTime,
                                       String notes, String specialField, String turboCharger, String deviceId,
                                       Object checkInTime, boolean autoAttendance, Object shift,
                                       HashMap<String, Object> extras) {
        HashMap<String, Object> event = event(context, "checkIn", lat, lng, address, project, nearestBeacon,
                randomLocation, fetchDeviceTime, notes, specialField, turboCharger, autoAttendance, shift, extras);
        if (deviceId != null) event.put("deviceId", deviceId);
        if (checkInTime != null) event.put("checkInTime", checkInTime);
        return record(context, event, image, selfieConfig);
    }

    /**
     * Records a check-out of the check-in checkInKey and gives the new event's key; the rest as
     * for checkIn.
     */
    public static Task<String> checkOut(Context context, String checkInKey, double lat, double lng, String address,
                                        byte[] image, String project, ArrayList<Beacon> beacons, Beacon nearestBeacon,
                                        boolean randomLocation, String selfieConfig, Boolean fetchDeviceTime,
                                        String notes, String specialField, String turboCharger,
                                        boolean autoAttendance, Object shift, HashMap<String, Object> extras) {
        HashMap<String, Object> event = event(context, "checkOut", lat, lng, address, project, nearestBeacon,
                randomLocation, fetchDeviceTime, notes, specialField, turboCharger, autoAttendance, shift, extras);
        if (checkInKey != null) event.put("key", checkInKey);
        return record(context, event, image, selfieConfig);
    }

    /**
     * Sends one recorded event to Analytics under its type ("checkIn", "checkOut") with the
     * message of the given string resource.
     */
    public static void logAttendanceEvent(Context context, String eventKey, int messageRes, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", Helper.getUser(context).getUid());
        bundle.putString("eventKey", eventKey);
        bundle.putString("message", context.getString(messageRes));
        FirebaseAnalytics.getInstance(context).logEvent(type, bundle);
    }

    /**
     * Sends the details of one recorded event to Analytics: where, which project, the nearest
     * beacon, the form's fields, and for a kiosk the user checked in or out.
     */
    public static void logAttendance(String eventKey, Context context, double lat, double lng, String address,
                                     String project, ArrayList<Beacon> beacons, Beacon nearestBeacon,
                                     boolean randomLocation, Boolean fetchDeviceTime, String notes,
                                     String specialField, String turboCharger, String userKey, String department,
                                     Object lastEvent, Object selectedProject, HashMap<String, Object> extras) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userKey != null ? userKey : Helper.getUser(context).getUid());
        bundle.putString("eventKey", eventKey);
        bundle.putDouble("latitude", lat);
        bundle.putDouble("longitude", lng);
        bundle.putString("address", address);
        bundle.putString("project", project);
        bundle.putInt("beacons", beacons == null ? 0 : beacons.size());
        if (nearestBeacon != null) bundle.putString("beacon", nearestBeacon.getName());
        bundle.putBoolean("randomLocation", randomLocation);
        bundle.putString("notes", notes);
        bundle.putString("specialField", specialField);
        bundle.putString("turboCharger", turboCharger);
        bundle.putString("department", department);
        FirebaseAnalytics.getInstance(context).logEvent("attendance_details", bundle);
    }

    /** Sends a URL opened from a scanned QR code to Analytics, with the event it was scanned for. */
    public static void logScannedUrl(Context context, String eventId, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", Helper.getUser(context).getUid());
        bundle.putString("eventId", eventId);
        bundle.putString("url", url);
        FirebaseAnalytics.getInstance(context).logEvent("scanned_url", bundle);
    }

    /**
     * Sends to Analytics that the check-in checkInKey has been closed by a check-out, for the
     * signed-in user or, in kiosk mode, the user userKey.
     */
    public static void logCheckEvent(String checkInKey, Context context, String userKey) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userKey != null ? userKey : Helper.getUser(context).getUid());
        bundle.putString("checkInKey", checkInKey);
        FirebaseAnalytics.getInstance(context).logEvent("check_event", bundle);
    }

    static DatabaseReference userEvents(Context context, String uid) {
        return FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations").child(UserUtils.getPrimaryOrgId(context))
                .child("attendanceEvents").child(uid);
    }

    static HashMap<String, Object> event(Context context, String type, double lat, double lng, String address,
                                         String project, Beacon nearestBeacon, boolean randomLocation,
                                         Boolean fetchDeviceTime, String notes, String specialField,
                                         String turboCharger, boolean autoAttendance, Object shift,
                                         HashMap<String, Object> extras) {
        HashMap<String, Object> event = new HashMap<>();
        if (extras != null) event.putAll(extras);
        event.put("event", type);
        event.put("createdAt", Boolean.TRUE.equals(fetchDeviceTime) ? System.currentTimeMillis() : ServerValue.TIMESTAMP);
        event.put("project", project);
        event.put("autoAttendance", autoAttendance);
        if (notes != null && !notes.isEmpty()) event.put("notes", notes);
        if (specialField != null && !specialField.isEmpty()) event.put("specialField", specialField);
        if (turboCharger != null && !turboCharger.isEmpty()) event.put("turboCharger", turboCharger);
        HashMap<String, Object> location = new HashMap<>();
        location.put("latitude", lat);
        location.put("longitude", lng);
        location.put("inaccurate", randomLocation);
        if (address != null) location.put("address", address);
        event.put("location", location);
        if (nearestBeacon != null) {
            HashMap<String, Object> beacon = new HashMap<>();
            beacon.put("beaconName", nearestBeacon.getName());
            beacon.put("rssi", nearestBeacon.getRssi());
            event.put("beaconNearMe", beacon);
        }
        if (shift instanceof ShiftListItem) {
            event.put("shiftId", ((ShiftListItem) shift).getKey());
            event.put("shiftDay", ((ShiftListItem) shift).getShiftDay());
        }
        return event;
    }

    /**
     * Writes the event under a new key of the signed-in user's events, after its selfie (if any)
     * is stored at attendance/<uid>/<key>.jpg (the event's "image"); the task gives the key once
     * the database has it, or fails with the write's error.
     */
    static Task<String> record(Context context, HashMap<String, Object> event, byte[] image, String selfieConfig) {
        return record(context, Helper.getUser(context).getUid(), event, image, selfieConfig);
    }

    /**
     * As above, for the events of the user uid (a kiosk records for the user it picked).
     */
    static Task<String> record(Context context, String uid, HashMap<String, Object> event, byte[] image, String selfieConfig) {
        final DatabaseReference ref = userEvents(context, uid).push();
        final TaskCompletionSource<String> source = new TaskCompletionSource<>();
        if (image != null && image.length > 0) {
            String path = "attendance/" + uid + "/" + ref.getKey() + ".jpg";
            event.put("image", path);
            if (selfieConfig != null) event.put("selfieConfig", selfieConfig);
            final HashMap<String, Object> pending = event;
            FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReferenceFromUrl("gs://" + KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions().getStorageBucket())
                    .child(path).putBytes(image)
                    .addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onComplete(com.google.android.gms.tasks.Task<UploadTask.TaskSnapshot> task) {
                            if (task.isSuccessful()) write(ref, pending, source);
                            else source.trySetError(task.getException());
                        }
                    });
            return source.getTask();
        }
        write(ref, event, source);
        return source.getTask();
    }

    private static void write(final DatabaseReference ref, HashMap<String, Object> event,
                              final TaskCompletionSource<String> source) {
        ref.setValue(event).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                if (task.isSuccessful()) source.trySetResult(ref.getKey());
                else source.trySetError(task.getException());
            }
        });
    }
}
