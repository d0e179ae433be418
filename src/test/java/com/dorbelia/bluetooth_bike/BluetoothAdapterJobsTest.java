/*
 * Tests the adapter jobs. bluetoothPerm starts forwarding adapter changes to Dart,
 * checkBleConnection replies with the adapter state as a Boolean, and unRegister stops the
 * forwarding.
 */
package com.dorbelia.bluetooth_bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorbelia.hawkeye_app.BluetoothSystem;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** The adapter jobs of "com.hawkeye.bikeservice": bluetoothPerm, checkBleConnection, bleOff. */
public class BluetoothAdapterJobsTest extends BikeChannelTestBase {

    @Test
    public void bluetoothPermTellsDartTheAdapterStateAndItsChanges() {
        assertEquals("done", call("bluetoothPerm", "bikeType", "beast"));
        assertEquals(Collections.singletonList("bluetoothTurnedOn:beast"), dart);
        BluetoothSystem.adapter(false);
        BluetoothSystem.adapter(true);
        // Change events carry no argument map, so the log records them without a bike type, unlike
        // the first call made in reply to bluetoothPerm.
        assertEquals(Arrays.asList("bluetoothTurnedOn:beast", "bluetoothTurnedOff", "bluetoothTurnedOn"), dart);
    }

    @Test
    public void bleOffTurnsTheAdapterOff() {
        assertEquals(true, call("checkBleConnection", "bikeType", "invers"));
        assertEquals("done", call("bleOff", "bikeType", "invers"));
        assertEquals(false, call("checkBleConnection", "bikeType", "invers"));
    }

    @Test
    public void unRegisterStopsTheAdapterEvents() {
        call("bluetoothPerm", "bikeType", "invers");
        call("unRegister", "bikeType", "invers");
        // Clearing after unRegister means the check below sees only what the switch sends.
        dart.clear();
        BluetoothSystem.adapter(false);
        assertTrue(dart.isEmpty());
    }
}
