/*
 * Mirrors beacon-scan callbacks from the beaconstac library into a ShiftAttendanceView. The latest
 * scan list and the latest camped beacon are stored on the view. The view's beacon label switches
 * between the camped beacon's name and a scanning message. The attendanceView field is not set by
 * any constructor, so it must be assigned before the library delivers a callback; otherwise every
 * handler except onRuleTriggered throws a NullPointerException.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.zensadex.beaconstac.interfaces.BeaconEventListener;
import com.zensadex.beaconstac.models.RuleTrigger;

import java.util.ArrayList;

class ShiftBeaconEventListener implements BeaconEventListener {
    /**
     * Target view, shared with the library's callbacks and assigned from outside.
     */
    ShiftAttendanceView attendanceView;

    /**
     * Rule triggers are ignored, so nothing in the view changes on them.
     */
    @Override
    public void onRuleTriggered(RuleTrigger ruleTrigger) {
    }

    @Override
    public void onScannedBeacons(ArrayList<com.zensadex.beaconstac.models.Beacon> beacons) {
        // The whole list replaces the previous scan result, even when it is empty.
        this.attendanceView.scannedBeacons = beacons;
        Logger.logDebug("AttendanceView", "Ranged Beacons : " + beacons.size());
        for (com.zensadex.beaconstac.models.Beacon beacon : beacons) {
            // Only beacons whose isActive() is true are logged.
            if (beacon.isActive()) {
                // The index comes from indexOf, which searches by equality. The isCamped text
                // prints isActive(), not whether the beacon is the stored campedBeacon.
                Logger.logDebug("AttendanceView", "☠️ : " + beacons.indexOf(beacon) + " Name-" + beacon.getName() + " isFar-" + beacon.isOutOfRange() + " isCamped-" + beacon.isActive());
            }
        }
    }

    @Override
    public void onExitedBeacon(com.zensadex.beaconstac.models.Beacon beacon) {
        // The scanning text is shown only when a Bluetooth adapter exists and is enabled.
        // Otherwise the label keeps whatever it showed before the exit.
        if (!(this.attendanceView.bluetoothAdapter == null || !this.attendanceView.bluetoothAdapter.isEnabled())) {
            this.attendanceView.showBeaconLabel(this.attendanceView.getContext().getString(StringResources.micro_loc_scanning_text));
        }
        Logger.logDebug("AttendanceView", "Exited beacon name : " + beacon.getName());
    }

    @Override
    public void onCampedBeacon(com.zensadex.beaconstac.models.Beacon beacon) {
        // The latest camped beacon is stored. The label shows micro_loc_label, a space, then its name.
        this.attendanceView.campedBeacon = beacon;
        // For example, a beacon named Lobby yields the label text micro_loc_label + " Lobby".
        ShiftAttendanceView shiftAttendanceView = this.attendanceView;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.attendanceView.getContext().getString(StringResources.micro_loc_label));
        stringBuilder.append(" ");
        stringBuilder.append(beacon.getName());
        shiftAttendanceView.showBeaconLabel(stringBuilder.toString());
        Logger.logDebug("AttendanceView", "Camped beacon name : " + beacon.getName());
    }
}
