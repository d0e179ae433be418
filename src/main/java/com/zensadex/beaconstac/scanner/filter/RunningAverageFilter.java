/*
 * Keeps a sliding window of the last ten RSSI readings and reports their mean, rounded to the
 * nearest integer, or NO_VALUE when no readings are held.
 */
package com.zensadex.beaconstac.scanner.filter;

import java.util.ArrayDeque;

/**
 * Mean of the last readings.
 */
public class RunningAverageFilter implements RssiFilter {
    private static final int WINDOW = 10;
    private final ArrayDeque<Integer> readings = new ArrayDeque<>();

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
        // With readings -60, -61 and -63 the sum is -184, and -184 / 3 = -61.33, which rounds to
        // -61.
        long sum = 0;
        for (int r : readings) {
            sum += r;
        }
        return (int) Math.round((double) sum / readings.size());
    }

    @Override
    public void reset() {
        readings.clear();
    }
}
