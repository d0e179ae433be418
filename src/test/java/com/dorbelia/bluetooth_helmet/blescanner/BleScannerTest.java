/*
 * Checks the helmet scan against a bikes file of two helmets, written to a temp file and applied
 * before each test. The shadow in @Config makes RxBleClient.create hand the scanner the bikes
 * client once BluetoothSystem has applied a file. Each test subscribes through a TestObserver,
 * then idles the main looper so that whatever the scan delivers there reaches the observer before
 * values() is read. Two tests set the phone's location first; the third leaves it unset.
 */
package com.dorbelia.bluetooth_helmet.blescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorbelia.hawkeye_app.BluetoothSystem;
import com.dorbelia.hawkeye_app.SystemPart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import io.reactivex.observers.TestObserver;

/** The helmet scan (no caller in the app): a sweep of the helmets of a bikes file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothSystem.ShadowRxBleClient.class, instrumentedPackages = "com.polidea.rxandroidble2")
public class BleScannerTest {
    private BleScanner scanner;

    @Before
    public void helmetsNearby() throws Exception {
        File bikes = File.createTempFile("bikes", ".json");
        bikes.deleteOnExit();
        // Keys are helmet MAC ids; only the second helmet gives an rssi, which the tag test
        // expects back as -70.
        Files.write(bikes.toPath(), "{\"11:22:33:44:55:01\": {\"type\": \"helmet\"}, \"11:22:33:44:55:02\": {\"type\": \"helmet\", \"rssi\": -70}}"
                .getBytes(StandardCharsets.UTF_8));
        // apply loads the file, grants the Bluetooth and location permissions, enables the adapter
        // and advances the main looper a minute, so the scanner built next meets that state.
        BluetoothSystem.apply(bikes.getPath());
        scanner = new BleScanner(RuntimeEnvironment.getApplication());
    }

    /** The phone's place, as the launcher's -Dlocation gives it. */
    private static void located() {
        SystemPart.location(RuntimeEnvironment.getApplication(), "12.97,77.59");
        // Runs any work that location() posted to the main looper before a scan begins.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void scanForATagGivesThatHelmetAlone() {
        located();
        TestObserver<ScanInfoModel> scan = scanner.scan(ScanRange.NEAR, ScanDuration.SHORT, ScanType.TRIGGER,
                "11:22:33:44:55:02").test();
        // get(0) below throws if the scan emitted nothing while the looper idled.
        ShadowLooper.idleMainLooper();
        ScanInfoModel info = scan.values().get(0);
        // Tagging the second MAC leaves out the other helmet of the file.
        assertEquals(1, info.getScannedDevices().length);
        ScannedDevice helmet = info.getScannedDevices()[0];
        assertEquals("11:22:33:44:55:02", helmet.getMacId());
        assertEquals(-70, helmet.getRssi());
        assertEquals(Integer.valueOf(-8), helmet.getTxLevel());
        assertEquals(12.97, helmet.getScannedLat(), 0.0001);
        assertEquals("trigger", info.getType());
    }

    @Test
    public void sweepKeepsOneResultPerHelmet() {
        located();
        TestObserver<ScanInfoModel> scan = scanner.scan(ScanRange.FAR, ScanDuration.LONG, ScanType.PERIODIC, null).test();
        ShadowLooper.idleMainLooper();
        ScanInfoModel info = scan.values().get(0);
        // One entry for each of the file's two helmets.
        assertEquals(2, info.getScannedDevices().length);
        assertEquals("periodic", info.getType());
        assertEquals(77.59, info.getScannedLng(), 0.0001);
    }

    @Test
    public void aPhoneWithNoLastLocationStillGetsTheSweep() {
        TestObserver<ScanInfoModel> scan = scanner.scan(ScanRange.FAR, ScanDuration.LONG, ScanType.PERIODIC, null).test();
        ShadowLooper.idleMainLooper();
        ScanInfoModel info = scan.values().get(0);
        assertEquals(2, info.getScannedDevices().length);
        // With no location, the scan still emits, with null coordinates on the result and on each
        // device.
        assertNull(info.getScannedLat());
        assertNull(info.getScannedDevices()[0].getScannedLat());
    }
}
