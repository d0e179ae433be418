/*
 * Holds one array resource ID, assigned in the static block so that readers load it at run time.
 */
package com.zensadex.beaconstac;

/**
 * Array resource IDs.
 */

public final class IntervalResources {
    public static final int transmission_interval_values;

    static {
        transmission_interval_values = 2130903050;
    }
}
