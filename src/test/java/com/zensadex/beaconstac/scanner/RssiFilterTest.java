/*
 * Checks the three RSSI filters on short series of readings, along with the starting value of -100
 * and what reset does. It also checks that a scanner Beacon keeps its smoothed value only while
 * the filter type stays the same.
 */
package com.zensadex.beaconstac.scanner;

import static org.junit.Assert.assertEquals;

import com.zensadex.beaconstac.scanner.filter.ArmaFilter;
import com.zensadex.beaconstac.scanner.filter.FilterType;
import com.zensadex.beaconstac.scanner.filter.GaussianFilter;
import com.zensadex.beaconstac.scanner.filter.RssiFilter;
import com.zensadex.beaconstac.scanner.filter.RunningAverageFilter;

import org.junit.Test;

/**
 * The RSSI smoothing that the camp decisions (-75 to camp on, -85 to let go) rest on.
 */
public class RssiFilterTest {

    private static int feed(RssiFilter filter, int... readings) {
        for (int r : readings) {
            filter.update(r);
        }
        return filter.getValue();
    }

    @Test
    public void armaMovesATenthOfTheWayTowardsEachReading() {
        ArmaFilter filter = new ArmaFilter();
        assertEquals(-100, filter.getValue());
        // The first reading replaces the starting -100 rather than being blended with it.
        assertEquals(-60, feed(filter, -60));
        // one reading 30 dB weaker moves the value only 3 dB: a beacon does not drop out of camp
        assertEquals(-63, feed(filter, -90));
        filter.reset();
        assertEquals(-100, filter.getValue());
        // After reset the next reading is again taken as it is.
        assertEquals(-80, feed(filter, -80));
    }

    @Test
    public void gaussianLeavesOutlyingReadings() {
        // -40 is left out and the rest average to (-70 - 71 - 69 - 70) / 4 = -70.
        assertEquals(-70, feed(new GaussianFilter(), -70, -71, -69, -70, -40));
        assertEquals(-100, new GaussianFilter().getValue());
    }

    @Test
    public void runningAverageKeepsTheLastTenReadings() {
        RunningAverageFilter filter = new RunningAverageFilter();
        // (-60 - 70) / 2 = -65.
        assertEquals(-65, feed(filter, -60, -70));
        // Ten readings of -50 push out both earlier ones.
        assertEquals(-50, feed(filter, -50, -50, -50, -50, -50, -50, -50, -50, -50, -50));
    }

    @Test
    public void beaconTakesTheFilterOfItsTypeAndStartsAnewWhenTheTypeChanges() {
        Beacon beacon = new Beacon();
        assertEquals(-100, beacon.getFilteredRssi());
        beacon.update(FilterType.ARMA, new byte[0], -60, false, false, null);
        beacon.update(FilterType.ARMA, new byte[0], -90, false, false, null);
        assertEquals(-63, beacon.getFilteredRssi());
        // The switch discards the ARMA state, so the single -90 is the whole average.
        beacon.update(FilterType.RUNNING_AVERAGE, new byte[0], -90, false, false, null);
        assertEquals(-90, beacon.getFilteredRssi());
    }
}
