package com.zensadex.beaconstac;

import static com.dorbelia.hawkeye_app.HostAppRule.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import android.app.Service;
import android.content.Intent;

import com.dorbelia.hawkeye_app.BeaconsAround;
import com.google.android.gms.common.wrappers.Wrappers;
import com.google.android.gms.nearby.messages.MessagesClient;
import com.zensadex.beaconstac.core.MSException;
import com.zensadex.beaconstac.database.AnalyticsDbHelper;
import com.zensadex.beaconstac.database.BaseDbHelper;
import com.zensadex.beaconstac.database.BeaconRuleStore;
import com.zensadex.beaconstac.database.BeaconStore;
import com.zensadex.beaconstac.database.NotificationStore;
import com.zensadex.beaconstac.database.PendingWebhookStore;
import com.zensadex.beaconstac.database.PlaceRuleStore;
import com.zensadex.beaconstac.database.RuleStore;
import com.zensadex.beaconstac.database.WebhookStore;
import com.zensadex.beaconstac.scanner.ScanService;
import com.zensadex.beaconstac.util.RequestQueueHolder;
import com.zensadex.beaconstac.util.SyncRequest;
import com.zensadex.beaconstac.interfaces.ResultCallback;
import com.zensadex.beaconstac.util.AppFlags;
import com.zensadex.beaconstac.util.PrefsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import server.beacons.BeaconApiServer;

/**
 * What the beacon tests share: the phone among the beacons of src/test/resources/beacons.json
 * (the launcher's BeaconsAround), the API replacement on this machine with that beacon and one
 * camp-on rule, and waiting on the SDK's background work.
 */
public final class BeaconTestSupport {
    public static final String UUID = "F94DBB23-2266-7822-3782-57BEAC0952AC";
    public static final long ORG = 7L;
    public static final int BEACON_ID = 31;

    private BeaconTestSupport() {
    }

    /** A new start of the app on a phone among the beacons of the test's beacons file. */
    public static Application device() {
        freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        try {
            BeaconsAround.apply(app, BeaconTestSupport.class.getResource("/beacons.json").getPath());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return app;
    }

    /**
     * Each test is a new start of the app, but Robolectric keeps the SDK's static singletons
     * between tests: forget them, as a new process would, so that no store or queue of an earlier
     * test (with its deleted files) is used, and no Nearby subscription of an earlier app. Play services keeps the package manager of the first
     * test's app in the same way (the event logger's location client asks it for the app's
     * meta-data).
     */
    public static void freshProcess() {
        AppFlags.enabled = true;
        AppFlags.verbose = true;
        for (Field field : Wrappers.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == Wrappers.class) {
                try {
                    field.setAccessible(true);
                    field.set(null, new Wrappers());
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        for (Class<?> type : new Class<?>[]{BeaconStacApp.class, MSBLEService.class, RuleTrigger.class,
                ScanService.class, SyncRequest.class, RequestQueueHolder.class, BaseDbHelper.class,
                BeaconStore.class, BeaconRuleStore.class, RuleStore.class, PlaceRuleStore.class,
                NotificationStore.class, WebhookStore.class, PendingWebhookStore.class, AnalyticsDbHelper.class,
                MessagesClient.class}) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) && field.getType() != Map.class) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Class<?> t = field.getType();
                    if (Modifier.isFinal(modifiers)) {
                        ((Map<?, ?>) field.get(null)).clear();
                    } else if (t == WeakReference.class) {
                        field.set(null, new WeakReference<>(null));
                    } else if (t == boolean.class) {
                        field.setBoolean(null, false);
                    } else if (t == int.class || t == long.class) {
                        field.set(null, t == int.class ? (Object) 0 : (Object) 0L);
                    } else if (!t.isEnum() && t != String.class) {
                        field.set(null, null);
                    }
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /**
     * A beacon of organization 7 (id 31, major 2, minor 5) and a camp-on rule with a notification and
     * a webhook to the server's "hooks".
     */
    public static void serve(BeaconApiServer server) throws JSONException {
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
                                .put("markdown_card_data", JSONObject.NULL).put("media_url", JSONObject.NULL)))
                        .put(new JSONObject().put("category", 2).put("notification", JSONObject.NULL)
                                .put("webhook", 71).put("webhook_data", new JSONObject()
                                        .put("id", 71).put("name", "Visit").put("organization", ORG)
                                        .put("url", server.getBaseUrl() + "hooks/")
                                        .put("meta", new JSONObject().put("params", new JSONObject().put("visitor", "lobby"))))))
                .put("custom_attributes", new JSONArray()));
    }

    /** Initializes the SDK against the server and waits for both syncs to be stored. */
    public static BeaconStacApp initialize(Application app, BeaconApiServer server) throws Exception {
        serve(server);
        PrefsStore.putString(app, "api_base_url", server.getBaseUrl());
        AtomicBoolean done = new AtomicBoolean();
        BeaconStacApp sdk = BeaconStacApp.initialize(app, "", ORG, new ResultCallback() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onFailure(MSException e) {
                throw new AssertionError(e.getErrorMessage());
            }
        });
        await(done::get);
        await(() -> BeaconStore.getInstance(app).getBeaconsByOrg(ORG).size() == 1
                && BeaconRuleStore.getInstance(app).getRules(BEACON_ID, 1).size() == 1
                && NotificationStore.getInstance(app).getNotification(61).getKind() == 61
                && WebhookStore.getInstance(app).getWebhook(71).getTimeout() == 71);
        return sdk;
    }

    /** Runs a started service the way the system would, from the intent that was sent. */
    public static <T extends Service> T runStartedService(Application app, Class<T> type) {
        AtomicReference<Intent> intent = new AtomicReference<>();
        await(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && next.getComponent().getClassName().equals(type.getName())) {
                intent.set(next);
            }
            return intent.get() != null;
        });
        return Robolectric.buildService(type, intent.get()).create().startCommand(0, 1).get();
    }

    /** Runs a service for an intent sent to it, as the system would. */
    public static <T extends Service> T runStartedServiceWith(Intent intent, Class<T> type) {
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /** Starts the SDK's BLE service as the app does and runs it and its scanner, among the beacons. */
    public static void scanNearBeacon(Application app, BeaconStacApp sdk) {
        sdk.startBleService(app, null);
        runStartedService(app, MSBLEService.class);
        runStartedService(app, ScanService.class);
    }
}
