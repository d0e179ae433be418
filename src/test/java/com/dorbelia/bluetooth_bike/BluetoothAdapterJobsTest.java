package com.dorbelia.bluetooth_bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

/** The adapter jobs of "com.hawkeye.bikeservice": bluetoothPerm, checkBleConnection, bleOff. */
public class BluetoothAdapterJobsTest extends BikeChannelTestBase {

    @Test
    public void bluetoothPermTellsDartTheAdapterStateAndItsChanges() {
        assertEquals("done", call("bluetoothPerm", "bikeType", "beast"));
        assertEquals(Collections.singletonList("bluetoothTurnedOn:beast"), dart);
        adapterBroadcast(BluetoothAdapter.STATE_OFF);
        adapterBroadcast(BluetoothAdapter.STATE_TURNING_ON);
        adapterBroadcast(BluetoothAdapter.STATE_ON);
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
        dart.clear();
        adapterBroadcast(BluetoothAdapter.STATE_OFF);
        assertTrue(dart.isEmpty());
    }

    /** The system's part: the adapter changed state. */
    private void adapterBroadcast(int state) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        ShadowLooper.idleMainLooper();
    }
}
