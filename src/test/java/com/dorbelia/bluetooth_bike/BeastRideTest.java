package com.dorbelia.bluetooth_bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;

import com.dorbelia.bluetooth_library.beast.BeastRideService;
import com.dorbelia.hawkeye_app.MainActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The Beast bike's jobs on "com.hawkeye.bikeservice", as Dart calls them. */
public class BeastRideTest extends BikeChannelTestBase {

    @Test
    public void connectAuthenticatesWithTheSessionAndKey() {
        FakeBikes.BeastBike bike = FakeBikes.add(new FakeBikes.BeastBike(BEAST_MAC, BEAST_KEY, new byte[]{1, 2, 3, 4, 5, 6}));
        assertEquals("done", call("bluetoothData", "bikeType", "beast", "tokenKey", BEAST_SESSION, "bikeId", 7,
                "bleMac", BEAST_MAC, "licensePlate", "KA01", "encryptionKey", BEAST_KEY));
        assertEquals("done", call("bleConnect", "bikeType", "beast", "bikeState", "connect"));
        assertTrue(bike.authenticated);
        assertTrue(dart.containsAll(Arrays.asList("stateConnected:beast", "authenticated:beast", "bikeLock:beast")));
    }

    @Test
    public void wrongSessionIsRejected() {
        FakeBikes.BeastBike bike = FakeBikes.add(new FakeBikes.BeastBike(BEAST_MAC, BEAST_KEY, new byte[]{6, 6, 6}));
        call("bluetoothData", "bikeType", "beast", "tokenKey", BEAST_SESSION, "bikeId", 7, "bleMac", BEAST_MAC,
                "licensePlate", "KA01", "encryptionKey", BEAST_KEY);
        call("bleConnect", "bikeType", "beast", "bikeState", "connect");
        assertFalse(bike.authenticated);
        assertTrue(dart.contains("authenticationFailed:beast"));
        assertFalse(dart.contains("authenticated:beast"));
    }

    @Test
    public void unLockAndLockCommandTheBike() {
        FakeBikes.BeastBike bike = connectedBeast();
        call("bleConnect", "bikeType", "beast", "bikeState", "unLock");
        assertEquals(0, bike.locked);
        assertEquals(Arrays.asList("bikeUnlock:beast", "handleLock:beast"), dart);
        dart.clear();
        call("bleConnect", "bikeType", "beast", "bikeState", "lock");
        assertEquals(1, bike.locked);
        assertEquals(Arrays.asList(8, 6), bike.commands);
        assertTrue(dart.contains("bikeLock:beast"));
    }

    @Test
    public void fetchBikeDataReadsTheStatusThatGetLastStatusReturns() throws Exception {
        FakeBikes.BeastBike bike = connectedBeast();
        bike.odometer = 54321;
        bike.handleEvent = 3;
        call("bleConnect", "bikeType", "beast", "bikeState", "fetchBikeData");
        assertTrue(dart.contains("handleUnLock:beast"));
        JSONObject status = new JSONObject((String) call("getLastStatus", "bikeType", "beast"));
        assertEquals(54321, status.getInt("odometerInHectometer"));
        assertEquals(12.9, status.getDouble("lat"), 0.001);
        assertEquals(0, status.getInt("bikeLockStatus"));
        assertEquals(3, status.getInt("knobStatus"));
        assertEquals(40, status.getInt("speedInMetersPerSec"));
        assertTrue(status.getBoolean("isConnected"));
    }

    @Test
    public void closeEndsTheRide() {
        FakeBikes.BeastBike bike = connectedBeast();
        call("bleConnect", "bikeType", "beast", "bikeState", "close");
        assertEquals("connectionClosed:beast", dart.get(0));
        assertTrue(dart.contains("stateDisconnected:beast"));
        assertNull(service(BeastRideService.class));
        // the service's end tells the bike to drop the link
        assertEquals(Arrays.asList(35), bike.commands);
    }

    @Test
    public void commandWaitsForBluetoothUntilTurnedOnOrDenied() {
        FakeBikes.BeastBike bike = connectedBeast();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        call("bleConnect", "bikeType", "beast", "bikeState", "unLock");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        call("bleConnect", "bikeType", "beast", "bikeState", "turnedOn");
        assertEquals(Arrays.asList(8), bike.commands);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        call("bleConnect", "bikeType", "beast", "bikeState", "lock");
        call("bleConnect", "bikeType", "beast", "bikeState", "bleDenied");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        call("bleConnect", "bikeType", "beast", "bikeState", "turnedOn");
        assertEquals(Arrays.asList(8), bike.commands);
    }

    @Test
    public void inversOnlyActionsSendNothingToABeastBike() {
        FakeBikes.BeastBike bike = connectedBeast();
        assertEquals("done", call("bleConnect", "bikeType", "beast", "bikeState", "unlockKnob"));
        assertEquals("done", call("bleConnect", "bikeType", "beast", "bikeState", "UnlockTrunkOpen"));
        assertTrue(bike.commands.isEmpty());
    }

    @Test
    public void unRegisterLocksAConnectedBikeFirst() {
        FakeBikes.BeastBike bike = connectedBeast();
        assertEquals("done", call("unRegister", "bikeType", "beast"));
        assertEquals(Arrays.asList(6), bike.commands);
        assertTrue(dart.contains("connectionClosed:beast"));
    }

    @Test
    public void rideNotificationShowsTheRemoteConfigTextAndOpensTheApp() {
        Map<String, Object> config = new HashMap<>();
        config.put("trip_p_notif_title", "Ride on");
        config.put("trip_p_notif_text", "Your bike is connected");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        connectedBeast();
        Notification notification = shadowOf(service(BeastRideService.class)).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("Ride on", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your bike is connected", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
