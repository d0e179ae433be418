/*
 * Uploads a scanned beacon list to Firebase Realtime Database. The list is turned into plain maps,
 * which are wrapped in a payload with the current user, the primary org, a server timestamp and
 * the beacons. The payload is written as a new child under "beaconLiveRequest" in the database of
 * the SDK's own Firebase app instance.
 */
package com.renrirel.knownuggetssdk.beaconLiveTracking;

import android.content.Context;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.zensadex.beaconstac.models.Beacon;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BeaconUploader {
    /**
     * Builds one HashMap per beacon, in list order, filled from the beacon's getters and the
     * current time in milliseconds; an empty list gives an empty result.
     */
    private static ArrayList<HashMap<String, Object>> toBeaconMaps(ArrayList<Beacon> beacons) {
        ArrayList<HashMap<String, Object>> maps = new ArrayList<>();
        for (Beacon beacon : beacons) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("", beacon.getBeaconId());
            map.put("", new Date().getTime());
            map.put("", beacon.getTag());
            map.put("", beacon.getRssi());
            map.put("", beacon.getBattery());
            map.put("", beacon.getName());
            maps.add(map);
        }
        return maps;
    }

    public static void upload(ArrayList<Beacon> beacons, Context context) {
        HashMap<String, Object> payload = buildPayload(toBeaconMaps(beacons), context);

        // push() adds a child with a fresh unique key on each call, so uploads never overwrite
        // each other. The result of setValue is not waited on.
        FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("beaconLiveRequest")
                .push()
                .setValue(payload);
    }

    private static HashMap<String, Object> buildPayload(ArrayList<HashMap<String, Object>> beacons, Context context) {
        HashMap<String, Object> result = new HashMap<>();

        String orgid = UserUtils.getPrimaryOrgId(context);

        result.put("", Helper.getUser(context).getUid());
        // ServerValue.TIMESTAMP is replaced by the server's time when the write reaches the
        // database.
        result.put("", ServerValue.TIMESTAMP);
        result.put("org", orgid);
        result.put("beacons", beacons);


        return result;
    }

}
