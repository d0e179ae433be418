/*
 * Registers a listener that records every BeaconEventListener callback as a short string, scans
 * the beacon that the test support places nearby, and waits until that beacon is camped on with
 * RSSI -60. The first recorded event must be a scan result holding one beacon, so the scan is
 * reported before the camp.
 */
package com.zensadex.beaconstac;

import static com.dorbelia.hawkeye_app.HostAppRule.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zensadex.beaconstac.interfaces.BeaconEventListener;
import com.zensadex.beaconstac.models.Beacon;
import com.zensadex.beaconstac.models.RuleTrigger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.beacons.BeaconApiServer;

@RunWith(RobolectricTestRunner.class)
public class BeaconScanTest {
    private BeaconApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new BeaconApiServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void scannedBeaconOfTheOrganizationIsCampedOn() throws Exception {
        Application app = BeaconTestSupport.device();
        BeaconStacApp sdk = BeaconTestSupport.initialize(app, server);
        List<String> events = new ArrayList<>();
        // The list is filled from the SDK's callbacks, and its toString in the assertion message
        // shows the whole order if the check fails.
        sdk.setListener(new BeaconEventListener() {
            @Override
            public void onScannedBeacons(ArrayList<Beacon> beacons) {
                events.add("scanned " + beacons.size());
            }

            @Override
            public void onCampedBeacon(Beacon campedBeacon) {
                events.add("camped " + campedBeacon.getBeaconKey() + " " + campedBeacon.getRssi());
            }

            @Override
            public void onExitedBeacon(Beacon nearestBeacon) {
                events.add("exited " + nearestBeacon.getBeaconKey());
            }

            @Override
            public void onRuleTriggered(RuleTrigger rule) {
                events.add("rule");
            }
        });
        BeaconTestSupport.scanNearBeacon(app, sdk);
        // This key keeps the UUID's case as given, unlike the lowercased keys in the event log
        // uploads.
        await(() -> events.contains("camped " + BeaconTestSupport.UUID + ":2:5 -60"));
        assertEquals(events.toString(), "scanned 1", events.get(0));
    }
}
