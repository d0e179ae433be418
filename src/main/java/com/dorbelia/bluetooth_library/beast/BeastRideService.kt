/*
 * Runs a foreground service that drives one bike over Bluetooth LE and publishes what it hears
 * through the companion's LiveData feeds. These feeds, and the ride and session key, live in the
 * companion, so they outlast any one service instance. createIntent stores the ride in currentRide
 * and puts a Command and an optional OTP in the intent; onStartCommand makes sure a BikeBleClient
 * points at the ride's MAC and then dispatches the command. Lock, unlock and status reads pass
 * through runWhenConnected, which runs them at once or parks one until BLUETOOTH_TURNED_ON.
 * startCommand arms a 10 s timer that write callbacks can defuse by clearing activeCommand;
 * otherwise onCommandTimeout posts the command to actionFeed.
 */
package com.dorbelia.bluetooth_library.beast

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.location.service.ConnectionState
import app.location.service.LocationForegroundService
import app.location.service.LockState
import app.location.service.Ride
import app.location.service.ServiceEvent as RideEvent
import com.dorbelia.bluetooth_library.beast.BeastBikeStatus as BikeStatus

class BeastRideService : LocationForegroundService() {
    
    companion object helper {

        /**
         * The ride is not put in the intent but stored in the shared currentRide, so it must go
         * through here before the service is created; a null ride keeps the earlier one. The
         * Command enum travels as a Serializable extra and is read back with extras.get in
         * onStartCommand.
         */
        fun createIntent(context: Context, ride: Ride?, password: String?, action: Command?): Intent {
            val intent = Intent(context, BeastRideService::class.java)
            ride?.let {
                currentRide = it
            }
            password?.let {
                intent.putExtra(otpExtraKey, it)
            }
            action?.let {
                intent.putExtra(actionExtraKey, it)
            }
            return intent
        }

        val rideStatus = MutableLiveData<BikeStatus>()

        val busyState = MutableLiveData<Boolean>()

        val connectionState = MutableLiveData<ConnectionState>()

        private val actionPending = MutableLiveData<Boolean>()

        private val wssMessages = MutableLiveData<String>()

        private val actionFeed = MutableLiveData<String>()

        /**
         * Holds at most one queued action; runWhenConnected replaces any earlier one.
         */
        private var pendingAction: PendingAction? = null

        var currentRide: Ride? = null

        var actionExtraKey = "action"
            private set

        /**
         * Aliases the base service's ride event feed; Java callers see its getter as
         * getKnobEvents.
         */
        @get:JvmName("getKnobEvents") val rideEventFeed get() = LocationForegroundService.libraryRideEventFeed

        var otpExtraKey = "otp"
            private set

        /**
         * Overwritten by both onBikeDataUpdated and onBikeStatusUpdated.
         */
        @get:JvmName("getBikeStatus") var lastStatus: BikeStatus = BikeStatus()

        val odometerFeed = MutableLiveData<Int>()

        var lockStateFeed = MutableLiveData<LockState>()
            private set

        var macFeed = MutableLiveData<String>()
            private set

        var lockActionName = "cl_lock_and_immobilize"
            private set

        var mobilizeActionName = "mobilize"
            private set

        var readStatusActionName = "read_status"
            private set

        fun setTimeout(timestamp :Long)  {
        }

        @get:JvmName("getBikeState") val libraryLockFeed get() = LocationForegroundService.libraryLockFeed

        /**
         * Taken from the OTP extra; onConnected splits it on "&&&" into session id and key and
         * prefers it over the ride's own values.
         */
        var sessionKey: String? = null
            private set
    }

    enum class Command {
        CLOSE, UNLOCK, LOCK, TRUNK_OPEN,
        BLUETOOTH_TURNED_ON, BLUETOOTH_DENIED,FETCH_BIKE_STATUS,LOCATE_BIKE,
        CONNECT,FETCH_ODOMETER_DATA
    }


    var bleConnection: BikeBleClient? = null
        private set

    class PendingAction(val action: () -> Unit)
    private val delayMillis: Long = 10_000

    /**
     * The no-argument Handler binds to the looper of the thread creating the service, so the
     * timeout callbacks run on that thread.
     */
    private val handler = Handler()

    private fun postDelayedAction(delay: Long, action: () -> Unit) {
            handler.postDelayed({
                action.invoke()
            }, delay)
    }


    override fun onBind(intent: Intent?): IBinder? {
        logError("Bound")
        return null
    }

    /**
     * Without a ride no client is made here; onStartCommand creates one later. A connection is
     * tried only if Bluetooth is on and setDevice produced a bleDevice.
     */
    override fun onCreate() {
        super.onCreate()
        logError("Create")
        currentRide ?: run {
            logError("Null ride")
            return
        }
        this.bleConnection = createConnection()
        currentRide?.mac?.let {
            bleConnection?.setDevice(it)
        }
        if (this.bleConnection?.isBluetoothEnabled() == true) {
            bleConnection?.bleDevice?.let {
                bleConnection?.connectBleDevice(false)
            }
        }
    }

    override fun onDestroy() {
        logError("Destroy")
        // Drops the pending timeout so onCommandTimeout cannot run after the service is gone.
        handler.removeCallbacksAndMessages(null)
        bleConnection?.disconnect()
        super.onDestroy()
    }

    var activeCommand: String? = null

    private fun unlockBike() {
        // Set before the Bluetooth check, so a queued unlock is still reported by
        // onBluetoothDenied even though its timer never started.
        activeCommand = mobilizeActionName
        runWhenConnected {
            busyState.value = false
            startCommand(mobilizeActionName)
            // The opcode is the BikeAction ordinal plus one, so an action at ordinal 0 goes out as
            // byte 1.
            bleConnection?.sendCommand(currentRide?.mac, buildPacket(BikeBleClient.BikeAction.actionUnlock.ordinal + 1), mobilizeActionName)
        }
    }

    /**
     * Builds a 77-byte packet: the opcode byte followed by 76 zero bytes. toByte keeps only the
     * low 8 bits, so a command of 257 would be sent as 1.
     */
    fun buildPacket(command: Int): ByteArray {
        val firstByte = command.toByte()
        val remainingBytes = ByteArray(77 - 1) {
            0
        }
        return byteArrayOf(firstByte) + remainingBytes
    }

    private fun lockBike() {
        logError("Attempt lock")
        activeCommand = lockActionName
        runWhenConnected {
            busyState.value = false
            bleConnection?.sendCommand(currentRide?.mac, buildPacket(BikeBleClient.BikeAction.actionLock.ordinal + 1), lockActionName)
            startCommand(lockActionName)
        }
    }

    fun onSignalStrength(rssi: Int){

    }
    private fun locateBike() {

    }

    private fun createConnection()  : BikeBleClient{
        return BikeBleClient(this,callbacks,getSystemService(BLUETOOTH_SERVICE) as BluetoothManager)
    }

    /**
     * Reached through TRUNK_OPEN, which sends nothing to the bike.
     */
    private fun clearBusyFlag() {
        busyState.value = false
    }

    private val callbacks = object : BikeBleClient.BikeEventListener {



        // Clearing a matching activeCommand makes the pending 10 s timer a no-op; a completion for
        // any other action only posts the message.
        override fun onWriteCompleted(action: String) {
            postWssMessage(action)
            if (action == activeCommand) {
                activeCommand = null
            }
        }

        override fun onServiceDisconnected() {
            logError("Incorrect token")
        }

        override fun onConnected() {
            logError("Connected")
            onSignalStrength(0)
            if(currentRide != null || sessionKey != null) {
                // Without an OTP the ride's values are joined, so sessionId "abc" and key "k1"
                // give "abc&&&k1", which splits into abc and k1. A null sessionId or key becomes
                // the text "null" in this concatenation.
                val sessionId = sessionKey ?: (currentRide?.sessionId + "&&&" +  currentRide?.key)
                val sessionParts = sessionId.split("&&&")
                // An OTP without the separator gives one part, and the client keeps whatever
                // session id and key it had.
                if (sessionParts.size > 1) {
                    bleConnection?.sessionId = sessionParts[0]
                    bleConnection?.setKey(sessionParts[1])
                }
            }
            connectionState.value = ConnectionState.CONNECTED
        }

        override fun onDisconnected() {
            logError("Disconnected")
            // busyState is true only after a disconnect; starting a command sets it back to false.
            busyState.value = true
            connectionState.value = ConnectionState.DISCONNECTED
            logStatus("Disconnected")
        }

        override fun onAuthAccepted() {
            connectionState.value = ConnectionState.AUTHENTICATED
        }

        override fun onAuthRejected() {
            connectionState.value = ConnectionState.AUTHENTICATION_FAILED
        }

        // Lock mapping: lockState 0 with secureFlag 1 gives LOCK_SECURE, 1 gives UNLOCK, 0
        // otherwise gives LOCK, and any other value gives ERROR. On ERROR only the base feed
        // changes and lockStateFeed keeps its last value.
        override fun onBikeDataUpdated(bikeStatus: BikeStatus) {
            lastStatus = bikeStatus
            rideStatus.value = bikeStatus
            if(bikeStatus.lockState == 0 && bikeStatus.secureFlag == 1) {
                LocationForegroundService.libraryLockFeed.value = LockState.LOCK_SECURE
                lockStateFeed.value =  LockState.LOCK_SECURE
            }
            else if(bikeStatus.lockState == 1) {
                LocationForegroundService.libraryLockFeed.value = LockState.UNLOCK
                lockStateFeed.value = LockState.UNLOCK
            }
            else if(bikeStatus.lockState == 0) {
                LocationForegroundService.libraryLockFeed.value = LockState.LOCK
                lockStateFeed.value = LockState.LOCK
            }
            else {
                logError("------Error state----------------------------------")
                LocationForegroundService.libraryLockFeed.value = LockState.ERROR
            }
            // handleEvent 1, 2 and 3 map to ignition on, handle lock and handle unlock; any other
            // value is published as ERROR.
            var event = RideEvent.ERROR
            if(bikeStatus.handleEvent == 1) {
                event = RideEvent.IGNITION_ON
            }
            else if(bikeStatus.handleEvent == 2) {
                event = RideEvent.HANDLE_LOCK
            }
            else if(bikeStatus.handleEvent == 3) {
                event = RideEvent.HANDLE_UNLOCK
            }
            logError(event.toString())
            rideEventFeed.value = event
            // Counts incoming data as the reply to a status read, which clears a read_status
            // activeCommand before its timer fires.
            onWriteCompleted(readStatusActionName)
            odometerFeed.value = bikeStatus.odometer
        }
        override fun onDeviceFound(mac: String) {
            setTimeout(System.currentTimeMillis())
            macFeed.value = mac
        }

        // Same mapping as onBikeDataUpdated, but lockStateFeed is left alone and no pending
        // read_status is completed.
        override fun onBikeStatusUpdated(bikeStatus: BikeStatus) {
            lastStatus = bikeStatus
            rideStatus.value = bikeStatus
            if(bikeStatus.lockState == 0 && bikeStatus.secureFlag == 1) {
                LocationForegroundService.libraryLockFeed.value = LockState.LOCK_SECURE
            }
            else if(bikeStatus.lockState == 1) {
                LocationForegroundService.libraryLockFeed.value = LockState.UNLOCK
            }
            else if(bikeStatus.lockState == 0) {
                LocationForegroundService.libraryLockFeed.value = LockState.LOCK
            }
            else {
                logError("------Error state----------------------------------")
                LocationForegroundService.libraryLockFeed.value = LockState.ERROR
            }
            var event = RideEvent.ERROR
            if(bikeStatus.handleEvent == 1) {
                event = RideEvent.IGNITION_ON
            }
            else if(bikeStatus.handleEvent == 2) {
                event = RideEvent.HANDLE_LOCK
            }
            else if(bikeStatus.handleEvent == 3) {
                event = RideEvent.HANDLE_UNLOCK
            }
            logError(event.toString())
            rideEventFeed.value = event
            odometerFeed.value = bikeStatus.odometer
        }

        override fun onStatusMessage(status: String) {
            logError(status)
            // Three different failure texts all collapse to DISCONNECTED.
            val state = when(status){
                "CONNECTED" -> ConnectionState.CONNECTED
                "CONNECTING" -> ConnectionState.CONNECTING
                "DISCONNECTED" -> ConnectionState.DISCONNECTED
                "DISCONNECTING" -> ConnectionState.DISCONNECTING
                "Connection failure" -> ConnectionState.DISCONNECTED
                "Connection error" -> ConnectionState.DISCONNECTED
                "Final Disconnect" -> ConnectionState.DISCONNECTED
                else -> ConnectionState.UNKNOWN
            }
            // Unrecognised text leaves connectionState unchanged, but logStatus still refreshes
            // the notification.
            if(state != ConnectionState.UNKNOWN)
                connectionState.value = state
            logStatus(status)
        }

        override fun onWriteFailed(action: String) {
            // Uses the same feed as onCommandTimeout, so observers see a failed write and a
            // timed-out command alike.
            postAction(action)
            if (action == activeCommand) {
                activeCommand = null
            }
        }
    }

    /**
     * The check covers only a client existing with Bluetooth on, not a live or authenticated link.
     * Otherwise the action waits in pendingAction until runPendingAction.
     */
    fun runWhenConnected(action: () -> Unit) {
        val bleClient = bleConnection
        if (bleClient != null && bleClient.isBluetoothEnabled()) {
            action.invoke()
        } else {
            pendingAction = PendingAction(action)
            actionPending.value = true
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logError("On start command")
        val action = intent?.extras?.get(actionExtraKey)
        // Stored before dispatch so that a later onConnected uses this OTP.
        intent?.extras?.getString(otpExtraKey)?.let {
            sessionKey = it
        }
        // CLOSE is handled before the ride check, so it stops the service even when no ride is
        // set.
        if (action == Command.CLOSE) {
            stopSelf()
            currentRide = null
            connectionState.value = ConnectionState.DISCONNECTED
        } else if (currentRide == null) {
            logError("Null ride")
        } else {
            if(this.bleConnection == null) {
                this.bleConnection = createConnection()
            }
            // shouldReset is false only when the client already points at the ride's MAC. For
            // example, if the ride's MAC changes from A to B, it is true and setDevice(B) runs.
            val shouldReset = bleConnection?.bleDevice?.let {
                if (bleConnection?.bleDevice?.bluetoothDevice?.address.equals(currentRide?.mac)) {
                    // A plain start with no command reconnects an existing but unauthenticated
                    // link to the same bike.
                    if (action == null && bleConnection?.authenticated?.not() == true) {
                        bleConnection?.connectBleDevice(false)
                    }
                    false
                } else true
            } ?: true
            if (shouldReset) {
                currentRide?.let {
                    currentRide?.mac?.let {
                        // The second argument is true only when the intent carried no command.
                        bleConnection?.setDevice(it,action == null)
                    }
                }
            }
            logError("Received command: $action")
            action?.let {
                when (it) {
                    Command.BLUETOOTH_TURNED_ON -> {
                        this.runPendingAction()
                    }
                    Command.CLOSE -> {
                        bleConnection?.authRejected = true
                        stopSelf()
                        currentRide = null
                    }
                    Command.LOCATE_BIKE -> locateBike()
                    Command.FETCH_BIKE_STATUS, Command.FETCH_ODOMETER_DATA -> this.fetchStatus()
                    Command.CONNECT -> this.stopConnection()
                    Command.BLUETOOTH_DENIED -> {
                        this.onBluetoothDenied()
                    }
                    Command.LOCK -> this.lockBike()
                    Command.UNLOCK -> this.unlockBike()
                    Command.TRUNK_OPEN -> this.clearBusyFlag()
                }
            }
            // Refreshes the foreground notification after every handled start.
            logStatus(null)
        }
        // The start mode returned is whatever the base service decides.
        return super.onStartCommand(intent, flags, startId)
    }

    private fun logError(text: String) {
        Log.e("Service", text)
    }

    /**
     * Calls connectBleDevice(false) on the current client; the CONNECT command lands here.
     */
    private fun stopConnection() {
        bleConnection?.connectBleDevice(false)
    }

    fun runPendingAction() {
        if (pendingAction != null) {
            pendingAction?.action?.invoke()
            pendingAction = null
        } else if(bleConnection?.bleDevice != null) {
            bleConnection?.connectBleDevice(false)
        }
    }

    /**
     * Denial is treated like a timeout: the active command is reported as failed.
     */
    fun onBluetoothDenied() {
        onCommandTimeout()
    }

    // Reports the still active command as failed and drops any queued action
    fun onCommandTimeout() {
        activeCommand?.let {
            postAction(it)
            activeCommand = null
            // The client is reset only when a command was actually active.
            bleConnection?.reset()
        }
        if (pendingAction != null) {
            pendingAction = null
        }
    }

    private fun fetchStatus() {
        // busyState is cleared before the connection check, while lock and unlock clear it only
        // once they run.
        busyState.value = false
        runWhenConnected {
            logError("Attempt read status")
            currentRide?.mac?.let {
                // The reply arrives through onBikeDataUpdated, which completes read_status.
                bleConnection?.connect(it)
            }
            startCommand(readStatusActionName)
        }
    }

    //this will mark the start of a command
    private fun startCommand(text: String) {
        // A new command replaces the previous timer. When it fires after 10 s, it acts on whatever
        // activeCommand holds at that moment. If that is null, it does nothing.
        handler.removeCallbacksAndMessages(null)
        activeCommand = text
        //need to start the timer with 10 seconds here to see if we receive a response
        //if no response we fire a post action
        postDelayedAction(delayMillis) {
            onCommandTimeout()
        }
    }

    /**
     * Every write completion goes to wssMessages, including ones that matched no activeCommand.
     */
    private fun postWssMessage(status: String) {
        logError("WSS $status")
        wssMessages.value = status
    }

    private fun postAction(action: String) {
        actionFeed.value = action
    }

    private fun logStatus(text: String?) {
        // Every status change also re-posts the foreground notification, even when text is null.
        logError("Status: $text")
        showForegroundNotification()
    }
}
