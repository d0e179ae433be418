/*
 * Scans a nearby beacon and checks the batches the SDK uploads to the eventlogger endpoint of the
 * local BeaconApiServer. setUp saves the shared static AppFlags.limit and sets it to 1, and
 * tearDown puts the saved value back before stopping the server, so tests that run later see the
 * original setting. The test waits until a ruleTriggered event for the beacon has been uploaded,
 * then expects regionEnter and beaconEnter for the same key as well, and checks the platform,
 * bundle id and location in the first upload.
 */
package com.zensadex.beaconstac;

import static com.dorbelia.hawkeye_app.HostAppRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorbelia.hawkeye_app.SystemPart;
import com.zensadex.beaconstac.util.AppFlags;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.beacons.BeaconApiServer;

@RunWith(RobolectricTestRunner.class)
public class BeaconEventLogTest {
    private BeaconApiServer server;
    private int interval;

    @Before
    public void setUp() throws Exception {
        server = new BeaconApiServer();
        interval = AppFlags.limit;
        AppFlags.limit = 1;
    }

    @After
    public void tearDown() {
        AppFlags.limit = interval;
        server.stop();
    }

    @Test
    public void beaconEventsAreUploadedToTheEventLog() throws Exception {
        Application app = BeaconTestSupport.device();
        // Given as latitude then longitude before initialize; the last two assertions read these
        // same numbers back from the upload.
        SystemPart.location(app, "12.97,77.59");
        BeaconStacApp sdk = BeaconTestSupport.initialize(app, server);
        BeaconTestSupport.scanNearBeacon(app, sdk);

        List<String> types = new ArrayList<>();
        // The list is cleared on every poll so events from uploads already seen are not counted
        // twice; every upload's events are flattened into strings of event type, a space and the
        // beacon key, whose UUID part is lowercase.
        await(() -> {
            types.clear();
            for (JSONObject upload : server.get("eventlogger")) {
                JSONArray events = upload.optJSONArray("events");
                for (int i = 0; events != null && i < events.length(); i++) {
                    types.add(events.optJSONObject(i).optString("eventType")
                            + " " + events.optJSONObject(i).optString("beaconKey"));
                }
            }
            return types.contains("ruleTriggered " + BeaconTestSupport.UUID.toLowerCase() + ":2:5");
        });
        assertTrue(types.toString(), types.contains("regionEnter " + BeaconTestSupport.UUID.toLowerCase() + ":2:5"));
        assertTrue(types.toString(), types.contains("beaconEnter " + BeaconTestSupport.UUID.toLowerCase() + ":2:5"));
        JSONObject upload = server.get("eventlogger").get(0);
        assertEquals("android", upload.getString("platform"));
        assertEquals(app.getPackageName(), upload.getString("bundleId"));
        // the phone's location, as Play services' fused location gives it
        assertEquals(12.97, upload.getJSONObject("location").getDouble("lat"), 1e-9);
        assertEquals(77.59, upload.getJSONObject("location").getDouble("lon"), 1e-9);
    }
}
