/*
 * Holds one lazily created shared instance that can only be built when location permission is
 * granted and the device has Bluetooth LE, and uses it to start or stop the BLE scanning service.
 * Initialization stops the service, creates notification channels and writes the developer token
 * and organization id to preferences. It then sends beacon and rule sync requests that share one
 * callback, which either hands the result to the caller's listener or restarts the service, and
 * clears the initializing flag. Nearby message subscriptions are started and stopped through a
 * broadcast PendingIntent that both methods build the same way, so the unsubscribe matches the
 * subscribe.
 */
package com.zensadex.beaconstac;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.MessageFilter;
import com.google.android.gms.nearby.messages.MessagesOptions;
import com.google.android.gms.nearby.messages.Strategy;
import com.google.android.gms.nearby.messages.SubscribeOptions;
import com.zensadex.beaconstac.core.MSException;
import com.zensadex.beaconstac.interfaces.BeaconCallback;
import com.zensadex.beaconstac.interfaces.BeaconEventListener;
import com.zensadex.beaconstac.interfaces.ErrorCallback;
import com.zensadex.beaconstac.interfaces.NotificationCustomizer;
import com.zensadex.beaconstac.interfaces.ResultCallback;
import com.zensadex.beaconstac.scanner.PowerMode;
import com.zensadex.beaconstac.util.AppUtils;
import com.zensadex.beaconstac.util.Logger;
import com.zensadex.beaconstac.util.NotificationChannels;
import com.zensadex.beaconstac.util.PrefsStore;
import com.zensadex.beaconstac.util.Priority;
import com.zensadex.beaconstac.util.SyncRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p> class which lets you connect to and use beacons in your project using BeaconStac API.
 * </p>
 *
 * @see MSBLEService
 */

public class BeaconStacApp {
    /**
     * Set by getInstance(Context) or initialize. Stays null while the BLE check in the constructor
     * fails.
     */
    private static BeaconStacApp instance;
    /**
     * Class-wide default scan mode, kept apart from the per-instance scanPowerMode below.
     */
    static PowerMode defaultScanMode = PowerMode.BALANCED;

    BeaconEventListener listener = null;
    NotificationCustomizer scanListener = null;
    private HashMap<String, String> values = new HashMap<>();
    /**
     * Stored as the int value of the Priority enum, not as the enum itself.
     */
    int scanPowerMode = Priority.MEDIUM.getValue();
    BeaconCallback syncListener = null;
    String token = null;
    boolean rescanEnabled = false;
    private HashMap<String, String> settings = new HashMap<>();
    /**
     * True from the start of initialize until the shared sync callback runs onSuccess or
     * onFailure. While it is set, further initialize calls return the existing instance without
     * syncing again. Only that callback clears it.
     */
    private boolean initializing = false;

    /**
     * Construction fails with SecurityException unless both location permission checks return
     * PERMISSION_GRANTED, and with MSException when the device lacks BLE.
     */
    private BeaconStacApp(Context context) throws MSException {
        //check permission
        if ((androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                || (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            // This is unchecked, so getInstance(Context) lets it propagate, while initialize turns
            // it into an MSException. Both permissions are required here; granting only one still
            // fails.
            throw new SecurityException("Requires location permission");
        }
        // Checked only after permissions, so a device without LE and without permission reports
        // the permission problem first.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new MSException("Bluetooth low energy not supported");
        }

    }

    /**
     * Initialises the SDK.
     * <p/>
     * This calls the initialize function to begin the Initialization process
     */
    public static BeaconStacApp initialize(final Context context, String developerToken, ErrorCallback listener) throws MSException {
        // An organizationId of 0L means none. The main initialize then skips writing it, so any id
        // stored earlier stays in preferences.
        return initialize(context, developerToken, 0L, null, listener);
    }

    /**
     * Initialises the SDK.
     * <p/>
     * This calls the initialize function to begin the Initialization process
     */
    public static BeaconStacApp initialize(final Context context, String developerToken, ResultCallback listener) throws MSException {
        return initialize(context, developerToken, 0L, listener, null);
    }

    /**
     * Initialises the SDK.
     * <p/>
     * This calls the initialize function to begin the Initialization process
     */
    public static BeaconStacApp initialize(final Context context, String developerToken, Long organizationId, ErrorCallback listener) throws MSException {
        // A null organizationId is handled like 0 and leaves the stored id unchanged.
        return initialize(context, developerToken, organizationId, null, listener);
    }

    /**
     * Initialises the SDK.
     * <p/>
     * This calls the initialize function to begin the Initialization process
     */
    public static BeaconStacApp initialize(final Context context, String developerToken, Long organizationId, ResultCallback listener) throws MSException {
        return initialize(context, developerToken, organizationId, listener, null);
    }

    /**
     * Initialises the SDK:
     * Stops the ble service
     * Creates Notification channels
     * Stores the developer token and organization id in the preferences store for later use
     * Calls syncBeacons and syncRules; when no listener is given, their callback starts the BLE service again
     * Sends all the pending network SyncRequests, if any
     */
    private static BeaconStacApp initialize(final Context context, String developerToken, Long organizationId,
                                            final ResultCallback successListener, final ErrorCallback failureListener)
            throws MSException {
        try {
            // getInstance returns null when the constructor threw MSException for missing BLE. In
            // that case nothing is stored and the caller gets null.
            if (getInstance(context) == null) {
                return null;
            }
        } catch (SecurityException e) {
            Logger.logError("Requires location permission");
            throw new MSException("Requires location permission");
        }
        // Guards against overlapping initializations. A second call made before the sync callback
        // arrives returns at once.
        if (getInstance(context).initializing) {
            return instance;
        }
        getInstance(context).initializing = true;
        // The service is stopped before syncing, so scanning does not run on stale beacon and rule
        // data. The empty callback ignores the not-supported error, which the constructor has
        // already ruled out.
        getInstance(context).stopBleService(context, new ErrorCallback() {
            @Override
            public void onError(MSException e) {

            }
        });
        NotificationChannels.createChannels(context);
        PrefsStore.putString(context, "developer_token", developerToken);
        // Both null and 0 skip the write.
        if (organizationId != null && organizationId != 0) {
            PrefsStore.putLong(context, "organization_id", organizationId);
        }

        // One callback object is passed to both syncBeacons and syncRules, so whatever each
        // request reports reaches this same handler.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess() {
                if (successListener != null) {
                    successListener.onSuccess();
                } else {
                    // The public overloads pass only one of the two listeners. Example: with a
                    // ResultCallback, success goes to the caller, but failure has no
                    // failureListener and falls back to restarting the service here. With an
                    // ErrorCallback, the reverse happens.
                    getInstance(context).startBleService(context, null);
                }
                getInstance(context).initializing = false;
            }

            @Override
            public void onFailure(MSException e) {
                if (failureListener != null) {
                    failureListener.onError(e);
                } else {
                    getInstance(context).startBleService(context, null);
                }
                getInstance(context).initializing = false;
            }
        };

        // initialize instance
        try {
            // Normally already set by the getInstance call above; this check covers the case where
            // it is still null.
            if (instance == null) {
                instance = new BeaconStacApp(context);
            }
            instance.syncBeacons(context, callback);
            instance.syncRules(context, callback);
            // Runs after both sync requests are queued, sending any requests stored while offline.
            AppUtils.sendStoredData(context);
            return instance;
        } catch (MSException e) {
            // The MSException is logged and initialize returns null instead of the instance.
            Logger.logError(e.getErrorMessage());
        } catch (SecurityException e) {
            Logger.logError("Requires location permission");
            throw new MSException("Requires location permission");
        }
        return null;
    }

    private void syncBeacons(Context context, ResultCallback listener) {
        // The application context is passed, so the request does not keep a caller's Activity or
        // Service context alive.
        SyncRequest request = new SyncRequest(context.getApplicationContext(), listener, "Beacon could not be synced");
        // Type 44 marks this as the beacon sync. The rule sync uses 55 and the event upload 77,
        // all through the same SyncRequest class.
        request.setRequestType(44);
        request.setUrl(getApiUrl(context, "beacons/"));
        request.send();
    }

    @Deprecated
    public static BeaconStacApp getInstance() {
        // Never creates the instance, so it returns null until getInstance(Context) or initialize
        // has run.
        return instance;
    }

    /**
     * Creates notification channels before the first construction. An MSException (no BLE) is
     * printed and null is returned, while a SecurityException (permission missing) propagates to
     * the caller.
     */
    public static BeaconStacApp getInstance(Context context) {
        if (instance == null) {
            try {
                NotificationChannels.createChannels(context);
                instance = new BeaconStacApp(context);
            } catch (MSException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    private void syncRules(Context context, ResultCallback listener) {
        SyncRequest request = new SyncRequest(context.getApplicationContext(), listener, "Rule could not be synced");
        request.setRequestType(55);
        request.setUrl(getApiUrl(context, "rules/"));
        request.send();
    }

    /**
     * Address of a beacon API endpoint: the "api_base_url" setting, or the default server.
     */
    static String getApiUrl(Context context, String path) {
        // The path is appended directly, so a stored base must end with a slash. Example:
        // getApiUrl(ctx, "rules/") gives the stored or default base followed by "rules/".
        return PrefsStore.getString(context, "api_base_url", "https://sdk-backend.example/api/2.0/") + path;
    }

    long getOrganizationId(Context context) {
        // Returns -1 when no id was ever stored, for example when initialize only ever received 0
        // or null.
        return PrefsStore.getStoredLong(context, "organization_id", -1L);
    }

    String getPreference(String key) {
        // Reads the in-memory values map, not PrefsStore.
        return values.get(key);
    }

    public HashMap<String, String> getValues() {
        // Returns the live map rather than a copy, so changes made by callers show up in
        // getPreference.
        return this.values;
    }

    public void startNearbyMessages(Context context, BroadcastReceiver receiver) {
        // Without location permission it returns silently, and the caller gets no subscription and
        // no error.
        if (!AppUtils.hasLocationPermission(context)) {
            return;
        }
        // The message type is the first two letters of the ISO three-letter language code.
        // Example: "eng" gives "en" and "deu" gives "de".
        String locale = Locale.getDefault().getISO3Language().substring(0, 2);
        SubscribeOptions.Builder optionsBuilder = new SubscribeOptions.Builder();
        optionsBuilder.setStrategy(Strategy.BLE_ONLY);

        MessageFilter.Builder filterBuilder = new MessageFilter.Builder();
        filterBuilder.includeNamespacedType("YOUR_NEARBY_NAMESPACE", locale);
        optionsBuilder.setFilter(filterBuilder.build());

        SubscribeOptions options = optionsBuilder.build();
        // The intent names only the receiver's class; the passed receiver instance itself is never
        // registered.
        Intent intent = new Intent(context, receiver.getClass());
        // Request code 7346, the receiver class and these flags must stay identical in
        // stopNearbyMessages, because the system matches PendingIntents by intent and request
        // code. From Android 12 on, a PendingIntent must declare its mutability.
        PendingIntent broadcastPendingIntent = PendingIntent.getBroadcast(
                context.getApplicationContext(), 7346, intent, PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
        MessagesOptions.Builder messagesOptionsBuilder = new MessagesOptions.Builder();
        messagesOptionsBuilder.setPermissions(2);

        Nearby.getMessagesClient(context, messagesOptionsBuilder.build()).subscribe(broadcastPendingIntent, options);
    }

    /**
     * Synchronized on the instance together with stopBleService, so a start and a stop never
     * interleave. The listener is called only when BLE is missing; a successful start reports
     * nothing.
     */
    public synchronized void startBleService(final Context context, ErrorCallback listener) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            MSException e = new MSException("BLE not supported on your device", 1);
            if (listener != null) {
                listener.onError(e);
            }
            return;
        }
        // A one-off single-thread executor moves the service start off the caller's thread.
        // Calling shutdown straight after still lets the submitted task run, and then the thread
        // ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MSBLEService.startService(context);
            }
        });
        executor.shutdown();

    }

    public void setListener(BeaconEventListener listener) {
        this.listener = listener;
    }

    public void setRescanEnabled(boolean rescanEnabled) {
        this.rescanEnabled = rescanEnabled;
    }

    public void stopNearbyMessages(Context context, BroadcastReceiver receiver) {
        Intent intent = new Intent(context, receiver.getClass());
        // Built exactly as in startNearbyMessages so that unsubscribe finds the same
        // PendingIntent.
        PendingIntent broadcastPendingIntent = PendingIntent.getBroadcast(
                context.getApplicationContext(), 7346, intent, PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));

        // These messages options repeat the subscribe side, so the same client configuration is
        // used for unsubscribing.
        MessagesOptions.Builder messagesOptionsBuilder = new MessagesOptions.Builder();
        messagesOptionsBuilder.setPermissions(2);

        Nearby.getMessagesClient(context, messagesOptionsBuilder.build()).unsubscribe(broadcastPendingIntent);
    }

    public synchronized void stopBleService(Context context, ErrorCallback listener) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            MSException e = new MSException("BLE not supported on your device", 1);
            if (listener != null) {
                listener.onError(e);
            }
            return;
        }
        // Unlike startBleService, the stop runs on the caller's thread.
        MSBLEService.stopService(context);
    }
}
