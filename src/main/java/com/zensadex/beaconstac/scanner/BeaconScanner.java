/*
 * Public entry point that checks Bluetooth availability and then starts or stops ScanService with
 * the chosen options. Setters validate and store values. start() reports an unavailable adapter
 * through the callback instead of throwing; otherwise it hands every option to ScanServiceBuilder,
 * which must build before it starts.
 */
package com.zensadex.beaconstac.scanner;

import android.content.Context;

import com.zensadex.beaconstac.scanner.filter.FilterType;
import com.zensadex.beaconstac.scanner.util.BluetoothUtils;

public class BeaconScanner {
    /**
     * filterType and the two filters are never assigned in this class, so null reaches the
     * builder, which keeps its defaults: ARMA and no UUID or namespace filtering.
     */
    private FilterType filterType = null;
    private boolean started = false;
    private Context context;
    private PowerMode powerMode = null;
    /**
     * Null until setInterval is called; the builder then keeps its one-second default.
     */
    private Long interval = null;
    private String uuidFilter = null, namespaceFilter = null;

    public BeaconScanner(Context context) {
        if (context == null)
            throw new IllegalArgumentException("Context cannot be null");
        this.context = context;
    }

    /**
     * Values below 500 ms throw, so 400 is rejected while 500 is accepted.
     */
    public BeaconScanner setInterval(long interval) {
        if (interval < 500)
            throw new IllegalArgumentException("Callback interval should be at least 500 milliseconds");
        this.interval = interval;
        return this;
    }

    public BeaconScanner setPowerMode(PowerMode mode) {
        if (mode == null)
            throw new IllegalArgumentException("PowerMode can't be null");
        powerMode = mode;
        return this;
    }

    public void start(BeaconScanCallback callback) {
        if (callback == null)
            throw new IllegalArgumentException("Callback instance can't be null");
        ScannerException e = BluetoothUtils.checkAvailability(context);
        if (e != null) {
            callback.onScanError(e);
            return;
        }
        ScanService.ScanServiceBuilder builder = new ScanService.ScanServiceBuilder(context);
        builder.setScanFilter(filterType);
        builder.setPowerMode(powerMode);
        builder.setInterval(interval);
        builder.setScanListener(callback);
        builder.setUuidFilter(uuidFilter);
        builder.setNamespaceFilter(namespaceFilter);
        builder.build();
        builder.start();
        started = true;
    }

    /**
     * Reflects only start and stop calls on this instance, not whether the service runs; a start
     * that fails the availability check does not set it.
     */
    public boolean isStarted() {
        return started;
    }

    public void stop() {
        ScanService.stopService(context);
        started = false;
    }
}
