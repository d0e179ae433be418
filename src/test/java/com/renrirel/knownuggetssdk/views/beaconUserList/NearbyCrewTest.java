/*
 * Opens the nearby crew screen through the channel after BeaconTestSupport.device() and
 * BeaconHelperReset.reset(), which each test calls first so the beacon helper singleton carries no
 * earlier test's state. The main test points the beacon API base URL at a local BeaconApiServer,
 * runs the two started services, and waits for the list to hold one row. It then checks that row,
 * the tracking event stored under the device's ANDROID_ID, and the scanningTimer extra on the
 * armed alarm. The other tests cover an unreachable API, sign-out ending the alarm chain, the
 * default timings when the user's organisation record is removed, and the location permission
 * request. An @After stops the server whenever one was started.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList;

import static com.dorbelia.hawkeye_app.HostAppRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.NearbyCrewActivity;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.leaveRequest.LeaveRequestTestBase;
import com.zensadex.beaconstac.BeaconTestSupport;
import com.zensadex.beaconstac.MSBLEService;
import com.zensadex.beaconstac.scanner.ScanService;
import com.zensadex.beaconstac.util.PrefsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import server.beacons.BeaconApiServer;

/**
 * The nearby crew screen, opened through the channel by a signed-in user: it scans, lists the
 * beacons near the phone, posts them as the crew's tracking event and arms its re-scan alarm with
 * the organisation's timings, which re-scans until the user signs out.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyCrewTest extends LeaveRequestTestBase {
    /**
     * Only the first test starts a server; in the others this stays null, which stopServer checks
     * for.
     */
    private BeaconApiServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void listsAndPostsTheBeaconsNearThePhone() throws Exception {
        BeaconTestSupport.device();
        BeaconHelperReset.reset();
        // This id becomes the deviceId key read back under beaconCrewTracking.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
        server = new BeaconApiServer();
        BeaconTestSupport.serve(server);
        // Stored before the screen opens, so the beacon requests go to the local server.
        PrefsStore.putString(activity, "api_base_url", server.getBaseUrl());
        signIn("emp-1");
        // Timings in seconds; the alarm carries scanningTimer in milliseconds, so 100 s becomes
        // the 100000 checked below.
        db().child("clientOrganizations").child("org1").child("users").child("u1").child("nearBy")
                .setValue(map("alarmTimerSec", 120L, "scanningTimerSec", 100L));

        NearbyCrewActivity screen = open("nearbyCrew", NearbyCrewActivity.class);
        // MSBLEService and then ScanService are run after the screen opens and before the list is
        // awaited.
        BeaconTestSupport.runStartedService(activity.getApplication(), MSBLEService.class);
        BeaconTestSupport.runStartedService(activity.getApplication(), ScanService.class);

        RecyclerView list = screen.findViewById(ViewIds.beaconUserRecyclerView);
        // Waits until the adapter holds exactly one item.
        await(() -> list.getAdapter().getItemCount() == 1);
        // Measuring and laying out the list makes it bind a holder for position 0; before layout,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Lobby", ((TextView) row.itemView.findViewById(ViewIds.beaconUserName)).getText().toString());
        assertEquals("Hall", ((TextView) row.itemView.findViewById(ViewIds.beaconUserDepartment)).getText().toString());

        // The entry for phone-1 holds the key of the tracking event, which is then read under
        // events.
        Object eventKey = read(db().child("beaconCrewTracking").child("deviceId").child("phone-1"));
        Map<?, ?> event = (Map<?, ?>) read(db().child("beaconCrewTracking").child("events").child((String) eventKey));
        assertEquals("u1", event.get("uID"));
        assertEquals("org1", event.get("org"));
        Map<?, ?> beacon = (Map<?, ?>) ((List<?>) event.get("beacons")).get(0);
        assertEquals("Lobby", beacon.get("n"));
        // Read through Number, so the check holds whichever numeric type the database returns.
        assertEquals(31L, ((Number) beacon.get("id")).longValue());
        assertEquals(3000L, ((Number) beacon.get("b")).longValue());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(BeaconAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // 100 s from scanningTimerSec times 1000 gives 100000 ms.
        assertEquals(100000L, shadowOf(alarm.operation).getSavedIntent().getLongExtra("scanningTimer", 0));
    }

    @Test
    public void anUnreachableBeaconApiShowsTheErrorText() throws Exception {
        BeaconTestSupport.device();
        BeaconHelperReset.reset();
        int closed;
        // Binds a free port and closes it at once, so the URL below points at a port with nothing
        // listening.
        try (java.net.ServerSocket port = new java.net.ServerSocket(0)) {
            closed = port.getLocalPort();
        }
        PrefsStore.putString(activity, "api_base_url", "http://127.0.0.1:" + closed + "/api/2.0/");
        signIn("emp-1");
        NearbyCrewActivity screen = open("nearbyCrew", NearbyCrewActivity.class);
        TextView error = screen.findViewById(ViewIds.errorMessageTextView);
        await(() -> error.getVisibility() == android.view.View.VISIBLE);
        // The error view shows the beacon_fail_message text.
        assertEquals(screen.getString(com.renrirel.knownuggetssdk.R.string.beacon_fail_message), error.getText().toString());
    }

    @Test
    public void signOutEndsTheRescans() throws Exception {
        Application app = BeaconTestSupport.device();
        BeaconHelperReset.reset();
        signIn("emp-1");
        open("nearbyCrew", NearbyCrewActivity.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Waits for the screen to arm its first alarm.
        await(() -> alarms.peekNextScheduledAlarm() != null);

        // the alarm goes off: for the signed-in user the receiver re-scans and re-arms it, keeping
        // the phone awake (not its screen on) while it scans
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        // The wake lock's flags are read by reflection and must be PARTIAL_WAKE_LOCK.
        assertEquals(PowerManager.PARTIAL_WAKE_LOCK,
                (int) ReflectionHelpers.getField(ShadowPowerManager.getLatestWakeLock(), "mFlags"));
        // The receiver has armed a new alarm for itself.
        assertEquals(BeaconAlarmReceiver.class.getName(),
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        // Signs out through the channel with no arguments; the current user is then null.
        call("signOut", null);
        ShadowLooper.idleMainLooper();
        assertNull(UserUtils.getCurrentUser(app));
        // With no user signed in, firing the alarm leaves nothing scheduled, which ends the chain.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void aUserWithoutARecordInTheOrganisationGetsTheDefaultRescans() throws Exception {
        Application app = BeaconTestSupport.device();
        BeaconHelperReset.reset();
        signIn("emp-1");
        // With u1's record removed from the organisation, no nearBy timings are found, and the
        // alarm gets the 55000 ms scanningTimer asserted below.
        org().child("users").child("u1").removeValue();
        open("nearbyCrew", NearbyCrewActivity.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        await(() -> alarms.peekNextScheduledAlarm() != null);
        assertEquals(55000L, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getLongExtra("scanningTimer", 0));
    }

    @Test
    public void withoutLocationPermissionTheScreenAsksForIt() throws Exception {
        Application app = BeaconTestSupport.device();
        BeaconHelperReset.reset();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        signIn("emp-1");
        NearbyCrewActivity screen = open("nearbyCrew", NearbyCrewActivity.class);
        ShadowLooper.idleMainLooper();
        // The first permission the screen asks for is ACCESS_COARSE_LOCATION.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }
}
