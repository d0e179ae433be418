/*
 * Runs a background Android service that scans for BLE beacons, matches each sighting against the
 * beacons stored for the organization, and tracks which nearby beacon the device is camped on and
 * whether it is inside a region. Scanner callbacks pass each sighting through toBeacon, which
 * refreshes RSSI and last-seen time in rangedBeacons. updateCampedBeacon then picks the strongest
 * beacon and fires enter and exit logging, rules and listener calls. A repeating 5-second runnable
 * drops beacons unseen for 10 s and leaves the region after 15 s without a sighting.
 * onStartCommand must call startScanner before startScanning, because startScanner creates the
 * callback and lastSeenTimes that later steps use.
 */
package com.zensadex.beaconstac;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.zensadex.beaconstac.database.BeaconRuleStore;
import com.zensadex.beaconstac.database.BeaconStore;
import com.zensadex.beaconstac.database.NotificationStore;
import com.zensadex.beaconstac.database.WebhookStore;
import com.zensadex.beaconstac.models.BeaconRecord;
import com.zensadex.beaconstac.models.Rule;
import com.zensadex.beaconstac.scanner.BeaconScanCallback;
import com.zensadex.beaconstac.scanner.ScannerException;
import com.zensadex.beaconstac.util.AppFlags;
import com.zensadex.beaconstac.util.AppUtils;
import com.zensadex.beaconstac.util.PrefsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSBLEService extends Service {

    /**
     * Set by the static startService before the instance exists, and read by onCreate to decide
     * whether startForeground must be called, which the platform requires after
     * startForegroundService.
     */
    private static boolean startedForeground = false;
    /**
     * Only updateCampedBeacon synchronizes on this lock.
     */
    private final Object lock = new Object();
    private final IBinder binder = new LocalBinder();
    private com.zensadex.beaconstac.scanner.BeaconScanner bleScanner;
    private BeaconScanCallback scanCallback;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Beacons seen recently, keyed by getKey(). Entries are the same BeaconRecord objects held in
     * orgBeacons, so updates in toBeacon show in both maps.
     */
    private HashMap<String, BeaconRecord> rangedBeacons = new HashMap<>();
    /**
     * Every beacon stored for the organization, keyed by getKey(). Only sightings whose key
     * appears here are ever ranged.
     */
    private HashMap<String, BeaconRecord> orgBeacons = new HashMap<>();
    /**
     * Wall-clock millis of each key's last valid sighting. It is created in startScanner, so
     * removeStaleBeacons needs that call to have run first.
     */
    private HashMap<String, Long> lastSeenTimes;
    private Context context;
    private BeaconStacApp config;
    private boolean bluetoothEnabled = false;
    private boolean regionsLoaded = false;
    /**
     * Set when a beacon is camped on; exitRegion reports with it, or with lastBeacon when it is
     * null.
     */
    private BeaconRecord primaryBeacon;
    private BeaconRecord lastBeacon;
    private BeaconRecord fallbackBeacon;
    /**
     * Beacon the device is currently camped on, or null when none qualifies.
     */
    private BeaconRecord campedBeacon = null;
    private String currentBeaconId;
    private String regionIdentifier;
    /**
     * Stays null until the first enterRegion. It becomes Active on a sighting and Passive after
     * the timeout or when Bluetooth turns off.
     */
    private ScanState regionState;
    /**
     * Refreshed by enterRegion on every sighting; checkPassiveTimeout measures the 15 s silence
     * from it.
     */
    private long lastScanTime;
    private com.zensadex.beaconstac.RuleTrigger dispatcher;
    private EventLogger eventHandler;
    private MSBLEService instance;
    /**
     * Registered in onStartCommand and unregistered in onDestroy. It keeps scanning and region
     * state in step with the adapter.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Defaulting to ERROR sends an intent without the extra to the default case, where
                // nothing happens.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (state) {
                    // Leaving the region first lets the exit events fire while the last beacons
                    // are still known. Setting Passive afterwards stops checkPassiveTimeout from
                    // exiting a second time.
                    case BluetoothAdapter.STATE_OFF:
                        exitRegion();
                        regionState = ScanState.Passive;
                        break;
                    // Setting bluetoothEnabled lets the periodic stale and timeout checks run
                    // again.
                    case BluetoothAdapter.STATE_ON:
                        bluetoothEnabled = true;
                        startScanning();
                        break;
                    // The scanner stops before the adapter is fully off; the region exit waits for
                    // STATE_OFF.
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        stopScanning();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Created without a Looper argument, so it posts to the thread that constructs the service,
     * which for a service is the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Reschedules itself every 5000 ms whether or not Bluetooth is on, until onDestroy removes it.
     * The stale and timeout checks run only while Bluetooth is enabled and an adapter exists.
     */
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            if (bluetoothEnabled && bluetoothAdapter != null) {
                removeStaleBeacons();
                checkPassiveTimeout();
            }
            handler.postDelayed(scanRunnable, 5000);
        }
    };
    /**
     * Updated in the RANGED_BEACON branch only when more than 1000 ms have passed since its last
     * value.
     */
    long lastCallbackTime = 0;

    /**
     * On Android O and later, a service started while the app is in the foreground is launched as
     * a foreground service. In every other case a plain start is used, and startedForeground
     * records which path was taken.
     */
    public static void startService(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !AppUtils.isAppInBackground(context)) {
            context.startForegroundService(new Intent(context, MSBLEService.class));
            startedForeground = true;
        } else {
            context.startService(new Intent(context, MSBLEService.class));
            startedForeground = false;
        }
    }

    /**
     * Stopping the service leads to onDestroy, which stops the scanner and the periodic runnable.
     */
    public static void stopService(Context context) {
        context.stopService(new Intent(context, MSBLEService.class));
    }

    /**
     * The RuleTrigger is created only when the region flag is on, and the EventLogger only when
     * the beacon flag is on. Existing instances are kept, so repeated calls do not replace them.
     */
    private void initHelpers() {

        if (isRegionFeatureEnabled()) {
            if (dispatcher == null) {
                dispatcher = new RuleTrigger(this);
            }
        }
        if (isBeaconFeatureEnabled()) {

            if (eventHandler == null) {
                eventHandler = new EventLogger(this);
            }
        }
    }

    /**
     * Prunes stale beacons, sends the full ranged list to the listener, then picks the beacon with
     * the strongest RSSI above -75 and moves the camp to it. Example: camped A at -70 and B at
     * -60. B passes -60 > -75, so it is selected. A is exited because a different beacon cleared
     * -75. campedBeacon is then null, so B is camped in the same call.
     */
    private void updateCampedBeacon() {

        synchronized (lock) {
            // Stays true only if every ranged beacon reports isWeak(); in that case the camp is
            // dropped at the end.
            boolean allWeak = true;
            String selectedBeacon = "";
            // A beacon must beat -75 to be camped on. If highestRSSI is still -75 after the loop,
            // nothing qualified and selectedBeacon stays empty.
            int highestRSSI = -75;
            removeStaleBeacons();
            ArrayList<BeaconRecord> beaconRecords = new ArrayList<>(rangedBeacons.values());
            // The listener receives the list after stale entries were removed, so it reflects only
            // beacons seen within 10 s.
            handleBeaconEvent("RANGED_BEACON", beaconRecords, null);

            for (Map.Entry<String, BeaconRecord> entry : rangedBeacons.entrySet()) {
                String key = entry.getKey();
                BeaconRecord b = rangedBeacons.get(key);
                // If the camped key is no longer ranged, the beacon is exited. exitBeacon nulls
                // campedBeacon, so this fires at most once per call.
                if (rangedBeacons.get(currentBeaconId) == null && campedBeacon != null) {
                    exitBeacon(campedBeacon, beaconRecords);
                }
                // With no camp, -5 is the comparison value, so only the first test can select a
                // beacon by strength.
                int cacheRssi = campedBeacon != null ? campedBeacon.getRssi() : -5;

                // A zero RSSI is skipped. Readings at -5 or stronger fail the first test and can
                // win only by exceeding the camped beacon's RSSI.
                if (b.getRssi() != 0
                        && ((b.getRssi() > highestRSSI && b.getRssi() < -5) || b.getRssi() > cacheRssi)) {
                    selectedBeacon = key;
                    highestRSSI = b.getRssi();
                }
                if (!b.isWeak()) {
                    allWeak = false;
                }
            }
            // Switching camps needs a different beacon that actually cleared -75; a weaker
            // challenger leaves the camp in place.
            if (campedBeacon != null && !campedBeacon.getKey().equalsIgnoreCase(selectedBeacon) && highestRSSI > -75) {
                exitBeacon(campedBeacon, beaconRecords);
            }
            if (campedBeacon == null) {
                if (highestRSSI > -75) {
                    // Only the winner is marked processed. The camp is then logged, its camp-on
                    // rules run, and the listener is told.
                    this.primaryBeacon = campedBeacon = rangedBeacons.get(selectedBeacon);
                    currentBeaconId = selectedBeacon;
                    setSelectedBeacon(selectedBeacon);
                    if (currentBeaconId.length() > 0) {
                        handleBeaconEvent("CAMPED_BEACON", beaconRecords, rangedBeacons.get(selectedBeacon));
                        dispatchBeaconEvent("CAMPED_BEACON", rangedBeacons.get(selectedBeacon));
                        if (config.listener != null) {
                            config.listener.onCampedBeacon(new com.zensadex.beaconstac.models.Beacon(rangedBeacons.get(selectedBeacon)));
                        }
                    }
                }
            } else if (currentBeaconId.length() != 0 && rangedBeacons.get(currentBeaconId).getRssi() - config.scanPowerMode < -85) {
                if (currentBeaconId.length() > 0) {
                    exitBeacon(campedBeacon, beaconRecords);
                }
                setSelectedBeacon("");
            }

            // If every ranged beacon is weak, the camp is dropped regardless of RSSI.
            if (allWeak
                    && currentBeaconId != null && currentBeaconId != null
                    && currentBeaconId.length() > 0) {
                exitBeacon(campedBeacon, beaconRecords);
                campedBeacon = null;
                setSelectedBeacon("");
            }
        }
    }

    /**
     * Because the runnable checks every 5 s, the exit lands between 15 and 20 s after the last
     * sighting. Example: last sighting at t, then a check at t+20000 sees 20000 > 15000 while
     * Active and exits.
     */
    private void checkPassiveTimeout() {
        if (System.currentTimeMillis() - lastScanTime > 15000
                && regionState == ScanState.Active) {
            regionState = ScanState.Passive;
            exitRegion();
        }
    }

    /**
     * Returns null whenever the beacon flag is off; otherwise creates the logger on first use, so
     * callers must null-check.
     */
    private EventLogger getEventHandler() {
        if (!isBeaconFeatureEnabled()) return null;
        if (eventHandler == null) {
            eventHandler = new EventLogger(this);
        }
        return eventHandler;
    }

    /**
     * Reads the organization id from preferences, with -1 as the default, and adds or overwrites
     * that organization's beacons by key. Entries are never removed here. It is called from
     * onStartCommand and on demand from toBeacon.
     */
    protected void loadOrgBeacons() {

        long organizationId = PrefsStore.getStoredLong(context, "organization_id", -1L);
        ArrayList<BeaconRecord> beaconList = BeaconStore
                .getInstance(context)
                .getBeaconsByOrg(organizationId);
        if (!beaconList.isEmpty()) {
            for (BeaconRecord beacon : beaconList) {

                if (beacon == null) {
                    continue;
                }
                String key = beacon.getKey();
                orgBeacons.put(key, beacon);
            }
        }
    }

    /**
     * A beacon unseen for more than 10000 ms leaves rangedBeacons. Its lastSeenTimes entry
     * remains, so the key is matched again on later passes until a new sighting refreshes its
     * time.
     */
    private void removeStaleBeacons() {


        for (Map.Entry<String, Long> b : lastSeenTimes.entrySet()) {

            if (System.currentTimeMillis() - b.getValue() > 10000) {
                String b_id = b.getKey();
                // A camped beacon that went stale is exited, and every ranged beacon is unmarked.
                if (campedBeacon != null && campedBeacon.getKey().equals(b_id)) {
                    exitBeacon(campedBeacon, null);
                    campedBeacon = null;

                    setSelectedBeacon("");
                }

                // When exactly one beacon is ranged, it is remembered as fallbackBeacon before the
                // removal.
                if (rangedBeacons.size() == 1) {
                    String id = rangedBeacons.keySet().toArray()[0].toString().toUpperCase();
                    fallbackBeacon = rangedBeacons.get(id);
                }

                rangedBeacons.remove(b_id);
            }
        }
    }

    /**
     * An empty id clears the processed flag on every ranged beacon. Otherwise only the beacon
     * whose key equals bid exactly, including case, is marked processed, and the rest are set
     * false.
     */
    private void setSelectedBeacon(String bid) {

        if (rangedBeacons != null && rangedBeacons.size() > 0) {

            for (String key : rangedBeacons.keySet()) {

                BeaconRecord beacon = rangedBeacons.get(key);
                if (bid.length() == 0) {
                    beacon.markUnprocessed();
                } else {
                    beacon.setProcessed(key.equals(bid));
                }

            }
        }
    }

    /**
     * Every call refreshes lastScanTime, but the entry work runs only on the change to Active. It
     * clears the camp, looks up the stored beacon for regionId, and logs the region entry using
     * that beacon's ranged record.
     */
    private void enterRegion(int regionId) {

        lastScanTime = System.currentTimeMillis();

        if (regionState != ScanState.Active) {
            regionState = ScanState.Active;
            campedBeacon = null;
            if (rangedBeacons.size() > 0) {

                BeaconRecord regionBeacon = BeaconStore.getInstance(context).getBeacon(regionId);
                if (regionBeacon != null) {
                    regionBeacon = rangedBeacons.get(regionBeacon.getKey());
                    dispatchRegionEvent("ENTERED_REGION", regionBeacon);
                    if (isRegionFeatureEnabled()) {
                        onRegionBeacon(1, regionBeacon);
                    }
                }
            }
        }
    }

    /**
     * On entry, this resets the session id and lastEvent, logs regionEnter, and stores the entry
     * time. On exit, it clears the listener's scan list and logs regionExit with the time spent
     * since that stored entry time.
     */
    private void dispatchRegionEvent(String event, BeaconRecord beacon) {

        switch (event) {
            case "ENTERED_REGION":
                clearSessionId();
                PrefsStore.putDictionaryInt(MSBLEService.this, "lastEvent", RuleTrigger.EventType.MSEventTypeNone.value);

                if (isBeaconFeatureEnabled()) {
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put("rssi", String.valueOf(beacon.getRssi()));
                    properties.put("placeId", String.valueOf(beacon.getPriority()));
                    properties.put("onBeacon", beacon.getKey().toLowerCase());
                    if (getEventHandler() != null) {
                        getEventHandler().logEvent("regionEnter", properties, beacon);
                    }
                }
                PrefsStore.putDictionaryLong(MSBLEService.this, "lastRegionEnterDate", System.currentTimeMillis());
                break;
            case "EXITED_REGION":
                if (config.listener != null) {
                    config.listener.onScannedBeacons(new ArrayList<com.zensadex.beaconstac.models.Beacon>());
                }
                if (isBeaconFeatureEnabled()) {
                    HashMap<String, String> props = new HashMap<>();
                    props.put("rssi", String.valueOf(beacon.getRssi()));
                    props.put("placeId", String.valueOf(beacon.getPriority()));
                    props.put("onBeacon", beacon.getKey().toLowerCase());
                    Long regionEnterDate = PrefsStore.getDictionaryLong(MSBLEService.this, "lastRegionEnterDate", 0L);
                    // Example: entry stored at 1000 and now 61000 give "60000". With no stored
                    // entry time, "0" is sent.
                    props.put("regionTimeSpent", regionEnterDate > 0 ? String.valueOf(System.currentTimeMillis() - regionEnterDate) : 0 + "");
                    props.put("regionEnterTime", String.valueOf(regionEnterDate));
                    if (getEventHandler() != null) {
                        getEventHandler().logEvent("regionExit", props, beacon);
                    }
                    clearSessionId();
                }
                break;
            default:
                break;
        }
    }

    private void onRegionBeacon(int eventType, BeaconRecord record) {

    }

    /**
     * The beacon event runs first so the exit is logged and the listener told. The rule dispatch
     * follows, then the camp state is reset. A null list is accepted because the exit branch of
     * handleBeaconEvent does not read it.
     */
    private void exitBeacon(BeaconRecord beacon, ArrayList<BeaconRecord> beacons) {

        handleBeaconEvent("EXITED_BEACON", beacons, beacon);
        dispatchBeaconEvent("EXITED_BEACON", beacon);
        if (beacon != null) {
            beacon.markUnprocessed();
        }

        campedBeacon = null;
        currentBeaconId = "";
    }

    /**
     * A camp persists the key, the sample count and the camp time. It then gathers camp-on rules
     * for getSampleCount() and for each value in getIndexes() and hands them to the dispatcher. An
     * exit clears pending handlers, records lastEvent and runs exit rules.
     */
    private void dispatchBeaconEvent(String event, BeaconRecord beacon) {

        ArrayList<Rule> rlst;
        switch (event) {
            case "CAMPED_BEACON":
                PrefsStore.putDictionaryString(MSBLEService.this, "nearbeacon", beacon.getKey());
                PrefsStore.putDictionaryInt(MSBLEService.this, "nearbeaconid", beacon.getSampleCount());
                PrefsStore.putDictionaryLong(MSBLEService.this, "lastCamponDate", System.currentTimeMillis());
                if (isRegionFeatureEnabled()) {
                    rlst = BeaconRuleStore.getInstance(MSBLEService.this).
                            getRules(beacon.getSampleCount(), RuleTrigger.EventType.MSEventTypeCampOn.value);
                    for (int syn : beacon.getIndexes()) {

                        rlst.addAll(BeaconRuleStore.getInstance(MSBLEService.this).getRules(syn, RuleTrigger.EventType.MSEventTypeCampOn.value)
                        );
                    }
                    dispatcher.processRules(rlst, beacon);
                }
                break;
            case "EXITED_BEACON":


                if (isRegionFeatureEnabled()) {
                    dispatcher.clearHandlers();
                    PrefsStore.putDictionaryInt(MSBLEService.this, "lastEvent", RuleTrigger.EventType.MSEventTypeExitBeacon.value);

                    ArrayList<Handler> handlers = dispatcher.getHandlers();
                    for (int i = 0; i < handlers.size(); i++) {
                        handlers.get(i).removeCallbacks(null);
                    }
                    dispatcher.clearHandlers();

                    // Exit rules are looked up by the id saved at camp time, not by the exiting
                    // beacon, with 0 as the default.
                    int syn = PrefsStore.getDictionaryInt(context, "nearbeaconid", 0);

                    rlst = BeaconRuleStore.getInstance(MSBLEService.this).getRules(syn, RuleTrigger.EventType.MSEventTypeExitBeacon.value);
                    dispatcher.processRules(rlst, beacon);


                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns beacon events into EventLogger entries and listener calls. Camp and exit events use
     * the single beacon, while RANGED_BEACON converts the whole list into public Beacon objects.
     */
    private void handleBeaconEvent(String event, ArrayList<BeaconRecord> beacons, BeaconRecord beacon) {

        switch (event) {
            case "CAMPED_BEACON":
                if (isBeaconFeatureEnabled()) {
                    HashMap<String, String> msparams = new HashMap<>();
                    msparams.put("placeId", String.valueOf(beacon.getPriority()));
                    msparams.put("onBeacon", String.valueOf(beacon.getKey().toLowerCase()));
                    msparams.put("rssi", "" + beacon.getRssi());
                    if (getEventHandler() != null) {
                        getEventHandler().logEvent("beaconEnter", msparams, beacon);
                    }
                }
                break;
            case "EXITED_BEACON":
                if (beacon != null) {
                    beacon.setProcessed(false);
                    if (isBeaconFeatureEnabled()) {
                        HashMap<String, String> msparams = new HashMap<>();
                        msparams.put("onBeacon", beacon.getKey().toLowerCase());
                        msparams.put("rssi", String.valueOf(beacon.getRssi()));
                        msparams.put("placeId", String.valueOf(beacon.getPriority()));
                        // The time spent is measured from lastCamponDate, which
                        // dispatchBeaconEvent stored at camp time.
                        long enterDate = PrefsStore.getDictionaryLong(this, "lastCamponDate", 0L);
                        msparams.put("beaconEnterTime", String.valueOf(enterDate));
                        msparams.put("beaconTimeSpent",
                                String.valueOf((enterDate > 0) ? System.currentTimeMillis() - enterDate : 0L));
                        if (getEventHandler() != null) {
                            getEventHandler().logEvent("beaconExit", msparams, beacon);
                        }
                    }
                }
                if (config.listener != null && beacon != null) {
                    com.zensadex.beaconstac.models.Beacon exitedBeacon = new com.zensadex.beaconstac.models.Beacon(beacon);
                    config.listener.onExitedBeacon(exitedBeacon);
                }
                break;
            case "RANGED_BEACON":
                if (System.currentTimeMillis() - lastCallbackTime > 1000) {
                    lastCallbackTime = System.currentTimeMillis();
                }
                if (config.listener != null) {
                    ArrayList<com.zensadex.beaconstac.models.Beacon> beaconRecords = new ArrayList<>();
                    for (BeaconRecord beaconRecord : beacons) {
                        com.zensadex.beaconstac.models.Beacon parsedBeacon = new com.zensadex.beaconstac.models.Beacon(beaconRecord);
                        beaconRecords.add(parsedBeacon);
                    }
                    config.listener.onScannedBeacons(beaconRecords);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Reads the flag on each call, so a change to AppFlags takes effect on the next event.
     */
    private boolean isBeaconFeatureEnabled() {
        return AppFlags.verbose;
    }

    private boolean isRegionFeatureEnabled() {
        return AppFlags.enabled;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The camp is exited and the beacons are unmarked first. The region exit is logged only when
     * the beacon flag is on and either primaryBeacon or lastBeacon is known.
     */
    private void exitRegion() {

        if (campedBeacon != null && campedBeacon.getKey().length() > 0) {
            exitBeacon(campedBeacon, null);
            campedBeacon = null;
        }

        setSelectedBeacon("");

        PrefsStore.putDictionaryInt(this, "lastEvent", RuleTrigger.EventType.MSEventTypeExitRegion.value);
        if (isBeaconFeatureEnabled()) {
            BeaconRecord recordToUse = primaryBeacon != null ? primaryBeacon : lastBeacon;
            if (recordToUse == null) return;
            onRegionBeacon(2, recordToUse);
            dispatchRegionEvent("EXITED_REGION", recordToUse);
        }
    }

    /**
     * Needs bleScanner from onCreate and scanCallback from startScanner. The power mode is applied
     * only when this call starts the scanner.
     */
    private void startScanning() {
        if (!bleScanner.isStarted()) {
            bleScanner.start(scanCallback);
            bleScanner.setPowerMode(BeaconStacApp.defaultScanMode);
        }
    }

    /**
     * Safe to call before the scanner exists, since the Bluetooth receiver can fire at any time.
     */
    private void stopScanning() {
        if (bleScanner != null && bleScanner.isStarted()) {
            bleScanner.stop();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Promotion comes first because a service launched with startForegroundService must call
        // startForeground soon after creation. The notification id is 845.
        if (!AppUtils.isAppInBackground(this) || startedForeground) {
            startForeground(845, createNotification(this));
        }
        context = this;
        config = BeaconStacApp.getInstance(this);
        this.bleScanner = new com.zensadex.beaconstac.scanner.BeaconScanner(context.getApplicationContext());
        bleScanner.setInterval(500);
        if (instance == null) {
            instance = this;
        }
    }

    /**
     * Stops the scanner and the periodic runnable. unregisterReceiver throws
     * IllegalArgumentException if the receiver was never registered, which happens when
     * onStartCommand took the no-BLE path, and that exception is caught.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        stopScanning();
        bluetoothAdapter = null;
        handler.removeCallbacks(scanRunnable);
        try {
            unregisterReceiver(bluetoothStateReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the ongoing notification that keeps the service in the foreground. setProgress(0, 0,
     * true) shows an indeterminate bar, and setOnlyAlertOnce stops rebuilds from alerting again.
     */
    public Notification createNotification(Context context) {
        NotificationCompat.Builder builder;

        builder = new NotificationCompat.Builder(this,
                "beaconstac_background_notification");
        builder.setSmallIcon(DrawableResources.ic_launcher);
        builder.setContentTitle(context.getString(StringResources.background_notification_title));
        builder.setOnlyAlertOnce(true);
        builder.setOngoing(true);
        builder.setProgress(0, 0, true);
        builder.setColor(AppUtils.getAccentColor(context));
        builder.setContentText(context.getString(StringResources.background_notification_subtitle));
        return builder.build();
    }

    /**
     * Without BLE support the service stops itself and asks not to be restarted. Otherwise it
     * registers the receiver, builds the callback, loads org beacons and starts scanning, in that
     * order, and returns START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothStateReceiver, filter);
            startScanner();
            loadOrgBeacons();
            startScanning();
            return Service.START_STICKY;
        } else {
            stopSelf();
            return Service.START_NOT_STICKY;
        }

    }

    /**
     * Builds the scanner callback, lazily initializes the shared state, and starts the periodic
     * runnable. It exits early, before the runnable starts, when the device has no Bluetooth
     * adapter.
     */
    public synchronized void startScanner() {

        scanCallback = new BeaconScanCallback() {
            @Override
            public void onBeaconsScanned(ArrayList<com.zensadex.beaconstac.scanner.Beacon> beaconList) {

                ArrayList<BeaconRecord> beacons = new ArrayList<>();
                for (com.zensadex.beaconstac.scanner.Beacon beacon : beaconList) {
                    BeaconRecord b = toBeacon(beacon);
                    if (b != null) {
                        beacons.add(b);
                    }
                }
                // With rescanEnabled off, the camp is updated before region entry, and only when
                // some sighting matched. With it on, the update runs after entry and on every
                // batch. The region id comes from the first matched beacon.
                if (beacons.size() > 0) {
                    if (!config.rescanEnabled) {
                        updateCampedBeacon();
                    }
                    enterRegion(beacons.get(0).getSampleCount());
                }
                if (config.rescanEnabled) {
                    updateCampedBeacon();
                }
            }

            @Override
            public void onBeaconFound(com.zensadex.beaconstac.scanner.Beacon beacon) {
            }

            @Override
            public void onBeaconUpdated(com.zensadex.beaconstac.scanner.Beacon beacon) {
                // Each single sighting refreshes lastBeacon, region state and the camp choice.
                BeaconRecord foundBeacon = toBeacon(beacon);
                if (foundBeacon != null) {
                    lastBeacon = foundBeacon;
                    enterRegion(foundBeacon.getSampleCount());
                    updateCampedBeacon();
                }
            }

            @Override
            public void onBeaconLost(com.zensadex.beaconstac.scanner.Beacon beacon) {
            }

            @Override
            public void onScanStarted() {
            }

            @Override
            public void onScanStopped() {
            }

            @Override
            public void onScanFailed(ScannerException e) {
            }
        };


        if (this.lastSeenTimes == null) {
            this.lastSeenTimes = new HashMap<>();
        }
        if (this.regionIdentifier == null) {
            this.regionIdentifier = PrefsStore.getString(this, "region_identifier", "");
        }
        // Helpers are initialized only before the first region entry, while regionState is still
        // null.
        if (this.regionState == null) {
            this.initHelpers();
        }
        // Starting the clock here makes the 15 s timeout count from scanner start rather than from
        // zero.
        if (this.lastScanTime == 0) {
            this.lastScanTime = System.currentTimeMillis();
        }
        if (this.bluetoothAdapter == null) {
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (bluetoothAdapter == null) {
            return;
        }
        if (bluetoothAdapter.isEnabled()) {
            bluetoothEnabled = true;
        }
        // Removing pending callbacks first stops a repeated startScanner from running two chains.
        // run() performs one check now and posts the next.
        handler.removeCallbacks(scanRunnable);
        scanRunnable.run();
    }

    /**
     * Builds a ruleTriggered event with the beacon fields and a JSON rule holding its id, name and
     * actions. A nonzero getCooldown() adds a notification action looked up in NotificationStore,
     * and a nonzero getVersion() adds a webhook action. If building the JSON throws, the event is
     * still logged, but without the rule.
     */
    void reportRuleTriggered(Rule rule, BeaconRecord beacon) {
        HashMap<String, String> msparams = new HashMap<>();
        msparams.put("rssi", String.valueOf(beacon.getRssi()));
        msparams.put("placeId", String.valueOf(beacon.getPriority()));
        msparams.put("onBeacon", beacon.getKey().toLowerCase());
        try {
            JSONObject o_rule = new JSONObject();
            o_rule.put("id", String.valueOf(rule.getRuleId()));
            o_rule.put("name", rule.getName());
            JSONArray actions = new JSONArray();
            if (rule.getCooldown() != 0) {
                JSONObject action1 = new JSONObject();
                action1.put("name", NotificationStore.getInstance(getApplicationContext()).getNotification(rule.getCooldown()).getBody());
                action1.put("id", String.valueOf(rule.getCooldown()));
                action1.put("type", "notification");
                actions.put(action1);
            }
            if (rule.getVersion() != 0) {
                JSONObject webhook = new JSONObject();
                webhook.put("name", WebhookStore.getInstance(getApplicationContext()).getWebhook(rule.getVersion()).getEndpoint());
                webhook.put("id", String.valueOf(rule.getVersion()));
                webhook.put("type", "webhook");
                actions.put(webhook);
            }
            o_rule.put("actions", actions);
            msparams.put("rule", o_rule.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getEventHandler() != null) {
            getEventHandler().logEvent("ruleTriggered", msparams, beacon);
        }
    }

    /**
     * Accepts only sightings with the required frame type and the fixed UUID string. It looks the
     * key up in rangedBeacons and then orgBeacons, refreshes the record from the sighting, and
     * returns it, or null for a sighting that is not accepted.
     */
    private BeaconRecord toBeacon(com.zensadex.beaconstac.scanner.Beacon beacon) {
        if (beacon == null || !beacon.hasEddystone() || !beacon.getUuidString().equals("F94DBB23-2266-7822-3782-57BEAC0952AC")) {

            return null;
        }

        String cur_id = beacon.getKey();
        BeaconRecord foundBeacon = rangedBeacons.get(cur_id);

        // Org beacons are loaded on demand when the map is empty. They are loaded once more when
        // BeaconStore.listsFetched first reads true, so a list fetched later is picked up.
        if (orgBeacons == null || orgBeacons.size() == 0) {
            loadOrgBeacons();
        }
        if (!regionsLoaded && BeaconStore.listsFetched) {
            regionsLoaded = true;
            loadOrgBeacons();
        }

        // On the first sighting, the org record itself is moved into rangedBeacons, so both maps
        // share one object.
        if (foundBeacon == null && orgBeacons != null && orgBeacons.containsKey(cur_id)) {
            foundBeacon = orgBeacons.get(cur_id);
            rangedBeacons.put(cur_id, foundBeacon);
        }
        if (foundBeacon != null) {
            // A non-negative filtered RSSI is treated as no valid reading. The record is returned
            // unchanged and lastSeenTimes is not refreshed, so it can still go stale.
            if (beacon.getFilteredRssi() < 0) {
                if (beacon.hasIBeacon()) {
                    foundBeacon.setMinor(beacon.getChannel());
                    foundBeacon.setMeasuredPower(beacon.getFrameCount());
                    foundBeacon.setAccuracy(beacon.getDistance());
                    foundBeacon.setBatteryLevel(beacon.getRssi());
                    foundBeacon.setHeartbeat(getTransmissionInterval(beacon.getTxPower()));
                    foundBeacon.setExtra1(beacon.getNamespaceId());
                    foundBeacon.ignoreFlagA(true);
                }
                foundBeacon.ignoreFlagB(true);


                // A sighting whose key matches config.token, ignoring case, is also reported to
                // syncListener.
                if (foundBeacon.getKey().equalsIgnoreCase(config.token)) {
                    if (config.syncListener != null) {
                        com.zensadex.beaconstac.models.Beacon detectedBeacon = new com.zensadex.beaconstac.models.Beacon(foundBeacon);
                        config.syncListener.onBeaconResult(detectedBeacon);
                    }
                }
                // The camped beacon gets an RSSI offset so small fluctuations do not unseat it
                foundBeacon.setRssi(campedBeacon != null
                        && campedBeacon.getKey().equalsIgnoreCase(foundBeacon.getKey())
                        ? beacon.getFilteredRssi() + config.scanPowerMode
                        : beacon.getFilteredRssi());
                // This timestamp is what removeStaleBeacons compares against its 10000 ms limit.
                lastSeenTimes.put(cur_id, System.currentTimeMillis());
            }
        }
        return foundBeacon;
    }

    /**
     * Maps txPower to one of ten resource values using midpoints between neighbours; a negative
     * txPower returns 0. This needs at least ten values in ascending order. Example with values
     * 100 and 200: the midpoint is (100+200)/2 = 150, so 140 gives 100 and 150 moves on to the
     * next test.
     */
    private int getTransmissionInterval(int txPower) {
        if (txPower < 0) {
            return 0;
        }

        int[] txIntervalValues = getResources().getIntArray(IntervalResources.transmission_interval_values);

        if (txPower < (txIntervalValues[0] + txIntervalValues[1]) / 2) {
            return txIntervalValues[0];
        }
        if (txPower < (txIntervalValues[1] + txIntervalValues[2]) / 2) {
            return txIntervalValues[1];
        }
        if (txPower < (txIntervalValues[2] + txIntervalValues[3]) / 2) {
            return txIntervalValues[2];
        }
        if (txPower < (txIntervalValues[3] + txIntervalValues[4]) / 2) {
            return txIntervalValues[3];
        }
        if (txPower < (txIntervalValues[4] + txIntervalValues[5]) / 2) {
            return txIntervalValues[4];
        }
        if (txPower < (txIntervalValues[5] + txIntervalValues[6]) / 2) {
            return txIntervalValues[5];
        }
        if (txPower < (txIntervalValues[6] + txIntervalValues[7]) / 2) {
            return txIntervalValues[6];
        }
        if (txPower < (txIntervalValues[7] + txIntervalValues[8]) / 2) {
            return txIntervalValues[7];
        }
        if (txPower < (txIntervalValues[8] + txIntervalValues[9]) / 2) {
            return txIntervalValues[8];
        }

        return txIntervalValues[9];
    }

    /**
     * Writes an empty session id; it is called on region entry and exit.
     */
    protected void clearSessionId() {
        PrefsStore.putString(context, "BSLastEventSessionId", "");
    }

    private enum ScanState {
        Passive, Active
    }

    /**
     * Returned by onBind. It declares no members, so a bound client receives only the Binder
     * itself.
     */
    public class LocalBinder extends Binder {

    }
}
