/*
 * When run, clears every pending callback on the presenter's two-second handler, logs the post,
 * and sends the stored beacon list to Firebase in crew mode.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList.presenter;

import android.content.Context;

import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconUserListFbHelper;

import java.util.ArrayList;

class BeaconListPostRunnable implements Runnable {

    Context context;
    ArrayList beacons;

    BeaconUserListPresenter presenter;

    public void run() {
        //Remove any pending runnable
        presenter.stopTwoSecHandler();
        presenter.logNearby("Posted beacon list");
        BeaconUserListFbHelper.postBeaconUserRequest(beacons, context, false);
    }
}
