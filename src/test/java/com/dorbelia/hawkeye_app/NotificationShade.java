package com.dorbelia.hawkeye_app;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.StatusBarNotification;

import org.json.JSONTokener;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The system's notification shade, in a run. The launcher's verb "notification TEXT" (a word, or a
 * JSON string) is the user's finger on the shown notification whose title or text is TEXT: as the
 * system does, its content PendingIntent is sent, and a notification that cancels itself on a tap
 * (auto cancel) goes away.
 */
final class NotificationShade {
    private NotificationShade() {
    }

    /** Plays the verb, or answers false when the word is not "notification". */
    static boolean play(String verb, JSONTokener in) throws Exception {
        if (!verb.equals("notification")) {
            return false;
        }
        String text = String.valueOf(in.nextValue());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification tapped = null;
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            Notification n = shown.getNotification();
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    || text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                tapped = shown;
                break;
            }
        }
        System.out.println("user         taps notification \"" + text + "\"" + (tapped == null ? ": not shown" : ""));
        if (tapped != null) {
            Notification n = tapped.getNotification();
            if (n.contentIntent != null) {
                // as the system sends it: an Activity that it starts is started for no result
                // (Robolectric's send() gives it request code 0, which would hand a result back)
                ReflectionHelpers.callInstanceMethod(shadowOf(n.contentIntent), "send",
                        from(Context.class, RuntimeEnvironment.getApplication()), from(int.class, 0),
                        from(Intent.class, null), from(PendingIntent.OnFinished.class, null), from(Handler.class, null),
                        from(String.class, null), from(Bundle.class, null), from(int.class, -1));
            }
            if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                manager.cancel(tapped.getTag(), tapped.getId());
            }
            ShadowLooper.idleMainLooper();
        }
        return true;
    }
}
