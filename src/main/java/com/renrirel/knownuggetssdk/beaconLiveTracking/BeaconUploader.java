package com.renrirel.knownuggetssdk.beaconLiveTracking;

import android.content.Context;

import com.google.firebase.database.g_2;
import com.google.firebase.database.o_2;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.zensadex.beaconstac.models.a;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BeaconUploader {
    private static ArrayList<HashMap<String, Object>> toBeaconMaps(ArrayList<a> beacons) {
        ArrayList<HashMap<String, Object>> maps = new ArrayList<>();
        for (a beacon : beacons) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("", beacon.h());
            map.put("", new Date().getTime());
            map.put("", beacon.f());
            map.put("", beacon.g());
            map.put("", beacon.a());
            map.put("", beacon.e());
            maps.add(map);
        }
        return maps;
    }

    public static void upload(ArrayList<a> beacons, Context context) {
        HashMap<String, Object> payload = buildPayload(toBeaconMaps(beacons), context);

        g_2
                .a(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .a()
                .e("beaconLiveRequest")
                .g()
                .a((Object) payload);
    }

    private static HashMap<String, Object> buildPayload(ArrayList<HashMap<String, Object>> beacons, Context context) {
        HashMap<String, Object> result = new HashMap<>();

        String orgid = UserUtils.getPrimaryOrgId(context);

        result.put("", Helper.getUser(context).getUid());
        result.put("", o_2.a);
        result.put("org", orgid);
        result.put("beacons", beacons);


        return result;
    }

}
