/*
 * Contract for the model that looks up nearby timers and reports them to a presenter it attaches
 * and detaches.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList.interfaces;

import android.content.Context;

public interface BeaconNearbyModelContract {

    public void attachPresenter(BeaconUserListPresenterContract presenter);
    void detachPresenter();
    public void getNearbyTimer(Context context);
}
