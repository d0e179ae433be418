package com.zensadex.beaconstac;

import static com.zensadex.beaconstac.BeaconTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zensadex.beaconstac.interfaces.BeaconEventListener;
import com.zensadex.beaconstac.models.Beacon;
import com.zensadex.beaconstac.models.RuleTrigger;
import com.zensadex.beaconstac.scanner.ScanService;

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
        sdk.startBleService(app, null);
        BeaconTestSupport.runStartedService(app, MSBLEService.class);
        BeaconTestSupport.runStartedService(app, ScanService.class);

        BeaconTestSupport.advertise("00:11:22:33:44:55", -60);
        await(() -> events.contains("camped " + BeaconTestSupport.UUID + ":2:5 -60"));
        assertTrue(events.toString(), events.contains("rule"));
        assertEquals(events.toString(), "scanned 1", events.get(0));
    }
}
