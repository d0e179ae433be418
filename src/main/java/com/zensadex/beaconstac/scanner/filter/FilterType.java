package com.zensadex.beaconstac.scanner.filter;

/**
 * The RSSI smoothing a Beacon uses.
 */
public enum FilterType {
    ARMA, GAUSSIAN, RUNNING_AVERAGE
}
