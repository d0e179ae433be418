package com.renrirel.knownuggetssdk.geofencingApi;

/**
 * Told why GeofencingApiHelper could not set up geofencing.
 */
public interface GeofencingHelperCallbacks {
    void onLocationDisabled();

    void onLocationPermissionDisabled();

    void onPlayServicesError();
}
