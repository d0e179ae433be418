/*
 * Runs live beacon tracking end to end against a local beacon API server, on the test device whose
 * Android ID is set to phone-1. The first test starts tracking through the host-app channel and
 * steps the scheduled one-shot job. It then runs the tracking, BLE and scan services by hand and
 * expects a phone-tracking event and an alarm re-armed with the requested timing. It also checks
 * that crashes are chained to the previous handler and that a stop request ends cleanly. The
 * second test delivers a Nearby message, which starts a scan whose results land under
 * beaconLiveRequest.
 */
package com.renrirel.knownuggetssdk.beaconLiveTracking;

import static com.dorbelia.hawkeye_app.HostAppRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.dorbelia.hawkeye_app.SystemPart;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessagesClient;
import com.renrirel.knownuggetssdk.views.beaconUserList.BeaconHelperReset;
import com.renrirel.knownuggetssdk.views.leaveRequest.LeaveRequestTestBase;
import com.zensadex.beaconstac.BeaconTestSupport;
import com.zensadex.beaconstac.MSBLEService;
import com.zensadex.beaconstac.scanner.ScanService;
import com.zensadex.beaconstac.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import server.beacons.BeaconApiServer;

/**
 * Live tracking of a signed-in user's phone, started through the channel: the job's service scans
 * and posts the beacons near the phone and re-arms its alarm; a Nearby "found" message starts a
 * scan whose beacons go to beaconLiveRequest.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconLiveTrackingTest extends LeaveRequestTestBase {
    private BeaconApiServer server;
    private Application app;
    /**
     * The default uncaught-exception handler found before the test; stop puts it back because the
     * first test installs its own recorder.
     */
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void beaconsAround() throws Exception {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        app = BeaconTestSupport.device();
        BeaconHelperReset.reset();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
        server = new BeaconApiServer();
        BeaconTestSupport.serve(server);
        // Points the stored API base URL at the local server started just above.
        PrefsStore.putString(app, "api_base_url", server.getBaseUrl());
        signIn("emp-1");
    }

    @After
    public void stop() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
        server.stop();
    }

    @Test
    public void startedFromTheAppTheServicePostsThePhonesBeaconsAndRearms() throws Exception {
        java.util.List<Throwable> crashes = new java.util.ArrayList<>();
        // Installed before tracking starts, so the crash check below can see what reaches this
        // recorder.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        call("startBeaconLiveTracking", map("scanningTimeOutInSec", 10, "scanningFrequencyInSec", 0, "scanningTimeInSec", 20));
        // The channel call reports success with no result value.
        assertEquals("success null", reply);
        // the system runs the scheduled job, which starts the tracking service
        SystemPart.step(app);
        // a one-shot job: done, it is not run again
        assertTrue(((android.app.job.JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().isEmpty());
        // Services are run in this order by hand, since Robolectric does not run started services
        // on its own.
        BeaconTestSupport.runStartedService(app, BeaconLiveTrackingService.class);
        BeaconTestSupport.runStartedService(app, MSBLEService.class);
        BeaconTestSupport.runStartedService(app, ScanService.class);

        await(() -> read(db().child("beaconPhoneTracking").child("deviceId").child("phone-1")) != null);
        // The device-id entry holds a key into events, and the event it names must carry the
        // signed-in user u1 and this phone's id.
        String key = (String) read(db().child("beaconPhoneTracking").child("deviceId").child("phone-1"));
        Map<?, ?> event = (Map<?, ?>) read(db().child("beaconPhoneTracking").child("events").child(key));
        assertEquals("u1", event.get("uID"));
        assertEquals("phone-1", event.get("pRef"));

        // The next alarm's PendingIntent is unwrapped to its saved intent, which must target
        // BeaconAlarmReceiver2 and carry the timing extras.
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        Intent rearmed = shadowOf(next.operation).getSavedIntent();
        assertEquals(BeaconAlarmReceiver2.class.getName(), rearmed.getComponent().getClassName());
        // a frequency of 0 falls back to a minute
        assertEquals(60L, rearmed.getLongExtra("scanningFrequencyInSec", 0));
        // scanningTimeInSec passes through unchanged: 20 in, 20 on the alarm.
        assertEquals(20L, rearmed.getLongExtra("scanningTimeInSec", 0));
        // a crash re-arms the alarm and still reaches the app's own handler
        RuntimeException crash = new RuntimeException("crash");
        // Calls whatever default handler is now installed; afterwards crashes must hold exactly
        // this one exception.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(java.util.Collections.singletonList(crash), crashes);

        // started again with a longer scan: the alarm carries the new timing
        call("startBeaconLiveTracking", map("scanningTimeOutInSec", 10, "scanningFrequencyInSec", 0, "scanningTimeInSec", 30));
        SystemPart.step(app);
        BeaconTestSupport.runStartedService(app, BeaconLiveTrackingService.class);
        next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Only the newest alarm is read; its scanningTimeInSec of 30 shows that the restart
        // replaced the earlier timing.
        assertEquals(30L, shadowOf(next.operation).getSavedIntent().getLongExtra("scanningTimeInSec", 0));

        BeaconLiveTrackingService service = BeaconTestSupport.runStartedServiceWith(
                new Intent(app, BeaconLiveTrackingService.class).putExtra("stopService", true), BeaconLiveTrackingService.class);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // After the stop request the service stops itself and leaves no alarm scheduled.
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void nearbyMessageStartsAScanThatGoesToTheLiveRequests() throws Exception {
        call("startBeaconLiveTracking", map("scanningTimeOutInSec", 10, "scanningFrequencyInSec", 60, "scanningTimeInSec", 10));
        BeaconTestSupport.runStartedService(app, MSBLEService.class);
        // The message type is the first two letters of the default locale's three-letter ISO
        // language code; for example eng gives en.
        String type = Locale.getDefault().getISO3Language().substring(0, 2);
        // deliver must report exactly one receiver for this message.
        assertEquals(1, MessagesClient.deliver(app, new Message(new byte[]{1}, "YOUR_NEARBY_NAMESPACE", type), false));
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification must read Started once the main looper has run the delivered
        // message.
        assertEquals("Started", shadowOf(shadowOf(notifications).getNotification(0)).getContentText().toString());
        BeaconTestSupport.runStartedService(app, ScanService.class);

        // each scan result goes up, the first ones maybe before the beacon was heard
        Map<?, ?>[] request = new Map<?, ?>[1];
        // Polls until some request under beaconLiveRequest has a beacons entry; requests without
        // one never overwrite a match already found.
        await(() -> {
            Map<?, ?> requests = (Map<?, ?>) read(db().child("beaconLiveRequest"));
            for (Object r : requests == null ? Collections.emptySet() : requests.values()) {
                request[0] = ((Map<?, ?>) r).get("beacons") != null ? (Map<?, ?>) r : request[0];
            }
            return request[0] != null;
        });
        // The request found must carry the organisation org1.
        assertEquals("org1", request[0].get("org"));
    }
}
