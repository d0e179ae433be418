package com.dorbelia.hawkeye_app;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.dorbelia.bluetooth_helmet.blescanner.BleScanner;
import com.dorbelia.bluetooth_helmet.blescanner.ScanDuration;
import com.dorbelia.bluetooth_helmet.blescanner.ScanRange;
import com.dorbelia.bluetooth_helmet.blescanner.ScanType;
import com.dorbelia.bluetooth_helmet.blescanner.ScannedDevice;
import com.polidea.rxandroidble2.RxBleClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import devices.Bikes;

/**
 * The system's Bluetooth around the bikes stand-in (devices.Bikes), in a run and in the tests.
 * Given a bikes file (the setting bluetooth.bikes), RxBleClient.create hands the app the
 * stand-in's client, the adapter is on, the Bluetooth and location permissions are granted and the
 * phone has been up for a minute; without one the app gets RxAndroidBle's own client. The launcher's verbs "bluetooth off" and
 * "bluetooth on" turn the adapter as the system does, and "bluetooth scan" runs the helmet scan.
 */
public final class BluetoothSystem {
    private static boolean applied;

    @Implements(RxBleClient.class)
    public static class ShadowRxBleClient {
        @Implementation
        protected static RxBleClient create(Context context) {
            return applied ? Bikes.client() : reflector(RxBleClientReflector.class).create(context);
        }
    }

    @ForType(RxBleClient.class)
    interface RxBleClientReflector {
        @Static
        @Direct
        RxBleClient create(Context context);
    }

    /** Applies the bikes file that the setting names, if it names one. */
    public static void apply() throws Exception {
        String file = System.getProperty(Bikes.PROPERTY, "");
        if (!file.isEmpty()) {
            apply(file);
        }
    }

    public static void apply(String file) throws Exception {
        Bikes.load(file);
        applied = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // a phone that meets a bike has been up a while: BikeBleClient links first 30 s after boot
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
    }

    /** The launcher's verbs: "bluetooth off", "bluetooth on", "bluetooth scan [{tag, lat, lng}]". */
    static void verb(String word, Object arguments) throws Exception {
        System.out.println("system       bluetooth " + word + (arguments == null ? "" : " " + arguments));
        if (word.equals("scan")) {
            scan((Map<?, ?>) arguments);
        } else {
            adapter(word.equals("on"));
        }
    }

    /** The adapter turns on or off, and the system tells the app as Android does. */
    public static void adapter(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        for (int state : on ? new int[]{BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON}
                : new int[]{BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF}) {
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The helmet scan of the README, from a phone whose network location is lat, lng: for the
     * helmet "tag" (ScanType.TRIGGER), or a sweep of all (PERIODIC) without one.
     */
    private static void scan(Map<?, ?> arguments) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (arguments != null && arguments.containsKey("lat")) {
            SystemPart.fix(app, LocationManager.NETWORK_PROVIDER, ((Number) arguments.get("lat")).doubleValue(),
                    ((Number) arguments.get("lng")).doubleValue());
        }
        String tag = arguments == null ? null : (String) arguments.get("tag");
        AtomicBoolean done = new AtomicBoolean();
        new BleScanner(app).scan(ScanRange.NEAR, ScanDuration.SHORT, tag == null ? ScanType.PERIODIC : ScanType.TRIGGER, tag)
                .doFinally(() -> done.set(true))
                .subscribe(info -> {
                    System.out.println("system       scanned " + info.getType() + " at " + info.getScannedLat() + "," + info.getScannedLng());
                    for (ScannedDevice device : info.getScannedDevices()) {
                        System.out.println("system       found " + device.getMacId() + " " + device.getRssi());
                    }
                }, e -> System.out.println("system       scan failed " + e));
        // the results come through the main looper; a sweep ends within its 3 s window
        for (int i = 0; i < 500 && !done.get(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
