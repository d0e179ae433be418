/*
 * Handles incoming push messages and token refreshes. Data messages from CleverTap go to
 * CleverTap's own renderer. Others are logged as CleverTap events and routed by their "action"
 * value. FullScreenNotification opens FullScreenNotificationScreen while the app is in the
 * background; otherwise it shows an ordinary notification and forwards the data to Flutter through
 * FirebaseHelperPlugin.channel. Any other action needs a notification payload to be shown. The
 * background state comes from the flag MainActivity stores, and new tokens are passed to Flutter
 * as "newToken".
 */
package com.dorbelia.hawkeye_app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Posts an auto-cancelling notification on "hawkeye_notification_channel_id"; tapping it opens
     * MainActivity once.
     */
    private void showNotification(String title, String body, boolean customNotification) {

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0, intent,
                PendingIntent.FLAG_ONE_SHOT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)
        );

        NotificationManager notificationManager =
                FirebaseHelperPlugin.createNotificationChannel(this, customNotification);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "hawkeye_notification_channel_id");
        builder.setSmallIcon(R.drawable.notification)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setVibrate(new long[]{0, 500, 1000})
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        Uri alarmUri;

        // The bundled sound is set on the builder only below API 26 when customNotification is
        // true. From API 26 the channel decides the sound, so the builder gets the default URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || !customNotification) {
            alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            alarmUri = Uri.parse("android.resource://" + getPackageName() + "/raw/soundtone_notification");
        }

        builder.setSound(alarmUri);
        // The fixed id 0 makes each new notification replace the previous one.
        notificationManager.notify(0, builder.build());
    }

    private void showFullScreenNotification(Map<String, String> data) {
        Intent intent = new Intent(this, FullScreenNotificationScreen.class);
        // Copied into a HashMap so it is Serializable as an extra and matches the cast in
        // FullScreenNotificationScreen.
        intent.putExtra("data", new HashMap<String,String>(data));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Map<String, String> params = message.getData();

        CleverTapAPI clevertap = CleverTapAPI.getDefaultInstance(getApplicationContext());

        // Messages without data are ignored entirely, even when they carry a notification part.
        if (params.size() > 0) {
            Bundle extras = new Bundle();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }

            if (CleverTapAPI.getNotificationInfo(extras).fromCleverTap) {
                CleverTapAPI.createNotification(getApplicationContext(), extras);
            } else {

                String type = params.get("action");
                // Copied into an Object-valued map because pushEvent takes that type.
                Map<String, Object> data = new HashMap<>();
                data.putAll(params);
                clevertap.pushEvent("NotificationReceived", data);

                boolean customNotification = "CustomNotification".equals(type);

                if ("FullScreenNotification".equals(type)) {

                    // The flag defaults to true, so before MainActivity has ever resumed, the
                    // full-screen screen is used.
                    if (isAppInBackground(this)) {
                        showFullScreenNotification(params);
                    } else {
                        showNotification(
                                params.get("notificationType"),
                                "You got new task",
                                true
                        );

                        try {
                            Handler mainHandler = new Handler(Looper.getMainLooper());

                            // invokeMethod is posted to the main looper because Flutter channel
                            // calls must run on the main thread, while onMessageReceived does not
                            // run there.
                            mainHandler.post(() -> FirebaseHelperPlugin.channel.invokeMethod("newNotification", params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {

                    // Without a notification payload the message logs NotificationError and
                    // returns, so NotificationDisplayed is never sent for it.
                    if (message.getNotification() == null) {
                        clevertap.pushEvent("NotificationError", data);
                        return;
                    }

                    showNotification(message.getNotification().getTitle(), message.getNotification().getBody(), customNotification);

                    try {
                        Handler mainHandler = new Handler(Looper.getMainLooper());

                        mainHandler.post(() -> FirebaseHelperPlugin.channel.invokeMethod("newNotification", params));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Reached by both branches except the early return above.
                clevertap.pushEvent("NotificationDisplayed", data);
            }
        }
    }

    public boolean isAppInBackground(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("HawkeyeSP", MODE_PRIVATE);
        // true when the flag has never been written.
        return prefs.getBoolean("isBackground", true);
    }

    @Override
    public void onNewToken(String token) {

        Log.d("MyFirebaseMsgService", "Refreshed token: " + token);

        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        try {
            Handler mainHandler = new Handler(Looper.getMainLooper());

            // The new token is handed to Flutter on the main thread; any exception while posting
            // is dropped.
            mainHandler.post(() -> FirebaseHelperPlugin.channel.invokeMethod("newToken", params));
        } catch (Exception e) {
        }
    }

}
