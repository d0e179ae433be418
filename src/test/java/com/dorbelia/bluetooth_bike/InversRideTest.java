/*
 * Tests the Invers box on the bike service channel in the same pattern as the Beast tests.
 * bluetoothData passes a token whose parts, split by "&&&", match the box's sessionKey and
 * encryptionKey in the bikes file, and the connect action then authenticates. Each bleConnect
 * action is checked by the box's recorded commands, by its immobilizer, central lock and ignition
 * fields, and by the calls sent to Dart. connectedInvers connects with hasKnob true and then
 * clears the Dart log.
 */
package com.dorbelia.bluetooth_bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorbelia.bluetooth_library.invers.InversRideService;
import com.dorbelia.hawkeye_app.BluetoothSystem;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import devices.Bikes;

/** The Invers bike's jobs on "com.hawkeye.bikeservice", as Dart calls them. */
public class InversRideTest extends BikeChannelTestBase {

    @Test
    public void connectAuthenticatesAndReadsTheBox() {
        Bikes.InversBox box = (Bikes.InversBox) Bikes.get(INVERS_MAC);
        assertEquals("done", call("bluetoothData", "bikeType", "invers", "tokenKey", INVERS_TOKEN, "bikeId", 8,
                "bleMac", INVERS_MAC, "licensePlate", "KA02", "hasKnob", true));
        assertEquals("done", call("bleConnect", "bikeType", "invers", "bikeState", "connect"));
        assertTrue(box.authenticated);
        // Connect reads the lock and handle state, which reach Dart as bikeLock and handleLock.
        assertTrue(dart.containsAll(Arrays.asList("stateConnected:invers", "bikeLock:invers", "handleLock:invers")));
    }

    @Test
    public void wrongTokenIsNotAuthenticated() throws Exception {
        // The box now takes session-2 and key-2, which the token's session-1 and key-1 do not
        // match.
        bikes("{\"" + INVERS_MAC + "\": {\"type\": \"invers\", \"sessionKey\": \"session-2\", \"encryptionKey\": \"key-2\"}}");
        Bikes.InversBox box = (Bikes.InversBox) Bikes.get(INVERS_MAC);
        call("bluetoothData", "bikeType", "invers", "tokenKey", INVERS_TOKEN, "bikeId", 8, "bleMac", INVERS_MAC,
                "licensePlate", "KA02");
        call("bleConnect", "bikeType", "invers", "bikeState", "connect");
        call("bleConnect", "bikeType", "invers", "bikeState", "unLock");
        assertFalse(box.authenticated);
        // Without authentication, unLock sends no command and Dart hears no unlock.
        assertTrue(box.commands.isEmpty());
        assertFalse(dart.contains("bikeUnlock:invers"));
    }

    @Test
    public void unLockAndLockCommandTheBox() {
        Bikes.InversBox box = connectedInvers();
        call("bleConnect", "bikeType", "invers", "bikeState", "unLock");
        assertEquals(2, box.immobilizer);
        assertTrue(dart.contains("bikeUnlock:invers"));
        dart.clear();
        call("bleConnect", "bikeType", "invers", "bikeState", "lock");
        assertEquals(1, box.immobilizer);
        // Commands accumulate: 8 from unLock, then 5 from lock.
        assertEquals(Arrays.asList(8, 5), box.commands);
        assertTrue(dart.contains("bikeLock:invers"));
    }

    @Test
    public void unlockKnobReleasesTheKnobThenMobilizes() {
        Bikes.InversBox box = connectedInvers();
        call("bleConnect", "bikeType", "invers", "bikeState", "unlockKnob");
        // The 0 goes first, followed by the 8 that unLock also sends.
        assertEquals(Arrays.asList(0, 8), box.commands);
        assertTrue(dart.contains("bikeUnlock:invers"));
    }

    @Test
    public void trunkOpensAloneOrAfterMobilizing() {
        Bikes.InversBox box = connectedInvers();
        call("bleConnect", "bikeType", "invers", "bikeState", "trunkOpen");
        assertEquals(Collections.singletonList(2), box.commands);
        call("bleConnect", "bikeType", "invers", "bikeState", "UnlockTrunkOpen");
        // UnlockTrunkOpen appends 8 and then 2 to the earlier 2, leaving the central lock at 2.
        assertEquals(Arrays.asList(2, 8, 2), box.commands);
        assertEquals(2, box.centralLock);
    }

    @Test
    public void locateBikeSendsTheLocateWord() {
        Bikes.InversBox box = connectedInvers();
        call("bleConnect", "bikeType", "invers", "bikeState", "locateBike");
        // The locate action sends the single command 256.
        assertEquals(Collections.singletonList(256), box.commands);
    }

    @Test
    public void fetchBikeDataReadsHandleAndIgnition() {
        Bikes.InversBox box = connectedInvers();
        // The box fields are set directly before the fetch, so the app reads these values.
        box.alarmInput1 = 2;
        box.ignition = 2;
        call("bleConnect", "bikeType", "invers", "bikeState", "fetchBikeData");
        assertTrue(dart.contains("ignitionOn:invers"));
        box.ignition = 1;
        // fetchOdometerData is followed by a handle check; the Dart log was not cleared, so it
        // holds the calls from both fetches.
        call("bleConnect", "bikeType", "invers", "bikeState", "fetchOdometerData");
        assertTrue(dart.contains("handleUnLock:invers"));
    }

    @Test
    public void getLastStatusGivesTheBoxStatusAndTheSameAddressEachTime() throws Exception {
        // Only the odometer and the local address come from this file; the GSM and window values
        // asserted below are not set in it.
        bikes("{\"" + INVERS_MAC + "\": {\"type\": \"invers\", \"sessionKey\": \"session-1\", \"encryptionKey\": \"key-1\","
                + " \"odometer\": 5000, \"localIp\": \"10.0.0.7\"}}");
        connectedInvers();
        JSONObject status = new JSONObject((String) call("getLastStatus", "bikeType", "invers"));
        assertEquals("10.0.0.7", status.getString("localIPAddress"));
        assertEquals(5000, status.getInt("odometerInHectometer"));
        assertEquals(0x1A2B, status.getInt("gsmLAC"));
        assertEquals(98765, status.getInt("gsmCellID"));
        assertEquals(262, status.getInt("gsmMCC"));
        assertEquals(1, status.getInt("windows"));
        assertTrue(status.getBoolean("isConnected"));
        // A second read must give the same local address as the first.
        JSONObject again = new JSONObject((String) call("getLastStatus", "bikeType", "invers"));
        assertEquals("10.0.0.7", again.getString("localIPAddress"));
    }

    @Test
    public void closeEndsTheRide() {
        Bikes.InversBox box = connectedInvers();
        call("bleConnect", "bikeType", "invers", "bikeState", "close");
        assertEquals("connectionClosed:invers", dart.get(0));
        assertTrue(dart.contains("stateDisconnected:invers"));
        assertNull(service(InversRideService.class));
        // close drops the box's link as well as stopping the service.
        assertFalse(box.connected());
    }

    @Test
    public void commandWaitsForBluetoothUntilTurnedOnOrDenied() {
        Bikes.InversBox box = connectedInvers();
        BluetoothSystem.adapter(false);
        // The adapter is off, so this unLock waits for turnedOn.
        call("bleConnect", "bikeType", "invers", "bikeState", "unLock");
        BluetoothSystem.adapter(true);
        call("bleConnect", "bikeType", "invers", "bikeState", "turnedOn");
        assertEquals(Collections.singletonList(8), box.commands);

        BluetoothSystem.adapter(false);
        call("bleConnect", "bikeType", "invers", "bikeState", "lock");
        // bleDenied drops the held lock, so commands stays at the single 8 after turnedOn.
        call("bleConnect", "bikeType", "invers", "bikeState", "bleDenied");
        BluetoothSystem.adapter(true);
        call("bleConnect", "bikeType", "invers", "bikeState", "turnedOn");
        assertEquals(Collections.singletonList(8), box.commands);
    }

    @Test
    public void unRegisterClosesAtOnceWhenUnlocked() {
        Bikes.InversBox box = connectedInvers();
        call("bleConnect", "bikeType", "invers", "bikeState", "unLock");
        // Clearing after unLock leaves only what unRegister sends.
        box.commands.clear();
        assertEquals("done", call("unRegister", "bikeType", "invers"));
        // An unlocked box gets no lock command before it is closed.
        assertTrue(box.commands.isEmpty());
        assertNull(service(InversRideService.class));
        assertTrue(dart.contains("connectionClosed:invers"));
    }

    @Test
    public void unRegisterLocksFirstAndClosesOnceLocked() {
        Bikes.InversBox box = connectedInvers();
        // locked, as read at connect: lock again, and close when the lock is seen
        assertEquals("done", call("unRegister", "bikeType", "invers"));
        // There is a single lock command, and the close follows once the lock is seen, without
        // bikeLock being reported to Dart.
        assertEquals(Collections.singletonList(5), box.commands);
        assertNull(service(InversRideService.class));
        assertFalse(dart.contains("bikeLock:invers"));
        assertTrue(dart.contains("connectionClosed:invers"));
    }
}
