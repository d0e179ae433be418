/*
 * Keeps one process-wide broadcast receiver and one listener in static fields, so all callers
 * share them. register creates and attaches the receiver only when none exists, and unregister
 * clears it so a later register makes a fresh one.
 */
package com.dorbelia.bluetooth_bike.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the Bluetooth adapter for the bike plugin: register starts telling the listener when
 * the adapter turns on or off, unregister stops it. stop turns the adapter off.
 */
public final class BluetoothHelper {
    private static BluetoothState listener;
    private static BroadcastReceiver receiver;

    private BluetoothHelper() {
    }

    public static void setListener(BluetoothState state) {
        listener = state;
    }

    /** Registers once per process; returns whether Bluetooth is on now. */
    public static boolean register(Context context) {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // Transitional states such as turning on or off, and the ERROR default when
                    // the extra is missing, fall through both branches and are ignored.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    // The listener is read on each broadcast, so setListener can change it after
                    // registration. A null listener drops the event.
                    BluetoothState l = listener;
                    if (l == null) {
                        return;
                    }
                    if (state == BluetoothAdapter.STATE_ON) {
                        l.onStateChanged(BluetoothState.State.BT_ON);
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        l.onStateChanged(BluetoothState.State.BT_OFF);
                    }
                }
            };
            // The application context is used here and in unregister so both calls work on the
            // same context.
            context.getApplicationContext().registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        return isEnabled();
    }

    public static void unregister(Context context) {
        if (receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
            // Clearing the field lets the next register attach a new receiver.
            receiver = null;
        }
    }

    public static boolean isEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter counts as off.
        return adapter != null && adapter.isEnabled();
    }

    public static void stop() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.disable();
        }
    }
}
