/*
 * When run, clears every pending callback on the presenter's one-minute handler and stores beacons
 * as the presenter's previousBeacons, so the next scan is compared against it. It then logs the
 * post and sends the list to Firebase.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList.presenter;

import android.content.Context;

import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconUserListFbHelper;

import java.util.ArrayList;

class ZeroBeaconListPostRunnable implements Runnable {

    Context context;
    ArrayList beacons;

    BeaconUserListPresenter presenter;

    public void run() {
        //Remove previous runnables
        presenter.stopOneMinHandler();
        presenter.previousBeacons = beacons;
        presenter.logNearby("Posted zero beacon list");
        BeaconUserListFbHelper.postBeaconUserRequest(beacons, context, false);
    }
}
