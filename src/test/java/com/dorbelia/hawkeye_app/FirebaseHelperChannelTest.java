/*
 * Tests drive the app's com.hawkeye.firebasehelper method channel the way Dart would, through
 * HostAppRule, which starts MainActivity afresh for each test and returns each reply in a
 * one-element array that holds "(none)" until an answer comes. They cover the FCM token and its
 * hand-off to CleverTap, the overlay-permission dialog and its round trip through the settings
 * screen, the foreground service that pulls an agent's updates from a local AgentUpdatesServer
 * into notification 100, stopping that service, and the periodic WorkManager worker. Outcomes that
 * arrive later are waited for with HostAppRule.await, which advances the main looper clock in 50
 * ms steps, at most 400 of them, while background threads get real time.
 */
package com.dorbelia.hawkeye_app;

import static com.dorbelia.hawkeye_app.HostAppRule.await;
import static com.dorbelia.hawkeye_app.HostAppRule.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;

import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;


import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.AgentUpdatesServer;

@RunWith(RobolectricTestRunner.class)
public class FirebaseHelperChannelTest {

    /**
     * A new rule instance per test, so each test starts from a fresh process state with no
     * Firebase apps, CleverTap instances or held work left over.
     */
    @Rule
    public final HostAppRule host = new HostAppRule();

    /** Asks for the FCM token as Dart does; the reply once the app's Play services request is answered. */
    static Object getToken(HostAppRule host) {
        Object[] reply = host.call("getToken", null);
        // The Result callback fills reply[0] whenever the answer comes, so the test waits for it
        // to leave the "(none)" placeholder.
        await(() -> !"(none)".equals(reply[0]));
        return reply[0];
    }

    /** The FCM token that the app registered with its CleverTap instance, or null. */
    static String cleverTapToken(HostAppRule host) {
        // Picks the first queued event whose data has action "register" and returns its id; with
        // no such event yet, or no CleverTap store at all, the result is null.
        return host.cleverTapQueue().stream().map(e -> e.optJSONObject("data"))
                .filter(d -> d != null && "register".equals(d.optString("action")))
                .map(d -> d.optString("id")).findFirst().orElse(null);
    }

    @Test
    public void getTokenRepliesTheTokenAndHandsItToCleverTap() {
        String token = (String) getToken(host);
        assertNotNull(token);
        // A second request must answer the same token, not a new one.
        assertEquals(token, getToken(host));
        // Registration with CleverTap lands in its store later, so this polls rather than
        // asserting once.
        await(() -> token.equals(cleverTapToken(host)));
    }

    /** Presses the dialog's settings button; the settings screen asked for with code 1010. */
    private Intent openSettingsFromDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(host.activity.getString(R.string.overlay_permission),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effect runs on the main looper, and only after idling is the settings
        // activity start recorded.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings = shadowOf(host.activity).getNextStartedActivityForResult();
        // The request code is how the activity's result is matched back to the pending overlay
        // check.
        assertEquals(1010, settings.requestCode);
        return settings.intent;
    }

    @Test
    public void overlayPermissionDialogOpensSettingsAndRepliesAfterTheResult() {
        ShadowSettings.setCanDrawOverlays(false);
        Object[] reply = host.call("isPermDisplayOverOtherApp", null);
        // With overlays refused, the call stays unanswered while the dialog is up.
        assertEquals("(none)", reply[0]);
        Intent settings = openSettingsFromDialog();

        ShadowSettings.setCanDrawOverlays(true);
        // Delivering the result after granting the permission is what completes the pending reply
        // with true.
        shadowOf(host.activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(true, reply[0]);
    }

    @Test
    public void overlayPermissionRepliesAtOnceWhenGrantedAndAsksAgainWhileMissing() {
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(true, host.call("isPermDisplayOverOtherApp", null)[0]);

        ShadowSettings.setCanDrawOverlays(false);
        Object[] reply = host.call("isPermDisplayOverOtherApp", null);
        Intent settings = openSettingsFromDialog();
        // A cancelled result while the permission is still missing must leave the reply pending
        // and bring the dialog back, which the second openSettingsFromDialog checks.
        shadowOf(host.activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("(none)", reply[0]);
        openSettingsFromDialog();
    }

    private static void post(AgentUpdatesServer server, int agent, String update) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "agent/" + agent + "/updates").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(update.getBytes(StandardCharsets.UTF_8));
        }
        // Expecting 201 makes sure the update is stored before the service is started and fetches
        // it.
        assertEquals(201, c.getResponseCode());
    }

    private ForegroundService startPulling(AgentUpdatesServer server, int agent, String token, int minutes) {
        assertNull(host.call("pullNotification",
                map("agent_id", agent, "base_url", server.baseUrl(), "token", token, "sheduler_interval", minutes))[0]);
        Intent started = RunningServices.nextStart(host.app);
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());
        // The service is built from the very intent the app started, so it sees the agent, URL,
        // token and interval the app put in it.
        return Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1).get();
    }

    private Notification updateNotification() {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(100);
    }

    @Test
    public void pullNotificationStartsTheServiceThatShowsAnAgentsUpdate() throws Exception {
        try (AgentUpdatesServer server = new AgentUpdatesServer(0)) {
            post(server, 7, "{\"text\":\"Battery low, swap it\",\"bike\":\"KA 01 AB 1234\"}");
            ForegroundService service = startPulling(server, 7, "token-a", 5);
            // The foreground notification is posted at start, before any update is fetched.
            Notification running = shadowOf(service).getLastForegroundNotification();
            assertEquals("App is running", running.extras.getString(Notification.EXTRA_TITLE));

            // The fetch runs off the main thread, so the update notification shows up only after
            // some polling.
            await(() -> updateNotification() != null);
            Notification update = updateNotification();
            assertEquals("KA 01 AB 1234", update.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Battery low, swap it", update.extras.getString(Notification.EXTRA_TEXT));
        }
    }

    @Test
    public void serviceFetchesAgainAfterTheIntervalInMinutes() throws Exception {
        try (AgentUpdatesServer server = new AgentUpdatesServer(0)) {
            post(server, 8, "{\"text\":\"first\",\"bike\":\"B1\"}");
            startPulling(server, 8, "token-b", 2);
            await(() -> updateNotification() != null);
            post(server, 8, "{\"text\":\"second\",\"bike\":\"B2\"}");

            // With a 2-minute interval, 119 s is one second short of the next fetch; the sleep and
            // idle give a wrongly early fetch time to land, so the B1 check proves none happened.
            ShadowLooper.idleMainLooper(119, TimeUnit.SECONDS);
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertEquals("B1", updateNotification().extras.getString(Notification.EXTRA_TITLE));

            // The final second reaches 120 s, the next fetch runs, and the notification changes to
            // the second update.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            await(() -> "B2".equals(updateNotification().extras.getString(Notification.EXTRA_TITLE)));
        }
    }

    @Test
    public void stopPullNotificationServiceStopsTheRunningServiceAndReplies() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(host.app, ForegroundService.class);
        // The ActivityManager shadow is told that ForegroundService is running before the stop is
        // asked for.
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));

        assertNull(host.call("stopPullNotificationService", null)[0]);
        assertEquals(ForegroundService.class.getName(),
                shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void pullNotificationRunsTheWorkerThatReportsAndQueuesItsNextRun() throws Exception {
        try (AgentUpdatesServer server = new AgentUpdatesServer(0)) {
            host.call("pullNotification",
                    map("agent_id", 9, "base_url", server.baseUrl(), "token", "token-c", "sheduler_interval", 3));
            // The worker's executor only queues runs, so nothing executes until the held runs are
            // run here.
            host.runHeldWork();

            await(() -> host.cleverTapQueue().stream().anyMatch(e -> "PullNotification".equals(e.optString("evtName"))));
            JSONObject report = host.cleverTapQueue().stream()
                    .filter(e -> "PullNotification".equals(e.optString("evtName"))).findFirst().get().getJSONObject("evtData");
            assertTrue(report.getBoolean("NotificationStatus"));
            assertTrue(report.has("WorkerUpdateTime"));
            WorkManagerImpl wm = WorkManagerImpl.getInstance(host.app);
            List<WorkInfo> runs = wm.getWorkInfosByTag("PERIODIC_NOTIFY_PULL").get();
            // Two entries under the tag: the run that just finished and the one it queued after
            // itself.
            assertEquals(2, runs.size());
            WorkInfo next = runs.stream().filter(i -> i.getState() == WorkInfo.State.ENQUEUED).findFirst().get();
            WorkSpec spec = wm.getWorkDatabase().workSpecDao().getWorkSpec(next.getId().toString());
            // The next run waits the requested interval: 3 minutes is 180000 ms.
            assertEquals(Duration.ofMinutes(3).toMillis(), spec.initialDelay);
            assertEquals(9, spec.input.getInt("agent_id", -1));
            // The queued run carries the same agent and base URL, so it keeps pulling for the same
            // agent.
            assertEquals(server.baseUrl(), spec.input.getString("base_url"));
        }
    }
}
