/*
 * Connects a Flutter method channel to two bike ride services, Invers and Beast, and chooses
 * between them per call from a "bikeType" argument. registerPlugin must run first, since it sets
 * the static channel and activity fields that every later call uses. A "bluetoothData" call stores
 * ride details in rideData and attaches LiveData observers. These observers forward lock state,
 * connection state and knob events back over the channel, each tagged with the bike type.
 * "bleConnect", "unRegister" and the close helpers start the matching service with a command
 * intent built from rideData. "unRegister" can defer the close until the bike-state observer sees
 * LOCK, using pendingClose to link the two.
 */
package com.dorbelia.bluetooth_bike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.dorbelia.bluetooth_bike.bluetooth.BluetoothHelper;
import com.dorbelia.bluetooth_bike.bluetooth.BluetoothState;
import com.dorbelia.bluetooth_library.beast.BeastBikeStatus;
import com.dorbelia.bluetooth_library.beast.BeastRideService;
import com.dorbelia.bluetooth_library.invers.BikeStatus;
import com.dorbelia.bluetooth_library.invers.InversRideService;

import app.location.service.ConnectionState;
import app.location.service.LockState;
import app.location.service.Ride;
import app.location.service.ServiceEvent;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * registerPlugin creates an instance of this class to handle channel calls. The observers are
 * bound to the registrar's activity, held in lifecycleOwner, not to this object's own lifecycle.
 */
public class BluetoothBikePlugin extends AppCompatActivity implements MethodChannel.MethodCallHandler, LifecycleOwner {
    /**
     * Built by "bluetoothData" and passed into every service intent afterwards; it stays null
     * until that call has run.
     */
    private static Ride rideData;
    private static MethodChannel channel;
    private static Activity activity;
    private static LifecycleOwner lifecycleOwner;
    /**
     * Last LockState seen by either bike-state observer, starting at BLANK. Both bike types share
     * it. "unRegister" compares it with UNLOCK to choose between lock-then-close and an immediate
     * close.
     */
    private static LockState bikeState = LockState.BLANK;
    /**
     * The stream and observer last registered for bike state, connection state and knob events,
     * in that order, so a later "bluetoothData" call can replace them.
     */
    private static final LiveData[] observedData = new LiveData[3];
    /**
     * A slot is non-null only while the matching observedData slot is non-null, so replaceObserver
     * can test this array alone to know whether a removal is needed.
     */
    private static final Observer[] observers = new Observer[3];
    /**
     * "bluetoothPerm" installs this listener and "unRegister" removes it. Adapter on and off
     * events are forwarded with null arguments, unlike the other callbacks, which carry bikeType;
     * any other state is ignored.
     */
    private static BluetoothState bluetoothListener = state -> {
        switch (state) {
            case BT_ON:
                channel.invokeMethod("bluetoothTurnedOn", null);
                break;
            case BT_OFF:
                channel.invokeMethod("bluetoothTurnedOff", null);
                break;
        }
    };

    /**
     * Set when "unRegister" sends LOCK to a connected bike. The next LOCK state then closes
     * the ride instead of reporting "bikeLock". closeInversRide and closeBeastRide clear it.
     */
    boolean pendingClose = false;

    /**
     * Plugin registration.
     */
    public static void registerPlugin(PluginRegistry.Registrar registrar) {
        // Every registration overwrites the static channel, activity and owner, so the last
        // registered activity serves all later calls.
        channel = new MethodChannel(registrar.messenger(), "com.hawkeye.bikeservice");
        channel.setMethodCallHandler(new BluetoothBikePlugin());
        activity = registrar.activity();
        // The registrar's activity must implement LifecycleOwner, otherwise this cast throws
        // ClassCastException.
        lifecycleOwner = (LifecycleOwner) registrar.activity();
        Log.e("lifecycleOwner", "" + lifecycleOwner);
    }

    private void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Detaches the previous observer in the slot, stores the new stream, and observes it with the
     * given owner. With a null stream the slot is left empty. For example, an INVERS call with
     * hasKnob true followed by one with hasKnob false removes the knob listener and clears slot 2.
     */
    private void replaceObserver(int slot, LiveData v, LifecycleOwner owner, Observer o) {
        if (observers[slot] != null)
            observedData[slot].removeObserver(observers[slot]);
        observedData[slot] = v;
        observers[slot] = v != null ? o : null;
        if (v != null)
            v.observe(owner, o);
    }

    /**
     * Maps a Flutter action string to a Beast command. Unknown strings give null, which is handed
     * to createIntent as is. This includes "UnlockTrunkOpen" and "unlockKnob", which only the
     * Invers mapping accepts.
     */
    private BeastRideService.Command toBeastAction(String action) {
        switch (action) {
            case "connect":
                return BeastRideService.Command.CONNECT;
            case "close":
                return BeastRideService.Command.CLOSE;
            case "locateBike":
                return BeastRideService.Command.LOCATE_BIKE;
            case "lock":
                return BeastRideService.Command.LOCK;
            case "unLock":
                return BeastRideService.Command.UNLOCK;
            case "fetchBikeData":
                return BeastRideService.Command.FETCH_BIKE_STATUS;
            case "fetchOdometerData":
                return BeastRideService.Command.FETCH_ODOMETER_DATA;
            case "trunkOpen":
                return BeastRideService.Command.TRUNK_OPEN;
            case "turnedOn":
                return BeastRideService.Command.BLUETOOTH_TURNED_ON;
            case "bleDenied":
                return BeastRideService.Command.BLUETOOTH_DENIED;
            default:
                return null;
        }
    }

    /**
     * Same mapping as toBeastAction, plus two Invers-only actions: "UnlockTrunkOpen" and
     * "unlockKnob".
     */
    private InversRideService.Command toInversAction(String action) {
        switch (action) {
            case "connect":
                return InversRideService.Command.CONNECT;
            case "close":
                return InversRideService.Command.CLOSE;
            case "locateBike":
                return InversRideService.Command.LOCATE_BIKE;
            case "lock":
                return InversRideService.Command.LOCK;
            case "unLock":
                return InversRideService.Command.UNLOCK;
            case "fetchBikeData":
                return InversRideService.Command.FETCH_BIKE_STATUS;
            case "fetchOdometerData":
                return InversRideService.Command.FETCH_ODOMETER_DATA;
            case "trunkOpen":
                return InversRideService.Command.TRUNK_OPEN;
            case "UnlockTrunkOpen":
                return InversRideService.Command.UNLOCK_TRUNK_OPEN;
            case "turnedOn":
                return InversRideService.Command.BLUETOOTH_TURNED_ON;
            case "bleDenied":
                return InversRideService.Command.BLUETOOTH_DENIED;
            case "unlockKnob":
                return InversRideService.Command.UNLOCK_KNOB;
            default:
                return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    /**
     * Returns null when parsing fails. This happens for a null array, where clone throws, and for
     * lengths other than 4 or 16, which getByAddress rejects. The clone keeps the status object's
     * array unreversed.
     */
    private InetAddress toInetAddress(byte[] b) {
        InetAddress inetAddress = null;
        try {
            // A copy of the bytes is reversed before parsing. For example, {1, 0, 168, 192}
            // becomes 192.168.0.1.
            reverseBytes(b = b.clone());
            inetAddress = InetAddress.getByAddress(b);
        } catch (Exception e) {
        }
        return inetAddress;
    }

    /**
     * The Invers stream emits integers: 0 disconnected, 1 connecting, 2 connected, 3
     * disconnecting. The Beast stream emits ConnectionState values and also reports authentication
     * success and failure. Both send the matching method name with bikeTypeArgs.
     */
    private void observeConnectionState(BikeType bikeType) {
        LiveData v = null;
        LifecycleOwner owner = null;
        Observer lifecycleObserver = null;
        if (bikeType == BikeType.INVERS) {
            v = InversRideService.helper.getConnectionState();
            owner = lifecycleOwner;
            lifecycleObserver = (Observer<Integer>) s -> {
                Log.d("Observed", s.toString());
                if (s == 2) {
                    channel.invokeMethod("stateConnected", bikeTypeArgs(BikeType.INVERS));
                } else if (s == 1) {
                    channel.invokeMethod("stateConnecting", bikeTypeArgs(BikeType.INVERS));
                } else if (s == 0) {
                    channel.invokeMethod("stateDisconnected", bikeTypeArgs(BikeType.INVERS));
                } else if (s == 3) {
                    channel.invokeMethod("stateDisconnecting", bikeTypeArgs(BikeType.INVERS));
                } else {
                    // Any other integer sends nothing and skips the trailing log line.
                    return;
                }
                Log.d("here", s.toString());
            };
        } else if (bikeType == BikeType.BEAST) {
            v = BeastRideService.helper.getConnectionState();
            owner = lifecycleOwner;
            lifecycleObserver = (Observer<ConnectionState>) s -> {
                logDebug("bleStatus", s.toString());
                switch (s) {
                    case CONNECTING:
                        channel.invokeMethod("stateConnecting", bikeTypeArgs(BikeType.BEAST));
                        break;
                    case CONNECTED:
                        channel.invokeMethod("stateConnected", bikeTypeArgs(BikeType.BEAST));
                        break;
                    case DISCONNECTING:
                        channel.invokeMethod("stateDisconnecting", bikeTypeArgs(BikeType.BEAST));
                        break;
                    case DISCONNECTED:
                        channel.invokeMethod("stateDisconnected", bikeTypeArgs(BikeType.BEAST));
                        break;
                    case AUTHENTICATION_FAILED:
                        channel.invokeMethod("authenticationFailed", bikeTypeArgs(BikeType.BEAST));
                        break;
                    case AUTHENTICATED:
                        channel.invokeMethod("authenticated", bikeTypeArgs(BikeType.BEAST));
                        break;
                }
            };
        }
        // The observer from the previous "bluetoothData" call is removed first, so each stream
        // keeps a single listener.
        replaceObserver(1, v, owner, lifecycleObserver);
    }

    /**
     * Knob events are only observed for Invers bikes whose ride has hasKnob, while Beast bikes are
     * always observed. For an Invers bike without a knob, v stays null and replaceObserver clears
     * slot 2. Only the Beast observer logs each event.
     */
    private void observeHandleEvents(BikeType bikeType, boolean hasKnob) {
        LiveData v = null;
        LifecycleOwner owner = null;
        Observer lifecycleObserver = null;
        if (bikeType == BikeType.INVERS && hasKnob) {
            v = InversRideService.helper.getKnobEvents();
            owner = lifecycleOwner;
            lifecycleObserver = (Observer<ServiceEvent>) s -> {
                switch (s) {
                    case HANDLE_LOCK:
                        channel.invokeMethod("handleLock", bikeTypeArgs(BikeType.INVERS));
                        break;
                    case HANDLE_UNLOCK:
                        channel.invokeMethod("handleUnLock", bikeTypeArgs(BikeType.INVERS));
                        break;
                    case IGNITION_ON:
                        channel.invokeMethod("ignitionOn", bikeTypeArgs(BikeType.INVERS));
                        break;
                    case ERROR:
                        channel.invokeMethod("error", bikeTypeArgs(BikeType.INVERS));
                        break;
                }
            };
        } else if (bikeType == BikeType.BEAST) {
            v = BeastRideService.helper.getKnobEvents();
            owner = lifecycleOwner;
            lifecycleObserver = (Observer<ServiceEvent>) s -> {
                logDebug("knobStatus", s.toString());
                switch (s) {
                    case HANDLE_LOCK:
                        channel.invokeMethod("handleLock", bikeTypeArgs(BikeType.BEAST));
                        break;
                    case HANDLE_UNLOCK:
                        channel.invokeMethod("handleUnLock", bikeTypeArgs(BikeType.BEAST));
                        break;
                    case IGNITION_ON:
                        channel.invokeMethod("ignitionOn", bikeTypeArgs(BikeType.BEAST));
                        break;
                    case ERROR:
                        channel.invokeMethod("error", bikeTypeArgs(BikeType.BEAST));
                        break;
                }
            };
        }
        replaceObserver(2, v, owner, lifecycleObserver);
    }

    /**
     * Each observer records the state into the static bikeState before dispatching, so
     * "unRegister" sees the latest value. Values with no case are still recorded but send nothing.
     */
    private void observeBikeState(BikeType bikeType) {
        LiveData v = null;
        LifecycleOwner owner = null;
        Observer lifecycleObserver = null;
        if (bikeType == BikeType.INVERS) {
            v = InversRideService.helper.getBikeState();
            owner = lifecycleOwner;
            lifecycleObserver = (Observer<LockState>) s -> {
                Log.d("bikeBLEStatus", s.toString());
                bikeState = s;
                switch (bikeState) {
                    case LOCK:
                        // A LOCK arriving after "unRegister" set the flag starts the CLOSE command
                        // instead of sending "bikeLock". closeInversRide clears the flag, so later
                        // LOCK events report normally.
                        if (pendingClose) {
                            closeInversRide();
                        } else {
                            channel.invokeMethod("bikeLock", bikeTypeArgs(BikeType.INVERS));
                        }
                        break;
                    case UNLOCK:
                        channel.invokeMethod("bikeUnlock", bikeTypeArgs(BikeType.INVERS));
                        break;
                    case ERROR:
                        channel.invokeMethod("errorService", bikeTypeArgs(BikeType.INVERS));
                        break;
                }
            };
        } else if (bikeType == BikeType.BEAST) {
            v = BeastRideService.helper.getBikeState();
            owner = lifecycleOwner;
            // Beast treats BLANK as a service error and treats LOCK and LOCK_SECURE alike, so a
            // secure lock can also complete a pending close.
            lifecycleObserver = (Observer<LockState>) s -> {
                logDebug("bikeBLEStatus", s.toString());
                bikeState = s;
                switch (s) {
                    case BLANK:
                        channel.invokeMethod("errorService", bikeTypeArgs(BikeType.BEAST));
                        break;
                    case LOCK:
                    case LOCK_SECURE:
                        if (pendingClose) {
                            closeBeastRide();
                        } else {
                            channel.invokeMethod("bikeLock", bikeTypeArgs(BikeType.BEAST));
                        }
                        break;
                    case UNLOCK:
                        channel.invokeMethod("bikeUnlock", bikeTypeArgs(BikeType.BEAST));
                        break;
                }
            };
        }
        replaceObserver(0, v, owner, lifecycleObserver);
    }

    /**
     * Swaps elements inward from both ends, in place. For example, {1, 2, 3} becomes {3, 2, 1},
     * with the middle element untouched. Empty and one-element arrays are left as they are, and
     * null returns at once.
     */
    public static void reverseBytes(byte[] data) {
        if (data == null) {
            return;
        }
        int i = 0;
        int j = data.length - 1;
        while (j > i) {
            byte tmp = data[j];
            data[j] = data[i];
            data[i] = tmp;
            j--;
            i++;
        }
    }

    /**
     * Builds the argument map sent with channel callbacks: "invers" for INVERS, and "beast" for
     * anything else.
     */
    private Map bikeTypeArgs(BikeType type) {
        Map args = new HashMap();
        args.put("bikeType", type == BikeType.INVERS ? "invers" : "beast");
        return args;
    }

    /**
     * Returns the lifecycle of this activity instance, not of lifecycleOwner.
     */
    @Override
    public Lifecycle getLifecycle() {
        return super.getLifecycle();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String s = call.method.trim();
        BikeType bikeType = null;
        // Null arguments select INVERS. Otherwise "bikeType" is compared case-insensitively with
        // "invers", and any other value selects BEAST. A non-null argument map must contain
        // bikeType, because toString is called on it.
        if (call.arguments == null || ((Map) call.arguments).get("bikeType").toString().equalsIgnoreCase("invers")) {
            bikeType = BikeType.INVERS;
        } else {
            bikeType = BikeType.BEAST;
        }
        switch (s) {
            // When register reports the adapter already on, "bluetoothTurnedOn" is sent at once,
            // here with bikeTypeArgs. The listener sends later events with null arguments.
            case "bluetoothPerm":
                BluetoothHelper.setListener(bluetoothListener);
                boolean on = BluetoothHelper.register(activity);
                if (on)
                    channel.invokeMethod("bluetoothTurnedOn", bikeTypeArgs(bikeType));
                result.success("done");
                break;
            case "bleOff":
                BluetoothHelper.stop();
                result.success("done");
                break;
            case "checkBleConnection":
                // Returns the adapter's enabled flag as a boolean result, without sending any
                // channel callback.
                boolean on1 = BluetoothHelper.isEnabled();
                result.success(on1);
                break;
            // Requires tokenKey, bikeId as an Integer, bleMac and licensePlate; Beast rides also
            // require encryptionKey. isElectric and hasKnob are optional and default to false.
            case "bluetoothData":
                Map args = (Map) call.arguments;
                // only the keys are logged, the map holds the token and encryption key
                Log.e("ride details", "" + args.keySet());
                String tokenKey = args.get("tokenKey").toString();
                Integer bikeId = (Integer) args.get("bikeId");
                String bleMac = args.get("bleMac").toString();
                String licensePlate = args.get("licensePlate").toString();
                String encryptionKey = "";
                if (bikeType == BikeType.BEAST) {
                    encryptionKey = args.get("encryptionKey").toString();
                }
                boolean isElectric = args.containsKey("isElectric") ? (Boolean) args.get("isElectric") : false;
                boolean hasKnob = false;
                if (args.containsKey("hasKnob")) {
                    hasKnob = (Boolean) args.get("hasKnob");
                }
                // The key field receives tokenKey for Invers rides and encryptionKey for Beast
                // rides, and the service type string is "inverse" or "beast".
                rideData = new Ride(0, licensePlate, "", "", tokenKey, 12.915646, 77.598919, "", "", "", "", 0.0, 0L, bikeType == BikeType.INVERS ? "inverse" : "beast", bleMac, bikeType == BikeType.INVERS ? tokenKey : encryptionKey, bikeId, isElectric, hasKnob);
                // The observers are attached after rideData is set, and each call replaces the
                // listener in its slot from the previous "bluetoothData" call.
                observeBikeState(bikeType);
                observeConnectionState(bikeType);
                observeHandleEvents(bikeType, hasKnob);
                result.success("done");
                break;
            // Here "bikeState" carries an action name such as "connect" or "close", not a lock
            // state. It is mapped to a service command and sent with the stored rideData, so
            // "bluetoothData" must have run first.
            case "bleConnect":
                Map argsBike = (Map) call.arguments;
                Log.e("data", "" + rideData);
                String bikeState = argsBike.get("bikeState").toString();
                Context context = activity.getApplicationContext();
                Log.e("applicationContext", "" + context);
                Intent bleService = null;
                if (bikeType == BikeType.INVERS) {
                    bleService = InversRideService.helper.createIntent(activity.getApplicationContext(), rideData, null, toInversAction(bikeState));
                } else {
                    bleService = BeastRideService.helper.createIntent(activity.getApplicationContext(), rideData, null, toBeastAction(bikeState));
                }
                // For "close", Flutter is told "connectionClosed" before the service is started.
                if (bikeState.equals("close")) {
                    channel.invokeMethod("connectionClosed", bikeTypeArgs(bikeType));
                }
                activity.startService(bleService);
                result.success("done");
                break;
            // If the bike is connected and not known to be unlocked, LOCK is sent and CLOSE waits
            // for the observer. Otherwise the ride is closed at once.
            case "unRegister":
                try {
                    Intent bleService1 = null, bleService2 = null;
                    if (bikeType == BikeType.INVERS) {
                        BikeStatus status = InversRideService.helper.getBikeStatus();
                        if (status.isConnected() && BluetoothBikePlugin.bikeState != LockState.UNLOCK) {
                            // The close is marked as pending and runs once the bike reports LOCK.
                            pendingClose = true;
                            bleService1 = InversRideService.helper.createIntent(activity.getApplicationContext(), rideData, null, InversRideService.Command.LOCK);
                            activity.startService(bleService1);
                        } else {
                            closeInversRide();
                        }
                    } else {
                        BeastBikeStatus beastBikeData = BeastRideService.helper.getBikeStatus();
                        if (beastBikeData.isConnected() && BluetoothBikePlugin.bikeState != LockState.UNLOCK) {
                            pendingClose = true;
                            bleService2 = BeastRideService.helper.createIntent(activity.getApplicationContext(), rideData, null, BeastRideService.Command.LOCK);
                            activity.startService(bleService2);
                        } else {
                            closeBeastRide();
                        }
                    }

                } catch (Exception e) {
                    Log.e("error", e.toString());
                }
                // This block runs even if the close attempt threw: it notifies "connectionClosed"
                // and removes the adapter listener. The finally clause makes sure Flutter always
                // receives "done".
                try {
                    channel.invokeMethod("connectionClosed", bikeTypeArgs(bikeType));
                    BluetoothHelper.setListener(null);
                    BluetoothHelper.unregister(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    result.success("done");
                }
                break;
            // Returns the latest status from the selected service as a JSON string, or "" if
            // building the JSON fails.
            case "getLastStatus":
                String data = "";
                if (bikeType == BikeType.BEAST) {
                    BeastBikeStatus beastBikeData = getBeastData();
                    data = beastStatusToJson(beastBikeData);
                } else {
                    BikeStatus bikeStatus = getInversData();
                    data = inversStatusToJson(bikeStatus);
                }
                result.success(data);
                break;
            default:
                result.notImplemented();
        }
    }

    private BikeStatus getInversData() {
        return InversRideService.helper.getBikeStatus();
    }

    private BeastBikeStatus getBeastData() {
        return BeastRideService.helper.getBikeStatus();
    }

    /**
     * Copies each Beast status getter into a JSON key. getOdometer fills both odometerInHectometer
     * and odometerInMeter, and getHorizontalAccuracy fills both horizontalAccuracyInMeters and
     * hAcc. Any JSONException makes the method return "".
     */
    public String beastStatusToJson(BeastBikeStatus status) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("fuelADCCount", status.getFuelAdcCount());
            jo.put("extVoltage", status.getExtVoltage());
            jo.put("timestamp", status.getTimestamp());
            jo.put("odometerInHectometer", status.getOdometer());
            jo.put("lat", status.getLat());
            jo.put("lng", status.getLng());
            jo.put("bikeLockStatus", status.getBikeLockStatus());
            jo.put("engineStatus", status.getEngineStatus());
            jo.put("gpsLockStatus", status.getGpsLockStatus());
            jo.put("gpsStatus", status.getGpsStatus());
            jo.put("helmet1Status", status.getHelmet1Status());
            jo.put("helmet2Status", status.getHelmet2Status());
            jo.put("helmetId", status.getHelmetId());
            jo.put("horizontalAccuracyInMeters", status.getHorizontalAccuracy());
            jo.put("ignitionStatus", status.getIgnitionStatus());
            jo.put("internalVoltage", status.getInternalVoltage());
            jo.put("knobStatus", status.getKnobStatus());
            jo.put("isConnected", status.isConnected());
            jo.put("signalQuality", status.getSignalQuality());
            jo.put("odometerInMeter", status.getOdometer());
            jo.put("speedInMetersPerSec", status.getSpeed());
            jo.put("trunkLockStatus", status.getTrunkLockStatus());
            jo.put("last_status", status.getLastStatus());
            jo.put("networkFailed", status.getNetworkFailed());
            jo.put("dataError", status.getDataError());
            jo.put("socketDisconnected", status.getSocketDisconnected());
            jo.put("fuelLts", status.getFuelLts());
            jo.put("gpsFail", status.getGpsFail());
            jo.put("hAcc", status.getHorizontalAccuracy());


            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Copies the Invers status fields into JSON. localIPAddress is added only when toInetAddress
     * can parse the device's byte array.
     */
    public String inversStatusToJson(BikeStatus status) {
        JSONObject jo = new JSONObject();

        try {

            jo.put("speed2", status.getSpeed2());
            jo.put("speed", status.getSpeed());
            jo.put("timestamp", status.getTimestamp());
            jo.put("odometerInHectometer", status.getOdometer());
            jo.put("fuelLevel", status.getFuelLevel());
            jo.put("boardVoltage", status.getBoardVoltage());
            jo.put("alarmInput1", status.getAlarmInput1());
            jo.put("alarmInput2", status.getAlarmInput2());
            jo.put("centralLock", status.getCentralLock());
            jo.put("HDOP", status.getHdop());
            jo.put("ignition", status.getIgnition());
            jo.put("immobilizer", status.getImmobilizer());
            jo.put("lat", status.getLat());
            jo.put("lng", status.getLng());
            jo.put("quality", status.getQuality());
            jo.put("satelliteCount", status.getSatelliteCount());
            jo.put("signalQuality", status.getSignalQuality());
            jo.put("isConnected", status.isConnected());
            jo.put("gsmSignalQuality", status.getGsmSignalQuality());
            jo.put("gsmRegState", status.getGsmRegState());
            jo.put("gprsRegState", status.getGprsRegState());
            jo.put("gsmACT", status.getGsmAct());
            jo.put("gsmLAC", status.getGsmLac());
            jo.put("gsmCellID", status.getGsmCellId());
            jo.put("gsmMCC", status.getGsmMcc());
            jo.put("gsmMNC", status.getGsmMnc());
            InetAddress inetAddress = toInetAddress(status.getLocalIpAddress());
            if (inetAddress != null) {
                jo.put("localIPAddress", inetAddress.getHostAddress());
            }
            jo.put("doors", status.getDoors());
            jo.put("windows", status.getWindows());


            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Clears pendingClose before starting CLOSE, so a later LOCK is reported as "bikeLock" again
     * instead of closing twice.
     */
    void closeBeastRide() {
        pendingClose = false;
        Intent bleService1 = BeastRideService.helper.createIntent(activity.getApplicationContext(), rideData,
                null, BeastRideService.Command.CLOSE);
        activity.startService(bleService1);
    }

    /**
     * Invers counterpart of closeBeastRide, using the same rideData and sending the Invers CLOSE
     * command.
     */
    void closeInversRide() {
        pendingClose = false;
        Intent bleService1 = InversRideService.helper.createIntent(activity.getApplicationContext(), rideData, null,
                InversRideService.Command.CLOSE);
        activity.startService(bleService1);
    }

    /**
     * Selected per call in onMethodCall. It picks which service, stream and argument label each
     * step uses.
     */
    enum BikeType {
        BEAST, INVERS
    }
}
