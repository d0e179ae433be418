/*
 * Checks how BeaconStacApp.initialize syncs beacons and rules from the local BeaconApiServer into
 * BeaconStore and BeaconRuleStore. Each test points the SDK at the server by writing api_base_url
 * into PrefsStore before initializing, then waits on the ResultCallback and polls the stores. The
 * cases cover a first sync, tags and rule conditions with empty fields, a failing server before
 * and after one good sync, a later sync that removes data the server no longer lists, and a device
 * without Bluetooth LE, where initialize returns null.
 */
package com.zensadex.beaconstac;

import static com.dorbelia.hawkeye_app.HostAppRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import com.zensadex.beaconstac.core.MSException;
import com.zensadex.beaconstac.database.BeaconRuleStore;
import com.zensadex.beaconstac.database.BeaconStore;
import com.zensadex.beaconstac.interfaces.ResultCallback;
import com.zensadex.beaconstac.models.BeaconRecord;
import com.zensadex.beaconstac.models.Rule;
import com.zensadex.beaconstac.models.RuleItem;
import com.zensadex.beaconstac.util.PrefsStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import server.beacons.BeaconApiServer;

@RunWith(RobolectricTestRunner.class)
public class BeaconSyncTest {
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
    public void initializeStoresTokenAndSyncsBeaconsAndRules() throws Exception {
        Application app = BeaconTestSupport.device();
        // serve loads the beacon and rule data into the server; the base URL has to be stored
        // before initialize so the sync reaches this server.
        BeaconTestSupport.serve(server);
        PrefsStore.putString(app, "api_base_url", server.getBaseUrl());

        AtomicReference<String> result = new AtomicReference<>();
        BeaconStacApp sdk = BeaconStacApp.initialize(app, "", BeaconTestSupport.ORG, new ResultCallback() {
            @Override
            public void onSuccess() {
                result.set("success");
            }

            @Override
            public void onFailure(MSException e) {
                result.set("failure " + e.getErrorMessage());
            }
        });
        assertTrue(sdk != null);
        await(() -> result.get() != null);
        assertEquals("success", result.get());
        assertEquals("", PrefsStore.getString(app, "developer_token", null));
        assertEquals(BeaconTestSupport.ORG, PrefsStore.getStoredLong(app, "organization_id", -1));

        // The callback's success is not taken as proof that the stores are filled: beacons and
        // rules are each polled before they are read.
        await(() -> BeaconStore.listsFetched);
        ArrayList<BeaconRecord> beacons = BeaconStore.getInstance(app).getBeaconsByOrg(BeaconTestSupport.ORG);
        assertEquals(1, beacons.size());
        assertEquals(BeaconTestSupport.UUID + ":2:5", beacons.get(0).getKey());
        assertEquals("Lobby", beacons.get(0).getDeviceId());
        await(() -> BeaconRuleStore.getInstance(app).getRules(BeaconTestSupport.BEACON_ID, 1).size() == 1);
        Rule rule = BeaconRuleStore.getInstance(app).getRules(BeaconTestSupport.BEACON_ID, 1).get(0);
        assertEquals("Welcome", rule.getName());
        assertEquals(61, rule.getCooldown());
    }

    @Test
    public void tagNamesAndRuleConditionsWithAnEmptyLastFieldAreReadBack() throws Exception {
        Application app = BeaconTestSupport.device();
        BeaconTestSupport.serve(server);
        // Two tags go on the served beacon, the second with an empty name: both ids come back as
        // indexes, but only the non-empty name comes back as a label.
        server.get("beacons").get(0).put("tag_data", new JSONArray()
                .put(new JSONObject().put("id", 3).put("name", "Hall"))
                .put(new JSONObject().put("id", 4).put("name", "")));
        // Sequence 2 is listed before sequence 1, and only the tier condition is expected back.
        server.get("rules").get(0).put("custom_attributes", new JSONArray()
                .put(condition(2, "tier", "gold")).put(condition(1, "coupon", "")));
        PrefsStore.putString(app, "api_base_url", server.getBaseUrl());
        assertEquals("success", sync(app));

        await(() -> BeaconStore.listsFetched);
        BeaconRecord beacon = BeaconStore.getInstance(app).getBeaconsByOrg(BeaconTestSupport.ORG).get(0);
        assertEquals(Arrays.asList(3, 4), beacon.getIndexes());
        assertEquals(Arrays.asList("Hall"), beacon.getLabels());
        await(() -> BeaconRuleStore.getInstance(app).getRules(BeaconTestSupport.BEACON_ID, 1).size() == 1);
        // the condition with no value is left out, as one with any empty field is
        ArrayList<RuleItem> conditions = BeaconRuleStore.getInstance(app).getRules(BeaconTestSupport.BEACON_ID, 1)
                .get(0).getItems();
        assertEquals(1, conditions.size());
        assertEquals("tier", conditions.get(0).getTitle());
    }

    /**
     * Builds one rule condition in the server's JSON shape, with operator and operand fixed and
     * attribute_type given as a string.
     */
    private static JSONObject condition(int sequence, String name, String value) throws Exception {
        return new JSONObject().put("sequence_number", sequence).put("operator", 1).put("operand", 2)
                .put("value", value).put("custom_attribute_data",
                        new JSONObject().put("name", name).put("attribute_type", "3"));
    }

    /**
     * Initializes again and returns success, or failure followed by the error message;
     * compareAndSet keeps only the first callback, so a later call cannot overwrite the result.
     */
    private String sync(Application app) throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        BeaconStacApp.initialize(app, "", BeaconTestSupport.ORG, new ResultCallback() {
            @Override
            public void onSuccess() {
                result.compareAndSet(null, "success");
            }

            @Override
            public void onFailure(MSException e) {
                result.compareAndSet(null, "failure " + e.getErrorMessage());
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void aFailedSyncFailsUntilDataWasOnceSynced() throws Exception {
        Application app = BeaconTestSupport.device();
        BeaconTestSupport.serve(server);
        String address = server.getBaseUrl();
        // Stopping the server after reading its address leaves a URL with nothing listening, so
        // this first sync fails with a message ending in could not be synced.
        server.stop();
        PrefsStore.putString(app, "api_base_url", address);
        AtomicReference<String> error = new AtomicReference<>();
        // The lambda supplies only the failure handler, so a success would leave the reference
        // null and the wait would run out.
        BeaconStacApp.initialize(app, "", BeaconTestSupport.ORG, e -> error.compareAndSet(null, e.getErrorMessage()));
        await(() -> error.get() != null);
        assertTrue(error.get(), error.get().endsWith("could not be synced"));

        // A fresh server with the same data gives one good sync, which leaves beacons and rules in
        // the stores.
        server = new BeaconApiServer();
        BeaconTestSupport.serve(server);
        PrefsStore.putString(app, "api_base_url", server.getBaseUrl());
        assertEquals("success", sync(app));

        // The third sync reaches no server, yet success is expected, unlike the first call,
        // because data was synced once.
        server.stop();
        // the stored beacons and rules stay in use
        assertEquals("success", sync(app));
        assertEquals(1, BeaconStore.getInstance(app).getBeaconsByOrg(BeaconTestSupport.ORG).size());
    }

    @Test
    public void aLaterSyncDropsWhatTheServerNoLongerLists() throws Exception {
        Application app = BeaconTestSupport.device();
        // The support's initialize leaves one beacon and one rule stored; the new server gets no
        // data through serve, so the next sync lists nothing.
        BeaconTestSupport.initialize(app, server);
        server.stop();
        server = new BeaconApiServer();
        PrefsStore.putString(app, "api_base_url", server.getBaseUrl());
        assertEquals("success", sync(app));
        // Both stores end empty, so a sync replaces the stored lists rather than adding to them.
        assertEquals(0, BeaconStore.getInstance(app).getBeaconsByOrg(BeaconTestSupport.ORG).size());
        assertEquals(0, BeaconRuleStore.getInstance(app).getRules(BeaconTestSupport.BEACON_ID, 1).size());
    }

    @Test
    public void initializeOnAPhoneWithoutBluetoothLeGivesNoInstance() throws Exception {
        Application app = BeaconTestSupport.device();
        // With the LE feature switched off, initialize returns null, and the empty callback is
        // never awaited.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertNull(BeaconStacApp.initialize(app, "", BeaconTestSupport.ORG, e -> { }));
    }
}
