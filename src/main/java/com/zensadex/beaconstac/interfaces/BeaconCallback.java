/*
 * Single-method callback that hands one Beacon result back to the caller.
 */
package com.zensadex.beaconstac.interfaces;

import com.zensadex.beaconstac.models.Beacon;

public interface BeaconCallback {

    void onBeaconResult(Beacon foundBeacon);
}
