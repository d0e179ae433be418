/*
 * Runs the Bluetooth LE scan as a started Android service and keeps a map of seen beacons keyed by
 * device address. Each advertisement goes through onBeaconFound, which updates or creates a
 * Beacon, applies the optional UUID and namespace filters and reports discoveries. Three Handler
 * loops work on that shared map: callbackTask delivers the sorted list and camp changes every
 * callback interval, cycleTask marks beacons lost or drops stale ones, and monitorTask alternates
 * scanning and pausing according to power mode and API level. ScanServiceBuilder packs the options
 * into the start intent and puts the listener in a static field that the loops read.
 */
package com.zensadex.beaconstac.scanner;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.zensadex.beaconstac.scanner.filter.FilterType;
import com.zensadex.beaconstac.scanner.util.BeaconParser;
import com.zensadex.beaconstac.scanner.util.BluetoothUtils;
import com.zensadex.beaconstac.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class ScanService extends Service {
    private static final long oneSecondMillis = TimeUnit.SECONDS.toMillis(1L);
    private static final long tenSecondsMillis = TimeUnit.SECONDS.toMillis(10);
    private static final long fiveSecondsMillis = TimeUnit.SECONDS.toMillis(5);
    /**
     * Package-visible so Beacon.isStale shares the 30-second limit used to drop beacons.
     */
    static final long thirtySecondsMillis = TimeUnit.SECONDS.toMillis(30);
    private PowerMode powerMode;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private ScanCallback scanCallback;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private FilterType scanFilter;
    /**
     * Holds only beacons that passed the UUID and namespace filters; cleared on a full stop.
     */
    private HashMap<String, Beacon> beacons = new HashMap<>();
    /**
     * Error found on the previous callback tick; callbackTask compares error codes so each new
     * error is reported once.
     */
    private ScannerException lastError;
    private Context context;
    private Handler callbackHandler;
    private Handler cycleHandler;
    private Handler monitorHandler;
    private long callbackInterval;
    /**
     * True only while a platform scan runs; a monitor pause, a full stop or a scan failure sets it
     * false.
     */
    private boolean scanning;
    /**
     * Static so the builder can hand over the listener before the service instance exists; each
     * use checks it for null.
     */
    private static BeaconScanCallback scanListener;
    /**
     * Time of the latest advertisement from any device, not only beacons, feeding the
     * service-level isStale check.
     */
    private long lastSeenTime = System.currentTimeMillis();
    /**
     * Records whether onCampOn was the last camp notice, so camp-on and camp-off each fire once
     * per transition.
     */
    private boolean camped = false;
    /**
     * Beacon currently chosen as nearest by callbackTask, or null.
     */
    private Beacon campedBeacon = null;
    private String namespaceFilter;
    private String uuidFilter;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        initScanCallbacks();
        initBluetooth();
    }

    @Override
    public void onDestroy() {
        // A full stop also sends camp-off if needed; the removals below stop the loops from
        // reposting.
        stopScan(false);
        beacons.clear();
        if (callbackHandler != null) {
            callbackHandler.removeCallbacks(callbackTask);
        }
        if (cycleHandler != null) {
            cycleHandler.removeCallbacks(callbackTask);
        }
        if (monitorHandler != null) {
            monitorHandler.removeCallbacks(monitorTask);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent; that path falls
        // back to ARMA, HIGH and one second and keeps whatever filters the fields already hold.
        if (intent != null) {
            scanFilter = (FilterType) intent.getSerializableExtra("scan_filter");
            powerMode = (PowerMode) intent.getSerializableExtra("power_mode");
            if (powerMode == null)
                powerMode = PowerMode.BALANCED;
            callbackInterval = intent.getLongExtra("scan_callback_interval", oneSecondMillis);
            namespaceFilter = intent.getStringExtra("namespace_filter");
            uuidFilter = intent.getStringExtra("uuid_filter");
        } else {
            scanFilter = FilterType.ARMA;
            powerMode = PowerMode.HIGH;
            callbackInterval = oneSecondMillis;
        }
        // This posts callbackTask and cycleTask. startScan removes any pending posts of both loops
        // first, so a repeated start command does not post the loops twice.
        startScan(true);
        return START_STICKY;
    }

    /**
     * Handles one advertisement from either scan API. A device counts as discovered when it is new
     * to the map or its last sighting is older than one cycle. A new device whose record is
     * neither iBeacon nor Eddystone gets no Beacon and is ignored. The beacon is updated before
     * filtering, so a new beacon that fails a filter is dropped, while one already in the map
     * stays there with fresh readings but no discovery callback.
     */
    private void onBeaconFound(String deviceAddress, byte[] scanRecord, int rssi, final ScanRecord scanRecord2) {
        Logger.debug("Found beacon:" + deviceAddress);
        lastSeenTime = System.currentTimeMillis();
        Beacon tmpBeacon = beacons.get(deviceAddress);
        Beacon beacon = tmpBeacon;
        boolean newDevice = false;
        final boolean iBeacon = BeaconParser.isIBeacon(scanRecord);
        final boolean eddystone = EddystoneParser.isEddystone(scanRecord);
        if (beacon == null) {
            newDevice = true;
            if (eddystone || iBeacon) {
                beacon = new Beacon();
                beacon.setDeviceAddress(deviceAddress);
            }
        } else {
            // a known beacon that was not seen for a whole cycle counts as discovered again
            if (beacon.isExpired(getCycleInterval())) {
                newDevice = true;
            }
        }
        // beacon is non-null here, because a null beacon only remains when neither format matched.
        if (iBeacon) {
            if (BeaconParser.getProximityUuid(scanRecord) != null) {
                beacon.setHasIBeacon(true);
            }
        }
        if (eddystone)
            beacon.setHasEddystone(true);
        if (beacon != null) {
            if (scanRecord2 != null && scanRecord2.getDeviceName() != null)
                beacon.setDeviceName(scanRecord2.getDeviceName());
            beacon.update(scanFilter, scanRecord, rssi, iBeacon, eddystone, scanRecord2);
            // With a UUID filter set, only iBeacon frames whose UUID matches ignoring case go on;
            // the namespace filter likewise admits only matching Eddystone frames, and with both
            // set a frame must pass both.
            if (uuidFilter != null && (!iBeacon || beacon.getUuidString() == null ||
                    !beacon.getUuidString().equalsIgnoreCase(uuidFilter)))
                return;
            if (namespaceFilter != null && (!eddystone || beacon.getNamespaceId() == null ||
                    !beacon.getNamespaceId().equalsIgnoreCase(namespaceFilter)))
                return;
            beacons.put(deviceAddress, beacon);
            if (newDevice && scanListener != null)
                scanListener.onBeaconDiscovered(beacon);
        }
    }

    /**
     * Returns early while a scan runs. When the adapter is missing or disabled, no scan starts and
     * scanning stays false, but with enableCycles the callback and cycle loops are still posted,
     * so callbackTask can report the Bluetooth error. monitorTask passes false, which leaves the
     * running loops alone.
     */
    private void startScan(boolean enableCycles) {
        if (scanning) {
            return;
        }
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    bluetoothAdapter.startLeScan(leScanCallback);
                } else {
                    bluetoothAdapter.getBluetoothLeScanner().startScan(buildScanFilters(), buildScanSettings(), scanCallback);
                }
                scanning = true;
                Logger.info("Started scanning");
            }
        }
        if (enableCycles) {
            if (callbackHandler == null) {
                callbackHandler = new Handler();
            }
            callbackHandler.removeCallbacks(callbackTask);
            callbackHandler.postDelayed(callbackTask, callbackInterval);
            if (cycleHandler == null) {
                cycleHandler = new Handler();
            }
            cycleHandler.removeCallbacks(cycleTask);
            cycleHandler.postDelayed(cycleTask, fiveSecondsMillis);
        }
    }

    /**
     * enableCycles true is a pause between monitor windows that keeps the beacons, camp state and
     * callback loop. false is a full stop that sends camp-off, clears the map and cancels the
     * callback loop; the cycle loop is cancelled on a full stop even when no scan was running.
     */
    private void stopScan(boolean enableCycles) {
        if (scanning) {
            if (null != bluetoothAdapter && bluetoothAdapter.isEnabled()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                } else {
                    bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                }
            }
            scanning = false;
            String status = enableCycles ? "paused" : "stopped";
            Logger.info(String.format("Scanning %1$s", status));
            if (!enableCycles) {
                notifyCampOff();
                beacons.clear();
                if (callbackHandler != null) {
                    callbackHandler.removeCallbacks(callbackTask);
                }
            }
        }
        if (!enableCycles) {
            if (cycleHandler != null) {
                cycleHandler.removeCallbacks(cycleTask);
            }
        }
    }

    /**
     * Time after which an unseen beacon counts as lost. On API 24+ it is twice the backoff: HIGH 2
     * s to 4 s, BALANCED 3 s to 6 s, LOW 4 s to 8 s, or 20 s while the service is stale. Below API
     * 24, HIGH keeps 5 s while BALANCED and LOW double it to 10 s.
     */
    private long getCycleInterval() {
        long cycle = fiveSecondsMillis;
        switch (powerMode) {
            case HIGH:
                if (isApi24OrLater()) {
                    cycle = getBackoffInterval();
                    cycle *= 2L;
                }
                break;
            case BALANCED:
                if (isApi24OrLater()) {
                    cycle = getBackoffInterval();
                }
                cycle *= 2L;
                break;
            case LOW:
                if (isApi24OrLater()) {
                    cycle = getBackoffInterval();
                }
                cycle *= 2L;
                break;
        }
        return cycle;
    }

    /**
     * Runs every cycle interval for as long as the service lives. A beacon unseen for 30 s is
     * dropped silently. One unseen for a cycle is reset and reported lost; since reset zeroes its
     * last-seen time, the next pass drops it unless it was seen in between.
     */
    Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            // Skipped only when no scan runs and the mode does not cycle (HIGH below API 24); the
            // loop still reschedules.
            if (scanning || isScanAllowed()) {
                Iterator<Map.Entry<String, Beacon>> beaconIterator = beacons.entrySet().iterator();
                while (beaconIterator.hasNext()) {
                    Map.Entry<String, Beacon> entry = beaconIterator.next();
                    Beacon beacon = entry.getValue();
                    if (beacon.isStale()) {
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // during the sweep.
                        beaconIterator.remove();
                        continue;
                    } else if (beacon.isExpired(getCycleInterval())) {
                        beacon.reset();
                        if (scanListener != null) {
                            scanListener.onBeaconLost(beacon);
                        }
                    }
                }
            }
            if (cycleHandler == null) {
                cycleHandler = new Handler();
            }
            cycleHandler.postDelayed(this, getCycleInterval());
        }
    };

    /**
     * Duty-cycles the scan: each run flips between scanning and paused, then waits the scan period
     * after starting or the backoff after pausing. For example, BALANCED on API 24+ scans 7 s,
     * then pauses 3 s, or 10 s while nothing has been seen for 10 s. When the mode does not cycle,
     * it makes sure a scan runs and stops rescheduling.
     */
    Runnable monitorTask = new Runnable() {
        @Override
        public void run() {
            if (scanning) {
                stopScan(true);
            } else {
                startScan(false);
            }
            if (isScanAllowed()) {
                long scanInterval = scanning ? getScanPeriod() : getBackoffInterval();
                if (monitorHandler == null) {
                    monitorHandler = new Handler();
                }
                monitorHandler.postDelayed(this, scanInterval);
            } else {
                if (!scanning)
                    startScan(false);
            }
        }
    };

    /**
     * Every callback interval it refreshes Bluetooth status and lists beacons with a non-zero
     * last-seen time, so reset ones are left out. It then picks the nearest and always ends with
     * onScanResults, possibly with an empty list. Without a listener it returns and stops
     * rescheduling.
     */
    Runnable callbackTask = new Runnable() {
        @Override
        public void run() {
            if (scanListener == null) {
                return;
            }
            List<Beacon> beaconList = new ArrayList<>();
            // Keeps the previous tick's error code, -1 for none, so an error is reported only when
            // its code changes.
            int errorCode = -1;
            if (lastError != null)
                errorCode = lastError.getErrorCode();
            lastError = BluetoothUtils.checkStatus(context);
            // In modes that do not cycle, monitorTask no longer runs, so this tick restarts a scan
            // that has stopped, as after a scan failure.
            if (!scanning && lastError == null && !isScanAllowed()) {
                startScan(false);
            }
            if (beacons != null && beacons.size() > 0) {
                for (Beacon beacon : beacons.values()) {
                    if (beacon.getLastSeenTime() > 0) {
                        beaconList.add(beacon);
                    }
                }
            }
            if (beaconList.size() > 0) {
                notifyCampOn();
                lastError = null;
                Collections.sort(beaconList, new SignalStrengthComparator());
                Beacon candidate = beaconList.get(0);
                Beacon previous = beacons.get(candidate.getDeviceAddress());
                // getInitialRssi is 0 for non-Gaussian filters and setInitialRssi ignores them, so
                // this only affects Gaussian filtering.
                previous.setInitialRssi(Math.abs(candidate.getInitialRssi()));
                // re-evaluate the camped beacon when its signal got weak or a different beacon is closest, or when none is set and the closest is strong enough
                boolean fireCampChange = campedBeacon == null ? candidate.getFilteredRssi() >= -75 : (campedBeacon.getFilteredRssi() <= -85 || !candidate.getDeviceAddress().equals(campedBeacon.getDeviceAddress()));
                // With none camped, a closest beacon at -70 is adopted while one at -80 is not;
                // once camped, the beacon stays until its filtered RSSI falls to -85 or another
                // beacon sorts first, and the replacement must still reach -75 or camping is
                // cleared and null is reported.
                if (fireCampChange) {
                    if (candidate.getFilteredRssi() >= -75) {
                        campedBeacon = candidate;
                    } else {
                        campedBeacon = null;
                    }
                    scanListener.onCampedBeaconChanged(campedBeacon);
                    Logger.debug(campedBeacon == null ? "Camp-off" : "Camp-on: " + campedBeacon.getDeviceAddress());
                }
            } else {
                // With no beacons to list, camp state is cleared without an onCampedBeaconChanged
                // call.
                notifyCampOff();
                campedBeacon = null;
                if (lastError != null) {
                    if (errorCode != lastError.getErrorCode()) {
                        // Bluetooth turned off triggers a full stop, which clears beacons and
                        // cancels the cycle loop; the cycle loop is reposted so it keeps running,
                        // and this loop reposts itself below.
                        if (lastError.getErrorCode() == BluetoothUtils.ERROR_BLUETOOTH_OFF) {
                            stopScan(false);
                            cycleHandler.postDelayed(cycleTask, getCycleInterval());
                        }
                        scanListener.onScanError(lastError);
                    }
                }
            }
            scanListener.onScanResults(beaconList);
            if (callbackHandler != null) {
                callbackHandler.postDelayed(this, callbackInterval);
            }
        }
    };

    /**
     * A single empty ScanFilter matches every advertisement; beacon formats are recognised later
     * in onBeaconFound.
     */
    private List<ScanFilter> buildScanFilters() {
        List<ScanFilter> scanFilters = new ArrayList<>();
        ScanFilter.Builder builder = new ScanFilter.Builder();
        scanFilters.add(builder.build());
        return scanFilters;
    }

    /**
     * Length of a scan window in monitorTask: HIGH 8 s on API 24+, BALANCED 7 s on API 24+ or 3 s
     * below, LOW 6 s or 2 s.
     */
    private long getScanPeriod() {
        long period = -1L;
        switch (powerMode) {
            case HIGH:
                if (isApi24OrLater()) {
                    period = 8L;
                }
                break;
            case BALANCED:
                period = isApi24OrLater() ? 7L : 3L;
                break;
            case LOW:
                period = isApi24OrLater() ? 6L : 2L;
                break;
        }
        return period * oneSecondMillis;
    }

    /**
     * Report delay 0 delivers each result through onScanResult rather than in batches. HIGH keeps
     * low-latency mode, and match mode exists only from API 23. A null powerMode is set to
     * BALANCED here, changing the field for later callers too.
     */
    private ScanSettings buildScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setReportDelay(0L);
        if (powerMode == null) {
            powerMode = PowerMode.BALANCED;
        }
        int modeValue = ScanSettings.SCAN_MODE_LOW_LATENCY;
        switch (powerMode) {
            case BALANCED:
                modeValue = ScanSettings.SCAN_MODE_BALANCED;
                break;
            case LOW:
                modeValue = ScanSettings.SCAN_MODE_LOW_POWER;
                break;
        }
        builder.setScanMode(modeValue);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
        }
        return builder.build();
    }

    /**
     * Pause between scan windows and the base of getCycleInterval: 10 s once nothing has been seen
     * for 10 s, else BALANCED 3 s on API 24+ or 1 s below, LOW 4 s or 2 s, HIGH 2 s on API 24+.
     */
    private long getBackoffInterval() {
        long backoff = -1L;
        if (isStale()) {
            return tenSecondsMillis;
        }
        switch (powerMode) {
            case HIGH:
                if (isApi24OrLater()) {
                    backoff = 2;
                }
                break;
            case BALANCED:
                backoff = isApi24OrLater() ? 3L : 1L;
                break;
            case LOW:
                backoff = isApi24OrLater() ? 4L : 2L;
                break;
        }
        return backoff * oneSecondMillis;
    }

    /**
     * Service-level staleness: no advertisement of any kind for over 10 s, counted only when the
     * mode cycles.
     */
    private boolean isStale() {
        return ((System.currentTimeMillis() - lastSeenTime) > tenSecondsMillis) && isScanAllowed();
    }

    /**
     * Runs from onCreate, before onStartCommand sets powerMode; with powerMode still null,
     * isScanAllowed returns true, so the first monitor run is posted 3 s later whichever mode
     * follows.
     */
    private void initBluetooth() {
        bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            Logger.error("Failed to initialize Bluetooth manager");
        }
        if (isScanAllowed()) {
            monitorHandler = new Handler();
            monitorHandler.postDelayed(monitorTask, 3 * oneSecondMillis);
        } else
            if (monitorHandler != null)
                monitorHandler.removeCallbacks(monitorTask);
    }

    private void initScanCallbacks() {
        // Only one of the two callbacks is created, matching the scan API chosen in startScan and
        // stopScan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanCallback = new ScanCallback() {
                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onBatchScanResults(List<ScanResult> results) {
                    // Only logs; with a report delay of 0, results arrive one at a time through
                    // onScanResult.
                    super.onBatchScanResults(results);
                    for (ScanResult result : results) {
                        Logger.error("ScanService batchScan", result.getDevice().getAddress());
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    Logger.error("ScanService", "System scan failed");
                    // Clearing the flag lets monitorTask or callbackTask start a new scan on their
                    // next run.
                    scanning = false;
                }

                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    // Results without raw record bytes are skipped; the parsed record is passed
                    // along for Eddystone parsing and the device name.
                    if (result.getScanRecord() != null && result.getScanRecord().getBytes() != null) {
                        final String deviceAddress = result.getDevice().getAddress();
                        final byte[] scanData = result.getScanRecord().getBytes();
                        final int rssi = result.getRssi();
                        onBeaconFound(deviceAddress, scanData, rssi, result.getScanRecord());
                    }
                }
            };
        } else {
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
                    // The legacy API gives no parsed record, so null is passed and only the raw
                    // bytes are used.
                    onBeaconFound(bluetoothDevice.getAddress(), scanRecord, rssi, null);
                }
            };
        }
    }

    private boolean isApi24OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * False only for HIGH below API 24, where monitorTask does not cycle and the service-level
     * stale check is off.
     */
    private boolean isScanAllowed() {
        return !(powerMode == PowerMode.HIGH && !isApi24OrLater());
    }

    /**
     * Fires onCampOn only on the transition from not camped; notifyCampOff mirrors it.
     */
    private void notifyCampOn() {
        if (!camped) {
            camped = true;
            if (scanListener != null)
                scanListener.onCampOn();
        }
    }

    private void notifyCampOff() {
        if (camped) {
            camped = false;
            if (scanListener != null)
                scanListener.onCampOff();
        }
    }

    /**
     * Stopping the service leads to onDestroy, which performs the full stop.
     */
    static void stopService(Context context) {
        context.stopService(new Intent(context, ScanService.class));
    }

    /**
     * Collects options with defaults HIGH, ARMA and one second; every setter ignores null, so
     * defaults survive. build() must run before start(), which throws otherwise.
     */
    static class ScanServiceBuilder {
        private PowerMode powerMode = PowerMode.HIGH;
        private FilterType scanFilter = FilterType.ARMA;
        private long interval = oneSecondMillis;
        private BeaconScanCallback scanListener = null;
        private Context context = null;
        private Bundle extras = null;
        private Intent intent = null;
        private String uuidFilter = null,
        namespaceFilter = null;

        ScanServiceBuilder(Context context) {
            this.context = context;
            extras = new Bundle();
        }

        /**
         * Null filter strings are stored as null and read back as null by onStartCommand, which
         * disables filtering. The listener goes into the static field at once, replacing the
         * listener of any running service.
         */
        ScanServiceBuilder build() {
            intent = new Intent(context, ScanService.class);
            extras.putSerializable("scan_filter", scanFilter);
            extras.putSerializable("power_mode", powerMode);
            extras.putLong("scan_callback_interval", interval);
            extras.putString("uuid_filter", uuidFilter);
            extras.putString("namespace_filter", namespaceFilter);
            ScanService.scanListener = scanListener;
            intent.putExtras(extras);
            return this;
        }

        ScanServiceBuilder setPowerMode(PowerMode powerMode) {
            if (powerMode != null)
                this.powerMode = powerMode;
            return this;
        }

        ScanServiceBuilder setScanListener(BeaconScanCallback scanListener) {
            if (scanListener != null)
                this.scanListener = scanListener;
            return this;
        }

        ScanServiceBuilder setScanFilter(FilterType scanFilter) {
            if (scanFilter != null)
                this.scanFilter = scanFilter;
            return this;
        }

        ScanServiceBuilder setInterval(Long value) {
            if (value != null)
                this.interval = value;
            return this;
        }

        ScanServiceBuilder setNamespaceFilter(String namespaceFilter) {
            if (namespaceFilter != null)
                this.namespaceFilter = namespaceFilter;
            return this;
        }

        ScanServiceBuilder setUuidFilter(String uuidFilter) {
            if (uuidFilter != null)
                this.uuidFilter = uuidFilter;
            return this;
        }

        void start() {
            if (null == intent) {
                throw new IllegalStateException("Please build before starting scan");
            }
            context.startService(intent);
        }
    }
}
