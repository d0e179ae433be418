package com.zensadex.beaconstac;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.beacons.BeaconApiServer;

/**
 * What the beacon tests share: a device with Bluetooth LE and location granted, the API
 * replacement on this machine with one beacon and one camp-on rule, and waiting on the SDK's
 * background work.
 */
final class BeaconTestSupport {
    static final String UUID = "F94DBB23-2266-7822-3782-57BEAC0952AC";
    static final long ORG = 7L;
    static final int BEACON_ID = 31;

    private BeaconTestSupport() {
    }

    static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return app;
    }

    /** A beacon of organization 7 (id 31, major 2, minor 5) and a camp-on rule with a notification. */
    static void serve(BeaconApiServer server) throws JSONException {
        server.add("beacons", new JSONObject()
                .put("id", BEACON_ID).put("name", "Lobby").put("UUID", UUID.toLowerCase())
                .put("major", 2).put("minor", 5).put("latitude", 12.9).put("longitude", 77.6)
                .put("organization", ORG).put("place", 4).put("place_data", new JSONObject().put("name", "Hall"))
                .put("eddystone_url", "").put("eddystone_bid", "").put("eddystone_nid", "")
                .put("tx_power", -12).put("battery", 90).put("advertising_interval", 350)
                .put("serial_number", "SN1").put("temperature", 21).put("kit_type", "standard").put("meta", "{}")
                .put("tag_data", new JSONArray().put(new JSONObject().put("id", 3).put("name", "entrance")))
                .put("state", "A"));
        server.add("rules", new JSONObject()
                .put("id", 51).put("name", "Welcome").put("organization", ORG).put("state", "A")
                .put("trigger_event", 1).put("dwell_time", 0).put("rule_by", "B").put("beacon", BEACON_ID)
                .put("actions", new JSONArray().put(new JSONObject().put("category", 1)
                        .put("notification", 61).put("notification_data", new JSONObject()
                                .put("id", 61).put("title", "Welcome").put("body", "You are in the lobby")
                                .put("ok_action", "https://example.org/lobby").put("markdown_card", JSONObject.NULL)
                                .put("markdown_card_data", JSONObject.NULL).put("media_url", JSONObject.NULL))))
                .put("custom_attributes", new JSONArray()));
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
