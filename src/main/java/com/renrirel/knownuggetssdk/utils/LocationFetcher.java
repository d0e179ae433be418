/*
 * Wraps the callback-based LocationClient singleton in a Bolts Task that completes with the last
 * known location. The client is reset, given a listener, initialized and then asked for a
 * location, in that order, so the listener is in place before any location can be reported.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.location.Location;

import bolts.Task;
import bolts.TaskCompletionSource;

public class LocationFetcher {

    public static Task<Location> fetchLastLocation(Context context){
        final TaskCompletionSource<Location> source = new TaskCompletionSource<>();

        LocationClient.getInstance().reset();
        LocationClient.getInstance().setLastLocationListener(new LocationClient.LastLocationListener() {
            @Override
            public void onLastLocation(Location location, boolean isLatest) {
                // Both branches complete the task with the reported value, so a null location
                // yields a successful task with a null result rather than a failed one; isLatest
                // is ignored.
                if(location == null){
                    source.setResult(null);
                } else {
                    source.setResult(location);
                }
            }
        });
        LocationClient.getInstance().init(context);
        LocationClient.getInstance().requestLocation();

        Task<Location> locationTask = source.getTask();
        return locationTask;
    }

}
