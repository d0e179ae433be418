package com.dorbelia.hawkeye_app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Google Play services' location part (the phone's com.google.android.gms app, a device program),
 * for the start and the tests: robolectric.properties applies its shadows to both. Play services
 * is reported available. The geofencing client keeps the fences that addGeofences is given
 * (removeGeofences drops them) and, when the phone's location moves into or out of a fence (and at
 * the last fix when a fence is added, as the request's initial trigger asks), sends the app's
 * PendingIntent the GeofencingEvent that Play services sends: the transition, the fences and the
 * triggering location. The fused location, through FusedLocationProviderClient or a GoogleApiClient
 * with LocationServices.API (FusedLocationApi), is the phone's location: its last location is the
 * newest last known fix of the platform (GPS, network), and its updates are the fixes that the
 * phone reports (SystemPart.location), as Play services hears them from the platform.
 */
public final class PlayServicesLocation {
    /** A fence of the app's: its circle, its transitions, where it was last seen to be. */
    private static final class Fence {
        final Geofence geofence;
        final double latitude;
        final double longitude;
        final float radius;
        final int transitions;
        final int initialTrigger;
        final PendingIntent intent;
        Boolean inside;

        Fence(Geofence geofence, int initialTrigger, PendingIntent intent) {
            // the fence as Play services receives it: its parcel (fields 4 to 7: latitude,
            // longitude, radius, transition types)
            Parcel parcel = Parcel.obtain();
            ((SafeParcelable) geofence).writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            double lat = 0, lng = 0;
            float r = 0;
            int types = 0;
            for (int end = SafeParcelReader.validateObjectHeader(parcel); parcel.dataPosition() < end; ) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 4: lat = SafeParcelReader.readDouble(parcel, header); break;
                    case 5: lng = SafeParcelReader.readDouble(parcel, header); break;
                    case 6: r = SafeParcelReader.readFloat(parcel, header); break;
                    case 7: types = SafeParcelReader.readInt(parcel, header); break;
                    default: SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            parcel.recycle();
            this.geofence = geofence;
            this.latitude = lat;
            this.longitude = lng;
            this.radius = r;
            this.transitions = types;
            this.initialTrigger = initialTrigger;
            this.intent = intent;
        }

        boolean contains(Location location) {
            float[] distance = new float[1];
            Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
            return distance[0] <= radius;
        }
    }

    private static final List<Fence> fences = new ArrayList<>();
    /** The fused location's update requests: a LocationCallback or LocationListener, and its looper. */
    private static final Map<Object, Looper> updates = new LinkedHashMap<>();
    /** The platform's location service that Play services hears the phone's fixes from. */
    private static LocationManager heard;

    private PlayServicesLocation() {
    }

    /** Play services starts hearing the phone's fixes (once an app start). */
    private static void hear() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        if (heard == locations) {
            return;
        }
        heard = locations;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            locations.requestLocationUpdates(provider, 0, 0, PlayServicesLocation::moved, Looper.getMainLooper());
        }
    }

    /** The newest last known fix of the phone, null when it has none. */
    static Location last() {
        hear();
        Location last = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = heard.getLastKnownLocation(provider);
            if (fix != null && (last == null || fix.getTime() > last.getTime())) {
                last = fix;
            }
        }
        return last;
    }

    /** A fix of the phone: the fused location's updates, then the fences' transitions. */
    private static void moved(Location location) {
        for (Map.Entry<Object, Looper> request : new ArrayList<>(updates.entrySet())) {
            Object receiver = request.getKey();
            new Handler(request.getValue()).post(() -> {
                if (!updates.containsKey(receiver)) {
                    return;
                }
                if (receiver instanceof LocationCallback) {
                    ((LocationCallback) receiver).onLocationResult(LocationResult.create(Collections.singletonList(location)));
                } else {
                    ((LocationListener) receiver).onLocationChanged(location);
                }
            });
        }
        crossed(location);
    }

    /** The fences' transitions at a location: one event a PendingIntent and transition, with all the fences it concerns. */
    private static void crossed(Location location) {
        Map<PendingIntent, Map<Integer, List<Geofence>>> events = new LinkedHashMap<>();
        for (Fence fence : fences) {
            boolean inside = fence.contains(location);
            int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            boolean first = fence.inside == null;
            boolean asked = first ? (fence.initialTrigger & (inside ? GeofencingRequest.INITIAL_TRIGGER_ENTER
                    : GeofencingRequest.INITIAL_TRIGGER_EXIT)) != 0
                    : fence.inside != inside && (fence.transitions & transition) != 0;
            fence.inside = inside;
            if (asked) {
                events.computeIfAbsent(fence.intent, i -> new LinkedHashMap<>())
                        .computeIfAbsent(transition, t -> new ArrayList<>()).add(fence.geofence);
            }
        }
        for (Map.Entry<PendingIntent, Map<Integer, List<Geofence>>> event : events.entrySet()) {
            for (Map.Entry<Integer, List<Geofence>> transition : event.getValue().entrySet()) {
                Intent data = new Intent()
                        .putExtra("com.google.android.location.intent.extra.transition", transition.getKey())
                        .putExtra("com.google.android.location.intent.extra.triggering_location", location);
                List<SafeParcelable> parcelable = new ArrayList<>();
                for (Geofence geofence : transition.getValue()) {
                    parcelable.add((SafeParcelable) geofence);
                }
                SafeParcelableSerializer.serializeIterableToIntentExtra(parcelable, data,
                        "com.google.android.location.intent.extra.geofence_list");
                System.out.println("playservices sends " + (transition.getKey() == Geofence.GEOFENCE_TRANSITION_ENTER
                        ? "ENTER " : "EXIT ") + ids(transition.getValue()) + " at " + location.getLatitude() + "," + location.getLongitude());
                try {
                    event.getKey().send(RuntimeEnvironment.getApplication(), 0, data);
                } catch (PendingIntent.CanceledException e) {
                    fences.removeIf(fence -> fence.intent.equals(event.getKey()));
                }
            }
        }
    }

    /** The fused location's update requests still open: their LocationCallbacks and LocationListeners. */
    public static List<Object> updateRequests() {
        return new ArrayList<>(updates.keySet());
    }

    private static List<String> ids(List<Geofence> geofences) {
        List<String> ids = new ArrayList<>();
        for (Geofence geofence : geofences) {
            ids.add(geofence.getRequestId());
        }
        return ids;
    }

    @Implements(GoogleApiAvailability.class)
    public static class ShadowGoogleApiAvailability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return ConnectionResult.SUCCESS;
        }

        @Resetter
        public static void reset() {
            fences.clear();
            updates.clear();
            heard = null;
        }
    }

    /**
     * The clients of Play services' APIs (GoogleApi: the geofencing and fused location clients):
     * they register with no Play services connection, as this stand-in answers their calls.
     */
    @Implements(GoogleApi.class)
    public static class ShadowGoogleApi {
        @Implementation
        protected void __constructor__(Context context, Api<?> api, Api.ApiOptions options, GoogleApi.Settings settings) {
        }
    }

    @Implements(GeofencingClient.class)
    public static class ShadowGeofencingClient extends ShadowGoogleApi {
        @Implementation
        protected Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
            hear();
            for (Geofence geofence : request.getGeofences()) {
                fences.removeIf(fence -> fence.geofence.getRequestId().equals(geofence.getRequestId()));
                Fence fence = new Fence(geofence, request.getInitialTrigger(), intent);
                fences.add(fence);
                System.out.println("playservices geofence " + geofence.getRequestId() + " (" + fence.radius + " m)");
            }
            Location last = last();
            if (last != null) {
                // the initial trigger, as soon as Play services knows where the phone is
                new Handler(Looper.getMainLooper()).post(() -> crossed(last));
            }
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeGeofences(PendingIntent intent) {
            fences.removeIf(fence -> fence.intent.equals(intent));
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeGeofences(List<String> requestIds) {
            fences.removeIf(fence -> requestIds.contains(fence.geofence.getRequestId()));
            return Tasks.forResult(null);
        }
    }

    @Implements(FusedLocationProviderClient.class)
    public static class ShadowFusedLocationProviderClient extends ShadowGoogleApi {
        @Implementation
        protected Task<Location> getLastLocation() {
            return Tasks.forResult(last());
        }

        @Implementation
        protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            hear();
            updates.put(callback, looper != null ? looper : Looper.getMainLooper());
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeLocationUpdates(LocationCallback callback) {
            updates.remove(callback);
            return Tasks.forResult(null);
        }
    }

    /** LocationServices.FusedLocationApi, the fused location for a GoogleApiClient. */
    @Implements(className = "com.google.android.gms.internal.location.zzq")
    public static class ShadowFusedLocationApi {
        @Implementation
        protected Location getLastLocation(GoogleApiClient client) {
            return last();
        }

        @Implementation
        protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            hear();
            updates.put(listener, Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Implementation
        protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            updates.remove(listener);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    }

    /** A GoogleApiClient's builder: the client that it builds connects to this Play services. */
    @Implements(GoogleApiClient.Builder.class)
    public static class ShadowGoogleApiClientBuilder {
        @RealObject
        private GoogleApiClient.Builder builder;
        private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks listener) {
            callbacks.add(listener);
            return builder;
        }

        @Implementation
        protected GoogleApiClient.Builder addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener listener) {
            // Play services is available: a connection doesn't fail
            return builder;
        }

        @Implementation
        protected GoogleApiClient build() {
            return new Client(callbacks);
        }
    }

    /** A client of this Play services: connect connects, and tells its callbacks on the main looper. */
    private static final class Client extends GoogleApiClient {
        private final List<ConnectionCallbacks> callbacks;
        private boolean connected;

        Client(List<ConnectionCallbacks> callbacks) {
            this.callbacks = new ArrayList<>(callbacks);
        }

        @Override
        public void connect() {
            new Handler(Looper.getMainLooper()).post(() -> {
                connected = true;
                for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                    callback.onConnected((Bundle) null);
                }
            });
        }

        @Override
        public ConnectionResult blockingConnect() {
            connected = true;
            return new ConnectionResult(ConnectionResult.SUCCESS);
        }

        @Override
        public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
            return blockingConnect();
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public void reconnect() {
            disconnect();
            connect();
        }

        @Override
        public boolean hasConnectedApi(Api<?> api) {
            return connected;
        }

        @Override
        public ConnectionResult getConnectionResult(Api<?> api) {
            return new ConnectionResult(ConnectionResult.SUCCESS);
        }

        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() {
            reconnect();
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public void stopAutoManage(FragmentActivity activity) {
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
        }

        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) {
            return callbacks.contains(listener);
        }

        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.remove(listener);
        }

        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
            return false;
        }

        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }
    }
}
