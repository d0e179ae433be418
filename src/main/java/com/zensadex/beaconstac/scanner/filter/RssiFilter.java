package com.zensadex.beaconstac.scanner.filter;

/**
 * Smooths the RSSI readings of one beacon. getValue() is -100 until the first reading and after
 * reset().
 */
public interface RssiFilter {
    int NO_VALUE = -100;

    void update(int rssi);

    int getValue();

    void reset();
}
