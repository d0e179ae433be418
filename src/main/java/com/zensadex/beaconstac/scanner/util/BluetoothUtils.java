package com.zensadex.beaconstac.scanner.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zensadex.beaconstac.scanner.ScannerException;

/**
 * Bluetooth checks of the scanner. Each returns the error to report, or null when all is well.
 */
public class BluetoothUtils {
    public static final int ERROR_BLE_NOT_SUPPORTED = 2561;
    public static final int ERROR_BLUETOOTH_OFF = 2564;

    /**
     * Whether the device can scan at all: it needs Bluetooth LE and an adapter.
     */
    public static ScannerException checkAvailability(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                || getAdapter(context) == null) {
            return new ScannerException("Bluetooth LE not supported", ERROR_BLE_NOT_SUPPORTED);
        }
        return null;
    }

    /**
     * Whether scanning can go on now: availability, and the adapter switched on.
     */
    public static ScannerException checkStatus(Context context) {
        ScannerException e = checkAvailability(context);
        if (e != null) {
            return e;
        }
        if (!getAdapter(context).isEnabled()) {
            return new ScannerException("Bluetooth is off", ERROR_BLUETOOTH_OFF);
        }
        return null;
    }

    private static BluetoothAdapter getAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }
}
