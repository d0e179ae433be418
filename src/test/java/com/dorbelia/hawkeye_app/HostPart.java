package com.dorbelia.hawkeye_app;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.dorbelia.hawkeye_app.worker.PullNotificationWorker;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * The launcher's part of FCM and the system, beside the Dart side. Verbs:
 * "push {data} ["title" "body"]" delivers a message to the app's messaging service as FCM does
 * (the data part, and a notification part when a title and body follow as JSON strings);
 * "newToken TOKEN" hands the service a new FCM token; "background" and "foreground" pause and
 * resume the launcher's Activity, as leaving the app and coming back do. And as the system's job
 * list shows them, the states that the runs of the app's worker reach.
 */
final class HostPart {

    private static final Map<UUID, WorkInfo.State> workStates = new HashMap<>();

    /** Prints each state that a run of the app's worker reaches, as WorkManager records it. */
    static void watchWork(Context app) {
        WorkManager.getInstance(app).getWorkInfosByTagLiveData(PullNotificationWorker.class.getName())
                .observeForever(runs -> {
                    for (WorkInfo run : runs) {
                        if (workStates.put(run.getId(), run.getState()) != run.getState()) {
                            System.out.println("system       work " + PullNotificationWorker.class.getSimpleName()
                                    + " " + run.getId().toString().substring(0, 8) + " " + run.getState());
                        }
                    }
                });
    }

    /** Plays the verb, or answers false when the word is no verb of these (a channel). */
    static boolean play(String verb, JSONTokener in, Activity activity) throws Exception {
        switch (verb) {
            case "push": {
                JSONObject data = (JSONObject) in.nextValue();
                Bundle message = new Bundle();
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    message.putString(key, data.getString(key));
                }
                String notification = "";
                char next = in.nextClean();
                if (next == '"') {
                    in.back();
                    message.putString("gcm.n.e", "1");
                    message.putString("gcm.n.title", (String) in.nextValue());
                    message.putString("gcm.n.body", (String) in.nextValue());
                    notification = " / " + message.getString("gcm.n.title") + " / " + message.getString("gcm.n.body");
                } else if (next != 0) {
                    in.back();
                }
                System.out.println("fcm -> app   message " + data + notification);
                // the device's media player knows the app's own tone, which a task alert rings
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(
                        "android.resource://" + activity.getPackageName() + "/raw/soundtone_notification")),
                        new ShadowMediaPlayer.MediaInfo(1000, 0));
                ServiceController<MyFirebaseMessagingService> service = Robolectric.buildService(MyFirebaseMessagingService.class).create();
                service.get().onMessageReceived(new RemoteMessage(message));
                service.destroy();
                break;
            }
            case "newToken": {
                String token = Launch.Run.word(in);
                System.out.println("fcm -> app   newToken " + token);
                ServiceController<MyFirebaseMessagingService> service = Robolectric.buildService(MyFirebaseMessagingService.class).create();
                service.get().onNewToken(token);
                service.destroy();
                break;
            }
            case "background":
                System.out.println("system       background " + activity.getClass().getSimpleName());
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
                break;
            case "foreground":
                System.out.println("system       foreground " + activity.getClass().getSimpleName());
                InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
                break;
            default:
                return false;
        }
        // what the app posts to its main looper (calls back to Dart) runs
        ShadowLooper.idleMainLooper();
        return true;
    }
}
