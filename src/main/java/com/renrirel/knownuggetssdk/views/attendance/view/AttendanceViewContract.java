/*
 * Declares callbacks only; the implementing screen decides what each one does, and this contract
 * imposes no call order.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import com.zensadex.beaconstac.models.Beacon;

import java.util.ArrayList;

/**
 * What the attendance presenter and the beacon scan tell the attendance screen.
 */
public interface AttendanceViewContract {
    void showAddAnother();

    void hideAddAnother();

    /**
     * Takes the placeholder text for the special field, while hideSpecialField takes no argument.
     */
    void showSpecialField(String placeholder);

    void hideSpecialField();

    /**
     * Delivers a whole scan as a single list rather than one beacon per call.
     */
    void scannedBeaconList(ArrayList<Beacon> beacons);

    void campedONBeacon(Beacon beacon);

    void campedOffBeacon(Beacon beacon);

    void checkedInMulti();

    void checkedOutMulti();

    void failedToScan();

    void requestPermission();

    void showCheckInButton();

    void showCheckOutButton();
}
