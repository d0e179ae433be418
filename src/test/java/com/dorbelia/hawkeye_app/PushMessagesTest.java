/*
 * Robolectric tests of how the app's messaging service handles incoming pushes and new tokens, and
 * of the full-screen alert that a task push opens. Pushes are built as FCM bundles and handed to a
 * newly created service. The main looper is then idled so posted work lands before the test looks
 * at started activities, posted notifications, calls sent to Dart through the host rule, and
 * CleverTap's event queue. Alert tests build the activity directly and advance the looper clock to
 * watch the vibration stop.
 */
package com.dorbelia.hawkeye_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dorbelia.hawkeye_app.HostAppRule.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.TextView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    @Rule
    public final HostAppRule host = new HostAppRule();

    /** A push as FCM hands it over: the data part, and a notification part when title is given. */
    private void receive(Map<String, String> data, String title, String body) {
        // Data entries go in as plain string extras, the same shape in which RemoteMessage reads
        // its data map.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : data.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        // The gcm.n.* keys give the message a notification part, read back as its title and body;
        // with a null title the push is data-only.
        if (title != null) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", title);
            bundle.putString("gcm.n.body", body);
        }
        // A fresh service per push, built through Robolectric so that its onCreate has run before
        // the message arrives.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(bundle));
        // Runs whatever the service posted to the main thread, so callers can assert right after
        // receive returns.
        ShadowLooper.idleMainLooper();
    }

    /**
     * A task push's data; a null duration leaves the key out, so the alert's default timing is
     * exercised.
     */
    private static Map<String, String> task(String duration) {
        Map<String, String> data = new HashMap<>();
        data.put("action", "FullScreenNotification");
        data.put("notificationType", "New task");
        data.put("licensePlate", "KA 01 AB 1234");
        data.put("taskType", "Battery swap");
        if (duration != null) {
            data.put("duration", duration);
        }
        return data;
    }

    private Notification shown() {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notification posted with id 0 is looked at, so null here means nothing was
        // posted under that id.
        return shadowOf(nm).getNotification(0);
    }

    /** The names of the events that the app handed its CleverTap instance. */
    private List<String> cleverTapEvents() {
        // optString yields an empty string for a queued entry without evtName, so such entries
        // never match a Notification prefix.
        return host.cleverTapQueue().stream().map(e -> e.optString("evtName")).collect(Collectors.toList());
    }

    /**
     * The names in CleverTap's queue once it has settled: an event of the test's own, handed after
     * the app's, is awaited, so that every event that the app handed before it is written.
     */
    private List<String> settledCleverTapEvents() {
        CleverTapAPI.getDefaultInstance(host.app).pushEvent("Settled");
        // Waiting for this event, pushed after the app's, makes later assertions see everything
        // the app queued before it.
        await(() -> cleverTapEvents().contains("Settled"));
        return cleverTapEvents();
    }

    private MethodCall lastToDart() {
        // Null when nothing went to Dart, so callers reading method would fail loudly rather than
        // pass.
        return host.toDart.isEmpty() ? null : host.toDart.get(host.toDart.size() - 1);
    }

    @Test
    public void taskPushInTheBackgroundOpensTheFullScreenAlert() {
        // Pausing the host activity puts the app in the background, which is the case that starts
        // the full-screen alert.
        host.controller.pause();
        receive(task("20"), null, null);

        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(FullScreenNotificationScreen.class.getName(), started.getComponent().getClassName());
        // The extra is compared as a whole map, so every key of the push must reach the alert
        // unchanged.
        assertEquals(task("20"), started.getSerializableExtra("data"));
        await(() -> cleverTapEvents().contains("NotificationDisplayed"));
        assertEquals(Arrays.asList("NotificationReceived", "NotificationDisplayed"),
                cleverTapEvents().stream().filter(e -> e.startsWith("Notification")).collect(Collectors.toList()));
        // In the background the alert takes the place of a notification, so none is posted under
        // id 0.
        assertNull(shown());
    }

    @Test
    public void taskPushInTheForegroundNotifiesAndTellsDart() {
        receive(task(null), null, null);

        // In the foreground no activity starts; a notification is posted and Dart is told instead.
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertEquals("New task", shown().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You got new task", shown().extras.getString(Notification.EXTRA_TEXT));
        assertEquals("newNotification", lastToDart().method);
        assertEquals(task(null), lastToDart().arguments);
    }

    @Test
    public void cleverTapPushGoesToCleverTapOnly() {
        Map<String, String> push = new HashMap<>();
        push.put("wzrk_pn", "true");
        push.put("nt", "Hawkeye");
        push.put("nm", "Your ride ends soon");
        push.put("wzrk_cid", "hawkeye_notification_channel_id");
        receive(push, null, null);

        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // CleverTap renders off the main thread, so the test waits until something is posted
        // before counting.
        await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification rendered = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Your ride ends soon", rendered.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Reading the settled queue makes sure no Notification event arrives late from this push.
        assertTrue(settledCleverTapEvents().stream().noneMatch(e -> e.startsWith("Notification")));
        assertTrue(host.toDart.isEmpty());
    }

    @Test
    public void otherPushesShowTheirNotificationPartOrReportAnError() {
        receive(Collections.singletonMap("action", "CustomNotification"), "Shift", "Starts at 9");
        assertEquals("Shift", shown().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Starts at 9", shown().extras.getString(Notification.EXTRA_TEXT));
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("newNotification", lastToDart().method);
        await(() -> cleverTapEvents().contains("NotificationDisplayed"));

        // Both the Dart calls and the notifications are reset so the second push is judged only by
        // what it adds.
        host.toDart.clear();
        nm.cancelAll();
        receive(Collections.singletonMap("action", "Reminder"), null, null);
        List<String> events = settledCleverTapEvents();
        assertTrue(events.contains("NotificationError"));
        // Equal first and last indexes mean NotificationDisplayed still appears at most once, from
        // the first push, so the Reminder push displayed nothing.
        assertEquals(events.indexOf("NotificationDisplayed"), events.lastIndexOf("NotificationDisplayed"));
        assertNull(shown());
        assertTrue(host.toDart.isEmpty());
    }

    @Test
    public void newTokenGoesToDart() {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("fcm-token-2");
        ShadowLooper.idleMainLooper();
        assertEquals("newToken", lastToDart().method);
        assertEquals(Collections.singletonMap("token", "fcm-token-2"), lastToDart().arguments);
    }

    /** The app's own tone, as the device's media player knows it. */
    private void toneOnTheDevice() {
        // The media player shadow can only prepare sources it knows; this registers the raw tone
        // with a 1000 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.app,
                Uri.parse("android.resource://" + host.app.getPackageName() + "/raw/soundtone_notification")),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private FullScreenNotificationScreen alert(String duration) {
        toneOnTheDevice();
        Intent intent = new Intent(host.app, FullScreenNotificationScreen.class);
        // Copied into a HashMap so the Serializable overload of putExtra applies, matching what
        // the alert reads back.
        intent.putExtra("data", new HashMap<>(task(duration)));
        // setup runs create, start and resume, so the vibration and tone have already begun when
        // this returns.
        return Robolectric.buildActivity(FullScreenNotificationScreen.class, intent).setup().get();
    }

    private ShadowVibrator vibrator() {
        return shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE));
    }

    @Test
    public void alertShowsThePlateAndTaskRingsForItsDurationAndOpensTheApp() {
        FullScreenNotificationScreen screen = alert("20");
        // The plate "KA 01 AB 1234" is shown split: its last group, "1234", goes in a view of its
        // own.
        assertEquals("KA 01 AB", ((TextView) screen.findViewById(R.id.bike_number)).getText().toString());
        assertEquals("1234", ((TextView) screen.findViewById(R.id.bike_number2)).getText().toString());
        assertEquals("Battery swap", ((TextView) screen.findViewById(R.id.task_type)).getText().toString());
        // With duration "20" the pattern is 1000 ms wait, 10000 ms on, and vibration still runs at
        // 19 s but has stopped at 20 s.
        assertArrayEquals(new long[]{1000, 10000}, vibrator().getPattern());
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        assertTrue(vibrator().isVibrating());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(vibrator().isVibrating());

        screen.findViewById(R.id.open_app).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The button starts MainActivity and also finishes the alert.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void alertVibrationFollowsTheDurationRules() {
        alert("5");
        // With duration "5" the pattern starts at once with 5000 ms on, and vibration has stopped
        // after 5 s.
        assertArrayEquals(new long[]{0, 5000}, vibrator().getPattern());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(vibrator().isVibrating());

        // With no duration the alert keeps vibrating through 14 s and stops at 15 s; the vibrator
        // service is shared, so its state now reflects this second alert.
        alert(null);
        assertTrue(vibrator().isVibrating());
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        assertTrue(vibrator().isVibrating());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(vibrator().isVibrating());
    }
}
