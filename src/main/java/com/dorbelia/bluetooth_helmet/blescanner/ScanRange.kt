package com.dorbelia.bluetooth_helmet.blescanner

/**
 * How far a scan looks for devices; BleScanner takes it but does not use it yet.
 */
enum class ScanRange {
    NEAR, FAR
}
