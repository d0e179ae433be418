/*
 * A started, not bound, service that puts itself in the foreground with an ongoing notification.
 * On every start command it then asks GeofencingApiHelper to set geofencing up again.
 */
package com.renrirel.knownuggetssdk.geofencingApi;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.renrirel.knownuggetssdk.DrawableResources;

/**
 * Keeps the app in the foreground while the geofences of the user's projects are watched: shows
 * the "inputExtra" text as its notification and sets the geofences up again.
 */
public class GeofenceForegroundService extends Service {

    private static final String CHANNEL_ID = "com.renrirel.knownuggets.geofence";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart by the system delivers a null intent, so the text is then null.
        String text = intent != null ? intent.getStringExtra("inputExtra") : null;
        // Android O and later need a notification channel before posting; creating one again with
        // an existing id changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Geofence", NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(3, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentText(text)
                .setSmallIcon(DrawableResources.ic_notify_know)
                .setOngoing(true)
                .build());
        GeofencingApiHelper.getInstance().setGeofencing(this);
        // START_STICKY asks the system to recreate the service after it is killed, which runs this
        // method again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
