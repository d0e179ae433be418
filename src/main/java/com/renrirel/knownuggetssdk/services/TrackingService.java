package com.renrirel.knownuggetssdk.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renrirel.knownuggetssdk.utils.LocationClient;

/**
 * Keeps the phone's location updates running while a project is geofenced, so that geofence
 * transitions keep coming; they stop with the service.
 */
public class TrackingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocationClient.getInstance().start(this);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LocationClient.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
