/*
 * Runs a foreground service that controls a vehicle lock over Bluetooth LE through
 * InversBleManager, turning Command values from start intents into raw writes. createIntent stores
 * the ride in the companion object and puts the command in the intent extras; onStartCommand then
 * points the BLE manager at the ride's address and sends the command to a request method. Each
 * request writes a 4-byte little-endian integer tagged with an action string and arms a 10-second
 * timeout kept in currentCommand. When a write succeeds, the action moves to pendingCommand with a
 * 2-second wait, which a matching bike status clears in clearPendingState; otherwise
 * onSuccessTimeout reports an error. Results and states are published through LiveData held in the
 * companion object.
 */
package com.dorbelia.bluetooth_library.invers

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import androidx.lifecycle.MutableLiveData
import app.location.service.LocationForegroundService
import app.location.service.LockState
import app.location.service.Ride
import app.location.service.ServiceEvent
import com.google.gson.Gson
import java.nio.ByteBuffer
import java.nio.ByteOrder
import android.bluetooth.BluetoothManager

class InversRideService : LocationForegroundService() {

    /**
     * Holds a lambda deferred while Bluetooth is off; onBluetoothTurnedOn runs it once and then
     * clears it.
     */
    class PendingAction(val action: () -> Unit)

    /**
     * Values travel as Serializable extras under actionExtraKey and are compared by equality in
     * onStartCommand; FETCH_BIKE_STATUS and FETCH_ODOMETER_DATA both lead to requestReadStatus.
     */
    enum class Command {
        CLOSE,
        UNLOCK,
        UNLOCK_KNOB,
        LOCK,
        TRUNK_OPEN,
        BLUETOOTH_TURNED_ON,
        BLUETOOTH_DENIED,
        FETCH_BIKE_STATUS,
        LOCATE_BIKE,
        CONNECT,
        FETCH_ODOMETER_DATA,
        UNLOCK_TRUNK_OPEN
    }

    /**
     * Every timeout runs through this one handler, and scheduleAction clears it before posting, so
     * at most one timeout is pending at a time.
     */
    private val handler = Handler()
    var bleHelper: InversBleManager? = null
        private set
    /**
     * currentCommand names the write or read awaiting its result; pendingCommand names a written
     * action still awaiting the bike state that confirms it.
     */
    private var currentCommand: String? = null
    private var pendingCommand: String? = null

    /**
     * 10 s for a write or read to report back, then 2 s for the confirming status after a
     * successful write.
     */
    private val commandTimeoutMillis = 10000L
    private val successTimeoutMillis = 2000L

    /**
     * Checks only that Bluetooth is enabled, not that the device is connected; otherwise the
     * action replaces any earlier one in the shared companion slot.
     */
    fun runWhenConnected(action: () -> Unit) {
        if (bleHelper?.isBluetoothEnabled == true) {
            action()
        } else {
            pendingAction = PendingAction(action)
            actionPending.postValue(true)
        }
    }

    private val callback = object : InversBleManager.InversEventListener {
        override fun onStateChanged(status: String) {
            logDebug(status)
            // For example "CONNECTED" posts 2 and "Final Disconnect" posts 0; unknown texts map to
            // -1 and leave stateCode unchanged, but still refresh the notification.
            val code = when (status) {
                "Connection error", "Connection failure", "Final Disconnect", "DISCONNECTED" -> 0
                "CONNECTED" -> 2
                "CONNECTING" -> 1
                "DISCONNECTING" -> 3
                else -> -1
            }
            if (code != -1) {
                stateCode.postValue(code)
            }
            handleStatus(status)
        }

        // Calls clearPendingState first so a confirming status ends the success wait; the 2-second
        // timer still fires, but onSuccessTimeout then finds pendingCommand null and does nothing.
        override fun onStatusUpdated(status: BikeStatus) {
            clearPendingState(status)
            lastStatus = status
            logDebug("AI 1 ${status.alarmInput1} --- Ign ${status.ignition} --- Relay ${status.relayState}")
            // immobilizer 1 maps to LOCK, 2 to UNLOCK, and any other value to ERROR.
            if (status.immobilizer == 1) lockLiveData.postValue(LockState.LOCK) else if (status.immobilizer == 2) lockLiveData.postValue(LockState.UNLOCK) else {
                logDebug("------Error state----------------------------------")
                logDebug(Gson().toJson(status))

                lockLiveData.postValue(LockState.ERROR)
            }

            // alarmInput1 1 gives HANDLE_LOCK whatever the ignition is; alarmInput1 2 with
            // ignition 2 gives IGNITION_ON, with ignition 1 HANDLE_UNLOCK.
            if (status.alarmInput1 == 1) {
                eventLiveData.postValue(ServiceEvent.HANDLE_LOCK)
            } else if(status.alarmInput1 == 2 && status.ignition == 2) {
                eventLiveData.postValue(ServiceEvent.IGNITION_ON)
            } else if(status.alarmInput1 == 2 && status.ignition == 1) {
                eventLiveData.postValue(ServiceEvent.HANDLE_UNLOCK)
            } else {
                logDebug("------Error state----------------------------------")
                logDebug(Gson().toJson(status))

                eventLiveData.postValue(ServiceEvent.ERROR)
            }
            // Sends lock_knob automatically without setting currentCommand, so its write result
            // only reaches statusLog or errorLog.
            if(status.relayState == 2 && status.ignition == 2) {
                sendLockKnob()
            }
        }

        // The command timeout stays scheduled; when it fires with currentCommand already null, it
        // only drops any pending action.
        override fun onWriteError(action: String) {
            postError(action)
            logDebug("Failed write $action")
            if (currentCommand == action) {
                currentCommand = null
            }
        }

        // Every successful write is posted to statusLog, including writes that do not match the
        // tracked command, such as the first of two chained writes.
        override fun onWriteSuccess(action: String) {
            postStatus(action)
            // On success, wait for a state update from the bike. If that doesn't come,
            // report an error. Locate has no bike state to confirm, so its write completes it.
            if (currentCommand != null && currentCommand == action) {
                // For locate, removing callbacks cancels the 10-second timeout; for the others
                // startSuccessTimeout replaces it with the 2-second wait, because scheduleAction
                // clears the handler.
                if (action == locateBikeAction) handler.removeCallbacksAndMessages(null) else startSuccessTimeout(currentCommand!!)
                currentCommand = null
            }
        }

        // Unlike onStatusUpdated, this also posts to lockStateEvents (but not on error) and
        // completes a pending read_status command.
        override fun onStatusRead(status: BikeStatus) {
            clearPendingState(status)
            lastStatus = status
            logDebug("AI 1 ${status.alarmInput1} --- Ign ${status.ignition} --- Relay ${status.relayState}")
            if (readStatusAction == currentCommand) {
                currentCommand = null
            }
            if (status.immobilizer == 1) {
                lockLiveData.postValue(LockState.LOCK)
                lockStateEvents.postValue(LockState.LOCK)
            } else if (status.immobilizer == 2) {
                lockLiveData.postValue(LockState.UNLOCK)
                lockStateEvents.postValue(LockState.UNLOCK)
            } else {
                logDebug("------Error state----------------------------------")
                lockLiveData.postValue(LockState.ERROR)
            }

            if (status.alarmInput1 == 1) {
                eventLiveData.postValue(ServiceEvent.HANDLE_LOCK)
            } else if(status.alarmInput1 == 2 && status.ignition == 2) {
                eventLiveData.postValue(ServiceEvent.IGNITION_ON)
            } else if(status.alarmInput1 == 2 && status.ignition == 1) {
                eventLiveData.postValue(ServiceEvent.HANDLE_UNLOCK)
            } else {
                logDebug("------Knob Error----------------------------------")
                logDebug(Gson().toJson(status))

                eventLiveData.postValue(ServiceEvent.ERROR)
            }
        }

        override fun onDeviceSelected(mac: String) {
            setDelay(System.currentTimeMillis())
        }

        // commandInProgress goes true on disconnect, while each request posts false as it starts.
        override fun onDisconnected() {
            logDebug("Disconnected")
            commandInProgress.postValue(true)
            stateCode.postValue(0)
            handleStatus("Disconnected")
        }

        override fun onConnected() {
            logDebug("Connected")
            handleStateCode(0)
            // cachedToken takes precedence over ride.authInfo; authentication is attempted only
            // when the manager is not already authenticated.
            if (bleHelper?.isAuthenticated != true && (ride != null || cachedToken != null)) {
                // Auth info is split on "&&&": [1] session key, [2] encryption key
                val parts = (cachedToken ?: ride?.authInfo)?.split("&&&")
                if (parts != null && parts.size > 2) {
                    if (parts[1] != null && parts[2] != null && parts[1] != "" && parts[2] != "") {
                        bleHelper?.setSessionKey(parts[1] ?: "")
                        bleHelper?.authenticate(parts[2] ?: "")
                    } else {
                        logDebug("Auth failed: Null session key or encryption key")
                        onIncorrectToken()
                    }
                } else {
                    logDebug("Size ${parts?.size}")
                }
            } else {
                logDebug("${bleHelper?.isAuthenticated} $ride $cachedToken")
            }
            // Posts connected (2) whether or not authentication was attempted or succeeded.
            stateCode.postValue(2)
        }

        // Reports only the masked token and the first token part, never the keys.
        override fun onIncorrectToken() {
            logDebug("Device disconnected")
            commandResults.postValue("Device disconnect ${getMaskedToken()} ${getUuid()}")
        }


        override fun onDebugCode(code: Int) {
            commandResults.postValue("$code: ${getMaskedToken()} ${getUuid()}")
        }
    }

    private fun postError(action: String) {
        errorLog.postValue(action)
    }

    private fun postStatus(action: String) {
        statusLog.postValue(action)
    }

    fun handleStateCode(code: Int) {
    }

    /**
     * Every status change and every start command refreshes the foreground notification.
     */
    private fun handleStatus(status: String?) {
        logDebug("Status: $status")
        showForegroundNotification()
    }

    /**
     * Clears pendingCommand only on the state its command aims for: lock needs immobilizer 1,
     * mobilize immobilizer 2, trunk centralLock 2. For example, pending "mobilize" with
     * immobilizer 1 stays set, so the 2-second timer reports an error. && binds tighter than ||,
     * so each pair is tested together.
     */
    fun clearPendingState(status: BikeStatus) {
        logDebug("Clearing pending state $pendingCommand")
        if (pendingCommand == lockAndImmobilizeAction && status.immobilizer == 1 ||
                pendingCommand == mobilizeAction && status.immobilizer == 2 ||
                pendingCommand == trunkAction && status.centralLock == 2) {
            pendingCommand = null
        }
    }

    /**
     * The manager reports every result through callback, the only path back into this service.
     */
    private fun createBleHelper() : InversBleManager {
        return InversBleManager(this, callback, getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager)
    }

    private fun sendLockKnob() {
        bleHelper?.writeRaw(ride?.mac, encodeLittleEndian(0), lockKnobAction)
    }

    /**
     * currentCommand is set before runWhenConnected, so a deferred request is still recorded and a
     * BLUETOOTH_DENIED timeout can report it; the timeout itself starts only when the action runs.
     */
    private fun requestLocateBike() {
        setCurrentCommand(locateBikeAction)
        runWhenConnected {
            commandInProgress.postValue(false)
            bleHelper?.writeRaw(ride?.mac, encodeLittleEndian(256), locateBikeAction)
            startCommandTimeout(locateBikeAction)
        }
    }

    private fun requestLock() {
        logDebug("Attempt lock")
        setCurrentCommand(lockAndImmobilizeAction)
        runWhenConnected {
            commandInProgress.postValue(false)
            bleHelper?.writeRaw(ride?.mac, encodeLittleEndian(5), lockAndImmobilizeAction)
            startCommandTimeout(lockAndImmobilizeAction)
        }
    }

    /**
     * Writes immediately with no Bluetooth check or deferral; startCommandTimeout records the
     * trunk action after the write is issued.
     */
    private fun requestTrunkOpen() {
        commandInProgress.postValue(false)
        bleHelper?.writeRaw(ride?.mac, encodeLittleEndian(2), trunkAction)
        startCommandTimeout(trunkAction)
    }

    /**
     * Reads by connecting to the device rather than writing; onStatusRead completes it by clearing
     * read_status. commandInProgress is posted before the Bluetooth check, unlike the other
     * requests.
     */
    private fun requestReadStatus() {
        commandInProgress.postValue(false)
        runWhenConnected {
            logDebug("Attempt read status")
            if (ride?.mac != null && bleHelper != null) { bleHelper?.connectDevice(ride!!.mac!!) }
            if (ride?.mac == null || bleHelper == null) logDebug("Read failed: mac: ${ride?.mac}, blehelper: ${bleHelper}")

            startCommandTimeout(readStatusAction)
        }
    }

    /**
     * Only the trunk write is tracked, so the preceding mobilize write's success is just posted,
     * and confirmation waits for centralLock 2.
     */
    private fun requestUnlockTrunk() {
        setCurrentCommand(trunkAction)
        runWhenConnected {
            commandInProgress.postValue(false)
            bleHelper?.writeRaw(ride?.mac, encodeLittleEndian(8), mobilizeAction)
            bleHelper?.writeRaw(ride?.mac, encodeLittleEndian(2), trunkAction)
            startCommandTimeout(trunkAction)
        }
    }

    /**
     * The unlock_knob write is untracked; the mobilize write's success starts the 2-second wait
     * for immobilizer 2.
     */
    private fun requestUnlockKnob() {
        setCurrentCommand(mobilizeAction)
        runWhenConnected {
            commandInProgress.postValue(false)
            bleHelper?.writeRaw(ride?.mac, encodeLittleEndian(0), unlockKnobAction)
            bleHelper?.writeRaw(ride?.mac, encodeLittleEndian(8), mobilizeAction)
            startCommandTimeout(mobilizeAction)
        }
    }

    private fun requestUnlock() {
        setCurrentCommand(mobilizeAction)
        runWhenConnected {
            commandInProgress.postValue(false)
            bleHelper?.writeRaw(ride?.mac, encodeLittleEndian(8), mobilizeAction)
            startCommandTimeout(mobilizeAction)
        }
    }

    /**
     * For example, 256 becomes the bytes 00 01 00 00 and 5 becomes 05 00 00 00.
     */
    fun encodeLittleEndian(value: Int): ByteArray {
        val b = ByteBuffer.allocate(4)
        b.order(ByteOrder.LITTLE_ENDIAN)
        b.putInt(value)
        return b.array()
    }

    /**
     * Passing null removes every callback and message on the handler, so the new timeout replaces
     * whichever was pending, including a command timeout.
     */
    private fun scheduleAction(delay: Long, toCall: () -> Unit) {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(Runnable(toCall), delay)
    }

    /**
     * The bike must report the matching state through clearPendingState within 2 s, or
     * onSuccessTimeout posts the error and resets the manager.
     */
    private fun startSuccessTimeout(command: String) {
        logDebug("Awaiting success")
        pendingCommand = command
        scheduleAction(successTimeoutMillis) {
            onSuccessTimeout()
        }
    }

    private fun startCommandTimeout(command: String) {
        currentCommand = command
        scheduleAction(commandTimeoutMillis) {
            onCommandTimeout()
        }
    }


    fun setCurrentCommand(command: String?) {
        currentCommand = command
    }

    private fun logDebug(msg: String) {
    }

    override fun onBind(intent: Intent?): IBinder? {
        logDebug("Bound")
        return null
    }

    /**
     * Needs ride to be set beforehand through createIntent; without it no manager is built here,
     * and onStartCommand builds one later.
     */
    override fun onCreate() {
        super.onCreate()
        logDebug("Create")
        if (ride == null) {
            logDebug("Null ride")
            return
        }
        bleHelper = createBleHelper()
        ride?.mac?.let { bleHelper?.setDevice(it, true) }
        if (bleHelper?.isBluetoothEnabled == true && bleHelper?.device != null) {
            bleHelper?.connectBleDevice(true)
        }
    }

    /**
     * Timeouts are cancelled before the final disconnect so none fire on a destroyed service.
     */
    override fun onDestroy() {
        logDebug("Destroy")
        handler.removeCallbacksAndMessages(null)
        bleHelper?.finalDisconnect()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logDebug("On start command")
        // The command arrives as the Serializable enum put by createIntent, so an equality check
        // against Command values works.
        val command = intent?.extras?.get(actionExtraKey)
        // CLOSE is handled before any manager work: it stops the service, drops the shared ride
        // and posts state 0. Without a ride, every other command is dropped.
        intent?.extras?.getString(otpExtraKey)
        if (command == Command.CLOSE) {
            stopSelf()
            ride = null
            stateCode.postValue(0)
            return super.onStartCommand(intent, flags, startId)
        }

        if (ride == null) {
            logDebug("Null ride")
            return super.onStartCommand(intent, flags, startId)
        }

        if (bleHelper == null) {
            bleHelper = createBleHelper()
        }

        // Re-points the manager when it has no device or one with another address; otherwise, when
        // no command came and Bluetooth is on, it reconnects to the current device.
        if (bleHelper?.device == null || bleHelper?.device?.bluetoothDevice?.address != ride?.mac) {
            ride?.mac?.let {
                bleHelper?.setDevice(it, command == null)
            }
        } else if (command == null && bleHelper?.isBluetoothEnabled == true && bleHelper?.device != null) {
            bleHelper?.connectBleDevice(true)
        }

        logDebug("Received command: $command")

        if (command != null) {
            if (command == Command.UNLOCK) {
                requestUnlock()
            } else if (command == Command.UNLOCK_KNOB) {
                requestUnlockKnob()
            } else if (command == Command.LOCK) {
                requestLock()
            } else if (command == Command.TRUNK_OPEN) {
                requestTrunkOpen()
            } else if (command == Command.UNLOCK_TRUNK_OPEN) {
                requestUnlockTrunk()
            } else if (command == Command.LOCATE_BIKE) {
                requestLocateBike()
            } else if (command == Command.CLOSE) {
                bleHelper?.writeRaw(ride?.mac, encodeLittleEndian(1024), "disconnect")
                stopSelf()
                ride = null
            } else if (command == Command.BLUETOOTH_TURNED_ON) {
                onBluetoothTurnedOn()
            } else if (command == Command.BLUETOOTH_DENIED) {
                onBluetoothDenied()
            } else if (command == Command.FETCH_BIKE_STATUS || command == Command.FETCH_ODOMETER_DATA) {
                requestReadStatus()
            } else if (command == Command.CONNECT) {
                setConnectEnabled()
            }
        }
        handleStatus(null)
        return super.onStartCommand(intent, flags, startId)
    }

    private fun setConnectEnabled() {
        bleHelper?.connectBleDevice(false)
    }


    fun onBluetoothDenied() {
        logDebug("BT deny")
        onCommandTimeout()
    }

    /**
     * Runs the deferred action once; without one, it reconnects to the known device.
     */
    fun onBluetoothTurnedOn() {
        val action = pendingAction
        if (action != null) {
            action.action()
            pendingAction = null
        } else {
            if (bleHelper?.device != null) {
                bleHelper?.connectBleDevice(true)
            }
        }
    }

    /**
     * Also drops any pending action, so turning Bluetooth on later does not replay a timed-out
     * request.
     */
    fun onCommandTimeout() {
        if (currentCommand != null) {
            postError(currentCommand!!)
            logDebug("Failed t/o $currentCommand")
            currentCommand = null
            bleHelper?.reset()
        }
        if (pendingAction != null) {
            pendingAction = null
        }
    }

    /**
     * Acts only if no confirming status cleared pendingCommand within the 2-second window.
     */
    fun onSuccessTimeout() {
        if (pendingCommand != null) {
            postError(pendingCommand!!)
            logDebug("Failed t/o state $pendingCommand")
            pendingCommand = null
            bleHelper?.reset()
        }
    }

    fun getCurrentCommand(): String? { return currentCommand }

    /**
     * Companion state is shared by every instance and outlives the service; postValue lets the BLE
     * callbacks publish from any thread.
     */
    companion object helper {
        // Action deferred until the BLUETOOTH_TURNED_ON command arrives.
        private var pendingAction: PendingAction? = null

        /**
         * Static, so createIntent can hand the ride to the service before it starts. onCreate and
         * onStartCommand read it from here.
         */
        var ride: Ride? = null

        /**
         * When set, it takes precedence over ride.authInfo in onConnected, getUuid and
         * getMaskedToken.
         */
        var cachedToken: String? = null
            private set

        var otpExtraKey = "otp"
            private set

        var actionExtraKey = "action"
            private set

        val commandInProgress = MutableLiveData<Boolean>()
        /**
         * Java callers see getConnectionState(); values follow the 0–3 mapping in onStateChanged.
         */
        @get:JvmName("getConnectionState") val stateCode = MutableLiveData<Int>()
        private val actionPending = MutableLiveData<Boolean>()
        private val statusLog = MutableLiveData<String>()
        private val errorLog = MutableLiveData<String>()

        var lockStateEvents = MutableLiveData<LockState>()
            private set

        val commandResults = MutableLiveData<String>()

        /**
         * Overwritten by both the pushed and the read status paths.
         */
        @get:JvmName("getBikeStatus") var lastStatus = BikeStatus()

        /**
         * Action strings tag each write, so callbacks can match results against currentCommand and
         * pendingCommand.
         */
        var lockAndImmobilizeAction = "cl_lock_and_immobilize"
            private set
        var mobilizeAction = "mobilize"
            private set
        var unlockKnobAction = "unlock_knob"
            private set
        var lockKnobAction = "lock_knob"
            private set
        var locateBikeAction = "locate_bike"
            private set
        var trunkAction = "trunk"
            private set
        var readStatusAction = "read_status"
            private set

        /**
         * Both properties expose the base service's LiveData under Java getter names.
         */
        @get:JvmName("getKnobEvents") val serviceEvents: MutableLiveData<ServiceEvent>
            get() = LocationForegroundService.eventLiveData

        @get:JvmName("getBikeState") val lockStates: MutableLiveData<LockState>
            get() = LocationForegroundService.lockLiveData

        /**
         * The ride is stored statically only when non-null, so a null argument keeps the previous
         * ride for the service.
         */
        fun createIntent(context: Context, ride: Ride?, otp: String?, command: Command?): Intent {
            val intent = Intent(context, InversRideService::class.java)
            if (ride != null) {
                this.ride = ride
            }
            if (otp != null) {
                intent.putExtra(otpExtraKey, otp)
            }
            if (command != null) {
                intent.putExtra(actionExtraKey, command)
            }
            return intent
        }

        fun setDelay(timeMillis: Long) {
        }

        /**
         * Requires ride.authInfo to be non-null even when cachedToken is the source; "u&&&s&&&k"
         * returns "u".
         */
        fun getUuid(): String {
            if (ride != null && ride?.authInfo != null) {
                val parts = (cachedToken ?: ride?.authInfo)?.split("&&&")
                if ((parts?.size ?: 0) > 0 && parts?.get(0) != null) {
                    return parts[0]
                }
            }
            return "UUID null"
        }

        /**
         * Returns "***" for a token of at least three parts and "Token null" otherwise.
         */
        fun getMaskedToken(): String {
            if (ride != null && ride?.authInfo != null) {
                val parts = (cachedToken ?: ride?.authInfo)?.split("&&&")
                if ((parts?.size ?: 0) > 2 && parts?.get(2) != null) {
                    // Part [2] is never included; only "***" is returned.
                    return "***"
                }
            }
            return "Token null"
        }
    }
}
