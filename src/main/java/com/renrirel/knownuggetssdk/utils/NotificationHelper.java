/*
 * Posts local notifications through the system notification manager in three variants that differ
 * in what a tap does: open the SDK's launcher activity over a synthetic back stack, nothing, or
 * fire a caller-supplied PendingIntent. Each call first makes sure the shared "channel_01" channel
 * exists on Android 8.0 and later. It then builds the notification with the same icon, title,
 * optional text and auto-cancel. One lazily created instance, which holds no state, is handed out
 * by getInstance.
 */
package com.renrirel.knownuggetssdk.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.R;

import java.util.Date;

public class NotificationHelper {

    private static NotificationHelper instance;

    private NotificationHelper() {
    }

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    public void showNotification(Context context, Class parentActivity, String nuggetTitle, String message) {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels are required from API 26; creating a channel whose id already exists keeps the
        // user's settings and only updates its name, so repeating this on every call does not
        // reset anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String appName = context.getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel("channel_01", appName, NotificationManager.IMPORTANCE_DEFAULT);
            if (mNotifyMgr != null) {
                mNotifyMgr.createNotificationChannel(channel);
            }
        }

        // A tap opens the launcher class configured on the SDK, not parentActivity; parentActivity
        // only supplies the back stack beneath it.
        Intent nuggetActivity = new Intent(context, KnowNuggetsSDK.getInstance().getLauncherClass());

        // Create an artificial back stack for the started Activity.
        // This ensures that navigating backward from the Activity leads out of
        // your application to the Home screen.
        androidx.core.app.TaskStackBuilder stackBuilder = androidx.core.app.TaskStackBuilder.create(context);
        // With no parent activity the stack holds just the launcher intent.
        if (parentActivity != null) {
            stackBuilder.addParentStack(parentActivity);
        }

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(nuggetActivity);
        // Request code 0 makes every call share one PendingIntent, which FLAG_UPDATE_CURRENT
        // refreshes in place; FLAG_IMMUTABLE exists only from API 23, so older versions add no
        // extra flag.
        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        androidx.core.app.NotificationCompat.Builder builder;

        builder = new androidx.core.app.NotificationCompat.Builder(context, "channel_01");

        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification));
        builder.setContentTitle((CharSequence) nuggetTitle);
        builder.setContentIntent(pendingIntent);

        // A null message leaves the notification with a title only.
        if (message != null)
            builder.setContentText((CharSequence) message);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder.setChannelId("channel_01");

        builder.setAutoCancel(true);

        Date date = new Date();
        // Seconds since the epoch, kept in int range; e.g. 1,700,000,000,123 ms gives id
        // 1,700,000,000. Notifications posted within the same second get the same id, so the later
        // one replaces the earlier.
        int id = (int) (date.getTime() / 1000L % Integer.MAX_VALUE);
        if (mNotifyMgr != null)
            mNotifyMgr.notify(id, builder.build());
    }

    public void showSimpleNotification(Context context, String nuggetTitle, String message) {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String appName = context.getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel("channel_01", appName, NotificationManager.IMPORTANCE_DEFAULT);
            if (mNotifyMgr != null) {
                mNotifyMgr.createNotificationChannel(channel);
            }
        }

        androidx.core.app.NotificationCompat.Builder builder;

        builder = new androidx.core.app.NotificationCompat.Builder(context, "channel_01");

        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification));
        builder.setContentTitle((CharSequence) nuggetTitle);


        if (message != null)
            builder.setContentText((CharSequence) message);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder.setChannelId("channel_01");

        builder.setAutoCancel(true);

        // Fixed id, so each simple notification replaces the previous one if it is still showing.
        int id = 12345;
        if (mNotifyMgr != null)
            mNotifyMgr.notify(id, builder.build());
    }

    public void showNotificationWithIntent(Context context, String nuggetTitle, String message, PendingIntent pendingIntent) {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String appName = context.getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel("channel_01", appName, NotificationManager.IMPORTANCE_DEFAULT);
            if (mNotifyMgr != null) {
                mNotifyMgr.createNotificationChannel(channel);
            }
        }

        androidx.core.app.NotificationCompat.Builder builder = null;

        builder = new androidx.core.app.NotificationCompat.Builder(context, "channel_01");


        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification));
        builder.setContentTitle((CharSequence) nuggetTitle);

        if (message != null)
            builder.setContentText((CharSequence) message);

        // The caller's PendingIntent is used unchanged, so its flags and target are the caller's
        // choice.
        builder.setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder.setChannelId("channel_01");

        builder.setAutoCancel(true);

        Date date = new Date();
        int id = (int) (date.getTime() / 1000L % Integer.MAX_VALUE);
        if (mNotifyMgr != null)
            mNotifyMgr.notify(id, builder.build());
    }
}
