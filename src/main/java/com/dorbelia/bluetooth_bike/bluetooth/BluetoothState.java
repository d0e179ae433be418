package com.dorbelia.bluetooth_bike.bluetooth;

/**
 * Told by BluetoothHelper when the Bluetooth adapter turns on or off.
 */
public interface BluetoothState {
    enum State {
        BT_ON, BT_OFF
    }

    void onStateChanged(State state);
}
