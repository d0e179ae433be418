package com.renrirel.knownuggetssdk.bus.events;

import com.zensadex.beaconstac.models.Beacon;

import java.util.ArrayList;

/**
 * EventBus event: the beacons of the latest scan.
 */
public class RangedBeaconsEvent {
    private final ArrayList<Beacon> beacons;

    public RangedBeaconsEvent(ArrayList<Beacon> beacons) {
        this.beacons = beacons;
    }

    public ArrayList<Beacon> getBeacons() {
        return beacons;
    }
}
