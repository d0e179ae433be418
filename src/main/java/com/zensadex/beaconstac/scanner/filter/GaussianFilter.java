package com.zensadex.beaconstac.scanner.filter;

import java.util.ArrayDeque;

/**
 * Mean of the last readings that lie within one standard deviation of their mean, so that single
 * outliers do not move the value. It also keeps the initial RSSI that the scanner hands it.
 */
public class GaussianFilter implements RssiFilter {
    private static final int WINDOW = 20;
    private final ArrayDeque<Integer> readings = new ArrayDeque<>();
    private int initialRssi;

    @Override
    public void update(int rssi) {
        readings.addLast(rssi);
        if (readings.size() > WINDOW) {
            readings.removeFirst();
        }
    }

    @Override
    public int getValue() {
        if (readings.isEmpty()) {
            return NO_VALUE;
        }
        double mean = 0;
        for (int r : readings) {
            mean += r;
        }
        mean /= readings.size();
        double variance = 0;
        for (int r : readings) {
            variance += (r - mean) * (r - mean);
        }
        double deviation = Math.sqrt(variance / readings.size());
        double sum = 0;
        int count = 0;
        for (int r : readings) {
            if (Math.abs(r - mean) <= deviation) {
                sum += r;
                count++;
            }
        }
        return (int) Math.round(count > 0 ? sum / count : mean);
    }

    @Override
    public void reset() {
        readings.clear();
    }

    public int getInitialRssi() {
        return initialRssi;
    }

    public void setInitialRssi(int initialRssi) {
        this.initialRssi = initialRssi;
    }
}
