/*
 * Drives the plugin through its method channel, as the Dart side would, and checks each string
 * reply together with the database records and SDK state that result. Tests seed records under
 * users and clientOrganizations/org1 through db(). They idle the main looper so listeners and
 * asynchronous writes finish before asserting. Messages the plugin sends back on
 * KnowNuggetsPackagePlugin.CHANNEL are collected in toDart by the receiver that startApp installs.
 * The helpers init, seedUser and signIn build up state in that order: credentials first, then a
 * user whose identifier matches the one authenticateUser is called with, then sign-in.
 */
package com.dorbelia.know_nuggets_package;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;

import com.dorbelia.hawkeye_app.MainActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;

/**
 * The SDK's jobs as the Dart side reaches them: calls on the plugin's channel of the launcher
 * MainActivity, with data seeded through the database stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowNuggetsPackagePluginTest extends ChannelTestBase {

    /**
     * Calls the plugin makes towards Dart on its own channel, in arrival order. Tests clear it
     * whenever they need to count only the messages caused by later steps.
     */
    private final List<MethodCall> toDart = new ArrayList<>();

    @Before
    public void startApp() {
        // Calls on any other channel are dropped, so only the plugin's own traffic is counted.
        view.setDartReceiver((channel, call, r) -> {
            if (channel.equals(KnowNuggetsPackagePlugin.CHANNEL)) toDart.add(call);
        });
        // No location provider: sign-out checks out without a position.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
    }

    /**
     * The named app "sdkName" is created with the given database URL. The preferences file must
     * not contain the key text "api-1" as such, yet after newProcess the rebuilt app still carries
     * apiKey "api-1" along with the URL and project id.
     */
    @Test
    public void initSavesCredentialsAndTheAppIsRebuiltFromThem() throws Exception {
        assertEquals("success null", init());
        FirebaseApp app = FirebaseApp.getInstance("sdkName");
        assertEquals("https://demo.example", app.getOptions().getDatabaseUrl());
        String prefs = activity.getSharedPreferences("KN_SDK_PREFS", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(prefs.contains("api-1"));

        // A new process builds the SDK's app from what was saved.
        newProcess();
        FirebaseApp rebuilt = KnowNuggetsSDK.getInstance().getAppInstance(activity);
        assertEquals("sdkName", rebuilt.getName());
        assertEquals("api-1", rebuilt.getOptions().getApiKey());
        assertEquals("https://demo.example", rebuilt.getOptions().getDatabaseUrl());
        assertEquals("demo", rebuilt.getOptions().getProjectId());
    }

    @Test
    public void initWithIncompleteCredentialsIsRefused() {
        // Each key in credentials() is required: without appId the reply is an error with code
        // "credentials".
        Map<String, Object> credentials = credentials();
        credentials.remove("appId");
        call("initKNSDK", credentials);
        assertEquals("error credentials Incorrect KNCredentials.", reply);
    }

    @Test
    public void authenticateUserSignsInTheUserThatTheServerNames() {
        init();
        seedUser("u1", false);
        // The organisation's default app, made at the first sign-in and kept at the next.
        db().child("clientOrganizations").child("org1").child("config").child("scoobyConfig").setValue(map("dbUrl",
                "https://scooby.example", "appId", "1:9:android:9", "apiKey", "scooby-key", "projectId", "scooby", "senderId", "9"));
        // Signing in twice checks that the organisation's default app, created from scoobyConfig
        // on the first pass, survives the second pass. The looper is idled after each pass so the
        // asynchronous sign-in completes.
        for (int i = 0; i < 2; i++) {
            call("authenticateUser", map("apiKey", "org-key", "userIdentifier", "emp-7"));
            assertEquals("success true", reply);
            ShadowLooper.idleMainLooper();
        }
        // The unnamed default app takes the organisation's appId, while the signed-in user lives
        // on the "sdkName" app that auth() returns.
        assertEquals("1:9:android:9", FirebaseApp.getInstance().getOptions().getApplicationId());
        assertEquals("u1", auth().getUid());
        assertEquals("u1", Helper.currentUser.getUid());
        assertEquals("Ann", Helper.getUserFromSharedPrefs(activity).getFirstName());
    }

    @Test
    public void authenticateUserFailures() {
        init();
        seedUser("u1", false);
        // An empty identifier is refused at once with code 566, before any request is made.
        call("authenticateUser", map("apiKey", "org-key", "userIdentifier", ""));
        assertEquals("error 566 Invalid key or identifier.", reply);

        // The server answers a wrong key with a failure and no token: the request times out.
        call("authenticateUser", map("apiKey", "wrong", "userIdentifier", "emp-7"));
        // A wrong key leaves the call unanswered at first. The reply only arrives once 15 seconds
        // of looper time have passed, and it carries code 549.
        assertNull(reply);
        ShadowLooper.idleMainLooper(15, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("error 549 Timed out. Couldn't reach server.", reply);
        assertNull(auth().getCurrentUser());
    }

    @Test
    public void signOutSignsAKioskUserOutAtOnce() {
        // A kiosk user is signed out even though a geofence tag is passed. The device entry under
        // deviceIds/u1 is also removed.
        signIn(true);
        db().child("clientOrganizations").child("org1").child("deviceIds").child("u1").child("fcm").setValue("token");
        call("signOut", map("tag", "geo-key"));
        assertEquals("success null", reply);
        assertNull(auth().getCurrentUser());
        assertNull(read(db().child("clientOrganizations").child("org1").child("deviceIds").child("u1")));
    }

    @Test
    public void signOutChecksOutACheckedInUserAndNotifies() {
        signIn(false);
        DatabaseReference org = db().child("clientOrganizations").child("org1");
        org.child("users").child("u1").child("assignedProjects").child("p1").setValue(true);
        org.child("projects").child("p1").child("name").setValue("Depot");
        // e1 is a checkIn event with no later event, so the user counts as checked in when signOut
        // runs.
        org.child("attendanceEvents").child("u1").child("e1").setValue(map("event", "checkIn", "createdAt", 1000L, "project", "Depot"));
        ShadowLooper.idleMainLooper();

        call("signOut", map("tag", "geo-key"));
        assertNull(auth().getCurrentUser());
        // Events are keyed by generated ids, so the new check-out is found as the one key that is
        // not e1. Its key field points back to e1.
        Map<?, ?> events = (Map<?, ?>) read(org.child("attendanceEvents").child("u1"));
        assertEquals(2, events.size());
        for (Object key : events.keySet()) {
            Map<?, ?> event = (Map<?, ?>) events.get(key);
            if (!key.equals("e1")) {
                assertEquals("checkOut", event.get("event"));
                assertEquals("Depot", event.get("project"));
                assertEquals("e1", event.get("key"));
            }
        }
        // The first notification posted must carry the sign-out title in its extras.
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("You have signed out",
                shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
    }

    @Test
    public void signOutWithoutAssignedProjectsOrAfterCheckOut() {
        // With nobody signed in, signOut still answers success.
        init();
        call("signOut", map("tag", "geo-key"));
        assertEquals("nobody signed in", "success null", reply);

        signIn(false);
        // A null argument map means no tag, and the user is signed out without any attendance
        // check.
        call("signOut", null);
        assertEquals("success null", reply);
        assertNull("signOut(context) signs out whatever the rules", auth().getCurrentUser());

        signIn(false);
        // With a tag but no assigned project, the user is signed out and no event is written.
        call("signOut", map("tag", "geo-key"));
        assertNull("no assigned project", auth().getCurrentUser());

        // Here the last event is already a checkOut, so signOut writes nothing: the event count
        // stays at 1.
        signIn(false);
        DatabaseReference org = db().child("clientOrganizations").child("org1");
        org.child("users").child("u1").child("assignedProjects").child("p1").setValue(true);
        org.child("projects").child("p1").child("name").setValue("Depot");
        org.child("attendanceEvents").child("u1").child("e1").setValue(map("event", "checkOut", "createdAt", 1000L, "project", "Depot"));
        ShadowLooper.idleMainLooper();
        call("signOut", map("tag", "geo-key"));
        assertNull("last event a check-out", auth().getCurrentUser());
        assertEquals(1, ((Map<?, ?>) read(org.child("attendanceEvents").child("u1"))).size());
    }

    @Test
    public void tagsAreQueuedForTheServer() {
        signIn(false);
        // Four calls yield three requests: the setTags with an empty list produces no request.
        call("setTags", map("tags", Arrays.asList("north", "night")));
        call("addTags", map("tags", Collections.singletonList("forklift")));
        call("setTags", map("tags", Collections.emptyList()));
        call("clearAllTags", null);
        assertEquals("success null", reply);

        List<Map<?, ?>> requests = new ArrayList<>();
        for (Object request : ((Map<?, ?>) read(db().child("userTagRequest"))).values()) {
            requests.add((Map<?, ?>) request);
        }
        // Request keys are generated, so the requests are sorted by action to get a fixed order.
        // Alphabetically this gives add, clear, set.
        requests.sort((a, b) -> String.valueOf(a.get("action")).compareTo(String.valueOf(b.get("action"))));
        assertEquals(3, requests.size());
        assertEquals(map("userId", "u1", "action", "add", "tags", Collections.singletonList("forklift")), requests.get(0));
        assertEquals(map("userId", "u1", "action", "clear"), requests.get(1));
        assertEquals(map("userId", "u1", "action", "set", "tags", Arrays.asList("north", "night")), requests.get(2));
    }

    @Test
    public void updateNameChangesOnlyTheNames() {
        signIn(false);
        // updateName must merge into the user record: department survives while firstName is
        // replaced and lastName is added.
        db().child("clientOrganizations").child("org1").child("users").child("u1").setValue(map("firstName", "Ann", "department", "Yard"));
        call("updateName", map("firstName", "Anna", "lastName", "Berg"));
        assertEquals(map("firstName", "Anna", "lastName", "Berg", "department", "Yard"),
                read(db().child("clientOrganizations").child("org1").child("users").child("u1")));
    }

    @Test
    public void newContentOfEachKindReachesDart() {
        signIn(false);
        DatabaseReference org = db().child("clientOrganizations").child("org1");
        // One item is seeded for each of three kinds: a general nugget with its feed entry, a user
        // form and a leave_update notification.
        org.child("nuggets").child("general").child("n1").setValue(map("name", "Safety first", "authorName", "Lee",
                "author", "a1", "organization", "org1", "type", "text", "classificationType", "general", "createdAt", 5L));
        org.child("userFeed").child("u1").child("general").child("n1").setValue(map("classificationType", "general",
                "author", "a1", "createdAt", 300L));
        org.child("forms").child("user_forms").child("u1").child("f1").setValue(map("name", "Daily check", "createdAt", 200L,
                "isShared", true));
        org.child("notifications").child("u1").child("m1").setValue(map("type", "leave_update", "status", "approved",
                "message", "Leave approved", "senderName", "Kim", "createdAt", 100L));
        ShadowLooper.idleMainLooper();

        // showLatest is false. Each of the six feeds answers once: three onNewContent messages and
        // three onNewContentError messages with code 555, giving 6 in all.
        call("setListenerForNewContent", map("showLatest", false));
        assertEquals("success null", reply);
        Map<String, Map<?, ?>> byType = new HashMap<>();
        int empty = 0;
        for (MethodCall call : toDart) {
            Map<?, ?> content = (Map<?, ?>) call.arguments;
            if (call.method.equals("onNewContentError")) {
                // The feeds with nothing in them (tasklist, training, course) say so.
                assertEquals(555, content.get("code"));
                empty++;
            } else {
                assertEquals("onNewContent", call.method);
                // Items are keyed by their type so each can be checked. The leave_update
                // notification arrives as type leave_request_response.
                byType.put((String) content.get("type"), content);
            }
        }
        assertEquals(3, empty);
        assertEquals("Safety first", byType.get("general").get("title"));
        assertEquals("n1", byType.get("general").get("nuggetId"));
        assertEquals("Daily check", byType.get("new_form").get("title"));
        assertEquals("approved", byType.get("leave_request_response").get("leaveRequestResponse"));
        // Each is recorded as received, so it is not reported again.
        assertEquals(true, read(org.child("userFeed").child("u1").child("general").child("n1").child("received")));
        assertEquals(true, read(org.child("forms").child("user_forms").child("u1").child("f1").child("isReceived")));
        assertEquals(true, read(org.child("notifications").child("u1").child("m1").child("read")));
        assertEquals(6, toDart.size());
    }

    @Test
    public void aFeedEntryWhoseNuggetIsMissingTimesOutAndTheListenersAreReplacedAndRemoved() {
        signIn(false);
        DatabaseReference org = db().child("clientOrganizations").child("org1");
        // The feed entry "gone" has no nugget under nuggets/general, so looking it up cannot
        // succeed. After 10 seconds of looper time the last message is an error with code 561.
        org.child("userFeed").child("u1").child("general").child("gone").setValue(map("classificationType", "general",
                "author", "a1", "createdAt", 300L));
        ShadowLooper.idleMainLooper();
        call("setListenerForNewContent", map("showLatest", false));
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        MethodCall last = toDart.get(toDart.size() - 1);
        assertEquals("onNewContentError", last.method);
        assertEquals(561, ((Map<?, ?>) last.arguments).get("code"));

        // set again: each new item is told once, by the listeners of the second call
        call("setListenerForNewContent", map("showLatest", false));
        // Cleared after the second call, so only messages caused by the data written below are
        // counted.
        toDart.clear();
        org.child("nuggets").child("general").child("n1").setValue(map("name", "Safety first", "author", "a1",
                "organization", "org1", "type", "text", "classificationType", "general", "createdAt", 5L));
        org.child("userFeed").child("u1").child("general").child("n1").setValue(map("classificationType", "general",
                "author", "a1", "createdAt", 400L));
        org.child("notifications").child("u1").child("m1").setValue(map("type", "leave_update", "status", "approved",
                "message", "Leave approved", "senderName", "Kim", "createdAt", 100L));
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        List<String> told = new ArrayList<>();
        for (MethodCall call : toDart) {
            if (call.method.equals("onNewContent")) told.add((String) ((Map<?, ?>) call.arguments).get("title"));
        }
        // Exactly these two titles, in this order: the notification's message, then the nugget's
        // name.
        assertEquals(Arrays.asList("Leave approved", "Safety first"), told);

        call("removeListenerForNewContent", null);
        assertEquals("success null", reply);
        toDart.clear();
        // Resetting received to false, and adding a new notification, would both be reported if
        // any listener were still attached.
        org.child("userFeed").child("u1").child("general").child("n1").child("received").setValue(false);
        org.child("notifications").child("u1").child("m2").setValue(map("type", "leave_update", "status", "rejected",
                "message", "Leave rejected", "senderName", "Kim", "createdAt", 200L));
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(toDart.isEmpty());
    }

    @Test
    public void signInStateAndReceptionAreAnswered() {
        init();
        // isAuthenticated replies with a boolean, false until authenticateUser succeeds.
        call("isAuthenticated", null);
        assertEquals("success false", reply);
        signIn(false);
        call("isAuthenticated", null);
        assertEquals("success true", reply);

        DatabaseReference entry = db().child("clientOrganizations").child("org1").child("userFeed").child("u1")
                .child("general").child("n1");
        entry.setValue(map("classificationType", "general", "author", "a1", "createdAt", 300L));
        // classType and nuggetKey locate the feed entry under userFeed/u1 whose received flag is
        // set to true.
        call("writeRecordReceptionEvent", map("classType", "general", "nuggetKey", "n1"));
        assertEquals("success null", reply);
        assertEquals(true, read(entry.child("received")));
    }

    @Test
    public void featureSwitchesAreSetFromDart() {
        // The feature switches do not require init; each call sets the matching flag on the
        // KnowNuggetsSDK singleton.
        call("setCommentingAllowed", map("allowed", false));
        call("setSavingOfflineAllowed", map("allowed", true));
        call("setCachingAllowed", map("allowed", false));
        call("setCanLoadRelatedNuggets", map("allowed", true));
        KnowNuggetsSDK sdk = KnowNuggetsSDK.getInstance();
        assertFalse(sdk.isCommentingAllowed());
        assertTrue(sdk.isSavingOfflineAllowed());
        assertFalse(sdk.isCachingAllowed());
        assertTrue(sdk.isCanLoadRelatedNuggets());
    }

    @Test
    public void openStartsTheHostActivityOfTheScreen() {
        // A known screen name starts its host activity and replies success. An unknown name
        // replies with error code "screen" and the name in the message.
        call("open", map("screen", "timeHistory"));
        assertEquals("success null", reply);
        assertEquals(TimeHistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        call("open", map("screen", "nowhere"));
        assertEquals("error screen No screen named nowhere", reply);
    }

    // ---- helpers ----

    private String init() {
        // Returns the reply string so a test can assert on the outcome of init.
        call("initKNSDK", credentials());
        return reply;
    }

    private void seedUser(String uid, boolean kiosk) {
        // The organisation key "org-key" and identifier "emp-7" match the arguments that signIn
        // passes to authenticateUser. isKiosk chooses which sign-out path applies.
        db().child("clientOrganizations").child("org1").child("apiKey").setValue("org-key");
        db().child("users").child(uid).setValue(map("identifier", "emp-7", "organization", "org1",
                "firstName", "Ann", "isKiosk", kiosk));
        ShadowLooper.idleMainLooper();
    }

    private void signIn(boolean kiosk) {
        // init runs only when no FirebaseApp is registered yet, so a test that has already called
        // init keeps its app.
        if (FirebaseApp.getApps(activity).isEmpty()) init();
        seedUser("u1", kiosk);
        call("authenticateUser", map("apiKey", "org-key", "userIdentifier", "emp-7"));
        assertEquals("success true", reply);
    }

    private static FirebaseAuth auth() {
        // Uses the named "sdkName" app, not the default app, because that is where the SDK signs
        // users in.
        return FirebaseAuth.getInstance(FirebaseApp.getInstance("sdkName"));
    }
}
