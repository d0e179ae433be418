package com.dorbelia.hawkeye_app;

import android.app.Application;

import com.zensadex.beaconstac.BeaconStacApp;
import com.zensadex.beaconstac.core.MSException;
import com.zensadex.beaconstac.interfaces.BeaconEventListener;
import com.zensadex.beaconstac.interfaces.ResultCallback;
import com.zensadex.beaconstac.models.Beacon;
import com.zensadex.beaconstac.models.RuleTrigger;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

/**
 * The beacon SDK used as a library's caller uses it (the README's example), the launcher's verb
 * "beaconstac start {"developerToken": ..., "organization": ...}": it initializes BeaconStacApp with
 * that developer token and organization, leaves the SDK's rules on, and starts its BLE service once
 * the beacons and rules are synced; its listener prints the beacon camped on and each rule that
 * fires. The SDK syncs from its api_base_url setting (-Dbeaconstac.api_base_url) and scans the
 * beacons of -Dbeacons.file (BeaconsAround).
 */
final class BeaconStacExample {
    private BeaconStacExample() {
    }

    static void verb(String method, Object arguments) {
        if (!"start".equals(method) || !(arguments instanceof Map)) {
            System.out.println("beaconstac   " + method + ": no such call (beaconstac start {developerToken, organization})");
            return;
        }
        Map<?, ?> given = (Map<?, ?>) arguments;
        Application app = RuntimeEnvironment.getApplication();
        String token = given.get("developerToken") == null ? "" : String.valueOf(given.get("developerToken"));
        Long organization = given.get("organization") instanceof Number ? ((Number) given.get("organization")).longValue() : 0L;
        System.out.println("beaconstac   initialize, organization " + organization);
        try {
            BeaconStacApp sdk = BeaconStacApp.initialize(app, token, organization, new ResultCallback() {
                @Override
                public void onSuccess() {
                    System.out.println("beaconstac   synced, startBleService");
                    BeaconStacApp.getInstance(app).startBleService(app,
                            e -> System.out.println("beaconstac   " + e.getErrorMessage()));
                }

                @Override
                public void onFailure(MSException e) {
                    System.out.println("beaconstac   sync failed: " + e.getErrorMessage());
                }
            });
            if (sdk != null) {
                sdk.setListener(new BeaconEventListener() {
                    @Override
                    public void onScannedBeacons(ArrayList<Beacon> beacons) {
                    }

                    @Override
                    public void onCampedBeacon(Beacon campedBeacon) {
                        System.out.println("beaconstac   camped on " + campedBeacon.getName());
                    }

                    @Override
                    public void onExitedBeacon(Beacon nearestBeacon) {
                        System.out.println("beaconstac   exited " + nearestBeacon.getName());
                    }

                    @Override
                    public void onRuleTriggered(RuleTrigger rule) {
                        System.out.println("beaconstac   rule triggered");
                    }
                });
            }
        } catch (MSException | SecurityException e) {
            System.out.println("beaconstac   " + e.getMessage());
        }
    }
}
