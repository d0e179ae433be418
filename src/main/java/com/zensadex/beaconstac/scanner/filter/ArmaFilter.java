package com.zensadex.beaconstac.scanner.filter;

/**
 * Auto-regressive moving average: each reading moves the value a fixed share of the way towards
 * it. The first reading is taken as it is.
 */
public class ArmaFilter implements RssiFilter {
    private static final double COEFFICIENT = 0.1;
    private double value;
    private boolean hasValue = false;

    @Override
    public void update(int rssi) {
        if (!hasValue) {
            value = rssi;
            hasValue = true;
        } else {
            value = value - COEFFICIENT * (value - rssi);
        }
    }

    @Override
    public int getValue() {
        return hasValue ? (int) Math.round(value) : NO_VALUE;
    }

    @Override
    public void reset() {
        hasValue = false;
    }
}
