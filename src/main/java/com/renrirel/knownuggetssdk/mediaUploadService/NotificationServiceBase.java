/*
 * Posts upload notifications for services in this package on the silent, low-importance
 * "media_upload" channel. Each show method creates the channel first, which Android leaves
 * unchanged when it already exists, then builds the notification. On Android O and later it makes
 * the service a foreground service under the absolute value of the caller's tag, replacing
 * whatever that id showed. Earlier versions post through NotificationManager, with id 0 for start
 * and progress notices and id 1 for results.
 */
package com.renrirel.knownuggetssdk.mediaUploadService;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.StringResources;

public abstract class NotificationServiceBase extends Service {

    /**
     * The channel id must match the one given to every builder below, or the notifications are not
     * shown on Android O and later.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("media_upload", "MEDIA UPLOAD",
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null, null);
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Only id 0 is cancelled, which covers the start and progress notices posted before Android O;
     * the result notice under id 1 stays.
     */
    protected void cancelNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(0);
        }
    }

    protected void showNotification(int notificationTag, String title) {
        createNotificationChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "media_upload")
                .setSmallIcon(DrawableResources.ic_file_upload_black_24dp)
                .setContentTitle(getString(StringResources.app_name))
                .setContentText(title);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Callers pass a string hash code, which may be negative, so -42 becomes id 42.
            startForeground(Math.abs(notificationTag), builder.build());
        } else {
            if (manager != null) {
                manager.notify(0, builder.build());
            }
        }
    }

    protected void showProgressNotification(int notificationTag, String title, long bytesTransferred, long totalByteCount) {
        int progress = 0;
        // Multiplying before dividing keeps integer precision, e.g. 5,000,000 of 20,000,000 bytes
        // gives 25; with an unknown total of 0 the bar stays at 0.
        if (totalByteCount > 0)
            progress = (int) ((100 * bytesTransferred) / totalByteCount);

        createNotificationChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "media_upload")
                .setSmallIcon(DrawableResources.ic_file_upload_black_24dp)
                .setContentTitle(getString(StringResources.app_name))
                .setContentText(title)
                .setProgress(100, progress, false)
                .setOngoing(true)
                .setAutoCancel(false);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(Math.abs(notificationTag), builder.build());
        } else {
            if (manager != null) {
                manager.notify(0, builder.build());
            }
        }
    }

    protected void showResultNotification(int notificationTag, String title, boolean success) {
        int icon = success ? DrawableResources.ic_done_black_24dp : DrawableResources.ic_cancel_error_24dp;
        createNotificationChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "media_upload")
                .setSmallIcon(icon)
                .setContentTitle(getString(StringResources.app_name))
                .setContentText(title);

        // A failure notice keeps the builder defaults and is not cancelled when tapped.
        if (success) {
            builder.setAutoCancel(true)
                    .setOngoing(false);
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(Math.abs(notificationTag), builder.build());
        } else {
            if (manager != null) {
                manager.notify(1, builder.build());
            }
        }
    }
}
