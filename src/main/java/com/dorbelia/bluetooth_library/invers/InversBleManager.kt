package com.dorbelia.bluetooth_library.invers

import android.bluetooth.BluetoothManager
import android.content.Context
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/**
 * The BLE link of InversRideService to the bike's box, over RxAndroidBle: selects the device,
 * connects, authenticates with the ride's session key and encryption key, writes the service's
 * 4-byte command words and reads the box's status. Every result goes to the listener on the main
 * thread.
 *
 * GATT layout: one characteristic to authenticate (write "sessionKey&&&encryptionKey", read back
 * the answer, 1 = accepted), one for commands, and one for the status frame (read, and notified
 * when the box changes). The frame is little-endian, in the order of BikeStatus's fields (see
 * parseStatus).
 */
class InversBleManager(context: Context, private val listener: InversEventListener, private val bluetoothManager: BluetoothManager) {

    interface InversEventListener {
        fun onStateChanged(status: String)
        fun onStatusUpdated(status: BikeStatus)
        fun onWriteError(action: String)
        fun onWriteSuccess(action: String)
        fun onStatusRead(status: BikeStatus)
        fun onDeviceSelected(mac: String)
        fun onDisconnected()
        fun onConnected()
        fun onIncorrectToken()
        fun onDebugCode(code: Int)
    }

    companion object {
        val authUuid: UUID = UUID.fromString("a7c3e010-1a7b-4fa8-abed-5f2c8c82b57f")
        val commandUuid: UUID = UUID.fromString("a7c3e011-1a7b-4fa8-abed-5f2c8c82b57f")
        val statusUuid: UUID = UUID.fromString("a7c3e012-1a7b-4fa8-abed-5f2c8c82b57f")
        val authAccepted = byteArrayOf(1)
        const val statusFrameSize = 50
    }

    private val rxClient = RxBleClient.create(context)
    private val linkDisposables = CompositeDisposable()
    private var connectDisposable: Disposable? = null
    private var stateDisposable: Disposable? = null
    private var connection: RxBleConnection? = null
    private var sessionKey = ""

    var device: RxBleDevice? = null
        private set
    var isAuthenticated = false
        private set
    val isBluetoothEnabled: Boolean
        get() = bluetoothManager.adapter?.isEnabled == true

    fun setSessionKey(key: String) {
        sessionKey = key
    }

    /** Selects the bike by MAC and reports its link states; connects at once when asked. */
    fun setDevice(mac: String, connect: Boolean) {
        finalDisconnect()
        device = rxClient.getBleDevice(mac.uppercase())
        listener.onDeviceSelected(mac)
        stateDisposable = device?.observeConnectionStateChanges()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(FunctionConsumer { state: RxBleConnection.RxBleConnectionState -> listener.onStateChanged(state.name) })
        if (connect && isBluetoothEnabled) {
            connectBleDevice(true)
        }
    }

    /** Does nothing while a link is up or being made. */
    fun connectBleDevice(autoConnect: Boolean) {
        val bleDevice = device ?: return
        if (connection != null || connectDisposable?.isDisposed == false) {
            return
        }
        connectDisposable = bleDevice.establishConnection(autoConnect)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(FunctionConsumer { link: RxBleConnection -> onLink(link) },
                FunctionConsumer { _: Throwable -> onLinkLost() })
    }

    private fun onLink(link: RxBleConnection) {
        connection = link
        linkDisposables.add(link.setupNotification(statusUuid)
            .flatMap { it }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(FunctionConsumer { frame: ByteArray -> listener.onStatusUpdated(parseStatus(frame)) },
                FunctionConsumer { _: Throwable -> }))
        listener.onConnected()
    }

    private fun onLinkLost() {
        connectDisposable?.dispose()
        linkDisposables.clear()
        connection = null
        isAuthenticated = false
        listener.onStateChanged("Connection error")
        listener.onDisconnected()
    }

    /** Sends the session key and the encryption key; once accepted, reads the box's status. */
    fun authenticate(key: String) {
        val link = connection ?: return
        linkDisposables.add(link.writeCharacteristic(authUuid, "$sessionKey&&&$key".toByteArray())
            .flatMap { link.readCharacteristic(authUuid) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(FunctionConsumer { answer: ByteArray ->
                isAuthenticated = ByteArrayUtils.contentEquals(authAccepted, answer)
                if (isAuthenticated) readStatus(link) else listener.onIncorrectToken()
            }, FunctionConsumer { _: Throwable -> listener.onIncorrectToken() }))
    }

    /** A write needs an authenticated link; without one it fails at once and the link is remade. */
    fun writeRaw(mac: String?, bytes: ByteArray, action: String) {
        val link = connection
        if (link == null || !isAuthenticated) {
            listener.onWriteError(action)
            if (device == null && mac != null) setDevice(mac, true) else connectBleDevice(true)
            return
        }
        linkDisposables.add(link.writeCharacteristic(commandUuid, bytes)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(FunctionConsumer { _: ByteArray -> listener.onWriteSuccess(action) },
                FunctionConsumer { _: Throwable -> listener.onWriteError(action) }))
    }

    /** Reads the status over the link, or makes the link (the status is read once it is authenticated). */
    fun connectDevice(mac: String) {
        val link = connection
        if (link != null && isAuthenticated) {
            readStatus(link)
        } else if (device?.macAddress != mac.uppercase()) {
            setDevice(mac, true)
        } else {
            connectBleDevice(true)
        }
    }

    private fun readStatus(link: RxBleConnection) {
        linkDisposables.add(link.readCharacteristic(statusUuid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(FunctionConsumer { frame: ByteArray -> listener.onStatusRead(parseStatus(frame)) },
                FunctionConsumer { _: Throwable -> listener.onWriteError(InversRideService.readStatusAction) }))
    }

    /** Drops the link after a command went unanswered, so that the next command makes a new one. */
    fun reset() {
        linkDisposables.clear()
        connectDisposable?.dispose()
        connection = null
        isAuthenticated = false
    }

    fun finalDisconnect() {
        if (device == null) {
            return
        }
        reset()
        stateDisposable?.dispose()
        listener.onStateChanged("Final Disconnect")
    }

    /** The status frame: 50 bytes, little-endian, unsigned single bytes. */
    fun parseStatus(frame: ByteArray): BikeStatus {
        val b = ByteBuffer.wrap(frame.copyOf(statusFrameSize)).order(ByteOrder.LITTLE_ENDIAN)
        fun u8() = b.get().toInt() and 0xFF
        val ignition = u8()
        val centralLock = u8()
        val immobilizer = u8()
        val boardVoltage = b.short
        val alarmInput1 = u8()
        val alarmInput2 = u8()
        val lat = b.float
        val lng = b.float
        val speed = b.short
        val hdop = b.short
        val quality = u8()
        val satelliteCount = u8()
        val fuelLevel = b.short
        val speed2 = u8()
        val odometer = b.int
        val signalQuality = u8()
        val relayState = u8()
        val gsmSignalQuality = u8()
        val gsmRegState = u8()
        val gprsRegState = u8()
        val gsmAct = u8()
        val gsmLac = b.short
        val gsmCellId = b.int
        val gsmMcc = b.short
        val gsmMnc = b.short
        val localIp = ByteArray(4).also { b.get(it) }
        val doors = u8()
        val windows = u8()
        return BikeStatus(ignition, centralLock, immobilizer, boardVoltage, alarmInput1, alarmInput2, lat, lng, speed, hdop,
            quality, satelliteCount, fuelLevel, speed2, odometer, signalQuality, true, System.currentTimeMillis(), relayState,
            gsmSignalQuality, gsmRegState, gprsRegState, gsmAct, gsmLac, gsmCellId, gsmMcc, gsmMnc, localIp, doors, windows)
    }
}
