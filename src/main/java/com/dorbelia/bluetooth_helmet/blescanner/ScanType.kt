package com.dorbelia.bluetooth_helmet.blescanner

/**
 * Why a scan ran, reported as "periodic" or "trigger" in ScanInfoModel.type.
 */
enum class ScanType {
    PERIODIC, TRIGGER
}
