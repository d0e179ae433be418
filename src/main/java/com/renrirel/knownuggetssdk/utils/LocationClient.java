/*
 * Keeps one LocationClient over the platform LocationManager. start and stop run periodic updates
 * on the main looper, fetchLastLocation tries the cached fixes, and requestLocation asks for one
 * new fix. Every result for last-location listeners goes through deliver, which hands it to every
 * waiting listener and then empties the list, so each registration is answered once. No manager,
 * no enabled provider or a missing permission delivers null.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's location for the SDK, from the platform's LocationManager (GPS, else network).
 * Last-location listeners get one location each and are then dropped; the location listener set
 * with setListener gets every update between start and stop.
 */
public class LocationClient {

    /**
     * Minimum time between periodic updates; the minimum distance passed with it is 0.
     */
    private static final long UPDATE_INTERVAL_MS = 10000;

    public interface LastLocationListener {
        /**
         * @param location the location, or null when none could be had
         * @param isCached true when it is the last known location, not a new fix
         */
        void onLastLocation(Location location, boolean isCached);
    }

    public interface LocationListener {
        void onLocationUpdate(Location location);
    }

    /**
     * Created lazily by getInstance.
     */
    private static LocationClient instance;

    /**
     * Null until init gets a non-null context; provider() treats null as no location available.
     */
    private LocationManager locationManager;
    private LocationListener listener;
    /**
     * Every access locks this list itself, because deliver empties it while other calls add to it.
     */
    private final List<LastLocationListener> lastLocationListeners = new ArrayList<>();
    private boolean updating;

    /**
     * Each periodic fix also answers any waiting last-location listeners.
     */
    private final android.location.LocationListener updates = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location, false);
            if (listener != null) {
                listener.onLocationUpdate(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * A single fix only answers the waiting last-location listeners; the update listener does not
     * get it.
     */
    private final android.location.LocationListener single = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location, false);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static synchronized LocationClient getInstance() {
        if (instance == null) {
            instance = new LocationClient();
        }
        return instance;
    }

    public void init(Context context) {
        // The first non-null context wins; later calls keep the existing manager.
        if (locationManager == null && context != null) {
            locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    public void setListener(LocationListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces every waiting last-location listener with this one.
     */
    public void setLastLocationListener(LastLocationListener lastLocationListener) {
        synchronized (lastLocationListeners) {
            lastLocationListeners.clear();
            // After this, only the given listener is waiting.
            lastLocationListeners.add(lastLocationListener);
        }
    }

    public void addLastLocationListener(LastLocationListener lastLocationListener) {
        synchronized (lastLocationListeners) {
            lastLocationListeners.add(lastLocationListener);
        }
    }

    /**
     * Drops the listeners and stops the updates.
     */
    public void reset() {
        // Stops the updates before the listeners are dropped.
        stop();
        listener = null;
        synchronized (lastLocationListeners) {
            lastLocationListeners.clear();
        }
    }

    /**
     * Starts the updates; the first one also goes to the waiting last-location listeners.
     */
    public void start(Context context) {
        // Calls init itself, so no earlier init is needed.
        init(context);
        String provider = provider();
        if (provider == null) {
            // With no enabled provider, waiting listeners get null at once and updating stays
            // false.
            deliver(null, false);
            return;
        }
        try {
            // Callbacks run on the main thread, whichever thread calls start.
            locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0, updates, Looper.getMainLooper());
            updating = true;
        } catch (SecurityException e) {
            // A missing location permission answers waiting listeners with null, and updating
            // stays false.
            deliver(null, false);
        }
    }

    public void stop() {
        // The updating flag skips removeUpdates when no updates were requested.
        if (locationManager != null && updating) {
            locationManager.removeUpdates(updates);
        }
        updating = false;
    }

    /**
     * Asks for one new fix for the waiting last-location listeners.
     */
    public void requestLocation() {
        // Does not call init, so before any init the provider is null and null is delivered.
        String provider = provider();
        if (provider == null) {
            deliver(null, false);
            return;
        }
        try {
            locationManager.requestSingleUpdate(provider, single, Looper.getMainLooper());
        } catch (SecurityException e) {
            deliver(null, false);
        }
    }

    public void fetchLastLocation(Context context) {
        init(context);
        fetchLastLocation();
    }

    /**
     * Gives the waiting last-location listeners the last known location, or asks for a new fix
     * when there is none.
     */
    public void fetchLastLocation() {
        Location last = null;
        if (locationManager != null) {
            try {
                // Keeps the newer of the GPS and network fixes. For a GPS fix at time 1000 and a
                // network fix at 5000, the network fix is kept.
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    Location l = locationManager.getLastKnownLocation(provider);
                    if (l != null && (last == null || l.getTime() > last.getTime())) {
                        last = l;
                    }
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // An exception discards any fix already found, so a new fix is requested instead.
                last = null;
            }
        }
        if (last != null) {
            deliver(last, true);
        } else {
            // When nothing is cached, the new fix arrives with isCached false.
            requestLocation();
        }
    }

    private String provider() {
        if (locationManager == null) return null;
        // GPS is preferred over network when both are enabled.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return LocationManager.GPS_PROVIDER;
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) return LocationManager.NETWORK_PROVIDER;
        return null;
    }

    private void deliver(Location location, boolean isCached) {
        List<LastLocationListener> waiting;
        synchronized (lastLocationListeners) {
            // The list is copied and cleared under the lock and the listeners run outside it, so a
            // listener that registers again from its callback waits for the next delivery.
            waiting = new ArrayList<>(lastLocationListeners);
            lastLocationListeners.clear();
        }
        for (LastLocationListener l : waiting) {
            l.onLastLocation(location, isCached);
        }
    }
}
