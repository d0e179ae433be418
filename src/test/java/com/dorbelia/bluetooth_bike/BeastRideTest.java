/*
 * Tests the Beast bike on the bike service channel through the helpers of BikeChannelTestBase.
 * Each test sets up bikes from a bikes file and sends bluetoothData before the connect action of
 * bleConnect. It then checks the bike's recorded state and commands together with the calls the
 * app sent to Dart. connectedBeast runs both steps and clears the Dart log, so later assertions
 * see only the calls made by the action under test.
 */
package com.dorbelia.bluetooth_bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.dorbelia.bluetooth_library.beast.BeastRideService;
import com.dorbelia.hawkeye_app.BluetoothSystem;
import com.dorbelia.hawkeye_app.MainActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import devices.Bikes;

/** The Beast bike's jobs on "com.hawkeye.bikeservice", as Dart calls them. */
public class BeastRideTest extends BikeChannelTestBase {

    @Test
    public void connectAuthenticatesWithTheSessionAndKey() {
        Bikes.BeastBike bike = (Bikes.BeastBike) Bikes.get(BEAST_MAC);
        // bluetoothData hands over the session as tokenKey, together with the key and the MAC; the
        // connect action then authenticates with them.
        assertEquals("done", call("bluetoothData", "bikeType", "beast", "tokenKey", BEAST_SESSION, "bikeId", 7,
                "bleMac", BEAST_MAC, "licensePlate", "KA01", "encryptionKey", BEAST_KEY));
        assertEquals("done", call("bleConnect", "bikeType", "beast", "bikeState", "connect"));
        assertTrue(bike.authenticated);
        assertTrue(dart.containsAll(Arrays.asList("stateConnected:beast", "authenticated:beast", "bikeLock:beast")));
    }

    @Test
    public void wrongSessionIsRejected() throws Exception {
        // the bike expects the session {6, 6, 6}
        bikes("{\"" + BEAST_MAC + "\": {\"type\": \"beast\", \"key\": \"" + BEAST_KEY + "\", \"session\": \"BgYG\"}}");
        Bikes.BeastBike bike = (Bikes.BeastBike) Bikes.get(BEAST_MAC);
        // The app still sends the session that the default file expects, so authentication fails
        // against the file written above.
        call("bluetoothData", "bikeType", "beast", "tokenKey", BEAST_SESSION, "bikeId", 7, "bleMac", BEAST_MAC,
                "licensePlate", "KA01", "encryptionKey", BEAST_KEY);
        call("bleConnect", "bikeType", "beast", "bikeState", "connect");
        assertFalse(bike.authenticated);
        assertTrue(dart.contains("authenticationFailed:beast"));
        assertFalse(dart.contains("authenticated:beast"));
    }

    @Test
    public void unLockAndLockCommandTheBike() {
        Bikes.BeastBike bike = connectedBeast();
        call("bleConnect", "bikeType", "beast", "bikeState", "unLock");
        assertEquals(0, bike.locked);
        // The order is exact: bikeUnlock comes before handleLock.
        assertEquals(Arrays.asList("bikeUnlock:beast", "handleLock:beast"), dart);
        dart.clear();
        call("bleConnect", "bikeType", "beast", "bikeState", "lock");
        assertEquals(1, bike.locked);
        // commands was not cleared after unLock, so it holds 8 from unLock followed by 6 from
        // lock.
        assertEquals(Arrays.asList(8, 6), bike.commands);
        assertTrue(dart.contains("bikeLock:beast"));
    }

    @Test
    public void fetchBikeDataReadsTheStatusThatGetLastStatusReturns() throws Exception {
        // This file adds odometer, latitude and handle values, which getLastStatus must echo back.
        bikes("{\"" + BEAST_MAC + "\": {\"type\": \"beast\", \"key\": \"" + BEAST_KEY + "\", \"session\": \""
                + BEAST_SESSION + "\", \"odometer\": 54321, \"lat\": 12.5, \"handleEvent\": 3}}");
        connectedBeast();
        call("bleConnect", "bikeType", "beast", "bikeState", "fetchBikeData");
        assertTrue(dart.contains("handleUnLock:beast"));
        JSONObject status = new JSONObject((String) call("getLastStatus", "bikeType", "beast"));
        assertEquals(54321, status.getInt("odometerInHectometer"));
        assertEquals(12.5, status.getDouble("lat"), 0.001);
        assertEquals(0, status.getInt("bikeLockStatus"));
        // knobStatus carries the handleEvent 3 from the bikes file.
        assertEquals(3, status.getInt("knobStatus"));
        assertEquals(40, status.getInt("speedInMetersPerSec"));
        assertTrue(status.getBoolean("isConnected"));
    }

    @Test
    public void closeEndsTheRide() {
        Bikes.BeastBike bike = connectedBeast();
        call("bleConnect", "bikeType", "beast", "bikeState", "close");
        // connectionClosed must be the first call Dart sees after close, ahead of the disconnect
        // state.
        assertEquals("connectionClosed:beast", dart.get(0));
        assertTrue(dart.contains("stateDisconnected:beast"));
        assertNull(service(BeastRideService.class));
        // the service's end tells the bike to drop the link
        assertEquals(Arrays.asList(35), bike.commands);
    }

    @Test
    public void commandWaitsForBluetoothUntilTurnedOnOrDenied() {
        Bikes.BeastBike bike = connectedBeast();
        BluetoothSystem.adapter(false);
        // With the adapter off, the unlock is held rather than sent.
        call("bleConnect", "bikeType", "beast", "bikeState", "unLock");
        BluetoothSystem.adapter(true);
        call("bleConnect", "bikeType", "beast", "bikeState", "turnedOn");
        assertEquals(Arrays.asList(8), bike.commands);

        BluetoothSystem.adapter(false);
        call("bleConnect", "bikeType", "beast", "bikeState", "lock");
        // bleDenied drops the held lock, so the next turnedOn adds nothing and commands stays at
        // the single 8.
        call("bleConnect", "bikeType", "beast", "bikeState", "bleDenied");
        BluetoothSystem.adapter(true);
        call("bleConnect", "bikeType", "beast", "bikeState", "turnedOn");
        assertEquals(Arrays.asList(8), bike.commands);
    }

    @Test
    public void inversOnlyActionsSendNothingToABeastBike() {
        Bikes.BeastBike bike = connectedBeast();
        // Actions meant for Invers boxes still reply done, but they send the bike nothing.
        assertEquals("done", call("bleConnect", "bikeType", "beast", "bikeState", "unlockKnob"));
        assertEquals("done", call("bleConnect", "bikeType", "beast", "bikeState", "UnlockTrunkOpen"));
        assertTrue(bike.commands.isEmpty());
    }

    @Test
    public void unRegisterLocksAConnectedBikeFirst() {
        Bikes.BeastBike bike = connectedBeast();
        assertEquals("done", call("unRegister", "bikeType", "beast"));
        // A connected bike is locked with 6 before the service's end sends 35.
        assertEquals(Arrays.asList(6, 35), bike.commands);
        assertNull(service(BeastRideService.class));
        assertTrue(dart.contains("connectionClosed:beast"));
    }

    @Test
    public void rideNotificationShowsTheRemoteConfigTextAndOpensTheApp() {
        // the server's values: src/test/resources/remote-config.json
        connectedBeast();
        Notification notification = shadowOf(service(BeastRideService.class)).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("Ride on", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your bike is connected", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens MainActivity; connectedBeast is what put the service in
        // the foreground.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
