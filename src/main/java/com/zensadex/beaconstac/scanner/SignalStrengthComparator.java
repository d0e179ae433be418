/*
 * Sorts beacons strongest first by absolute filtered RSSI, so -60 precedes -80 and a beacon
 * without a filter (-100) comes last.
 */
package com.zensadex.beaconstac.scanner;

import java.util.Comparator;

class SignalStrengthComparator implements Comparator<Beacon> {

    @Override
    public int compare(Beacon lhs, Beacon rhs) {
        int lhsRssi = Math.abs(lhs.getFilteredRssi());
        int rhsRssi = Math.abs(rhs.getFilteredRssi());
        if (rhsRssi > lhsRssi) {
            return -1;
        } else if (rhsRssi < lhsRssi) {
            return 1;
        }
        return 0;
    }
}
