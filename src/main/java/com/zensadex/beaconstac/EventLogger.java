/*
 * Records beacon analytics events in a local SQLite store, grouped under header rows that hold
 * device, network and location context, and regularly uploads each header's payload to the
 * event-logger endpoint. The constructor sets a placeholder location and connects a Google API
 * client, whose fused location updates keep lastLocation current. It also starts the upload timer.
 * logEvent runs under a class-wide lock: it finds or creates the current header and then inserts
 * the event, tagged with session ids kept in preferences. The session id changes when enough time
 * has passed or the device has moved far enough from where the last event was stored.
 */
package com.zensadex.beaconstac;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zensadex.beaconstac.core.MSException;
import com.zensadex.beaconstac.database.AnalyticsDbHelper;
import com.zensadex.beaconstac.models.Beacon;
import com.zensadex.beaconstac.models.BeaconRecord;
import com.zensadex.beaconstac.util.AppFlags;
import com.zensadex.beaconstac.util.MapSerializer;
import com.zensadex.beaconstac.util.NetworkUtils;
import com.zensadex.beaconstac.util.PrefsStore;
import com.zensadex.beaconstac.util.SyncRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

public class EventLogger implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    public static final String TAG = "c";
    /**
     * Static, so logging from every EventLogger instance is serialized. This keeps choosing a
     * header and inserting into it together as one step.
     */
    private static final Object LOCK = new Object();
    private Context context;
    /**
     * Starts as a 0,0 placeholder. It is replaced on connect and on every update, and can become
     * null when the fused provider has no last fix, which is why readers check for null.
     */
    private Location lastLocation;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;

    /**
     * The client must be built and the request configured before connect, because onConnected uses
     * both. The upload timer starts at once, independent of the connection.
     */
    public EventLogger(Context context) {
        this.context = context;
        initLastLocation();
        checkLocationServices();
        buildGoogleApiClient();
        configureLocationRequest();
        googleApiClient.connect();
        scheduleEventUpload();
    }

    private synchronized void buildGoogleApiClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this);
        builder.addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this);
        builder.addApi((Api) LocationServices.API);
        googleApiClient = builder.build();
    }

    private void insertEvent(String eventName, HashMap<String, String> eventInfo, Beacon beacon, long headerId) {
        SQLiteDatabase database = AnalyticsDbHelper.getInstance(context).getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("time", System.currentTimeMillis());
        contentValues.put("organization", beacon.getOrganization());
        contentValues.put("eventType", eventName);
        // The key is lower-cased, so the same beacon key in different letter case is stored as one
        // value.
        contentValues.put("beaconKey", beacon.getBeaconKey().toLowerCase());
        contentValues.put("beaconId", beacon.getBeaconId());
        contentValues.put("sessionId", getSessionId());
        // Runs after getSessionId has stored the current id, so the region session id is that same
        // UUID with its hyphens removed.
        contentValues.put("regionSessionId", getRegionSessionId());
        contentValues.put("sessionId", getSessionId());
        // The event's key/value map is flattened into a single string column.
        contentValues.put("eventInfo", MapSerializer.serialize(eventInfo));
        contentValues.put("headerId", headerId);

        database.insert("EVENTS", null, contentValues);
        // The database is closed after every insert.
        database.close();
    }

    private void configureLocationRequest() {
        locationRequest = new LocationRequest();
        // An update about every 30 seconds, never more often than every 5 seconds, at balanced
        // power.
        locationRequest.setInterval(1000 * 30);
        locationRequest.setFastestInterval(1000 * 5);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    @SuppressLint("HardwareIds")
    private String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The comparison is case-sensitive. Example: manufacturer "M" with model "M 5" gives "M
        // 5", while model "5" gives "M 5" by joining the two.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    private long getOrCreateHeaderId() {
        long lastHeaderId = AnalyticsDbHelper.getInstance(context).getLastHeaderId();

        long numberOfEvents = 0;
        boolean isHeaderStale = true;

        // A last header id of 0 means no header exists yet, so counting and the staleness check
        // are skipped.
        if (lastHeaderId != 0) {
            numberOfEvents = AnalyticsDbHelper.getInstance(context)
                    .getEventCount(lastHeaderId);
            isHeaderStale = AnalyticsDbHelper.getInstance(context)
                    .isHeaderStale(lastHeaderId);
        }

        // a new header is started when there is none, the current one holds 10 events or it went stale
        if (lastHeaderId == 0 || numberOfEvents >= 10L || isHeaderStale) {
            insertHeader();
            // Read again after the insert to get the new row's id. Example: if header 12 holds 10
            // events, a new header (say 13) is created and returned; with 9 events and not stale,
            // 12 is reused.
            lastHeaderId = AnalyticsDbHelper.getInstance(context).getLastHeaderId();
        }

        return lastHeaderId;
    }

    private String getRegionSessionId() {
        String sessionId = PrefsStore.getString(context, "BSLastEventSessionId", "");
        // On first use it creates and stores a UUID, which later getSessionId calls read back.
        if (sessionId.equals("")) {
            sessionId = UUID.randomUUID().toString();
            PrefsStore.putString(context, "BSLastEventSessionId", sessionId);
        }

        return sessionId.replace("-", "");
    }

    private String getSessionId() {
        UUID uuid;
        // With no stored id, a fresh UUID is used without checking time or distance.
        if (PrefsStore.getString(context, "BSLastEventSessionId", "").equals("")) {
            uuid = UUID.randomUUID();
        } else {
            // UUID.fromString throws on a malformed stored value; logEvent catches this and drops
            // the event.
            uuid = UUID.fromString(PrefsStore.getString(context, "BSLastEventSessionId", ""));
            long lastEventSessionTime = PrefsStore.getStoredLong(context, "BSLastEventTime", 0L);
            // Positions that were never stored default to 0,0. That matches the placeholder
            // lastLocation, so the distance starts as 0.
            float lastEventSessionLat = PrefsStore.getFloat(context, "BSLastEventLatitude", 0);
            float lastEventSessionLon = PrefsStore.getFloat(context, "BSLastEventLongitude", 0);
            Location location = new Location("");
            location.setLatitude(lastEventSessionLat);
            location.setLongitude(lastEventSessionLon);
            float distance;
            if (lastLocation != null) {
                distance = lastLocation.distanceTo(location);
            } else {
                // 999 m is under the 1 km limit, so without a location only the elapsed time can
                // start a new session.
                distance = 999;
            }

            // a new session starts after 15 minutes or 1 km
            if (System.currentTimeMillis() - lastEventSessionTime > (1000 * 60 * 15) || distance > 1000) {
                uuid = UUID.randomUUID();
            }
        }

        String sessionId = uuid.toString();
        // Time and position are rewritten on every call, so the 15-minute window is measured from
        // the last event, not from the start of the session. Example: events 10 minutes apart keep
        // one session indefinitely, while a 16-minute gap starts a new one.
        PrefsStore.putString(context, "BSLastEventSessionId", sessionId);
        PrefsStore.putLong(context, "BSLastEventTime", System.currentTimeMillis());
        if (lastLocation != null) {
            PrefsStore.putFloat(context, "BSLastEventLatitude", (float) lastLocation.getLatitude());
            PrefsStore.putFloat(context, "BSLastEventLongitude", (float) lastLocation.getLongitude());
        }

        return sessionId;
    }

    private void initLastLocation() {
        // A zero location lets headers and session checks have values before the first fix
        // arrives.
        lastLocation = new Location(LocationManager.NETWORK_PROVIDER);
        lastLocation.setLatitude(0);
        lastLocation.setLongitude(0);
        lastLocation.setAccuracy(0);
    }


    private void insertHeader() {
        SQLiteDatabase database = AnalyticsDbHelper.getInstance(context).getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        if (lastLocation != null) {
            contentValues.put("locAccuracy", lastLocation.getAccuracy());
            contentValues.put("latitude", lastLocation.getLatitude());
            contentValues.put("longitude", lastLocation.getLongitude());
        } else {
            contentValues.put("locAccuracy", 0);
            contentValues.put("latitude", 0);
            contentValues.put("longitude", 0);
        }
        contentValues.put("deviceInfo", getDeviceName());
        contentValues.put("qos",
                NetworkUtils.getNetworkType(context).toLowerCase());
        contentValues.put("sdk", "3.0.6");
        contentValues.put("vendorId", getAndroidId());
        // The OS version is stored as the numeric API level, not as a release name.
        contentValues.put("osVersion", Build.VERSION.SDK_INT);

        // Uses the stored organization id, or -1 when none was saved.
        contentValues.put("organization", BeaconStacApp.getInstance(context).getOrganizationId(context));
        contentValues.put("eventLogVersion", 2.0);
        contentValues.put("created", new Date().getTime());

        database.insert("HEADERS", null, contentValues);
        database.close();
    }

    private void scheduleEventUpload() {
        // The Handler binds to the Looper of the constructing thread, so the constructor must run
        // on a thread that has one. The Timer thread only posts, and the database reads and sends
        // run on that Looper.
        final Handler handler = new Handler();
        Timer timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Nothing is read or sent while there are no stored events.
                            if (!AnalyticsDbHelper.getInstance(context).hasEvents()) {
                                return;
                            }
                            Cursor cursor = AnalyticsDbHelper.getInstance(context).queryHeaders();
                            if (cursor != null) {
                                try {
                                int count = cursor.getCount();
                                if (count > 0) {
                                    cursor.moveToFirst();

                                    while (!cursor.isAfterLast()) {
                                        // One POST is sent per header row. A null payload ends the
                                        // whole pass, and the remaining headers wait for the next
                                        // tick.
                                        JSONObject jsonObject = AnalyticsDbHelper.getInstance(context)
                                                .buildPayload(context, cursor);

                                        if (jsonObject == null)
                                            return;

                                        long headerId = cursor.getLong(cursor.getColumnIndex("id"));

                                        SyncRequest request = new SyncRequest(context);
                                        request.setRequestType(77);
                                        request.setHttpMethod("POST");
                                        request.setUrl(BeaconStacApp.getApiUrl(context, "eventlogger/"));
                                        request.setBody(jsonObject);
                                        // The header's row id is passed as the request's target
                                        // id.
                                        request.setTargetId(headerId);
                                        request.send();

                                        cursor.moveToNext();
                                    }
                                    AnalyticsDbHelper.getInstance(context).close();
                                }
                                } finally {
                                    // Runs on every exit, including the early return on a null
                                    // payload.
                                    cursor.close();
                                }
                            }
                        } catch (Exception e) {
                            // Catching here keeps an exception from escaping the posted task on
                            // the Looper thread, so the timer keeps firing.
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // The first run is immediate, then repeats every AppFlags.limit seconds. Timer rejects a
        // period of zero or less, so limit must be positive.
        timer.schedule(doAsynchronousTask, 0, AppFlags.limit * 1000);
    }

    private void checkLocationServices() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, it only logs, and construction continues.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            try {
                throw new MSException("Location Services not enabled", 2);
            } catch (MSException e) {
                Log.d(TAG, "Location services not found");
            }
        }
    }

    private void requestLocationUpdates() {
        // Updates are requested if either location permission check returns PERMISSION_GRANTED.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Results arrive in onLocationChanged. This needs the connected client and the request set
        // up in the constructor.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    /**
     * The record is wrapped in a Beacon. Any failure in choosing a header or inserting is printed,
     * and that event is lost.
     */
    void logEvent(String eventName, HashMap<String, String> eventHash, BeaconRecord beacon) {
        synchronized (LOCK) {
            long headerId;
            try {
                headerId = getOrCreateHeaderId();
                insertEvent(eventName, eventHash, new Beacon(beacon), headerId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Either permission is enough here, while the BeaconStacApp constructor demands both.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Can be null when no fix is known, and later code handles that.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only the error code is logged; no reconnect is attempted.
        Log.v("Connection failed", connectionResult.getErrorCode() + "");
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }
}
