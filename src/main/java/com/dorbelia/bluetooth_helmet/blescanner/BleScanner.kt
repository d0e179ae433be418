/*
 * Runs a short Bluetooth LE scan and reports it as one ScanInfoModel. scan() takes a location
 * snapshot, tags the run with a random id and returns a Single, and its ScanSubscriber starts
 * scanning only when the Single is subscribed. Each advertisement becomes a ScannedDevice and is
 * checked against the tag MAC for an early result. Otherwise results collect in a timed buffer,
 * and the first batch, deduplicated by MAC, completes the Single and stops the scan.
 */
package com.dorbelia.bluetooth_helmet.blescanner

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.UUID
import java.util.concurrent.TimeUnit

class BleScanner(private val context: Context) {

    /**
     * Overwritten by every scan() call; each ScanSubscriber keeps its own copy taken when it is
     * created.
     */
    private var lastKnowLocation: Location? = null

    private val rxBleClient: RxBleClient

    //region Constructor
    init {
        rxBleClient = RxBleClient.create(context)
    }
    //endregion
    //region Location Methods
    @SuppressLint("MissingPermission")
    private fun fetchLastLocation(): Location? {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the network provider's cached fix is read and no new fix is requested, so the
        // result is null when none is cached. The caller must hold location permission, since the
        // lint check is suppressed here.
        val lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

        return lastLocation
    }

    //endregion
    //region Scan Result Methods
    private fun toScannedDevice(scanId: String): Function<ScanResult, ScannedDevice> {
        // scanId is captured here, so every device from one run carries the same id.
        return object : Function<ScanResult, ScannedDevice> {
            override fun apply(scanResult: ScanResult): ScannedDevice {
                val bleDevice = scanResult.bleDevice
                val scanTime = System.currentTimeMillis()
                val macId = bleDevice.macAddress
                // A device that advertises no name gets an empty string, so name is never null
                // here.
                val name = bleDevice.name ?: ""
                val rssi = scanResult.rssi
                val rssiFilter = getRssiThreshold()
                val txPowerLevel = scanResult.scanRecord.txPowerLevel
                // Location is fetched again for every result.
                val location = fetchLastLocation()
                val latitude = location?.latitude
                val longitude = location?.longitude

                return ScannedDevice(scanId, scanTime, macId, name, rssi, rssiFilter, txPowerLevel, latitude, longitude)
            }
        }
    }

    //endregion
    //region Scan Methods
    private fun scanItemsInternal(scanId: String, scanRange: ScanRange, scanDuration: ScanDuration,
                                  scanType: ScanType): Observable<ScannedDevice> {
        // Low-latency mode with all-matches callbacks and an empty filter reports every
        // advertisement from every nearby device, so the same MAC arrives many times. The timeout
        // restarts on each result. After 3 s with none, the empty fallback ends the stream
        // normally instead of failing it.
        return rxBleClient.scanBleDevices(ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).build(), ScanFilter.Builder().build())
                .map(toScannedDevice(scanId))
                .timeout(getTimeout(scanDuration), TimeUnit.SECONDS, Observable.empty())
    }

    /**
     * Synchronized so that the location snapshot and the ScanSubscriber that copies it are made
     * together, and one call's location cannot end up in another call's subscriber.
     */
    @Synchronized
    fun scan(scanRange: ScanRange, scanDuration: ScanDuration,
             scanType: ScanType, tag: String?): Single<ScanInfoModel> {

        lastKnowLocation = fetchLastLocation()

        //UUID is used to identify the scan
        val scanId = UUID.randomUUID().toString()

        // Each subscription starts a new scan with this same scanId.
        return Single.create(ScanSubscriber(scanId, scanRange, scanDuration, scanType, tag))
    }

    private inner class ScanSubscriber(private val scanId: String, private val scanRange: ScanRange,
                                       private val scanDuration: ScanDuration, private val scanType: ScanType,
                                       private val tag: String?) : SingleOnSubscribe<ScanInfoModel> {
        private lateinit var scan: Disposable
        /**
         * Copied at construction, so later scan() calls do not change this run's location.
         */
        private val scanLocation: Location? = lastKnowLocation

        override fun subscribe(emitter: SingleEmitter<ScanInfoModel>) {
            val disposables = CompositeDisposable()

            // Results pass the tag check first, then collect in windows of the same 3 s length.
            // Whichever path emits the result disposes the scan and clears the
            // CompositeDisposable.
            scan = scanItemsInternal(scanId, scanRange, scanDuration, scanType)
                    .map(DeviceMatchMapper(emitter, disposables))
                    .buffer(getTimeout(scanDuration), TimeUnit.SECONDS)
                    .subscribe(ScanResultCollector(emitter, disposables), ErrorConsumer(emitter))

            disposables.add(scan)
        }

        private inner class DeviceMatchMapper(private val emitter: SingleEmitter<ScanInfoModel>, private val disposables: CompositeDisposable) : Function<ScannedDevice, ScannedDevice> {
            override fun apply(scannedDevice: ScannedDevice): ScannedDevice {
                return emitMatch(scannedDevice)
            }

            private fun emitMatch(device: ScannedDevice): ScannedDevice {
                // A null tag never matches, since macId is a non-null String. On a match the
                // Single succeeds at once with only this device.
                if (device.macId == tag) {
                    val deviceLocation = scanLocation
                    // Uses the snapshot from scan(), not the location fetched for this result.
                    val scanInfo = ScanInfoModel(scanId, arrayOf(device), deviceLocation?.latitude,
                        deviceLocation?.longitude, System.currentTimeMillis(), scanTypeName(scanType))

                    emitter.onSuccess(scanInfo)

                    scan.dispose()
                    if (!disposables.isDisposed) {
                        disposables.clear()
                    }
                }
                return device
            }
        }

        private inner class ScanResultCollector(private val emitter: SingleEmitter<ScanInfoModel>, private val disposables: CompositeDisposable) : Consumer<List<ScannedDevice>> {
            override fun accept(scanInfo: List<ScannedDevice>) {
                val scanInfoMap = HashSet<String>()
                val scannedDevices = ArrayList<ScannedDevice>()

                // Keeps the first sighting per MAC. A batch of A, B, A yields A, B, so each
                // device's rssi and time come from its earliest result in the window. An empty
                // batch gives a result with an empty device array.
                for (sd in scanInfo) {
                    if (scanInfoMap.add(sd.macId)) {
                        scannedDevices.add(sd)
                    }
                }

                val deviceLocation = scanLocation
                val scanInfoModel = ScanInfoModel(scanId,
                    scannedDevices.toTypedArray(), deviceLocation?.latitude, deviceLocation?.longitude,
                    System.currentTimeMillis(), scanTypeName(scanType))

                emitter.onSuccess(scanInfoModel)

                scan.dispose()

                if (!disposables.isDisposed) {
                    disposables.clear()
                }
            }
        }

        private inner class ErrorConsumer(private val emitter: SingleEmitter<ScanInfoModel>) : Consumer<Throwable> {
            override fun accept(e: Throwable?) {
                // A null throwable is replaced by a plain Exception, so the Single still fails
                // with a value.
                emitter.onError(e ?: Exception())
            }
        }
    }

    private fun scanTypeName(scanType: ScanType): String {
        // Any type other than PERIODIC is labelled trigger.
        return if (scanType === ScanType.PERIODIC) "periodic" else "trigger"
    }

    // Both scan durations currently use the same timeout in seconds
    private fun getTimeout(scanDuration: ScanDuration): Long {
        return if (scanDuration === ScanDuration.SHORT)
            3L
        else
            3L
    }

    private fun getRssiThreshold(): Int {
        return 80
    }
    //endregion
}
