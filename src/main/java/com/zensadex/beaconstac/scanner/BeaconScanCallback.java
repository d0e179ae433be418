package com.zensadex.beaconstac.scanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener of a BeaconScanner. ScanService reports through the scan-side methods (discovered,
 * camp changes, results, errors); each hands on to the listener-side method that a listener
 * implements.
 */
public abstract class BeaconScanCallback {

    public abstract void onBeaconsScanned(ArrayList<Beacon> beacons);

    public abstract void onBeaconFound(Beacon beacon);

    public abstract void onBeaconUpdated(Beacon beacon);

    public abstract void onBeaconLost(Beacon beacon);

    public abstract void onScanStarted();

    public abstract void onScanStopped();

    public abstract void onScanFailed(ScannerException e);

    public void onBeaconDiscovered(Beacon beacon) {
        onBeaconFound(beacon);
    }

    public void onCampedBeaconChanged(Beacon beacon) {
        onBeaconUpdated(beacon);
    }

    public void onScanResults(List<Beacon> beacons) {
        onBeaconsScanned(new ArrayList<>(beacons));
    }

    public void onScanError(ScannerException e) {
        onScanFailed(e);
    }

    public void onCampOn() {
    }

    public void onCampOff() {
    }
}
