package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.location.Location;

import bolts.Task;
import bolts.TaskCompletionSource;

public class LocationFetcher {

    public static Task<Location> fetchLastLocation(Context context){
        final TaskCompletionSource<Location> source = new TaskCompletionSource<>();

        AnalyticsManager.LocationClient.getInstance().reset();
        AnalyticsManager.LocationClient.getInstance().setLastLocationListener(new AnalyticsManager.LocationClient.LastLocationListener() {
            @Override
            public void onLastLocation(Location location, boolean isLatest) {
                if(location == null){
                    source.a((Location) null);
                } else {
                    source.a(location);
                }
            }
        });
        AnalyticsManager.LocationClient.getInstance().init(context);
        AnalyticsManager.LocationClient.getInstance().requestLocation();

        Task<Location> locationTask = source.a();
        return locationTask;
    }

}
