package com.zensadex.beaconstac.interfaces;

import com.zensadex.beaconstac.models.Beacon;
import com.zensadex.beaconstac.models.RuleTrigger;

import java.util.ArrayList;

/**
 * Callbacks for scan results, for changes of the nearest beacon and for triggered rules. Beacon
 * equality compares only UUIDs, so list membership checks go by UUID.
 */
public interface BeaconEventListener {

    /**
     *  Called when a nearby beacon is scanned.
     *
     * @param beacons List of scanned beacons.
     */
    void onScannedBeacons(ArrayList<Beacon> beacons);

    /**
     * Called when a nearest beacon is detected.
     *
     * @param campedBeacon Nearest beacon
     */
    void onCampedBeacon(Beacon campedBeacon);

    /**
     * Called when a nearest beacon has exited.
     *
     * @param nearestBeacon Previous nearest beacon.
     */
    void onExitedBeacon(Beacon nearestBeacon);

    /**
     * Called when a beacon trigger or rule is triggered for a beacon.
     *
     * @param rule The RuleTrigger object for the triggered rule.
     */
    void onRuleTriggered(RuleTrigger rule);
}
