package com.dorbelia.bluetooth_helmet.blescanner

/**
 * How long a scan lasts; both take 3 s for now (BleScanner.getTimeout).
 */
enum class ScanDuration {
    SHORT, LONG
}
