/*
 * Registers two notification channels on Android O (API 26) and later and does nothing on older
 * versions. One is a high-importance channel with lights and vibration for beacon notifications.
 * The other is a low-importance scanner channel with no sound, vibration, lights or badge.
 * Creating a channel whose id already exists does not make a second channel, so this can run on
 * every start.
 */
package com.zensadex.beaconstac.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationChannels {

    public static void createChannels(Context context) {
        // createNotificationChannel was only added in API level 26, i.e. Android O
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // Create default notification channel
        NotificationChannel defaultChannel = new NotificationChannel("beaconstac_notification",
                "Beacon notifications",
                NotificationManager.IMPORTANCE_HIGH);
        defaultChannel.setDescription("Shows notifications from beacons near you");
        defaultChannel.enableLights(true);
        defaultChannel.enableVibration(true);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Notifications must be posted with the channel id; changing the id creates a new
            // channel rather than renaming this one.
            notificationManager.createNotificationChannel(defaultChannel);
        }

        // Create background scanning channel
        NotificationChannel backgroundChannel = new NotificationChannel(
                "beaconstac_background_notification",
                "Beacon scanner",
                NotificationManager.IMPORTANCE_LOW);
        backgroundChannel.setDescription("Scans for beacons around you");
        backgroundChannel.enableVibration(false);
        backgroundChannel.enableLights(false);
        // VISIBILITY_PUBLIC shows the full scanner notification on the lock screen.
        backgroundChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        backgroundChannel.setShowBadge(false);
        // A null sound leaves the channel silent.
        backgroundChannel.setSound(null, null);
        notificationManager.createNotificationChannel(backgroundChannel);
    }
}
