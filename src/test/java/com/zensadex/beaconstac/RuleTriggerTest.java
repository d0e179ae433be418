/*
 * Tests RuleTrigger.processRules by calling it directly with Rule objects built by hand, on a
 * fresh app from BeaconTestSupport.device(). The SDK listener counts onRuleTriggered calls in the
 * field fired. fire() resets that count and reads it back after one pass, so it sees only what
 * fires during that call; delayed firing is checked by advancing the main looper. The webhook
 * tests sync a rule from a BeaconApiServer. They remove the active network through the Robolectric
 * shadow and fire the rule. They wait for the pending row in the database, restore the network and
 * initialize again, then read what reached the server's "hooks".
 */
package com.zensadex.beaconstac;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dorbelia.hawkeye_app.HostAppRule;
import com.zensadex.beaconstac.database.BeaconStore;
import com.zensadex.beaconstac.database.WebhookStore;
import com.zensadex.beaconstac.interfaces.BeaconEventListener;
import com.zensadex.beaconstac.interfaces.ErrorCallback;
import com.zensadex.beaconstac.models.Beacon;
import com.zensadex.beaconstac.models.BeaconRecord;
import com.zensadex.beaconstac.models.Rule;
import com.zensadex.beaconstac.models.RuleItem;
import com.zensadex.beaconstac.util.PrefsStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import server.beacons.BeaconApiServer;

/**
 * When a rule fires: its custom-attribute conditions against the app's values, the cooldown after
 * an exit, the dwell time before a camp-on rule fires, and its state; and a webhook that fired
 * offline.
 */
@RunWith(RobolectricTestRunner.class)
public class RuleTriggerTest {
    private Application app;
    private BeaconStacApp sdk;
    private RuleTrigger trigger;
    /**
     * Incremented by the listener set in setUp and reset to zero by fire(), so it counts triggers
     * from one fire() call or one looper advance.
     */
    private int fired;
    /**
     * Same UUID, major 2 and minor 5 as the beacon that BeaconTestSupport.serve() publishes, so
     * rules synced from the server apply to it.
     */
    private final BeaconRecord beacon = new BeaconRecord(UUID.fromString(BeaconTestSupport.UUID), 2, 5);

    @Before
    public void setUp() {
        // device() clears the SDK's static singletons first, so the instance taken next belongs to
        // this test's app alone.
        app = BeaconTestSupport.device();
        sdk = BeaconStacApp.getInstance(app);
        sdk.setListener(new BeaconEventListener() {
            @Override
            public void onScannedBeacons(ArrayList<Beacon> beacons) {
            }

            @Override
            public void onCampedBeacon(Beacon campedBeacon) {
            }

            @Override
            public void onExitedBeacon(Beacon nearestBeacon) {
            }

            @Override
            public void onRuleTriggered(com.zensadex.beaconstac.models.RuleTrigger rule) {
                fired++;
            }
        });
        // Built directly rather than obtained through the SDK, so processRules can be called
        // without a scan.
        trigger = new RuleTrigger(app);
    }

    /**
     * Each argument goes to a RuleItem setter whose name differs from it: join into setDelay, type
     * into setEventType, operator into setPriority, name into setTitle and value into setMessage.
     */
    private static RuleItem item(int join, int type, int operator, String name, String value) {
        RuleItem item = new RuleItem();
        item.setDelay(join);
        item.setEventType(type);
        item.setPriority(operator);
        item.setTitle(name);
        item.setMessage(value);
        return item;
    }

    /**
     * Id 51 and name match the rule served by BeaconTestSupport; the state string goes into
     * setDescription and the seconds into setPriority.
     */
    private static Rule rule(String state, int dwellSeconds, RuleItem... items) {
        Rule rule = new Rule();
        rule.setRuleId(51);
        rule.setName("Welcome");
        rule.setDescription(state);
        rule.setPriority(dwellSeconds);
        rule.setItems(new ArrayList<>(Arrays.asList(items)));
        return rule;
    }

    private int fire(Rule rule) {
        fired = 0;
        trigger.processRules(new ArrayList<>(Arrays.asList(rule)), beacon);
        return fired;
    }

    @Test
    public void conditionsReadTheAppValuesAndJoinLeftToRight() {
        sdk.getValues().put("visits", "5");
        sdk.getValues().put("tier", "Gold");
        RuleItem visitsOverThree = item(2, 1, 3, "visits", "3");
        RuleItem tierIsGold = item(2, 3, 1, "tier", "gold");
        // With visits "5" against "3" and tier "Gold" against "gold", both items with join 2 hold,
        // so the rule fires once; the tier comparison under type 3 thus ignores case.
        assertEquals(1, fire(rule("A", 0, visitsOverThree, tierIsGold)));
        sdk.getValues().put("tier", "Silver");
        // Only the tier item now fails, and the rule does not fire, so join 2 needs every item to
        // hold.
        assertEquals(0, fire(rule("A", 0, visitsOverThree, tierIsGold)));
        // OR: either condition will do
        assertEquals(1, fire(rule("A", 0, item(1, 3, 1, "tier", "gold"), item(1, 1, 5, "visits", "5"))));
        // a value the app never set matches nothing, not even "is not"
        assertEquals(0, fire(rule("A", 0, item(2, 3, 2, "city", "Pune"))));
        // a rule without conditions fires; one that is not active never does
        assertEquals(1, fire(rule("A", 0)));
        assertEquals(0, fire(rule("I", 0)));
    }

    @Test
    public void afterAnExitTheRuleWaitsOutItsCooldown() {
        // The last event is an exit and the last camp-on was 30 s ago, so a rule with 60 in
        // setPriority is still inside its cooldown; at 61 s it fires.
        PrefsStore.putDictionaryInt(app, "lastEvent", RuleTrigger.EventType.MSEventTypeExitBeacon.value);
        PrefsStore.putDictionaryLong(app, "lastCamponDate", System.currentTimeMillis() - 30000);
        assertEquals(0, fire(rule("A", 60)));
        PrefsStore.putDictionaryLong(app, "lastCamponDate", System.currentTimeMillis() - 61000);
        assertEquals(1, fire(rule("A", 60)));
    }

    @Test
    public void campOnRuleFiresAfterItsDwellTime() {
        PrefsStore.putDictionaryInt(app, "lastEvent", RuleTrigger.EventType.MSEventTypeNone.value);
        // With no earlier event, a rule with 30 seconds does not fire at once; it is scheduled on
        // the main looper.
        assertEquals(0, fire(rule("A", 30)));
        fired = 0;
        // idleFor moves the main looper's clock and runs tasks that come due: nothing at 29 s, one
        // trigger at 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(0, fired);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, fired);
    }

    @Test
    public void aWebhookFiredOfflineIsSentOnTheNextStart() throws Exception {
        BeaconApiServer server = new BeaconApiServer();
        try {
            // Serves the beacon, the rule, notification 61 and webhook 71, and waits until all are
            // stored.
            BeaconTestSupport.initialize(app, server);
            assertEquals("lobby", hookSentOnTheNextStart(server).getString("visitor"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aWebhookWhoseLastParameterIsEmptyIsStillSent() throws Exception {
        BeaconApiServer server = new BeaconApiServer();
        try {
            BeaconTestSupport.serve(server);
            // Adds an empty "note" to webhook 71's params on the server before the sync, so the
            // stored webhook carries it.
            server.get("rules").get(0).getJSONArray("actions").getJSONObject(1).getJSONObject("webhook_data")
                    .getJSONObject("meta").getJSONObject("params").put("note", "");
            PrefsStore.putString(app, "api_base_url", server.getBaseUrl());
            // Failures are ignored here; the wait below checks the stored webhook instead.
            BeaconStacApp.initialize(app, "", BeaconTestSupport.ORG, (ErrorCallback) e -> { });
            HostAppRule.await(() -> BeaconStore.listsFetched
                    && WebhookStore.getInstance(app).getWebhook(71).getTimeout() == 71);
            assertEquals("", hookSentOnTheNextStart(server).getString("note"));
        } finally {
            server.stop();
        }
    }

    /** Fires the rule with webhook 71 offline, then starts again online; returns the hook that was sent. */
    private JSONObject hookSentOnTheNextStart(BeaconApiServer server) throws Exception {
        // The current network info is kept so it can be restored after the offline firing.
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Rule withWebhook = rule("A", 0);
        // The version carries 71, the id of the webhook that the sync stored, so firing the rule
        // reaches that webhook.
        withWebhook.setVersion(71);
        assertEquals(1, fire(withWebhook));
        // The pending row is written off the test thread, so the test polls until exactly one
        // exists.
        HostAppRule.await(() -> pendingWebhooks() == 1);
        assertEquals(0, server.get("hooks").size());

        shadowOf(network).setActiveNetworkInfo(connected);
        // With the network back, a new initialize is expected to send the stored hook and remove
        // its row.
        BeaconStacApp.initialize(app, "", BeaconTestSupport.ORG, (ErrorCallback) e -> { });
        HostAppRule.await(() -> server.get("hooks").size() == 1);
        HostAppRule.await(() -> pendingWebhooks() == 0);
        return server.get("hooks").get(0);
    }

    /**
     * Read on a connection of the test's own: a read through the store would share, and may close,
     * the database that the store's writer thread has just opened, and lose its row.
     */
    private int pendingWebhooks() {
        // Opens FETCHED_LISTS read-only and counts rows in PENDING_WEBHOOKS.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("FETCHED_LISTS").getPath(),
                null, SQLiteDatabase.OPEN_READONLY)) {
            return (int) DatabaseUtils.queryNumEntries(db, "PENDING_WEBHOOKS");
        } catch (SQLiteException notThereYet) {
            // -1 while the database or table is not there yet, so the await keeps polling instead
            // of failing.
            return -1;
        }
    }
}
