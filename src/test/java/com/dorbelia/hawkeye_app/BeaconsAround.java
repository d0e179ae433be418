package com.dorbelia.hawkeye_app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.List;
import java.util.Random;

import devices.BeaconAdvertiser;

/**
 * The phone among the beacons of a beacons file ({@link BeaconAdvertiser}), in a run (when the
 * setting beacons.file is given) and in the tests: a phone with Bluetooth LE, its adapter and
 * location on, location granted to the app, and an Android ID; each beacon advertises every 350 ms
 * of the app's clock (as a beacon does, several times a second: a scan hears it within its first
 * half-second report) to the scans that are running, through Robolectric's Bluetooth LE scanner
 * shadow.
 */
public final class BeaconsAround {
    private BeaconsAround() {
    }

    public static void apply(Application app, String file) throws Exception {
        if (file == null || file.isEmpty()) {
            return;
        }
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        SystemPart.locationOn(app);
        ContentResolver resolver = app.getContentResolver();
        if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        }
        List<BeaconAdvertiser> beacons = BeaconAdvertiser.read(file);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                for (BeaconAdvertiser beacon : beacons) {
                    for (byte[] frame : beacon.advertise()) {
                        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(
                                    adapter.getRemoteDevice(beacon.address), ScanRecord.parseFromBytes(frame), beacon.rssi, 0));
                        }
                    }
                }
                main.postDelayed(this, 350);
            }
        });
    }
}
