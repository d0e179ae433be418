/*
 * Runs a Bluetooth LE session with one bike device through RxAndroidBle, where every Rx
 * subscription is held in a Disposable field so teardown can cancel it. setDevice or connect
 * resolves the device by MAC address, and connectBleDevice then either connects directly (passive)
 * or goes through scanAndConnect, which scans until that MAC appears. onConnected subscribes to
 * notifications. Each notification triggers a read of the read characteristic, and the result is
 * AES/CTR-decrypted, parsed into the shared bikeState and dispatched by its first byte to
 * handlePacket. Commands queue in pendingWrites and are written one at a time, but only after the
 * auth handshake has set authenticated.
 */
package com.dorbelia.bluetooth_library.beast

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.util.Log

import com.polidea.rxandroidble2.exceptions.BleAdapterDisabledException
import com.polidea.rxandroidble2.exceptions.BleAlreadyConnectedException
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException

import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import com.dorbelia.bluetooth_library.beast.BeastBikeStatus as BikeState

import io.reactivex.Observable
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.plugins.RxJavaPlugins

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.ArrayList
import java.util.Arrays
import java.util.UUID

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import org.json.JSONObject

/**
 * CheckResult is suppressed because several subscribe calls take SingleObserver objects and
 * discard the returned value, and those subscriptions are not stored.
 */
@SuppressLint("CheckResult")
open class BikeBleClient(private val context: Context, val eventListener: BikeEventListener, private val bleManager: BluetoothManager) {

    /**
     * Observer for a single queued command write. It keeps the plaintext bytes for logging and the
     * (id, bytes) pair so listener callbacks can report the id.
     */
    class QueuedWriteCallback(
        private val bytes: ByteArray,
        private val client: BikeBleClient,
        private val pair: Pair<String, ByteArray>?
    ) : SingleObserver<ByteArray> {
        /**
         * A failed item is not re-queued and the next item is not drained, so later items wait
         * until actionAuthACK drains again. A reconnect is attempted only when the link dropped
         * and retryAllowed is still true.
         */
        override fun onError(e1: Throwable) {
            e1.printStackTrace()
            client.eventListener.onStatusMessage("Write error " + pair?.first)
            client.eventListener.onWriteFailed(pair?.first ?: "")
            client.pendingPair = null
            if (e1 is BleDisconnectedException) {
                if (client.retryAllowed) {
                    client.connectBleDevice()
                }
            }
        }

        override fun onSubscribe(d: Disposable) {
        }

        /**
         * Only a successful write moves the queue forward, so at most one command write is in
         * flight at a time.
         */
        override fun onSuccess(bs: ByteArray) {
            client.logDebug("Write successful " + pair.toString())
            client.logDebug("Write successful " + client.encrypt(bytes).contentToString())
            client.eventListener.onStatusMessage("Write successful " + pair?.first)
            client.eventListener.onWriteCompleted(pair?.first ?: "")
            // After the disconnect frame is written, authRejected is set so that
            // connectedFlagCheck later turns retries off. The session is then torn down, and the
            // queue is not drained, so items behind it stay pending.
            if (client.disconnectAction == pair?.first) {
                client.authRejected = true
                client.finalDisconnect()
            }
            client.pendingPair = null
            if (client.disconnectAction != pair?.first) {
                client.drainPendingWrites()
            }
        }
    }

    /**
     * Installed in setDevice as the global RxJava error handler, so errors with no subscriber to
     * receive them are printed.
     */
    private object RxErrorPrinter {
        fun printError(exc: Throwable) {
            exc.printStackTrace()
        }
    }

    /**
     * Error consumer for the explicit read in readBikeDataInternal.
     */
    private object ReadErrorPrinter {
        fun printError(exc: Throwable) {
            exc.printStackTrace()
        }
    }

    /**
     * Used with flatMap on setupNotification, which emits an Observable of notification streams.
     * Returning each inner stream unchanged flattens it into a single stream of payloads.
     */
    private object NotificationPassthrough : Function<Observable<ByteArray>, Observable<ByteArray>> {
        fun passThrough(notificationObservable: Observable<ByteArray>): Observable<ByteArray> {
            return notificationObservable
        }

        override fun apply(upstream: Observable<ByteArray>): Observable<ByteArray> {
            return passThrough(upstream)
        }
    }

    /**
     * When non-null, resetConnection(true) reports its id through onWriteFailed. This class itself
     * only ever sets it to null.
     */
    var pendingPair: Pair<String, JSONObject>? = null


    var connection: RxBleConnection? = null
    /**
     * True means connect to the known device directly, with no scan and no connect or scan
     * watchdogs.
     */
    var passive: Boolean = false
    /**
     * Set by onConnected and by the CONNECTED state event. subscribeNotifications and
     * readBikeDataInternal require it.
     */
    var connected: Boolean = false
    /**
     * Set only by actionAuthACK. Until it is set, isWriteBlocked holds every queued command.
     */
    var authenticated: Boolean = false
    /**
     * Set by connect when a new connection starts and cleared by a successful read start or by
     * clearPending. While it is set, resetConnection(true) also reports a failure for
     * BeastRideService.helper.otpExtraKey.
     */
    private var disconnectPending = false

    /**
     * connectedFlagCheck copies its negation into retryAllowed.
     */
    var authRejected = false
    private val rxClient = RxBleClient.create(context)
    /**
     * FIFO of (id, plaintext bytes). drainPendingWrites removes the head before writing it.
     */
    private val pendingWrites: ArrayList<Pair<String, ByteArray>> = ArrayList()

    /**
     * Milliseconds the non-passive path waits after starting a connection from a scan result
     * before giving up.
     */
    val connectDelay = 5000L
    /**
     * Milliseconds a non-passive scan may run before it is disposed and, if still unconnected, the
     * link is reset.
     */
    private val scanTimeout = 20000L

    /**
     * Base64 (NO_WRAP) text that is decoded and sent during the auth handshake, so it must be set
     * before actionSetSession arrives.
     */
    var sessionId: String = ""
    var connectDisposable: Disposable? = null
    private var readDisposable: Disposable? = null
    private var notifyDisposable: Disposable? = null
    private var queueDisposable: Disposable? = null
    private var statusDisposable: Disposable? = null
    private var stateDisposable: Disposable? = null
    var scanDisposable: Disposable? = null
        private set
    /**
     * Checked before every reconnect attempt. softDisconnect sets it to true, and
     * connectedFlagCheck recomputes it.
     */
    var retryAllowed: Boolean = true
        private set
    /**
     * Starts true, so scanAndConnect returns early until connectBleDevice has cleared it.
     */
    var scanInProgress: Boolean = true
        private set
    /**
     * A single instance that both read paths mutate in place and pass to the listener, so
     * listeners always receive the same object.
     */
    val bikeState = BikeState()
    /**
     * Characteristics the session uses: auth for the handshake, read for state, notify as the read
     * trigger, and command for queued writes.
     */
    private val authCharUuid = UUID.fromString("FD85EB75-6E41-47BD-DA44-1BAFCBA97806")
    private val readCharUuid = UUID.fromString("FD85EB75-6E41-47BD-DA44-1BAFCBA97807")
    private val notifyCharUuid = UUID.fromString("FD85EB75-6E41-47BD-DA44-1BAFCBA97808")
    private val commandCharUuid = UUID.fromString("FD85EB75-6E41-47BD-DA44-1BAFCBA97805")

    private val bikeCharUUID = UUID.fromString("869CEF82-B058-11E4-AB27-00025B03E1F4")
    private val bikeFuelCharUUID = UUID.fromString("869CEF84-B058-11E4-AB27-00025B03E1F4")
    private val bikeFuelLevelCharUUID = UUID.fromString("869CEFA2-B058-11E4-AB27-00025B03E1F4")
    private val bikeDistanceCharUUID = UUID.fromString("869CEFA3-B058-11E4-AB27-00025B03E1F4")
    private val bikeRangeCharUUID = UUID.fromString("869CEFA5-B058-11E4-AB27-00025B03E1F4")
    private val bikeFuelEfficiencyCharUUID = UUID.fromString("869CEFA8-B058-11E4-AB27-00025B03E1F4")
    private val bikeControlStateCharUUID = UUID.fromString("869CEFAA-B058-11E4-AB27-00025B03E1F4")
    private val bikeReservationStatusCharUUID = UUID.fromString("869CEFAD-B058-11E4-AB27-00025B03E1F4")
    private val bikeSpeedCharUUID = UUID.fromString("869CEFB0-B058-11E4-AB27-00025B03E1F4")

    /**
     * Write id for the disconnect frame. QueuedWriteCallback compares ids against it to end the
     * session.
     */
    private val disconnectAction = "Disconnect"

    /**
     * The wire action code equals ordinal + 1, so actionIdentify is 1, actionAuthACK is 4 and
     * actionDisconnectBLE is 35. With 43 entries, valid codes are 1 to 43.
     */
    enum class BikeAction {
        actionIdentify, actionSetSession, actionAuthencticate, actionAuthACK,
        actionAuthNACK, actionLock, actionLockACK, actionUnlock, actionUnlockACK,
        actionPing, actionPong, actionConfig, actionConfigACK, actionLockEvent,
        actionUnlockEvent, actionTrack, actionAttributes, actionGetAttribute,
        actionSendAttributeData, actionOTA, actionKeyReset, actionTokenExp,
        actionTokenExpACK, actionSyncTime, actionDiag, actionSendDiagData,
        actionIgnONEvent, actionIgnOFFEvent, actionIdentifyAck, actionLocateBike, actionOTAStart,
        actionOTAFailure, actionLockACKFromServer, actionUnlockACKFromServer,
        actionDisconnectBLE, actionSoftReset, actionHardReset, actionGetFuelData,
        actionSendFuelData, actionBatteryTheftAlert, actionLockData, actionHeartBeat, actionColdStart
    }

    /**
     * Maps the code through values()[action - 1]: a first byte of 5 selects index 4,
     * actionAuthNACK. A code of 0, a negative byte or a code above 43 makes the index throw before
     * any branch runs.
     */
    private fun handlePacket(action: Int, buffer: ByteArray) {
        logDebug("Received ${BikeAction.values()[action - 1]}")
        when (BikeAction.values()[action - 1]) {
            BikeAction.actionSetSession -> {
                logDebug("GOT Authenticate action")
                // The four nonce bytes at indices 5 to 8 are appended after the decoded session
                // bytes, so an n-byte session produces an (n + 4)-byte auth payload.
                val nonceBytes = buffer.copyOfRange(5, 9)
                logDebug("Sess ${nonceBytes.contentToString()}")
                val sessBytes = decodeBase64(sessionId)
                val writeValue = ByteBuffer.allocate(sessBytes.size + nonceBytes.size)
                    .put(sessBytes)
                    .put(nonceBytes)
                    .array()
                val toLog1 = ByteBuffer.allocate(sessBytes.size + nonceBytes.size)
                    .put(sessBytes)
                    .put(nonceBytes)
                    .array()

                logDebug(toLog1.contentToString())
                logDebug(String(writeValue))
                // Set before the write, so until actionAuthACK clears it, any connectedFlagCheck
                // during the handshake turns retries off.
                authRejected = true

                // Written directly to the auth characteristic rather than through the queue,
                // because isWriteBlocked holds queued writes until authentication succeeds.
                connection?.writeCharacteristic(authCharUuid, encrypt(writeValue))
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(object : SingleObserver<ByteArray> {
                        override fun onSuccess(bs: ByteArray) {
                            logDebug("Write successful Auth " + encrypt(writeValue).contentToString())
                            eventListener.onStatusMessage("Write successful Auth")
                            eventListener.onWriteCompleted("auth")
                            authRejected = true
                        }

                        override fun onError(e1: Throwable) {
                            e1.printStackTrace()
                            eventListener.onStatusMessage("Write error auth " + writeValue.contentToString())
                            eventListener.onWriteFailed("auth")
                            pendingPair = null
                            if (e1 is BleDisconnectedException) {
                                if (retryAllowed) {
                                    connectBleDevice()
                                }
                            }
                        }

                        override fun onSubscribe(d: Disposable) {
                        }
                    })
            }
            // Drains only the head of the queue. Each further item is chained from
            // QueuedWriteCallback.onSuccess.
            BikeAction.actionAuthACK -> {
                authenticated = true
                authRejected = false
                eventListener.onAuthAccepted()
                drainPendingWrites()
            }
            // Because authenticated is already false, disconnect takes the soft path, and
            // connectedFlagCheck turns retries off since authRejected is true.
            BikeAction.actionAuthNACK -> {
                authRejected = true
                authenticated = false
                eventListener.onAuthRejected()
                disconnect()
            }
            else -> {
            }
        }
    }

    /**
     * Every debug line is logged at error level under the tag "BLE".
     */
    private fun logDebug(message: String) {
        Log.e("BLE", message)
    }

    /**
     * onBikeStatusUpdated follows notification-triggered reads, while onBikeDataUpdated follows
     * explicit reads started by connect on an open connection.
     */
    interface BikeEventListener {
        fun onDeviceFound(macAddress: String)

        fun onConnected()
        fun onDisconnected()
        fun onServiceDisconnected()

        fun onStatusMessage(message: String)

        fun onAuthRejected()
        fun onAuthAccepted()

        fun onWriteCompleted(message: String)
        fun onWriteFailed(message: String)

        fun onBikeStatusUpdated(bikeState: BikeState)
        fun onBikeDataUpdated(bikeState: BikeState)

    }

    /**
     * elapsedRealtime in milliseconds of the last connection attempt. connectBleDevice throttles
     * on it, and resetConnection zeroes it so the next attempt passes the 30-second check.
     */
    var lastConnectTime = 0L

    fun isBluetoothEnabled() = bleManager.adapter.isEnabled

    /**
     * The MAC is uppercased first. An invalid address throws IllegalArgumentException, which
     * becomes null, but a null argument throws from !! and is not caught.
     */
    private fun findBleDevice(macAddress: String?) =
            try {
                rxClient.getBleDevice(macAddress?.uppercase()!!)
            } catch (exc: IllegalArgumentException) {
                null
            }


    /**
     * Replaces any previous notification subscription. A notification's payload is only logged,
     * and the state actually comes from reading readCharUuid. Without a connection, it reconnects
     * instead.
     */
    protected open fun subscribeNotifications() {
        if (connected && connection != null) {
            notifyDisposable?.dispose()
            notifyDisposable = connection?.setupNotification(notifyCharUuid)
                    ?.flatMap(NotificationPassthrough)
                    ?.subscribe(Consumer<ByteArray> { bs ->
                        logDebug("notify " + bs.contentToString())
                        try {
                            logDebug("Try read")
                            connection?.readCharacteristic(readCharUuid)?.subscribe(Consumer<ByteArray> { readBytes ->
                                logDebug("Read ${readBytes.contentToString()}")
                                val dec = decrypt(readBytes)
                                logDebug("Read ${dec.contentToString()}")
                                // parseBikeState reads offsets up to 139, so a decrypted read
                                // shorter than 140 bytes throws before handlePacket runs. Auth
                                // packets therefore also have to be full length to be dispatched.
                                logDebug("Read Data ${dec[60].toInt()} bits:${Integer.toBinaryString(dec[60].toInt())}")
                                val action = dec[0]
                                // State is parsed before the action is dispatched, so every
                                // packet, including handshake packets, updates bikeState and
                                // notifies the listener.
                                parseBikeState(dec)
                                handlePacket(action.toInt(), dec)
                            }, Consumer<Throwable> {
                                logDebug("custom error handler")
                                it.printStackTrace()
                            })
                        } catch (exc: Exception) {
                            logDebug("custom error handler 2")
                            exc.printStackTrace()
                        }

                    }, Consumer<Throwable> {
                        it.printStackTrace()
                        // A failed notification setup drops the connection. softDisconnect can
                        // then reconnect through its GATT callback.
                        softDisconnect("Exception setting notify : " + it.message)
                    })
        } else {
            connectBleDevice()
        }
    }

    /**
     * Writes at most one item per call and leaves authentication checks to its callers. The item
     * is removed before the write, so a failed write is not retried.
     */
    protected open fun drainPendingWrites() {
        logDebug("PMQ has ${pendingWrites.size} items")
        if (pendingWrites.isNotEmpty()) {
            val pair = pendingWrites.removeAt(0)
            val bytes = pair?.second
            if (bytes != null) {
                // If connection is null, the safe-call chain does nothing, and the removed item is
                // dropped without a callback.
                connection?.writeCharacteristic(commandCharUuid, encrypt(bytes))
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribeOn(AndroidSchedulers.mainThread())
                        ?.subscribe(QueuedWriteCallback(bytes, this, pair))
            }
        }
    }


    /**
     * Decodes fixed offsets of the decrypted frame. For example, if byte 68 is 0x5A (0101 1010),
     * bits 0 to 2 give 2, bit 3 gives 1 and bits 4 to 6 give 5.
     */
    private fun parseBikeState(nVals: ByteArray) {

        // Masking turns the signed byte into 0 to 255, so a byte of -1 is stored as 255.
        bikeState.setByte36(nVals[36].toInt() and 0xFF)
        // Four little-endian bytes become an unsigned value: 10 27 00 00 gives 10000.
        bikeState.setUInt37(readUnsignedInt(Arrays.copyOfRange(nVals, 37, 41)))
        bikeState.setUInt41(readUnsignedInt(Arrays.copyOfRange(nVals, 41, 45)))
        bikeState.setByte45(nVals[45].toInt() and 0xFF)
        bikeState.setByte46(nVals[46].toInt() and 0xFF)
        // Little-endian IEEE 754 floats, decoded by extractBits.
        bikeState.setFloat47(extractBits(Arrays.copyOfRange(nVals, 47, 51)))
        bikeState.setFloat51(extractBits(Arrays.copyOfRange(nVals, 51, 55)))

        bikeState.setByte68Bits0To2(getBits(nVals[68].toInt(), 3, 1))
        bikeState.setByte68Bits4To6(getBits(nVals[68].toInt(), 3, 5))

        bikeState.setByte68Bit3(getBit(nVals[68].toInt(), 3))
        bikeState.setByte55(nVals[55].toInt() and 0xFF)
        bikeState.setByte60Bit0(getBit(nVals[60].toInt(), 0))
        // The position argument is 1-based, so (2, 2) takes bits 1 and 2: 0b0110 gives 3.
        bikeState.setByte60Bits1To2(getBits(nVals[60].toInt(), 2, 2))
        bikeState.setByte60Bit4(getBit(nVals[60].toInt(), 4))
        bikeState.setByte60Bit5(getBit(nVals[60].toInt(), 5))

        bikeState.setByte60Bit6(getBit(nVals[60].toInt(), 6))
        bikeState.setByte60Bit7(getBit(nVals[60].toInt(), 7))
        bikeState.setByte61Bit0(getBit(nVals[61].toInt(), 0))

        // Ten bytes without zero padding, so the resulting string's length varies with the byte
        // values.
        bikeState.setHex128(toHex(Arrays.copyOfRange(nVals, 128, 138)))
        bikeState.setByte72Bit1(getBit(nVals[72].toInt(), 1))
        bikeState.setByte72Bit2(getBit(nVals[72].toInt(), 2))
        bikeState.setByte72Bit5(getBit(nVals[72].toInt(), 5))

        // The 0xFFFF mask makes the signed short unsigned: FF FF gives 65535 rather than -1.
        bikeState.setShort138(readShortLE(Arrays.copyOfRange(nVals, 138, 140)).toInt() and 0xFFFF)

        logDebug("Helmet ${bikeState.getHelmet()}")
        logDebug("Seat ${bikeState.getSeat()}")
        // The decrypted frame, not the received ciphertext, is stored as Base64.
        val nString = Base64.encodeToString(nVals, Base64.NO_WRAP)
        bikeState.setRawBase64(nString)
        logDebug("GPS: ${bikeState.getLatitude()}, ${bikeState.getLongitude()}" +
                "    GPS Status: ${bikeState.getGpsStatus()} - ${nVals[68].toInt()}")
        logDebug("Bike:${bikeState.getBike()}" +
                "    Knob:${bikeState.getKnob()}" +
                "    Engine:${bikeState.getEngine()}")

        eventListener.onBikeStatusUpdated(bikeState)
    }

    /**
     * Returns early when already connected, when retries are off, or when scanInProgress is still
     * set. The scan has no filter, so every result is compared against the device's MAC.
     */
    private fun scanAndConnect() {

        logDebug("${connection != null} $connected $retryAllowed $scanInProgress")
        if ((connection != null && connected) || !retryAllowed || scanInProgress) {
            logDebug("Already connected, or no retry allowed")
            return
        }
        logDebug("Dispose disposable")
        connectDisposable?.dispose()
        scanDisposable?.dispose()
        logDebug("Connection timeout 1, assign scanSub")
        scanInProgress = true

        val settingsBuilder = ScanSettings.Builder()
        settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        settingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
        scanDisposable = rxClient.scanBleDevices(settingsBuilder.build())
                .subscribe(Consumer<ScanResult> { scanResult ->
                    logDebug("Found ${scanResult.bleDevice.macAddress}")
                    // Compares against the address of the device resolved in setDevice. With no
                    // device set, nothing matches, and the scan runs until its timeout.
                    if (scanResult.bleDevice.macAddress == bleDevice?.bluetoothDevice?.address) {
                        logDebug("Dispose scanSub")
                        // The scan stops at the first match, so each scan starts at most one
                        // connection attempt.
                        scanDisposable?.dispose()
                        logDebug(scanResult.bleDevice.macAddress)
                        eventListener.onDeviceFound(scanResult.bleDevice.macAddress)
                        if (retryAllowed) {
                            logDebug("Assign disp")
                            lastConnectTime = SystemClock.elapsedRealtime()
                            connectDisposable = scanResult.bleDevice.establishConnection(false)
                                    ?.observeOn(AndroidSchedulers.mainThread())
                                    ?.subscribeOn(AndroidSchedulers.mainThread())
                                    ?.subscribe(Consumer<RxBleConnection> {
                                        logDebug("Established Connection")
                                        connection = it
                                        onConnected()
                                    }, Consumer<Throwable> {
                                        // false keeps the queue, so pending commands survive a
                                        // failed connect.
                                        resetConnection(false)
                                        it.printStackTrace()
                                        if (it !is BleAlreadyConnectedException) {
                                            eventListener.onStatusMessage("Connection error")

                                        }
                                    })
                            // Connect watchdog: after connectDelay, the attempt is abandoned and
                            // listeners hear onDisconnected if the link is still not up.
                            if (!passive) {
                                Handler().postDelayed(object : Runnable {
                                    override fun run() {
                                        if (connection == null || !connected) {
                                            eventListener.onStatusMessage("Connection failure")
                                            logDebug("Dispose disp")
                                            connectDisposable?.dispose()
                                            resetConnection(false)
                                        }
                                    }
                                }, connectDelay)
                            }
                        }

                    }
                }, Consumer<Throwable> {
                    resetConnection(false)
                    it.printStackTrace()
                })
        // Scan watchdog: after scanTimeout the scan is always disposed, even after a match. The
        // link is reset only if no connection came up.
        if (!passive) {
            if (Looper.myLooper() == null) {
                Looper.prepare()
            }
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    logDebug("Dispose scanSub")
                    scanDisposable?.dispose()

                    if ((connection == null || !connected)) {
                        eventListener.onStatusMessage("Connection failure")
                        softDisconnect("Device not found in scans, attempt disconnect")
                        resetConnection(false)
                    }
                }
            }, scanTimeout)
        }
    }


    /**
     * With a live connection this only refreshes state through a read. Otherwise it marks a
     * pending start, re-enables retries and resolves or connects through setDevice.
     */
    open fun connect(bleMac: String) {
        if (connection != null && connected) {
            readBikeDataInternal()
        } else {
            disconnectPending = true
            retryAllowed = true
            setDevice(bleMac)
        }
    }


    /**
     * An authenticated session sends a disconnect frame through the queue, so it goes out after
     * the commands already queued, and QueuedWriteCallback finishes the teardown. Otherwise the
     * link is dropped at once.
     */
    open fun disconnect() {
        connectedFlagCheck()
        if (authenticated) {
            val macAddress = bleDevice?.macAddress
            val ff = ByteArray(77)

            for (i in 0..76) {
                // Every one of the 77 bytes is set to actionDisconnectBLE's code: ordinal 34 + 1 =
                // 35.
                ff[i] = (BikeAction.actionDisconnectBLE.ordinal + 1).toByte()
            }
            queueWrite(macAddress, ff, disconnectAction)

        } else {
            softDisconnect("Service disconnect")
            // Called again because softDisconnect has just set retryAllowed to true, and this
            // restores the value derived from authRejected.
            connectedFlagCheck()
            finalDisconnect()
        }

    }

    /**
     * Retries are allowed exactly when authentication has not been rejected.
     */
    private fun connectedFlagCheck() {
        retryAllowed = !authRejected
    }

    /**
     * Performs no GATT-level disconnect of its own. Disposing connectDisposable ends the
     * RxAndroidBle connection, and the other subscriptions are cancelled with it.
     */
    private fun finalDisconnect() {
        eventListener.onStatusMessage("Final Disconnect")
        connection = null
        disposeActive()
    }

    /**
     * Any system GATT link to this device is closed by a throwaway GATT client that disconnects
     * once connected, then closes and reconnects. Afterwards retries are re-enabled
     * unconditionally, so callers that must block retries call connectedFlagCheck afterwards.
     */
    fun softDisconnect(reason: String) {
        logDebug("Soft disconnection: $reason")
        val connectedDevices = bleManager.getConnectedDevices(BluetoothProfile.GATT).iterator()
        while (connectedDevices.hasNext()) {
            val next = connectedDevices.next()
            logDebug("CD G: ${next.address}")
            if (next.address == bleDevice?.macAddress) {
                next.connectGatt(context, false, object : BluetoothGattCallback() {
                    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
                        super.onConnectionStateChange(gatt, status, newState)
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            logDebug("Conn state $newState")
                            gatt?.disconnect()
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            gatt?.close()
                            // Runs from the Android GATT callback after the system link is down,
                            // starting a fresh connection attempt.
                            connectBleDevice()
                        }
                    }
                })
            }
        }

        retryAllowed = true
        eventListener.onStatusMessage("Disconnect")
        connection = null
        disposeActive()
    }

    /**
     * Fields are disposed but not nulled. Later checks such as connectDisposable?.isDisposed
     * therefore see a disposed subscription rather than null.
     */
    private fun disposeActive() {
        connectDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        scanDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        stateDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }

        readDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        notifyDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        queueDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        statusDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }

    }


    /**
     * NO_WRAP decode. Input that is not valid Base64 throws IllegalArgumentException.
     */
    fun decodeBase64(str: String): ByteArray = Base64.decode(str, Base64.NO_WRAP)

    /**
     * Drops all queued commands without reporting them to the listener.
     */
    fun clearPending() {
        pendingPair = null
        pendingWrites.clear()
        disconnectPending = false
    }


    var bleDevice: RxBleDevice? = null
        private set

    /**
     * The device is resolved again only when none is set or the MAC changed. An unknown address
     * notifies onDisconnected and leaves bleDevice null. The connection-state observer is then
     * replaced.
     */
    fun setDevice(bleMac: String, isPassive: Boolean = false) {
        if (bleDevice == null || (bleDevice?.macAddress != null && bleDevice?.macAddress != bleMac)) {
            bleDevice = findBleDevice(bleMac)
            if (bleDevice == null) {
                logDebug("---------Incorrect mac address $bleMac-------")
                eventListener.onDisconnected()
            }
            // Replaces the process-wide RxJava error handler, which affects every RxJava user in
            // the app.
            RxJavaPlugins.setErrorHandler(Consumer<Throwable>(RxErrorPrinter::printError))
        }
        if (connection == null || !connected) {
            connectBleDevice(isPassive)

        }

        logDebug("Connecting")

        // Disposed first so that only one state observer is active across repeated calls.
        stateDisposable?.dispose()
        stateDisposable = bleDevice?.observeConnectionStateChanges()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(AndroidSchedulers.mainThread())
                ?.subscribe(Consumer<RxBleConnection.RxBleConnectionState> {
                    // States are matched by enum name.
                    if (it.name == "CONNECTED") {
                        connected = true
                        eventListener.onConnected()
                    } else if (it.name == "DISCONNECTED") {
                        // After a drop, passive mode reconnects directly. Otherwise it starts a
                        // scan if none is running, or resets with a cleared queue if the scan
                        // subscription is already gone.
                        softDisconnect("Disconnected state")
                        if (passive) {
                            connectBleDevice(true)
                        } else {
                            if (!scanInProgress) {
                                scanAndConnect()
                            } else {
                                if (scanDisposable?.isDisposed ?: true) {
                                    resetConnection(true)
                                }
                            }
                        }
                    } else {
                        // States other than CONNECTED and DISCONNECTED are passed to the listener
                        // only as status text.
                        eventListener.onStatusMessage(it.name)
                    }
                })
    }

    /**
     * A null payload is ignored. The action string is the id reported back through
     * onWriteCompleted and onWriteFailed.
     */
    open fun sendCommand(mac: String?, bl: ByteArray?, action: String) {
        if (bl != null) {
            queueWrite(mac, bl, action)
        }
    }

    /**
     * Records passive and clears scanInProgress so scanAndConnect may run. It does nothing while a
     * connection exists or retries are off.
     */
    open fun connectBleDevice(isPassive: Boolean = false) {
        logDebug("Passive $isPassive")
        passive = isPassive
        if (isBluetoothEnabled()) {
            try {
                scanInProgress = false
                eventListener.onStatusMessage("Attempt connection")
                if (connection == null) {
                    if (!retryAllowed) {
                        return
                    }
                    // Throttle: proceeds if a connect subscription is still live, which is then
                    // restarted, or if 30 s have passed. An attempt at t = 10000 ms waits until t
                    // = 40000 ms unless resetConnection zeroes lastConnectTime.
                    if (connectDisposable?.isDisposed == false || SystemClock.elapsedRealtime() - lastConnectTime >= 30_000L) {
                        connectDisposable?.dispose()
                        scanDisposable?.dispose()
                        logDebug("Assign disposable")
                        lastConnectTime = SystemClock.elapsedRealtime()
                        if (isPassive) {
                            connectDisposable = bleDevice?.establishConnection(false)
                                    ?.observeOn(AndroidSchedulers.mainThread())
                                    ?.subscribeOn(AndroidSchedulers.mainThread())
                                    ?.subscribe(Consumer<RxBleConnection> {
                                        logDebug("Established Connection")
                                        connection = it
                                        onConnected()
                                    }, Consumer<Throwable> {
                                        connection = null
                                        it.printStackTrace()
                                        // With the adapter off, passive mode is dropped, so the
                                        // next attempt scans.
                                        if (it is BleAdapterDisabledException) {
                                            passive = false
                                        }
                                        if (it !is BleAlreadyConnectedException) {

                                            eventListener.onStatusMessage("Connection error")
                                            authenticated = false
                                            resetConnection(false)
                                        } else {
                                            // If the library says the device is already connected,
                                            // the existing link is torn down and rebuilt through
                                            // softDisconnect.
                                            softDisconnect("BleAlreadyConnectedException in connect")
                                        }

                                        if (it is BleDisconnectedException) {
                                            // Matches on the exception's message text and then
                                            // runs the full disconnect path.
                                            if (it.message?.contains("with status 19") == true) {
                                                onServiceDisconnect()
                                            }
                                        }
                                    })
                        } else {
                            scanAndConnect()
                        }
                    }
                } else {
                    logDebug("Connection not null")
                }

            } catch (t: Throwable) {
                t.printStackTrace()
            }
        } else {
            // With Bluetooth off, the queue and pending markers are cleared and the listener is
            // told the link is down.
            resetConnection(true)
        }
    }


    /** Reads a little-endian IEEE 754 float from the first four bytes. */
    fun extractBits(input: ByteArray): Float {
        // The bytes 00 00 80 3F assemble to 0x3F800000, which is 1.0f.
        val lowBits = (input[0].toInt() and 0xff) or ((input[1].toInt() and 0xff) shl 8) or ((input[2].toInt() and 0xff) shl 16)
        return java.lang.Float.intBitsToFloat(((input[3].toInt() and 0xff) shl 24) or lowBits)
    }


    /** Extracts [length] bits starting at the 1-based bit [position]. */
    private fun getBits(input: Int, length: Int, position: Int): Int {
        // Minus binds tighter than the infix calls, so this is (input shr (position - 1)) and ((1
        // shl length) - 1). getBits(90, 3, 5) gives 90 shr 4 = 5, and 5 and 7 = 5.
        return input shr position - 1 and (1 shl length) - 1
    }

    fun getBit(input: Int, offset: Int): Int {
        // The offset is 0-based, unlike getBits's 1-based position. Sign extension of a negative
        // byte does not change bit 7: -128 gives 1.
        return input shr offset and 1
    }

    /**
     * The bytes are read as a signed int and widened, and masking keeps the low 32 bits: FF FF FF
     * FF gives 4294967295.
     */
    fun readUnsignedInt(input: ByteArray) =
            ByteBuffer.wrap(input).order(ByteOrder.LITTLE_ENDIAN).int.toLong() and 0xffffffffL


    /**
     * Returns a signed value, so callers mask it with 0xFFFF.
     */
    fun readShortLE(input: ByteArray): Short =
            ByteBuffer.wrap(input).order(ByteOrder.LITTLE_ENDIAN).short

    // Hex digits are not zero-padded.
    fun toHex(input: ByteArray): String {
        // For example, 0A 01 and A1 both produce "a1".
        var result = String()
        for (byte in input) {
            val value = byte.toInt()
            result += (value and 0xFF).toString(16)
        }
        return result
    }


    /**
     * The payload is always queued. Writing starts only if isWriteBlocked finds nothing to fix.
     * Otherwise the item waits until actionAuthACK drains the queue after the connection and
     * handshake complete.
     */
    private fun queueWrite(mac: String?, bs: ByteArray?, id: String) {
        if (bs != null) {
            pendingWrites.add(Pair(id, bs))
            logDebug("Add $id to PMQ")
            if (!isWriteBlocked(mac)) {
                logDebug("Writing $id")
                drainPendingWrites()
            }
        }
    }

    /**
     * The checks run in order and each may start recovery as a side effect. mac is used only when
     * no device has been resolved yet.
     */
    private fun isWriteBlocked(mac: String?): Boolean {

        if (bleDevice == null && mac == null) {
            logDebug("No device")
            return true
        }
        if (bleDevice == null && mac != null) {
            logDebug("Setting device")
            setDevice(mac)
            return true
        }
        if (connection == null) {
            logDebug("BlE not connected")
            connectBleDevice()
            return true
        }
        // A connection that never authenticated is dropped so a fresh handshake can follow.
        if (!authenticated) {
            logDebug("Not authenticated")
            try {
                softDisconnect("Not authenticated before command")
            } catch (e: Exception) {

            }


            return true
        }
        return false
    }

    /**
     * Always clears authentication and notifies onDisconnected. With true, it also reports failed
     * writes for pendingPair and any pending start, then clears the queue through reset().
     */
    private fun resetConnection(onDeviceNull: Boolean) {
        lastConnectTime = 0L
        if (onDeviceNull) {
            pendingPair?.let {
                eventListener.onWriteFailed(it.first)
            }
            if (disconnectPending)
                eventListener.onWriteFailed(BeastRideService.helper.otpExtraKey)
            reset()
        }
        authenticated = false
        eventListener.onDisconnected()
    }

    /**
     * connected must be set before subscribeNotifications, which would otherwise call
     * connectBleDevice instead of subscribing.
     */
    private fun onConnected() {
        eventListener.onStatusMessage("Connected")
        scanDisposable?.dispose()
        connected = true
        eventListener.onConnected()
        subscribeNotifications()

    }

    /**
     * Notifies the listener first, then goes through disconnect, which queues a frame or drops the
     * link depending on authentication.
     */
    private fun onServiceDisconnect() {
        eventListener.onServiceDisconnected()
        disconnect()
    }

    /**
     * Decodes the same offsets as parseBikeState but reports through onBikeDataUpdated and does
     * not dispatch an action. Without a connection, it reconnects instead.
     */
    private fun readBikeDataInternal() {
        if (connected && connection != null) {
            disconnectPending = false
            readDisposable = connection?.readCharacteristic(readCharUuid)
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(Consumer<ByteArray> { encBytes ->
                        logDebug("Read " + encBytes.contentToString())
                        val bytes = decrypt(encBytes)
                        logDebug("Read " + bytes.contentToString())
                        bikeState.setByte36(bytes[36].toInt() and 0xFF)
                        bikeState.setUInt37(readUnsignedInt(Arrays.copyOfRange(bytes, 37, 41)))
                        bikeState.setUInt41(readUnsignedInt(Arrays.copyOfRange(bytes, 41, 45)))
                        bikeState.setByte45(bytes[45].toInt() and 0xFF)
                        bikeState.setByte46(bytes[46].toInt() and 0xFF)
                        bikeState.setFloat47(extractBits(Arrays.copyOfRange(bytes, 47, 51)))
                        bikeState.setFloat51(extractBits(Arrays.copyOfRange(bytes, 51, 55)))
                        bikeState.setByte68Bits0To2(getBits(bytes[68].toInt(), 3, 1))
                        bikeState.setByte68Bits4To6(getBits(bytes[68].toInt(), 3, 5))
                        bikeState.setByte55(bytes[55].toInt() and 0xFF)
                        bikeState.setByte68Bit3(getBit(bytes[68].toInt(), 3))
                        bikeState.setByte60Bit0(getBit(bytes[60].toInt(), 0))
                        bikeState.setByte60Bits1To2(getBits(bytes[60].toInt(), 2, 2))
                        bikeState.setByte60Bit4(getBit(bytes[60].toInt(), 4))
                        bikeState.setByte60Bit5(getBit(bytes[60].toInt(), 5))
                        bikeState.setByte60Bit6(getBit(bytes[60].toInt(), 6))
                        bikeState.setByte60Bit7(getBit(bytes[60].toInt(), 7))
                        bikeState.setByte61Bit0(getBit(bytes[61].toInt(), 0))
                        bikeState.setHex128(toHex(Arrays.copyOfRange(bytes, 128, 138)))
                        bikeState.setByte72Bit1(getBit(bytes[72].toInt(), 1))
                        bikeState.setByte72Bit2(getBit(bytes[72].toInt(), 2))
                        bikeState.setByte72Bit5(getBit(bytes[72].toInt(), 5))
                        bikeState.setShort138(readShortLE(Arrays.copyOfRange(bytes, 138, 140)).toInt() and 0xFFFF)
                        logDebug("Helmet ${bikeState.getHelmet()}")
                        logDebug("Seat ${bikeState.getSeat()}")
                        bikeState.setRawBase64(Base64.encodeToString(bytes, Base64.NO_WRAP))
                        logDebug("Read Bike:${bikeState.getBike()}" +
                                "    Knob:${bikeState.getKnob()}" +
                                "    Trunk:${bikeState.getSeat()}")
                        eventListener.onBikeDataUpdated(bikeState)
                    }, Consumer<Throwable>(ReadErrorPrinter::printError))
        } else {
            connectBleDevice()
        }
    }

    /**
     * Open so subclasses can extend what a full reset clears.
     */
    open fun reset() {
        clearPending()
    }


    /**
     * Decryption uses a new cipher with the same key and IV on every call, so decrypt(encrypt(x))
     * equals x. CTR without padding keeps the output the same length as the input. On any
     * exception, including a key that is unset or of invalid length, the input is returned
     * unchanged.
     */
    private fun decrypt(toDecrypt: ByteArray): ByteArray {
        try {
            val skeySpec = SecretKeySpec(key, "AES")
            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, IvParameterSpec(iv))
            return cipher.doFinal(toDecrypt)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return toDecrypt
        }
    }

    /**
     * Null until setKey runs, and shared by encrypt and decrypt.
     */
    private var key: ByteArray? = null

    /**
     * Each character becomes its low 8 bits, so the string's length is the key length, which AES
     * needs to be 16, 24 or 32.
     */
    fun setKey(keyString: String) {
        key = ByteArray(keyString.length)
        for (i in 0..keyString.length - 1) {
            key!![i] = keyString[i].toByte()
        }
        logDebug("Using key of length ${key?.size}")
    }

    /**
     * Its 16 characters are copied into iv by the init block.
     */
    private val ivSource = "zyxwvutsrqponmlk"
    /**
     * Shared by encrypt and decrypt. Assigning a new array changes both directions.
     */
    var iv = ByteArray(ivSource.length)

    /**
     * Encryption mirrors decrypt. On failure the plaintext is returned, and for writes that
     * plaintext is what gets sent.
     */
    private fun encrypt(toEncrypt: ByteArray): ByteArray {
        try {
            val skeySpec = SecretKeySpec(key, "AES")
            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, IvParameterSpec(iv))
            return cipher.doFinal(toEncrypt)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return toEncrypt

        }
    }

    /**
     * Initializers run in textual order, so this block must come after ivSource and iv are
     * declared.
     */
    init {
        for (i in 0..ivSource.length - 1) {
            iv[i] = ivSource[i].toByte()
        }
    }
}
