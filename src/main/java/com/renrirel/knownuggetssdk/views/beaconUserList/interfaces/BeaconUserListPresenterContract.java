/*
 * Contract for the beacon user list presenter: it asks for nearby timers, receives the model's
 * success or failure callback, and starts, stops and unregisters scanning for a given context.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList.interfaces;

import android.content.Context;

import com.renrirel.knownuggetssdk.modelClasses.NearBy;
import com.renrirel.knownuggetssdk.views.IBase;

public interface BeaconUserListPresenterContract extends IBase {
    public void getNearbyTimers ();
    public void onNearbyTimerSuccess (NearBy nearBy);
    public void onNearbyTimerFailed ();
    public void startScanning (Context context);
    public void stopScanning(Context context);
    public void removeListeners(Context context);
}
