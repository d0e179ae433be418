/*
 * Registers circular Play services geofences for a user's assigned projects and checks the user
 * out when a project is removed, keeping its state in one static instance. The public
 * setGeofencing and removeGeofenceProject methods fetch project data asynchronously and stop early
 * if Play services, the fine location permission or device location is unavailable. Otherwise they
 * reset the client and geofence list and build one geofence per coordinate, keyed as
 * name#@#latitude#@#longitude. Registration is deferred: a one-shot location callback waits for
 * the first fix, then submits the list to a cached broadcast PendingIntent, either after removing
 * all of the app's geofences (list path) or beside them (single-project path), and onComplete logs
 * the outcome. The check-out methods fetch the last location, reverse-geocode it and record the
 * event with the address, or with the geocoder's error message in its place.
 */
package com.renrirel.knownuggetssdk.geofencingApi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.analytics.AttendanceApi.AttendanceEventFetcher;
import com.renrirel.knownuggetssdk.analytics.AttendanceApi.CheckoutRecorder;
import com.renrirel.knownuggetssdk.analytics.geofence.GeofenceFetcher;
import com.renrirel.knownuggetssdk.broadcastReceivers.GeofenceBroadcastReceiver;
import com.renrirel.knownuggetssdk.geocode.ReverseGeocodeTask;
import com.renrirel.knownuggetssdk.listeners.AddressListener;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.geofence.GeofenceCoordinates;
import com.renrirel.knownuggetssdk.modelClasses.geofence.GeofencedProject;
import com.renrirel.knownuggetssdk.services.TrackingService;
import com.renrirel.knownuggetssdk.utils.LocationClient;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
import com.renrirel.knownuggetssdk.utils.LocationSettingsHelper;
import com.renrirel.knownuggetssdk.utils.LogStub;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.NotificationHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnCompleteListener so addGeofencesToClient can pass the instance itself as the
 * completion listener for geofence registration; callers reach it through getInstance, so its
 * fields act as state shared across every call.
 */
public class GeofencingApiHelper implements OnCompleteListener<Void> {

    private static final String TAG = Logger.truncateTag("GeofencingApiHelper");
    /**
     * Created eagerly and returned by getInstance; because it holds the clients, the geofence
     * list, the cached PendingIntent and checkoutKey, everyone using getInstance works on the same
     * state.
     */
    private static final GeofencingApiHelper INSTANCE = new GeofencingApiHelper();

    /**
     * Optional listener for prerequisite failures; while null, checkPrerequisites still posts its
     * notification and logs, only the callback is skipped.
     */
    private GeofencingHelperCallbacks callbacks;

    //Location related
    ReverseGeocodeTask geocodeTask;
    /**
     * Names the callback most recently built by createLocationCallback; each
     * requestLocationUpdates call overwrites it.
     */
    private LocationCallback locationCallback;
    /**
     * Both location clients are created once in initClients and reused; they stay null until a
     * setup or removal has passed its prerequisites, which is why calls on them are guarded.
     */
    private FusedLocationProviderClient fusedLocationClient;

    //Geofence related
    private GeofencingClient geofencingClient;
    /**
     * Geofences built for the current run: initClients empties it, the add methods fill it, and
     * the location callback later submits the whole list in one request.
     */
    private List<Geofence> geofences;
    /**
     * Cached so the same PendingIntent is used for adding and for removeGeofences(PendingIntent)
     * in removeGeofencesThenAdd; removing by intent only affects geofences registered with it.
     */
    private PendingIntent geofencePendingIntent;

    /**
     * Set by removeGeofenceProject and read when the asynchronous check-out in checkOutOnCheckIn
     * runs, where it becomes the apiKey handed to the reverse geocoder; empty until the first
     * removeGeofenceProject call, and each later call overwrites it.
     */
    private String checkoutKey = "";


    static String getTag() {
        return TAG;
    }

    /**
     * Starts the tracking service on Android O and above if it is not already running.
     *
     * @param context - Context for the app
     */
    private void startTrackingService(Context context) {
        // Below Android O nothing is started here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Intent service = new Intent(context, TrackingService.class);

                // Skips the start request when TrackingService is already running, so repeated
                // setups do not restart it.
                if (!AppUtils.isServiceRunning(context, TrackingService.class)) {
                    context.startService(service);
                }

            } catch (IllegalStateException exception) {
                // From Android O, startService throws IllegalStateException when the app is not
                // allowed to start background services; the exception is printed and geofence
                // setup continues.
                exception.printStackTrace();
            }
        }
    }

    /**
     * Adds geofences for every coordinate of a single project, removing any
     * existing geofence with the same id first.
     *
     * @param context                   - Context for the app
     * @param projectsWithCoordinateMap - The project with its coordinates
     */
    private void addProjectGeofences(Context context, GeofencedProject projectsWithCoordinateMap) {
        // A null project skips the loop but still logs and requests location updates, so the
        // callback later submits whatever the list holds.
        if (projectsWithCoordinateMap != null) {
            for (GeofenceCoordinates coordinate : projectsWithCoordinateMap.getCoordinates()) {
                if (coordinate != null) {
                    // For project "North Yard" at 12.5, 77.25 this gives "North
                    // Yard#@#12.5#@#77.25"; removeProjectGeofences and removeGeofence rebuild the
                    // same format, so all three must change together or removals stop matching.
                    String key = projectsWithCoordinateMap.getName() + "#@#" + coordinate.getLatitude() + "#@#" + coordinate.getLongitude();

                    List<String> geofenceidList = new ArrayList<>();
                    geofenceidList.add(key);

                    if (geofencingClient != null) {
                        Log.d("GeoTransitionService", "Remove list" + geofenceidList);
                        // Drops any geofence already registered under this id so re-adding a
                        // project replaces its old region; the removal is not awaited, and the add
                        // only happens when the first location update arrives.
                        geofencingClient.removeGeofences(geofenceidList);
                    }

                    addGeofence(key, coordinate.getLatitude(), coordinate.getLongitude(), coordinate.getRadius());
                }
            }
        }
        Logger.logDebug(TAG, "Projects added to geofence");
        LogStub.log("\n" + DateTimeUtils.formatTimeSeconds(new Date()) + " : " + TAG + " : " + geofences.size() + " Projects added to geofence", "GeofenceLogs.txt");
        // false makes the callback add these geofences beside the app's other registered ones
        // rather than replacing them.
        requestLocationUpdates(context, false);
    }


    /**
     * Fetches the user's last attendance event and, only when it is a check-in to projectName,
     * checks out of that project without sign-out using the stored checkoutKey; any other event,
     * or a check-in elsewhere, is left unchanged.
     */
    private void checkOutOnCheckIn(Context context, final String projectName) {
        AttendanceEventFetcher.fetchLastEvent(context).continueWith(new bolts.Continuation<AttendanceEvent, Object>() {
            @Override
            public Object then(bolts.Task<AttendanceEvent> task) throws Exception {
                if (task.getResult().getEvent().equals("checkIn")) {
                    //update the attendance event to checkout
                    if (task.getResult().getProject().equals(projectName)) {
                        checkOutWithoutSignout(context, task.getResult().getProject(), task.getResult().getKey(), checkoutKey);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Adds geofences for every coordinate of multiple projects
     *
     * @param context                    Context for the app
     * @param projectsWithCoordinateList The list of projects with their coordinates
     */
    private void addGeofencesForProjects(Context context, List<GeofencedProject> projectsWithCoordinateList) {
        // Unlike addProjectGeofences, ids are not removed one by one, because
        // requestLocationUpdates(true) makes the callback remove all of the app's geofences before
        // adding this list.
        for (GeofencedProject projectsWithCoordinateMap : projectsWithCoordinateList) {
            if (projectsWithCoordinateMap != null) {
                for (GeofenceCoordinates coordinate : projectsWithCoordinateMap.getCoordinates()) {
                    if (coordinate != null) {
                        addGeofence(projectsWithCoordinateMap.getName() + "#@#" + coordinate.getLatitude() + "#@#" + coordinate.getLongitude(), coordinate.getLatitude(), coordinate.getLongitude(), coordinate.getRadius());
                    }
                }
            }
        }
        Logger.logDebug(TAG, "Projects added to geofence");
        LogStub.log("\n" + DateTimeUtils.formatTimeSeconds(new Date()) + " : " + TAG + " : " + geofences.size() + " Projects added to geofence", "GeofenceLogs.txt");
        // true selects removeGeofencesThenAdd in the location callback, so the registered set
        // becomes exactly this run's list.
        requestLocationUpdates(context, true);
    }

    private void addGeofence(String requestId, double latitude, double longitude, int radius) {
        // A circle of radius metres around the point that never expires (-1) and reports both
        // entry and exit; 1 * 2000 gives 2000 ms as the allowed delay before a transition is
        // delivered.
        geofences.add(new Geofence.Builder()
                .setRequestId(requestId)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(-1L)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setNotificationResponsiveness(1 * 2000)
                .build());
    }

    private LocationRequest createLocationRequest() {
        // High-accuracy updates every 10 s, accepted as often as every 5 s; only the first result
        // matters because the callback stops its updates on first delivery.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    /**
     * Removes the geofences of the given project and checks the user out of it
     * if the last attendance event is a check-in to that project.
     *
     * @param context                   Context for the app
     * @param projectsWithCoordinateMap The project with its coordinates
     */
    private void removeProjectGeofences(Context context, GeofencedProject projectsWithCoordinateMap) {

        // A null project removes nothing and triggers no check-out.
        if (projectsWithCoordinateMap != null) {
            for (GeofenceCoordinates coordinate : projectsWithCoordinateMap.getCoordinates()) {
                if (coordinate != null) {
                    String key = projectsWithCoordinateMap.getName() + "#@#" + coordinate.getLatitude() + "#@#" + coordinate.getLongitude();
                    ArrayList<String> geofenceidList = new ArrayList<>();
                    geofenceidList.add(key);
                    if (geofencingClient != null) {
                        // Each removal is requested separately by id and not awaited before the
                        // check-out below starts.
                        geofencingClient.removeGeofences(geofenceidList);
                    }
                }
            }
            // The check-out depends on checkoutKey, which removeGeofenceProject stores before
            // fetching the project.
            checkOutOnCheckIn(context, projectsWithCoordinateMap.getName());
        }
    }

    /**
     * Checks if Google Play services are available, the fine location
     * permission is granted, and location is enabled.
     *
     * @param context Context for the app
     * @return return true if any permission or setting is not available,
     * otherwise false if all permissions and settings are available
     */
    private boolean checkPrerequisites(Context context) {
        // Checks run in this order and stop at the first failure, so a call produces at most one
        // callback and one notification; true tells the caller to abandon setup.
        if (!isPlayServicesAvailable(context)) {
            if (callbacks != null)
                callbacks.onPlayServicesError();
            NotificationHelper.getInstance().showNotification(context, KnowNuggetsSDK.getInstance().getLauncherClass(), context.getString(StringResources.play_services_error), context.getString(StringResources.play_services_not_available));
            Logger.logDebug(TAG, "Google play services not available");
            LogStub.log("\n" + DateTimeUtils.formatTimeSeconds(new Date()) + " : " + TAG + "", "GeofenceLogs.txt");
            return true;
        }
        if (!hasLocationPermission(context)) {
            if (callbacks != null)
                callbacks.onLocationPermissionDisabled();
            NotificationHelper.getInstance().showNotification(context, KnowNuggetsSDK.getInstance().getLauncherClass(), context.getString(StringResources.loc_perm_required), context.getString(StringResources.enable_loc_perm_for_attendance));
            Logger.logDebug(TAG, "Location permission not available");
            LogStub.log("\n" + DateTimeUtils.formatTimeSeconds(new Date()) + " : " + TAG + "", "GeofenceLogs.txt");
            return true;
        }
        if (!LocationSettingsHelper.isLocationEnabled(context)) {
            if (callbacks != null)
                callbacks.onLocationDisabled();
            NotificationHelper.getInstance().showNotification(context, KnowNuggetsSDK.getInstance().getLauncherClass(), context.getString(StringResources.loc_not_enabled), context.getString(StringResources.enable_loc_perm_for_attendance));
            Logger.logDebug(TAG, "Location not enabled");
            LogStub.log("\n" + DateTimeUtils.formatTimeSeconds(new Date()) + " : " + TAG + "", "GeofenceLogs.txt");
            return true;
        }
        return false;
    }

    /**
     * Checks if location permission has been granted.
     *
     * @param context Context for the app
     * @return - true if location permission is granted
     * false if location permission is denied
     */
    private boolean hasLocationPermission(Context context) {
        // Only ACCESS_FINE_LOCATION is checked here; coarse or background location grants are not
        // consulted.
        int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks if user's device has Google Play Services or not.
     *
     * @param context - Context for the app
     * @return return true if device is OK for using Google Play Services
     */
    private boolean isPlayServicesAvailable(Context context) {
        // Any status other than SUCCESS, including one asking for an update, counts as
        // unavailable.
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }


    /**
     * Initializes clients for location services
     *
     * @param context - Context for the app
     */
    private void initClients(Context context) {
        if (fusedLocationClient == null)
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        if (geofencingClient == null)
            geofencingClient = LocationServices.getGeofencingClient(context);

        // Resetting the list after prerequisites pass makes each run start empty; without it a
        // second setup would submit the first run's geofences again.
        if (geofences == null) {
            geofences = new ArrayList<>();
        } else {
            geofences.clear();
        }
    }

    /**
     * Returns the cached PendingIntent, or creates one that delivers geofence
     * transitions to GeofenceBroadcastReceiver via broadcast, using
     * FLAG_UPDATE_CURRENT, and FLAG_MUTABLE from API 31 since the system fills in
     * the transition.
     *
     * @param context Context for the app
     * @return A PendingIntent that's triggered when geofence triggers happen.
     */
    private PendingIntent getGeofencePendingIntent(Context context) {
        // Returning the cached intent keeps remove-by-intent and add-by-intent pointing at the
        // same registration.
        if (geofencePendingIntent != null)
            return geofencePendingIntent;
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        geofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
        return geofencePendingIntent;
    }

    /**
     * Requests location updates for the fusedLocationClient
     *
     * @param context    Context for the app
     * @param replaceAll true when the geofences replace all of the app's, false when they are added
     */
    private void requestLocationUpdates(Context context, boolean replaceAll) {
        // The callback is built first because requestLocationUpdates passes the field it sets; if
        // fusedLocationClient is null the callback is never registered and no geofences are
        // submitted.
        createLocationCallback(context, replaceAll);
        if (fusedLocationClient != null)
            fusedLocationClient.requestLocationUpdates(createLocationRequest(), locationCallback, Looper.myLooper());
    }


    public static GeofencingApiHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Removes every geofence registered with the shared PendingIntent and then, whatever the
     * removal's outcome, adds the current list; the add runs inside the completion listener so it
     * follows the removal.
     */
    private void removeGeofencesThenAdd(final Context context) {
        // Without a geofencing client the removal is skipped and the add is attempted directly.
        if (geofencingClient != null)
            geofencingClient.removeGeofences(getGeofencePendingIntent(context)).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    task.isSuccessful();
                    addGeofencesToClient(context);
                }
            });
        else addGeofencesToClient(context);
    }

    /**
     * The permission lint is suppressed because callers only reach this after checkPrerequisites
     * has confirmed fine location access.
     */
    @SuppressLint("MissingPermission")
    private void addGeofencesToClient(Context context) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With both initial triggers, a device already inside or outside a fence when it is added
        // gets an immediate enter or exit transition instead of waiting for the next crossing.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT);
        builder.addGeofences(geofences);
        Log.d("GeoTransitionService", "Add list" + geofences);
        try {
            // The result goes to this class's onComplete; any exception thrown while building or
            // submitting the request is printed and this registration is skipped.
            geofencingClient.addGeofences(builder.build(), getGeofencePendingIntent(context)).addOnCompleteListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the first location update, registers the geofences (in place of all of the app's, or
     * beside them) and stops this callback's updates (an earlier callback that the field no
     * longer names stops its own).
     */
    private void createLocationCallback(final Context context, final boolean replaceAll) {
        // Captures context and replaceAll so the eventual registration uses the settings of the
        // call that created this callback.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                // Registration happens here, on the first location result, not when the geofences
                // are built.
                if (replaceAll)
                    removeGeofencesThenAdd(context);
                else
                    addGeofencesToClient(context);
                fusedLocationClient.removeLocationUpdates(this);
                // The result may lack a last location; coordinates are logged only when one is
                // present.
                if (locationResult.getLastLocation() != null) {
                    Logger.logDebug(getTag(), "LatLng : " + locationResult.getLastLocation().getLatitude() + "," + locationResult.getLastLocation().getLongitude());
                    LogStub.log("\n" + DateTimeUtils.formatTimeSeconds(new Date()) + " : " + TAG + " : Location update last location\nLatitude:" + locationResult.getLastLocation().getLatitude() + "\nLongitude:" + locationResult.getLastLocation().getLongitude(), "GeofenceLogs.txt");
                }
            }
        };
    }

    /**
     * Registers a last-location listener and then triggers fetchLastLocation; the listener decides
     * how the check-out is recorded.
     */
    public void checkOut(final Context context, final String project, final String key) {

        LocationClient.getInstance().setLastLocationListener(new LocationClient.LastLocationListener() {
            @Override
            public void onLastLocation(Location location, boolean isCached) {
                try {
                    // With a location, the address is reverse-geocoded using an empty apiKey
                    // before checking out.
                    if (location != null) {
                        geocodeTask = new ReverseGeocodeTask(new AddressListener() {
                            @Override
                            public void onAddressFetched(String address) {
                                AttendanceEventFetcher.checkOut(context, project, location, address, key);
                            }

                            @Override
                            public void onError(String message) {
                                // On a geocoding error the error message is recorded in the
                                // address's place, so the check-out still happens.
                                AttendanceEventFetcher.checkOut(context, project, location, message, key);
                            }
                        }, location.getLatitude(), location.getLongitude(), "");
                        geocodeTask.execute();
                    } else {
                        // With no location, the check-out is recorded with null location and null
                        // address.
                        AttendanceEventFetcher.checkOut(context, project, null, null, key);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        LocationClient.getInstance().fetchLastLocation(context);


    }

    /**
     * Like checkOut, but a located check-out is recorded through CheckoutRecorder and followed by
     * the removed-from-project notification, and apiKey is passed to the reverse geocoder.
     */
    public void checkOutWithoutSignout(final Context context, final String project, final String key, final String apiKey) {

        LocationClient.getInstance().setLastLocationListener(new LocationClient.LastLocationListener() {
            @Override
            public void onLastLocation(Location location, boolean isCached) {
                try {

                    if (location != null) {

                        geocodeTask = new ReverseGeocodeTask(new AddressListener() {
                            @Override
                            public void onAddressFetched(String address) {
                                final double latitude = location.getLatitude();
                                final double longitude = location.getLongitude();
                                CheckoutRecorder.recordCheckout(context, latitude, longitude, address, project, key);
                                // Goes through getInstance, so the same shared instance posts the
                                // notification.
                                GeofencingApiHelper.getInstance().sendCheckoutNotificationWhenProjectRemoved(context, project);
                            }

                            @Override
                            public void onError(String message) {
                                final double latitude = location.getLatitude();
                                final double longitude = location.getLongitude();
                                CheckoutRecorder.recordCheckout(context, latitude, longitude, message, project, key);
                                GeofencingApiHelper.getInstance().sendCheckoutNotificationWhenProjectRemoved(context, project);
                            }
                        }, location.getLatitude(), location.getLongitude(), apiKey);
                        geocodeTask.execute();
                    } else {
                        // Without a location it falls back to AttendanceEventFetcher.checkOut with
                        // null location and address, and no removal notification is posted.
                        AttendanceEventFetcher.checkOut(context, project, null, null, key);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        LocationClient.getInstance().fetchLastLocation(context);
    }

    /**
     * Receives the outcome of addGeofencesToClient; it only logs, so a failed registration is not
     * retried here.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onComplete(@NonNull Task<Void> task) {
        String taskStatus = "";
        if (task.isSuccessful()) {
            Logger.logDebug(TAG, "Geofence add/remove callback success");
            taskStatus = "" + DateTimeUtils.formatTimeSeconds(new Date()) + " : " + TAG + " : Geofence add/remove callback success";
        } else {
            // The exception message is logged when present, otherwise "---".
            Logger.logDebug(TAG, (task.getException() != null ? task.getException().getMessage() : "---"));
            taskStatus = "\n" + DateTimeUtils.formatTimeSeconds(new Date()) + " : " + TAG + " : Geofence add/remove callback failed" + (task.getException() != null ? task.getException().getMessage() : "");
        }
        LogStub.log(taskStatus, "GeofenceLogs.txt");
    }

    /**
     * Removes the geofence registered for the location of an attendance event
     *
     * @param context          - Context for the app
     * @param mAttendanceEvent - The attendance event whose geofence is removed
     */
    public void removeGeofence(Context context, AttendanceEvent mAttendanceEvent) {
        // A null event removes nothing.
        if (mAttendanceEvent != null) {
            try {
                String projectName = mAttendanceEvent.getProject();
                // The event's location must be a HashMap with Double latitude and longitude; any
                // other type throws ClassCastException, which the catch prints, and nothing is
                // removed.
                Double lat = (Double) ((HashMap) mAttendanceEvent.getLocation()).get("latitude");
                Double lng = (Double) ((HashMap) mAttendanceEvent.getLocation()).get("longitude");

                // Concatenating a Double yields the same text as a double in the add methods (12.5
                // gives "12.5"), so the id matches; a missing coordinate gives "null" and matches
                // no geofence.
                String key = projectName + "#@#" + lat + "#@#" + lng;

                ArrayList<String> geofenceidList = new ArrayList<>();
                geofenceidList.add(key);

                if (geofencingClient != null) {
                    geofencingClient.removeGeofences(geofenceidList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores key for the later check-out, fetches the project, and if prerequisites pass removes
     * its geofences and checks out when the last event is a check-in to it.
     */
    public void removeGeofenceProject(final Context context, String projectId, String key) {

        checkoutKey = key;

        GeofenceFetcher.fetchProject(context, projectId).continueWith(new bolts.Continuation<GeofencedProject, Object>() {
            @Override
            public Object then(bolts.Task<GeofencedProject> task) {

                // A null project result only logs; no geofence is removed and no check-out runs.
                if (task.getResult() != null) {
                    GeofencedProject projectResponse = task.getResult();

                    Logger.logDebug(getTag(), "Projects with coordinates retrieved");

                    // Failed prerequisites return before clients are touched, so nothing is
                    // removed.
                    if (checkPrerequisites(context)) {
                        return null;
                    }

                    // Ensures geofencingClient exists so the removal requests are actually sent.
                    initClients(context);
                    removeProjectGeofences(context, projectResponse);

                    LogStub.log(DateTimeUtils.formatTimeSeconds(new Date()) + " : " + TAG + " : Geofence projects retrieved", "GeofenceLogs.txt");

                } else {
                    Logger.logDebug(getTag(), "No geofence projects");
                    LogStub.log(DateTimeUtils.formatTimeSeconds(new Date()) + " : " + TAG + " : No geofence projects", "GeofenceLogs.txt");
                }

                return null;
            }
        });
    }


    public void sendCheckoutNotificationWhenProjectRemoved(Context context, String project) {
        // Without a launcher activity no notification is posted; the error is logged and the
        // method returns.
        if (KnowNuggetsSDK.getInstance().getLauncherClass() == null) {
            Logger.logError(TAG, "No launcher activity class provided");
            return;
        }
        NotificationHelper.getInstance().showNotification(context, KnowNuggetsSDK.getInstance().getLauncherClass(), "You have been removed from project", String.format("", context.getString(StringResources.checked_out_from_project), project));
    }

    /**
     * Send a notification
     *
     * @param context - Context for the app
     * @param project - The title of the project
     */
    public void sendNotification(Context context, String project) {
        // Same launcher-class guard as sendCheckoutNotificationWhenProjectRemoved.
        if (KnowNuggetsSDK.getInstance().getLauncherClass() == null) {
            Logger.logError(TAG, "No launcher activity class provided");
            return;
        }
        NotificationHelper.getInstance().showNotification(context, KnowNuggetsSDK.getInstance().getLauncherClass(), context.getString(StringResources.you_have_signed_out), String.format("", context.getString(StringResources.checked_out_from_project), project));
    }

    /**
     * Fetches assigned project ids, then their geofenced projects, and registers all their
     * coordinates in place of every geofence the app registered earlier.
     */
    public void setGeofencing(final Context context) {

        GeofenceFetcher.fetchAssignedProjects(context).continueWithTask(new bolts.Continuation<ArrayList<String>, bolts.Task<List<GeofencedProject>>>() {
            @Override
            public bolts.Task<List<GeofencedProject>> then(bolts.Task<ArrayList<String>> task) {

                // A failed or cancelled id fetch logs and returns null instead of a task for the
                // next step.
                if (task.isFaulted() || task.isCancelled()) {
                    Logger.logDebug(getTag(), "Error retrieving project id list");
                    LogStub.log("\n" + DateTimeUtils.formatTimeSeconds(new Date()) + " : " + TAG + " : Error retrieving project id list", "GeofenceLogs.txt");
                    return null;
                } else {
                    Logger.logDebug(getTag(), "Project id list retrieved");
                    ArrayList<String> projectIdList = task.getResult();
                    LogStub.log("\n" + DateTimeUtils.formatTimeSeconds(new Date()) + " : " + TAG + " : Project id list retrieved", "GeofenceLogs.txt");
                    // The second fetch's task becomes the input of the continuation below.
                    return GeofenceFetcher.fetchGeofencedProjects(context, projectIdList);
                }
            }
        }).continueWith(new bolts.Continuation<List<GeofencedProject>, Object>() {
            @Override
            public Object then(bolts.Task<List<GeofencedProject>> task) {

                if (!task.getResult().isEmpty()) {
                    // Copies only non-null projects, so a result made entirely of nulls ends in
                    // the "No valid projects" branch.
                    List<GeofencedProject> projectResponseList = new ArrayList<>();
                    for (int i = 0; i < task.getResult().size(); i++) {
                        if (task.getResult().get(i) != null) {
                            projectResponseList.add(task.getResult().get(i));
                        }
                    }
                    if (!projectResponseList.isEmpty()) {
                        Logger.logDebug(getTag(), "Projects with coordinates retrieved");
                        // Failed prerequisites return before initClients, so the previous geofence
                        // list and registration are left untouched.
                        if (checkPrerequisites(context)) {
                            return null;
                        }
                        initClients(context);
                        // Leads to requestLocationUpdates(true), so registration waits for the
                        // first location fix.
                        addGeofencesForProjects(context, projectResponseList);

                        LogStub.log(DateTimeUtils.formatTimeSeconds(new Date()) + " : " + TAG, "GeofenceLogs.txt");
                    } else {
                        Logger.logDebug(getTag(), "No valid projects");
                        LogStub.log(DateTimeUtils.formatTimeSeconds(new Date()) + " : " + TAG, "GeofenceLogs.txt");
                    }
                } else {
                    Logger.logDebug(getTag(), "No geofence projects");
                    LogStub.log(DateTimeUtils.formatTimeSeconds(new Date()) + " : " + TAG, "GeofenceLogs.txt");
                }
                return null;
            }
        });
    }

    /**
     * Single-project variant: adds one project's geofences beside those already registered, and,
     * unlike the list variant, starts TrackingService first.
     */
    public void setGeofencing(final Context context, String projectId) {

        GeofenceFetcher.fetchProject(context, projectId).continueWith(new bolts.Continuation<GeofencedProject, Object>() {
            @Override
            public Object then(bolts.Task<GeofencedProject> task) {

                if (task.getResult() != null) {
                    GeofencedProject projectResponse = task.getResult();

                    Logger.logDebug(getTag(), "Projects with coordinates retrieved");

                    if (checkPrerequisites(context)) {
                        return null;
                    }
                    // The tracking service is started only after prerequisites pass and before
                    // clients are prepared.
                    startTrackingService(context);
                    initClients(context);
                    // Re-adding a project first removes each of its ids, so its regions are
                    // replaced rather than duplicated.
                    addProjectGeofences(context, projectResponse);

                    LogStub.log(DateTimeUtils.formatTimeSeconds(new Date()) + " : " + TAG + " : Geofence projects retrieved", "GeofenceLogs.txt");

                } else {
                    Logger.logDebug(getTag(), "No geofence projects");
                    LogStub.log(DateTimeUtils.formatTimeSeconds(new Date()) + " : " + TAG + " : No geofence projects", "GeofenceLogs.txt");
                }

                return null;
            }
        });
    }

    /**
     * Passing null turns prerequisite callbacks off; notifications are still posted.
     */
    public void setGeofencingHelperCallbacks(GeofencingHelperCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void startService(Context context) {
        // Starts GeofenceForegroundService with a fixed text extra under "inputExtra".
        Intent serviceIntent = new Intent(context, GeofenceForegroundService.class);
        serviceIntent.putExtra("inputExtra", "Foreground Service Example in Android");
        // From Android O, ContextCompat uses startForegroundService, which requires the service to
        // call startForeground shortly after it starts.
        ContextCompat.startForegroundService(context, serviceIntent);
    }


}
