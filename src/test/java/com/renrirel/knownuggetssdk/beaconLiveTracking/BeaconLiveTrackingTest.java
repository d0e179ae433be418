package com.renrirel.knownuggetssdk.beaconLiveTracking;

import static com.dorbelia.hawkeye_app.HostAppRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.PersistableBundle;
import android.provider.Settings;

import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessagesClient;
import com.renrirel.knownuggetssdk.views.beaconUserList.BeaconHelperReset;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.leaveRequest.LeaveRequestTestBase;
import com.zensadex.beaconstac.BeaconTestSupport;
import com.zensadex.beaconstac.MSBLEService;
import com.zensadex.beaconstac.scanner.ScanService;
import com.zensadex.beaconstac.util.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Locale;
import java.util.Map;

import server.beacons.BeaconApiServer;

/**
 * Live tracking of a signed-in user's phone: the alarm's service scans and posts the beacons near
 * the phone and re-arms itself; a Nearby "found" message starts a scan whose beacons go to
 * beaconLiveRequest.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconLiveTrackingTest extends LeaveRequestTestBase {
    private BeaconApiServer server;
    private Application app;
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void beaconsAround() throws Exception {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        app = BeaconTestSupport.device();
        BeaconHelperReset.reset();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
        server = new BeaconApiServer();
        BeaconTestSupport.serve(server);
        PrefsStore.putString(app, "api_base_url", server.getBaseUrl());
        signIn("emp-1");
    }

    @After
    public void stop() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
        server.stop();
    }

    @Test
    public void alarmServicePostsThePhonesBeaconsAndRearms() {
        Intent alarm = new Intent(app, BeaconAlarmReceiver2.class)
                .putExtra("scanningTimeOutInSec", 10L).putExtra("scanningFrequencyInSec", 90L)
                .putExtra("scanningTimeInSec", 20L);
        new BeaconAlarmReceiver2().onReceive(app, alarm);
        BeaconTestSupport.runStartedService(app, BeaconLiveTrackingService.class);
        BeaconTestSupport.runStartedService(app, MSBLEService.class);
        BeaconTestSupport.runStartedService(app, ScanService.class);
        BeaconTestSupport.advertise("00:11:22:33:44:55", -60);

        await(() -> read(db().child("beaconPhoneTracking").child("deviceId").child("phone-1")) != null);
        String key = (String) read(db().child("beaconPhoneTracking").child("deviceId").child("phone-1"));
        Map<?, ?> event = (Map<?, ?>) read(db().child("beaconPhoneTracking").child("events").child(key));
        assertEquals("u1", event.get("uID"));
        assertEquals("phone-1", event.get("pRef"));

        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        Intent rearmed = shadowOf(next.operation).getSavedIntent();
        assertEquals(BeaconAlarmReceiver2.class.getName(), rearmed.getComponent().getClassName());
        assertEquals(90L, rearmed.getLongExtra("scanningFrequencyInSec", 0));
        assertEquals(20L, rearmed.getLongExtra("scanningTimeInSec", 0));

        BeaconLiveTrackingService service = BeaconTestSupport.runStartedServiceWith(
                new Intent(app, BeaconLiveTrackingService.class).putExtra("stopService", true), BeaconLiveTrackingService.class);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void nearbyMessageStartsAScanThatGoesToTheLiveRequests() throws Exception {
        BeaconApiHelper.getInstance().initBeaconStac(app, true, false, false, 10L);
        BeaconTestSupport.runStartedService(app, MSBLEService.class);
        String type = Locale.getDefault().getISO3Language().substring(0, 2);
        assertEquals(1, MessagesClient.deliver(app, new Message(new byte[]{1}, "YOUR_NEARBY_NAMESPACE", type), false));
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(BeaconLiveTrackingReceiver.class.getName(), broadcast.getComponent().getClassName());

        BeaconLiveTrackingReceiver.getInstance().onReceive(app, broadcast);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Started", shadowOf(shadowOf(notifications).getNotification(0)).getContentText().toString());
        BeaconTestSupport.runStartedService(app, ScanService.class);
        BeaconTestSupport.advertise("00:11:22:33:44:55", -60);

        await(() -> read(db().child("beaconLiveRequest")) != null);
        Map<?, ?> requests = (Map<?, ?>) read(db().child("beaconLiveRequest"));
        Map<?, ?> request = (Map<?, ?>) requests.values().iterator().next();
        assertEquals("org1", request.get("org"));
        assertNotNull(request.get("beacons"));
    }

    @Test
    public void jobStartsTheTrackingServiceWithItsTimings() {
        PersistableBundle extras = new PersistableBundle();
        extras.putLong("scanningTimeOutInSec", 15L);
        extras.putLong("scanningFrequencyInSec", 0L);
        extras.putLong("scanningTimeInSec", 30L);
        JobParameters params = Mockito.mock(JobParameters.class);
        Mockito.when(params.getExtras()).thenReturn(extras);
        BeaconJobService job = Robolectric.buildService(BeaconJobService.class).create().get();
        shadowOf(app).clearStartedServices();
        job.onStartJob(params);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BeaconLiveTrackingService.class.getName(), started.getComponent().getClassName());
        assertEquals(15L, started.getLongExtra("scanningTimeOutInSec", 0));
        // a frequency of 0 falls back to a minute
        assertEquals(60L, started.getLongExtra("scanningFrequencyInSec", 0));
        assertEquals(30L, started.getLongExtra("scanningTimeInSec", 0));
        assertTrue(shadowOf(job).getIsJobFinished());
    }
}
