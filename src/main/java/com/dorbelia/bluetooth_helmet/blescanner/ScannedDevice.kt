/*
 * Records one sighting of a device: identity, signal strength, fixed threshold, transmit power and
 * location at mapping time.
 */
package com.dorbelia.bluetooth_helmet.blescanner

import androidx.annotation.Keep

@Keep
data class ScannedDevice(
    val scanId: String,
    val scanTime: Long,
    val macId: String,
    val name: String?,
    val rssi: Int,
    val rssiFilter: Int,
    val txLevel: Int?,
    val scannedLat: Double?,
    val scannedLng: Double?
)
