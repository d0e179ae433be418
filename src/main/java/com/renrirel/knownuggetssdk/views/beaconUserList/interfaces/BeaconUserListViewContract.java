/*
 * Contract that the beacon user list screen implements. The presenter uses it to set up the alarm
 * with configured timers and to show the set of live beacons. It also reports missing Bluetooth,
 * location or both, asks for permission, and shows progress and the no-beacons message.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList.interfaces;

import android.content.Context;

import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconLive;

import java.util.HashSet;

public interface BeaconUserListViewContract {

    void startAlarmWithConfigTimer(long alarmTimer,long scanInterval);

    void populateList(HashSet<BeaconLive> beaconLiveHashSet);

    void showNoBluetoothAlert();

    void showNoLocationAlert();

    void showNoBluetoothAndLocationAlert();

    void requestPermission();

    void showProgress();

    void hideProgress();

    void showNoBeaconsFoundMessage();

    public Context getViewContext();
}
