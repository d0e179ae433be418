package com.dorbelia.bluetooth_bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.dorbelia.bluetooth_library.invers.InversRideService;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** The Invers bike's jobs on "com.hawkeye.bikeservice", as Dart calls them. */
public class InversRideTest extends BikeChannelTestBase {

    @Test
    public void connectAuthenticatesAndReadsTheBox() {
        FakeBikes.InversBox box = FakeBikes.add(new FakeBikes.InversBox(INVERS_MAC, "session-1&&&key-1"));
        assertEquals("done", call("bluetoothData", "bikeType", "invers", "tokenKey", INVERS_TOKEN, "bikeId", 8,
                "bleMac", INVERS_MAC, "licensePlate", "KA02", "hasKnob", true));
        assertEquals("done", call("bleConnect", "bikeType", "invers", "bikeState", "connect"));
        assertTrue(box.authenticated);
        assertTrue(dart.containsAll(Arrays.asList("stateConnected:invers", "bikeLock:invers", "handleLock:invers")));
    }

    @Test
    public void wrongTokenIsNotAuthenticated() {
        FakeBikes.InversBox box = FakeBikes.add(new FakeBikes.InversBox(INVERS_MAC, "session-2&&&key-2"));
        call("bluetoothData", "bikeType", "invers", "tokenKey", INVERS_TOKEN, "bikeId", 8, "bleMac", INVERS_MAC,
                "licensePlate", "KA02");
        call("bleConnect", "bikeType", "invers", "bikeState", "connect");
        call("bleConnect", "bikeType", "invers", "bikeState", "unLock");
        assertFalse(box.authenticated);
        assertTrue(box.commands.isEmpty());
        assertFalse(dart.contains("bikeUnlock:invers"));
    }

    @Test
    public void unLockAndLockCommandTheBox() {
        FakeBikes.InversBox box = connectedInvers();
        call("bleConnect", "bikeType", "invers", "bikeState", "unLock");
        assertEquals(2, box.immobilizer);
        assertTrue(dart.contains("bikeUnlock:invers"));
        dart.clear();
        call("bleConnect", "bikeType", "invers", "bikeState", "lock");
        assertEquals(1, box.immobilizer);
        assertEquals(Arrays.asList(8, 5), box.commands);
        assertTrue(dart.contains("bikeLock:invers"));
    }

    @Test
    public void unlockKnobReleasesTheKnobThenMobilizes() {
        FakeBikes.InversBox box = connectedInvers();
        call("bleConnect", "bikeType", "invers", "bikeState", "unlockKnob");
        assertEquals(Arrays.asList(0, 8), box.commands);
        assertTrue(dart.contains("bikeUnlock:invers"));
    }

    @Test
    public void trunkOpensAloneOrAfterMobilizing() {
        FakeBikes.InversBox box = connectedInvers();
        call("bleConnect", "bikeType", "invers", "bikeState", "trunkOpen");
        assertEquals(Collections.singletonList(2), box.commands);
        call("bleConnect", "bikeType", "invers", "bikeState", "UnlockTrunkOpen");
        assertEquals(Arrays.asList(2, 8, 2), box.commands);
        assertEquals(2, box.centralLock);
    }

    @Test
    public void locateBikeSendsTheLocateWord() {
        FakeBikes.InversBox box = connectedInvers();
        call("bleConnect", "bikeType", "invers", "bikeState", "locateBike");
        assertEquals(Collections.singletonList(256), box.commands);
    }

    @Test
    public void fetchBikeDataReadsHandleAndIgnition() {
        FakeBikes.InversBox box = connectedInvers();
        box.alarmInput1 = 2;
        box.ignition = 2;
        call("bleConnect", "bikeType", "invers", "bikeState", "fetchBikeData");
        assertTrue(dart.contains("ignitionOn:invers"));
        box.ignition = 1;
        call("bleConnect", "bikeType", "invers", "bikeState", "fetchOdometerData");
        assertTrue(dart.contains("handleUnLock:invers"));
    }

    @Test
    public void getLastStatusGivesTheBoxStatusAndTheSameAddressEachTime() throws Exception {
        connectedInvers();
        JSONObject status = new JSONObject((String) call("getLastStatus", "bikeType", "invers"));
        assertEquals("192.168.0.1", status.getString("localIPAddress"));
        assertEquals(4321, status.getInt("odometerInHectometer"));
        assertEquals(0x1A2B, status.getInt("gsmLAC"));
        assertEquals(98765, status.getInt("gsmCellID"));
        assertEquals(262, status.getInt("gsmMCC"));
        assertEquals(1, status.getInt("windows"));
        assertTrue(status.getBoolean("isConnected"));
        JSONObject again = new JSONObject((String) call("getLastStatus", "bikeType", "invers"));
        assertEquals("192.168.0.1", again.getString("localIPAddress"));
    }

    @Test
    public void closeEndsTheRide() {
        FakeBikes.InversBox box = connectedInvers();
        call("bleConnect", "bikeType", "invers", "bikeState", "close");
        assertEquals("connectionClosed:invers", dart.get(0));
        assertTrue(dart.contains("stateDisconnected:invers"));
        assertNull(service(InversRideService.class));
        assertFalse(box.connected());
    }

    @Test
    public void commandWaitsForBluetoothUntilTurnedOnOrDenied() {
        FakeBikes.InversBox box = connectedInvers();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        call("bleConnect", "bikeType", "invers", "bikeState", "unLock");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        call("bleConnect", "bikeType", "invers", "bikeState", "turnedOn");
        assertEquals(Collections.singletonList(8), box.commands);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        call("bleConnect", "bikeType", "invers", "bikeState", "lock");
        call("bleConnect", "bikeType", "invers", "bikeState", "bleDenied");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        call("bleConnect", "bikeType", "invers", "bikeState", "turnedOn");
        assertEquals(Collections.singletonList(8), box.commands);
    }

    @Test
    public void unRegisterClosesAtOnceWhenUnlocked() {
        FakeBikes.InversBox box = connectedInvers();
        call("bleConnect", "bikeType", "invers", "bikeState", "unLock");
        box.commands.clear();
        assertEquals("done", call("unRegister", "bikeType", "invers"));
        assertTrue(box.commands.isEmpty());
        assertNull(service(InversRideService.class));
        assertTrue(dart.contains("connectionClosed:invers"));
    }

    @Test
    public void unRegisterLocksFirstAndClosesOnceLocked() {
        FakeBikes.InversBox box = connectedInvers();
        // locked, as read at connect: lock again, and close when the lock is seen
        assertEquals("done", call("unRegister", "bikeType", "invers"));
        assertEquals(Collections.singletonList(5), box.commands);
        assertNull(service(InversRideService.class));
        assertFalse(dart.contains("bikeLock:invers"));
        assertTrue(dart.contains("connectionClosed:invers"));
    }
}
