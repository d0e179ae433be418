/*
 * Holds the result of one scan: its id, the devices found, the location snapshot taken when the
 * scan began, the time the result was built and a periodic or trigger label.
 */
package com.dorbelia.bluetooth_helmet.blescanner

import androidx.annotation.Keep

@Keep
data class ScanInfoModel(
    val scanId: String,
    val scannedDevices: Array<ScannedDevice>,
    val scannedLat: Double?,
    val scannedLng: Double?,
    val scanTimeStamp: Long,
    val type: String
) {
    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ScanInfoModel

        if (scanId != other.scanId) return false
        if (!scannedDevices.contentEquals(other.scannedDevices)) return false
        if (scannedLat != other.scannedLat) return false
        if (scannedLng != other.scannedLng) return false
        if (scanTimeStamp != other.scanTimeStamp) return false
        if (type != other.type) return false

        return true
    }

    /**
     * Combines the fields with multiplier 31, using the array's content hash and 0 for a null
     * coordinate, so models that are equal by equals() get the same hash.
     */
    override fun hashCode(): Int {
        var result = scanId.hashCode()
        result = 31 * result + scannedDevices.contentHashCode()
        result = 31 * result + (scannedLat?.hashCode() ?: 0)
        result = 31 * result + (scannedLng?.hashCode() ?: 0)
        result = 31 * result + scanTimeStamp.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }
}
