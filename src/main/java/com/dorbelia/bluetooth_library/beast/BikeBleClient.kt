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

import f.o.a.d0
import f.o.a.g0
import f.o.a.h0
import f.o.a.k0.f_2

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.ArrayList
import java.util.Arrays
import java.util.UUID

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import org.json.JSONObject

@SuppressLint("CheckResult")
open class BikeBleClient(private val context: Context, val eventListener: BikeEventListener, private val bleManager: BluetoothManager) {

    class QueuedWriteCallback(
        private val bytes: ByteArray,
        private val client: BikeBleClient,
        private val pair: Pair<String, ByteArray>?
    ) : k.c.t<ByteArray> {
        override fun a(e1: Throwable) {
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

        override fun a(d: k.c.y.c_2) {
        }

        override fun onSuccess(bs: ByteArray) {
            client.logDebug("Write successful " + pair.toString())
            client.logDebug("Write successful " + client.encrypt(bytes).contentToString())
            client.eventListener.onStatusMessage("Write successful " + pair?.first)
            client.eventListener.onWriteCompleted(pair?.first ?: "")
            if (client.disconnectAction == pair?.first) {
                client.authRejected = true
                client.finalDisconnect()
            }
            client.pendingPair = null
        }
    }

    private object RxErrorPrinter {
        fun printError(exc: Throwable) {
            exc.printStackTrace()
        }
    }

    private object ReadErrorPrinter {
        fun printError(exc: Throwable) {
            exc.printStackTrace()
        }
    }

    private object NotificationPassthrough : k.c.z.f_2<k.c.k_2<ByteArray>, k.c.k_2<ByteArray>> {
        fun passThrough(notificationObservable: k.c.k_2<ByteArray>): k.c.k_2<ByteArray> {
            return notificationObservable
        }

        override fun a(upstream: k.c.k_2<ByteArray>): k.c.k_2<ByteArray> {
            return passThrough(upstream)
        }
    }

    var pendingPair: Pair<String, JSONObject>? = null


    var connection: g0? = null
    var passive: Boolean = false
    var connected: Boolean = false
    var authenticated: Boolean = false
    private var disconnectPending = false

    var authRejected = false
    private val rxClient = d0.a(context)
    private val pendingWrites: ArrayList<Pair<String, ByteArray>> = ArrayList()

    val connectDelay = 5000L
    private val scanTimeout = 20000L

    var sessionId: String = ""
    var connectDisposable: k.c.y.c_2? = null
    private var readDisposable: k.c.y.c_2? = null
    private var notifyDisposable: k.c.y.c_2? = null
    private var queueDisposable: k.c.y.c_2? = null
    private var statusDisposable: k.c.y.c_2? = null
    private var stateDisposable: k.c.y.c_2? = null
    var scanDisposable: k.c.y.c_2? = null
        private set
    var retryAllowed: Boolean = true
        private set
    var scanInProgress: Boolean = true
        private set
    val bikeState = BikeState()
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

    private val disconnectAction = "Disconnect"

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

    private fun handlePacket(action: Int, buffer: ByteArray) {
        logDebug("Received ${BikeAction.values()[action - 1]}")
        when (BikeAction.values()[action - 1]) {
            BikeAction.actionSetSession -> {
                logDebug("GOT Authenticate action")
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
                authRejected = true

                connection?.a(authCharUuid, encrypt(writeValue))
                    ?.a(k.c.x.b.a.a())
                    ?.b(k.c.x.b.a.a())
                    ?.a(object : k.c.t<ByteArray> {
                        override fun onSuccess(bs: ByteArray) {
                            logDebug("Write successful Auth " + encrypt(writeValue).contentToString())
                            eventListener.onStatusMessage("Write successful Auth")
                            eventListener.onWriteCompleted("auth")
                            authRejected = true
                        }

                        override fun a(e1: Throwable) {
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

                        override fun a(d: k.c.y.c_2) {
                        }
                    })
            }
            BikeAction.actionAuthACK -> {
                authenticated = true
                authRejected = false
                eventListener.onAuthAccepted()
                drainPendingWrites()
            }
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

    private fun logDebug(message: String) {
        Log.e("BLE", message)
    }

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

    var lastConnectTime = 0L

    fun isBluetoothEnabled() = bleManager.adapter.isEnabled

    private fun findBleDevice(macAddress: String?) =
            try {
                rxClient.a(macAddress?.toUpperCase()!!)
            } catch (exc: IllegalArgumentException) {
                null
            }


    protected open fun subscribeNotifications() {
        if (connected && connection != null) {
            notifyDisposable?.dispose()
            notifyDisposable = connection?.b(notifyCharUuid)
                    ?.b(NotificationPassthrough)
                    ?.a(k.c.z.e_2<ByteArray> { bs ->
                        logDebug("notify " + bs.contentToString())
                        try {
                            logDebug("Try read")
                            connection?.c(readCharUuid)?.a(k.c.z.e_2<ByteArray> { readBytes ->
                                logDebug("Read ${readBytes.contentToString()}")
                                val dec = decrypt(readBytes)
                                logDebug("Read ${dec.contentToString()}")
                                logDebug("Read Data ${dec[60].toInt()} bits:${Integer.toBinaryString(dec[60].toInt())}")
                                val action = dec[0]
                                parseBikeState(dec)
                                handlePacket(action.toInt(), dec)
                            }, k.c.z.e_2<Throwable> {
                                logDebug("custom error handler")
                                it.printStackTrace()
                            })
                        } catch (exc: Exception) {
                            logDebug("custom error handler 2")
                            exc.printStackTrace()
                        }

                    }, k.c.z.e_2<Throwable> {
                        it.printStackTrace()
                        softDisconnect("Exception setting notify : " + it.message)
                    })
        } else {
            connectBleDevice()
        }
    }

    protected open fun drainPendingWrites() {
        logDebug("PMQ has ${pendingWrites.size} items")
        if (pendingWrites.isNotEmpty()) {
            val pair = pendingWrites.removeAt(0)
            val bytes = pair?.second
            if (bytes != null) {
                connection?.a(commandCharUuid, encrypt(bytes))
                        ?.a(k.c.x.b.a.a())
                        ?.b(k.c.x.b.a.a())
                        ?.a(QueuedWriteCallback(bytes, this, pair))
            }
        }
    }


    private fun parseBikeState(nVals: ByteArray) {

        bikeState.setByte36(nVals[36].toInt() and 0xFFFF)
        bikeState.setUInt37(readUnsignedInt(Arrays.copyOfRange(nVals, 37, 41)))
        bikeState.setUInt41(readUnsignedInt(Arrays.copyOfRange(nVals, 41, 45)))
        bikeState.setByte45(nVals[45].toInt() and 0xFFFF)
        bikeState.setByte46(nVals[46].toInt() and 0xFFFF)
        bikeState.setFloat47(extractBits(Arrays.copyOfRange(nVals, 47, 51)))
        bikeState.setFloat51(extractBits(Arrays.copyOfRange(nVals, 51, 55)))

        bikeState.setByte68Bits0To2(getBits(nVals[68].toInt(), 3, 1))
        bikeState.setByte68Bits4To6(getBits(nVals[68].toInt(), 3, 5))

        bikeState.setByte68Bit3(getBit(nVals[68].toInt(), 3))
        bikeState.setByte55(nVals[55].toInt() and 0xFFFF)
        bikeState.setByte60Bit0(getBit(nVals[60].toInt(), 0))
        bikeState.setByte60Bits1To2(getBits(nVals[60].toInt(), 2, 2))
        bikeState.setByte60Bit4(getBit(nVals[60].toInt(), 4))
        bikeState.setByte60Bit5(getBit(nVals[60].toInt(), 5))

        bikeState.setByte60Bit6(getBit(nVals[60].toInt(), 6))
        bikeState.setByte60Bit7(getBit(nVals[60].toInt(), 7))
        bikeState.setByte61Bit0(getBit(nVals[61].toInt(), 0))

        bikeState.setHex128(toHex(Arrays.copyOfRange(nVals, 128, 138)))
        bikeState.setByte72Bit1(getBit(nVals[72].toInt(), 1))
        bikeState.setByte72Bit2(getBit(nVals[72].toInt(), 2))
        bikeState.setByte72Bit5(getBit(nVals[72].toInt(), 5))

        bikeState.setShort138(readShortLE(Arrays.copyOfRange(nVals, 138, 140)).toInt() and 0xFFFF)

        logDebug("Helmet ${bikeState.getHelmet()}")
        logDebug("Seat ${bikeState.getSeat()}")
        val nString = Base64.encodeToString(nVals, 2)
        bikeState.setRawBase64(nString)
        logDebug("GPS: ${bikeState.getLatitude()}, ${bikeState.getLongitude()}" +
                "    GPS Status: ${bikeState.getGpsStatus()} - ${nVals[68].toInt()}")
        logDebug("Bike:${bikeState.getBike()}" +
                "    Knob:${bikeState.getKnob()}" +
                "    Engine:${bikeState.getEngine()}")

        eventListener.onBikeStatusUpdated(bikeState)
    }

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

        val settingsBuilder = f_2.b()
        settingsBuilder.b(2)
        settingsBuilder.a(1)
        scanDisposable = rxClient.a(settingsBuilder.a())
                .a(k.c.z.e_2<f.o.a.k0.e_2> { scanResult ->
                    logDebug("Found ${scanResult.a().b()}")
                    if (scanResult.a().b() == bleDevice?.a()?.address) {
                        logDebug("Dispose scanSub")
                        scanDisposable?.dispose()
                        logDebug(scanResult.a().b())
                        eventListener.onDeviceFound(scanResult.a().b())
                        if (retryAllowed) {
                            logDebug("Assign disp")
                            lastConnectTime = SystemClock.elapsedRealtime()
                            connectDisposable = scanResult.a().a(false)
                                    ?.a(k.c.x.b.a.a())
                                    ?.b(k.c.x.b.a.a())
                                    ?.a(k.c.z.e_2<g0> {
                                        logDebug("Established Connection")
                                        connection = it
                                        onConnected()
                                    }, k.c.z.e_2<Throwable> {
                                        resetConnection(false)
                                        it.printStackTrace()
                                        if (it !is BleAlreadyConnectedException) {
                                            eventListener.onStatusMessage("Connection error")

                                        }
                                    })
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
                }, k.c.z.e_2<Throwable> {
                    resetConnection(false)
                    it.printStackTrace()
                })
        if (!passive) {
            if (Looper.myLooper() == null) {
                Looper.prepare()
            }
            Handler().postDelayed(object : Runnable {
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


    open fun connect(bleMac: String) {
        if (connection != null && connected) {
            readBikeDataInternal()
        } else {
            disconnectPending = true
            setDevice(bleMac)
        }
    }


    open fun disconnect() {
        connectedFlagCheck()
        if (authenticated) {
            val macAddress = bleDevice?.b()
            val ff = ByteArray(77)

            for (i in 0..76) {
                ff[i] = (BikeAction.actionDisconnectBLE.ordinal + 1).toByte()
            }
            queueWrite(macAddress, ff, disconnectAction)

        } else {
            softDisconnect("Service disconnect")
            connectedFlagCheck()
            finalDisconnect()
        }

    }

    private fun connectedFlagCheck() {
        retryAllowed = !authRejected
    }

    private fun finalDisconnect() {
        eventListener.onStatusMessage("Final Disconnect")
        connection = null
        disposeActive()
    }

    fun softDisconnect(reason: String) {
        logDebug("Soft disconnection: $reason")
        val connectedDevices = bleManager.getConnectedDevices(BluetoothProfile.GATT).iterator()
        while (connectedDevices.hasNext()) {
            val next = connectedDevices.next()
            logDebug("CD G: ${next.address}")
            if (next.address == bleDevice?.b()) {
                next.connectGatt(context, false, object : BluetoothGattCallback() {
                    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
                        super.onConnectionStateChange(gatt, status, newState)
                        if (status == BluetoothProfile.STATE_CONNECTED) {
                            logDebug("Conn state $newState")
                            gatt?.disconnect()
                        } else if (status == BluetoothProfile.STATE_DISCONNECTED) {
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

    private fun disposeActive() {
        connectDisposable?.let {
            if (!it.f()) {
                it.dispose()
            }
        }
        scanDisposable?.let {
            if (!it.f()) {
                it.dispose()
            }
        }
        stateDisposable?.let {
            if (!it.f()) {
                it.dispose()
            }
        }

        readDisposable?.let {
            if (!it.f()) {
                it.dispose()
            }
        }
        notifyDisposable?.let {
            if (!it.f()) {
                it.dispose()
            }
        }
        queueDisposable?.let {
            if (!it.f()) {
                it.dispose()
            }
        }
        statusDisposable?.let {
            if (!it.f()) {
                it.dispose()
            }
        }

    }


    fun decodeBase64(str: String): ByteArray = Base64.decode(str, Base64.NO_WRAP)

    fun clearPending() {
        pendingPair = null
        pendingWrites.clear()
        disconnectPending = false
    }


    var bleDevice: h0? = null
        private set

    fun setDevice(bleMac: String, isPassive: Boolean = false) {
        if (bleDevice == null || (bleDevice?.b() != null && bleDevice?.b() != bleMac)) {
            bleDevice = findBleDevice(bleMac)
            if (bleDevice == null) {
                logDebug("---------Incorrect mac address $bleMac-------")
                eventListener.onDisconnected()
            }
            k.c.d0.a.a(k.c.z.e_2<Throwable>(RxErrorPrinter::printError))
        }
        if (connection == null || !connected) {
            connectBleDevice(isPassive)

        }

        logDebug("Connecting")

        stateDisposable = bleDevice?.c()
                ?.a(k.c.x.b.a.a())
                ?.b(k.c.x.b.a.a())
                ?.b(k.c.z.e_2<g0.a> {
                    if (it.name == "CONNECTED") {
                        connected = true
                        eventListener.onConnected()
                    } else if (it.name == "DISCONNECTED") {
                        softDisconnect("Disconnected state")
                        if (passive) {
                            connectBleDevice(true)
                        } else {
                            if (!scanInProgress) {
                                scanAndConnect()
                            } else {
                                if (scanDisposable?.f() ?: true) {
                                    resetConnection(true)
                                }
                            }
                        }
                    } else {
                        eventListener.onStatusMessage(it.name)
                    }
                })
    }

    open fun sendCommand(mac: String?, bl: ByteArray?, action: String) {
        if (bl != null) {
            queueWrite(mac, bl, action)
        }
    }

    open fun connectBleDevice(isPassive: Boolean = false) {
        logDebug("Passive $isPassive")
        passive = isPassive
        if (isBluetoothEnabled()) {
            try {
                retryAllowed = true
                scanInProgress = false
                eventListener.onStatusMessage("Attempt connection")
                if (connection == null) {
                    if (!retryAllowed) {
                        return
                    }
                    if (connectDisposable?.f() == false || SystemClock.elapsedRealtime() - lastConnectTime >= 30_000L) {
                        connectDisposable?.dispose()
                        scanDisposable?.dispose()
                        logDebug("Assign disposable")
                        lastConnectTime = SystemClock.elapsedRealtime()
                        if (isPassive) {
                            connectDisposable = bleDevice?.a(false)
                                    ?.a(k.c.x.b.a.a())
                                    ?.b(k.c.x.b.a.a())
                                    ?.a(k.c.z.e_2<g0> {
                                        logDebug("Established Connection")
                                        connection = it
                                        onConnected()
                                    }, k.c.z.e_2<Throwable> {
                                        connection = null
                                        it.printStackTrace()
                                        if (it is BleAdapterDisabledException) {
                                            passive = false
                                        }
                                        if (it !is BleAlreadyConnectedException) {

                                            eventListener.onStatusMessage("Connection error")
                                            authenticated = false
                                            resetConnection(false)
                                        } else {
                                            softDisconnect("BleAlreadyConnectedException in connect")
                                        }

                                        if (it is BleDisconnectedException) {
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
            resetConnection(true)
        }
    }


    /** Reads a little-endian IEEE 754 float from the first four bytes. */
    fun extractBits(input: ByteArray): Float {
        val lowBits = (input[0].toInt() and 0xff) or ((input[1].toInt() and 0xff) shl 8) or ((input[2].toInt() and 0xff) shl 16)
        return java.lang.Float.intBitsToFloat(((input[3].toInt() and 0xff) shl 24) or lowBits)
    }


    /** Extracts [length] bits starting at the 1-based bit [position]. */
    private fun getBits(input: Int, length: Int, position: Int): Int {
        return input shr position - 1 and (1 shl length) - 1
    }

    fun getBit(input: Int, offset: Int): Int {
        return input shr offset and 1
    }

    fun readUnsignedInt(input: ByteArray) =
            ByteBuffer.wrap(input).order(ByteOrder.LITTLE_ENDIAN).int.toLong() and 0xffffffffL


    fun readShortLE(input: ByteArray): Short =
            ByteBuffer.wrap(input).order(ByteOrder.LITTLE_ENDIAN).short

    // Hex digits are not zero-padded.
    fun toHex(input: ByteArray): String {
        var result = String()
        for (byte in input) {
            val value = byte.toInt()
            result += (value and 0xFF).toString(16)
        }
        return result
    }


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

    private fun resetConnection(onDeviceNull: Boolean) {
        lastConnectTime = 0L
        if (onDeviceNull) {
            pendingPair?.let {
                eventListener.onWriteFailed(it.first)
            }
            if (disconnectPending)
                eventListener.onWriteFailed(BeastRideService.helper.getOtpExtraKey())
            reset()
        }
        authenticated = false
        eventListener.onDisconnected()
    }

    private fun onConnected() {
        eventListener.onStatusMessage("Connected")
        scanDisposable?.dispose()
        connected = true
        eventListener.onConnected()
        subscribeNotifications()

    }

    private fun onServiceDisconnect() {
        eventListener.onServiceDisconnected()
        disconnect()
    }

    private fun readBikeDataInternal() {
        if (connected && connection != null) {
            disconnectPending = false
            readDisposable = connection?.c(readCharUuid)
                    ?.a(k.c.x.b.a.a())
                    ?.b(k.c.x.b.a.a())
                    ?.a(k.c.z.e_2<ByteArray> { encBytes ->
                        logDebug("Read " + encBytes.contentToString())
                        val bytes = decrypt(encBytes)
                        logDebug("Read " + bytes.contentToString())
                        bikeState.setByte36(bytes[36].toInt() and 0xFFFF)
                        bikeState.setUInt37(readUnsignedInt(Arrays.copyOfRange(bytes, 37, 41)))
                        bikeState.setUInt41(readUnsignedInt(Arrays.copyOfRange(bytes, 41, 45)))
                        bikeState.setByte45(bytes[45].toInt() and 0xFFFF)
                        bikeState.setByte46(bytes[46].toInt() and 0xFFFF)
                        bikeState.setFloat47(extractBits(Arrays.copyOfRange(bytes, 47, 51)))
                        bikeState.setFloat51(extractBits(Arrays.copyOfRange(bytes, 51, 55)))
                        bikeState.setByte68Bits0To2(getBits(bytes[68].toInt(), 3, 1))
                        bikeState.setByte68Bits4To6(getBits(bytes[68].toInt(), 3, 5))
                        bikeState.setByte55(bytes[55].toInt() and 0xFFFF)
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
                    }, k.c.z.e_2<Throwable>(ReadErrorPrinter::printError))
        } else {
            connectBleDevice()
        }
    }

    open fun reset() {
        clearPending()
    }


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

    private var key: ByteArray? = null

    fun setKey(keyString: String) {
        key = ByteArray(keyString.length)
        for (i in 0..keyString.length - 1) {
            key!![i] = keyString[i].toByte()
        }
        logDebug("Using key of length ${key?.size}")
    }

    private val ivSource = "zyxwvutsrqponmlk"
    var iv = ByteArray(ivSource.length)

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

    init {
        for (i in 0..ivSource.length - 1) {
            iv[i] = ivSource[i].toByte()
        }
    }
}
