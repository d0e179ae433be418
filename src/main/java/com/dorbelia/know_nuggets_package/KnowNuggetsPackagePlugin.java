/*
 * Bridges a Flutter method channel to the SDK. onMethodCall switches on the method name, reads its
 * arguments and calls the matching SDK, beacon, geofencing or prefs operation, replying to Dart
 * once per call. "open" looks the name up in SCREENS, turns the remaining arguments into Intent
 * extras with extras(), and records the screen under a fresh request code in opened.
 * onActivityResult takes that entry back and, on RESULT_OK, converts the returned extras with
 * toDart and plain. registerWith must run first, because it wires both the call handler and the
 * result listener.
 */
package com.dorbelia.know_nuggets_package;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.beaconLiveTracking.BeaconJobService;
import com.renrirel.knownuggetssdk.geofencingApi.GeofencingApiHelper;
import com.renrirel.knownuggetssdk.modelClasses.KNError;
import com.renrirel.knownuggetssdk.modelClasses.KNInstanceCredentials;
import com.renrirel.knownuggetssdk.modelClasses.newcontent.KnNewContent;
import com.renrirel.knownuggetssdk.utils.EncryptedPrefs;
import com.zensadex.beaconstac.core.MSException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Joins the Dart side to the KnowNuggets SDK: each method of the "know_nuggets_package" channel
 * makes the KnowNuggetsSDK call it is named after, and "open" starts the host Activity of an SDK
 * screen for a result. New content and a screen's result go back to Dart on the same channel.
 */
public class KnowNuggetsPackagePlugin implements MethodChannel.MethodCallHandler, PluginRegistry.ActivityResultListener {

    /**
     * Channel name. The Dart side must create its MethodChannel with the same string, or no call
     * reaches this handler.
     */
    public static final String CHANNEL = "know_nuggets_package";

    /**
     * Screen name (the "screen" argument of "open") to the Activity that hosts that SDK screen.
     */
    static final Map<String, Class<? extends Activity>> SCREENS = new HashMap<>();

    static {
        // Keys are case-sensitive and must equal the "screen" argument Dart passes. A name missing
        // here makes "open" fail with error code screen. Each Activity also has to be declared in
        // the manifest to be started.
        SCREENS.put("myLeaveBalance", MyLeaveBalanceActivity.class);
        SCREENS.put("timeHistory", TimeHistoryActivity.class);
        SCREENS.put("attendanceReport", AttendanceReportActivity.class);
        // allShiftDetail expects a nested map "shiftItem" in the open arguments. extras() turns it
        // into the Bundle that AllShiftDetailActivity reads with getBundleExtra.
        SCREENS.put("allShiftDetail", AllShiftDetailActivity.class);
        SCREENS.put("nearbyCrew", NearbyCrewActivity.class);
        SCREENS.put("checklists", ChecklistsActivity.class);
        SCREENS.put("leaderboardLive", LeaderBoardLiveActivity.class);
        SCREENS.put("leaderboard", LeaderBoardActivity.class);
        SCREENS.put("leaderboardPaged", LeaderBoardPagedActivity.class);
        SCREENS.put("badges", BadgesActivity.class);
        SCREENS.put("credits", CreditsActivity.class);
        SCREENS.put("bookmarks", BookmarksActivity.class);
        SCREENS.put("savedOffline", SavedOfflineActivity.class);
        SCREENS.put("bookmarksLive", BookmarksLiveActivity.class);
        SCREENS.put("bookmarksList", BookmarksListActivity.class);
        SCREENS.put("search", SearchActivity.class);
        SCREENS.put("notifications", NotificationsActivity.class);
        SCREENS.put("forms", FormsListActivity.class);
        SCREENS.put("formsLive", FormsLiveActivity.class);
        SCREENS.put("sentForms", SentFormsActivity.class);
        SCREENS.put("receivedForms", ReceivedFormsActivity.class);
        SCREENS.put("newForms", NewFormsActivity.class);
        SCREENS.put("draftForms", DraftFormsActivity.class);
        SCREENS.put("recentContacts", RecentContactsActivity.class);
        SCREENS.put("groupList", GroupListActivity.class);
        SCREENS.put("myLeaveRequests", MyLeaveRequestsActivity.class);
        SCREENS.put("leaveApplications", LeaveApplicationsActivity.class);
        SCREENS.put("myIncidents", MyIncidentsActivity.class);
        SCREENS.put("incidentDetail", IncidentDetailActivity.class);
        SCREENS.put("reportIncident", ReportIncidentActivity.class);
        SCREENS.put("completedTasks", CompletedTasksActivity.class);
        SCREENS.put("sentTasks", SentTasksActivity.class);
        SCREENS.put("newTask", NewTaskActivity.class);
        SCREENS.put("feed", FeedActivity.class);
        SCREENS.put("tasks", TasksFeedActivity.class);
        SCREENS.put("training", TrainingFeedActivity.class);
        SCREENS.put("pinnedNuggets", PinnedNuggetsActivity.class);
        SCREENS.put("myNuggets", MyNuggetsActivity.class);
        SCREENS.put("newNugget", NewNuggetActivity.class);
        SCREENS.put("myCourses", MyCoursesActivity.class);
        SCREENS.put("shiftDetail", ShiftDetailActivity.class);
        SCREENS.put("shiftsList", ShiftsListActivity.class);
        SCREENS.put("createShift", CreateShiftActivity.class);
    }

    /**
     * The Flutter host Activity starts every screen, so results come back through its
     * onActivityResult to this listener. Its application context is what most SDK calls receive.
     */
    private final Activity activity;
    /**
     * Kept so that callbacks such as new content and screen results can reach Dart after the
     * originating call has returned.
     */
    private final MethodChannel channel;

    /** The screen that "open" started under each request code, until its result comes back. */
    private final Map<Integer, String> opened = new HashMap<>();
    /**
     * Request codes start at 1 and grow by one for each "open", so each screen opened gets its own
     * entry in opened.
     */
    private int nextRequest = 1;

    /**
     * Private: instances come only from registerWith, which ties one plugin to one channel and one
     * Activity.
     */
    private KnowNuggetsPackagePlugin(Activity activity, MethodChannel channel) {
        this.activity = activity;
        this.channel = channel;
    }

    /**
     * Creates the channel, then the plugin, then attaches the plugin as both the call handler and
     * the activity-result listener. Without the listener, results of "open" never reach Dart and
     * their entries stay in opened.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), CHANNEL);
        KnowNuggetsPackagePlugin plugin = new KnowNuggetsPackagePlugin(registrar.activity(), channel);
        channel.setMethodCallHandler(plugin);
        registrar.addActivityResultListener(plugin);
        // SDK notifications (the signed-out notice) open the host app's launcher.
        KnowNuggetsSDK.getInstance().setLauncherClass(registrar.activity().getClass());
    }

    /**
     * Every branch replies through result exactly once, except authenticateUser, which leaves the
     * reply to an SDK callback. Returning right after result.error keeps success from also being
     * sent.
     */
    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        KnowNuggetsSDK sdk = KnowNuggetsSDK.getInstance();
        // Most calls get the application context; authenticateUser and open use the Activity
        // itself.
        Context context = activity.getApplicationContext();
        switch (call.method) {
            case "initKNSDK":
                // The credentials are five string arguments. A missing one is set as null and left
                // for initKNSDK to judge.
                KNInstanceCredentials credentials = new KNInstanceCredentials();
                credentials.setApiKey(call.<String>argument("apiKey"));
                credentials.setAppId(call.<String>argument("appId"));
                credentials.setDatabaseUrl(call.<String>argument("databaseUrl"));
                credentials.setStorageBucket(call.<String>argument("storageBucket"));
                credentials.setSenderId(call.<String>argument("senderId"));
                try {
                    // Only IllegalArgumentException is mapped, to error code credentials with its
                    // message. Any other exception propagates.
                    sdk.initKNSDK(context, credentials);
                } catch (IllegalArgumentException e) {
                    result.error("credentials", e.getMessage(), null);
                    return;
                }
                result.success(null);
                break;
            case "authenticateUser":
                // Replies asynchronously: the case breaks without touching result, and one of the
                // two callbacks completes it later.
                sdk.authenticateUser(activity, call.<String>argument("apiKey"), call.<String>argument("userIdentifier"),
                        new KnowNuggetsSDK.SdkAuthCallBacks() {
                            // Set by whichever callback answers first, so a second success is
                            // ignored as well as a late failure.
                            private boolean replied;

                            @Override
                            public void onSdkAuthSuccess() {
                                if (!replied) {
                                    replied = true;
                                    result.success(true);
                                }
                            }

                            @Override
                            public void onSdkAuthFailure(@NonNull KNError error) {
                                // A Dart future completes once; later failures (a timeout that
                                // fires after the reply) are dropped.
                                if (!replied) {
                                    replied = true;
                                    // The SDK's numeric error code becomes a string because
                                    // Flutter error codes are strings.
                                    result.error(String.valueOf(error.getErrorCode()), error.getMessage(), null);
                                }
                            }
                        });
                break;
            case "signOut":
                // The presence of "tag" picks the overload. A tag sent explicitly as null is
                // treated the same as an absent one.
                if (call.argument("tag") != null) {
                    sdk.signOut(context, call.<String>argument("tag"));
                } else {
                    sdk.signOut(context);
                }
                result.success(null);
                break;
            case "setTags":
                // The list goes straight from the codec to the SDK; a missing "tags" argument
                // passes null.
                sdk.setTags(context, call.<List<String>>argument("tags"));
                result.success(null);
                break;
            case "addTags":
                sdk.addTags(context, call.<List<String>>argument("tags"));
                result.success(null);
                break;
            case "clearAllTags":
                sdk.clearAllTags(context);
                result.success(null);
                break;
            case "updateName":
                sdk.updateName(context, call.<String>argument("firstName"), call.<String>argument("lastName"));
                result.success(null);
                break;
            case "setCommentingAllowed":
                // Boolean.TRUE.equals counts a missing or non-boolean "allowed" as false, so the
                // four setters below never receive null.
                sdk.setCommentingAllowed(Boolean.TRUE.equals(call.argument("allowed")));
                result.success(null);
                break;
            case "setSavingOfflineAllowed":
                sdk.setSavingOfflineAllowed(Boolean.TRUE.equals(call.argument("allowed")));
                result.success(null);
                break;
            case "setCachingAllowed":
                sdk.setCachingAllowed(Boolean.TRUE.equals(call.argument("allowed")));
                result.success(null);
                break;
            case "setCanLoadRelatedNuggets":
                sdk.setCanLoadRelatedNuggets(Boolean.TRUE.equals(call.argument("allowed")));
                result.success(null);
                break;
            case "setListenerForNewContent":
                // A fresh callback is made for each call. It outlives the reply and pushes an
                // event to Dart each time the SDK reports new content or a failure.
                KnowNuggetsSDK.KNResult<KnNewContent> callback = new KnowNuggetsSDK.KNResult<KnNewContent>() {
                    @Override
                    public void onSuccess(KnNewContent content) {
                        // Each field is copied as the SDK returns it; a null field arrives in Dart
                        // as null.
                        Map<String, Object> map = new HashMap<>();
                        map.put("type", content.getType());
                        map.put("title", content.getTitle());
                        map.put("authorName", content.getAuthorName());
                        map.put("createdAt", content.getCreatedAt());
                        map.put("nuggetId", content.getNuggetId());
                        map.put("leaveRequestResponse", content.getLeaveRequestResponse());
                        channel.invokeMethod("onNewContent", map);
                    }

                    @Override
                    public void onFailure(@NonNull KNError error) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("code", error.getErrorCode());
                        map.put("message", error.getMessage());
                        channel.invokeMethod("onNewContentError", map);
                    }
                };
                // As with signOut, the presence of "showLatest" chooses the overload. A value that
                // is present but not true means false.
                if (call.argument("showLatest") != null) {
                    sdk.setListenerForNewContent(context, callback, Boolean.TRUE.equals(call.argument("showLatest")));
                } else {
                    sdk.setListenerForNewContent(context, callback);
                }
                result.success(null);
                break;
            case "removeListenerForNewContent":
                sdk.removeListenerForNewContent();
                result.success(null);
                break;
            case "isAuthenticated":
                // The boolean is the call's return value in Dart.
                result.success(sdk.isAuthenticated(context));
                break;
            case "writeRecordReceptionEvent":
                sdk.writeRecordReceptionEvent(context, call.<String>argument("classType"), call.<String>argument("nuggetKey"));
                result.success(null);
                break;
            case "setGoogleApiKey":
                // The host app's Google API key, which the chat's translation reads.
                EncryptedPrefs.putString(context, "Knownuggets", "google_api_key", call.<String>argument("apiKey"));
                result.success(null);
                break;
            case "startBeaconLiveTracking":
                try {
                    // Three timings in seconds, each read through seconds(), so a missing one
                    // becomes 0. MSException is the checked failure of starting; its message is
                    // sent with error code beacons.
                    BeaconJobService.start(context, seconds(call, "scanningTimeOutInSec"),
                            seconds(call, "scanningFrequencyInSec"), seconds(call, "scanningTimeInSec"));
                } catch (MSException e) {
                    result.error("beacons", e.getErrorMessage(), null);
                    return;
                }
                result.success(null);
                break;
            case "startGeofencing":
                // the geofence auto check-out: its foreground service sets the user's project fences
                GeofencingApiHelper.getInstance().startService(context);
                result.success(null);
                break;
            case "open":
                // Example: {screen: "badges"} finds BadgesActivity. {screen: "bogus"} gets error
                // code screen with the message No screen named bogus, and nothing is started.
                Class<? extends Activity> screen = SCREENS.get(call.<String>argument("screen"));
                if (screen == null) {
                    result.error("screen", "No screen named " + call.argument("screen"), null);
                    return;
                }
                // All arguments, screen included, become extras, and screen is then removed so the
                // routing key stays out of the started intent. Example: {screen: allShiftDetail,
                // shiftItem: {date, locationId, shiftKeys: [...]}} yields a Bundle extra shiftItem
                // holding the two strings and the list.
                Bundle extras = extras(call.<Map<?, ?>>arguments());
                extras.remove("screen");
                // Recorded before starting, so the mapping exists by the time a result arrives.
                // The post-increment passes the current code and readies the next one.
                opened.put(nextRequest, call.<String>argument("screen"));
                activity.startActivityForResult(new Intent(activity, screen).putExtras(extras), nextRequest++);
                // Success means only that the screen was started; its outcome comes later as
                // onScreenResult.
                result.success(null);
                break;
            default:
                // Unknown method names get notImplemented, which Dart receives as a
                // MissingPluginException.
                result.notImplemented();
        }
    }

    /**
     * A screen that "open" started answers: its result (the extras, as a map, with the screen's
     * name under "screen", as "open" takes it) goes to Dart as "onScreenResult". A screen left
     * without a result sends nothing.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Removing the entry first means each request code answers once. Codes this plugin did not
        // issue return false, leaving them for other listeners.
        String screen = opened.remove(requestCode);
        if (screen == null) {
            return false;
        }
        // A cancelled or other result code still consumes the entry but sends nothing.
        if (resultCode == Activity.RESULT_OK) {
            Map<String, Object> map = new HashMap<>();
            if (data != null && data.getExtras() != null) {
                // toDart of a Bundle always returns a HashMap, so this cast holds.
                map.putAll((Map<String, Object>) toDart(data.getExtras()));
            }
            // Put last, so a returned extra named screen is overwritten by the name used in
            // "open".
            map.put("screen", screen);
            channel.invokeMethod("onScreenResult", map);
        }
        // True tells Flutter that this listener handled the result.
        return true;
    }

    /**
     * A value as Dart takes it: a Bundle becomes a map, what the codec carries stays, and another
     * object (an SDK model) becomes the map of its fields.
     */
    private static Object toDart(Object value) {
        // Nested Bundles are converted key by key. Example: a Bundle with count 3 and a model
        // object under badge becomes {count: 3, badge: {its fields}}.
        if (value instanceof Bundle) {
            Map<String, Object> map = new HashMap<>();
            for (String key : ((Bundle) value).keySet()) {
                map.put(key, toDart(((Bundle) value).get(key)));
            }
            return map;
        }
        // Lists are rebuilt element by element, so SDK objects inside them are converted too.
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(toDart(element));
            }
            return list;
        }
        // Values the standard codec already carries are returned as they are. A Map passes through
        // without its contents being converted.
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof byte[] || value instanceof Map) {
            return value;
        }
        // Any other value goes through Gson's reflection into a JSON tree, keyed by field names by
        // default, and plain() turns that tree into maps and lists. Example: an object with name
        // "A" and count 2 becomes {name: A, count: 2}.
        return plain(new Gson().toJsonTree(value));
    }

    /** A tree made from Java values as the codec hands it: maps, lists, the numbers as they were, strings, booleans. */
    private static Object plain(JsonElement json) {
        if (json.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) json).entrySet()) {
                map.put(entry.getKey(), plain(entry.getValue()));
            }
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) {
                list.add(plain(element));
            }
            return list;
        }
        // JSON null becomes Java null. Gson leaves null fields out by default, so such a field is
        // absent from the map rather than present as null.
        if (json.isJsonNull()) {
            return null;
        }
        // Whatever is left is a primitive, tested as a number, then a boolean, then a string.
        JsonPrimitive primitive = (JsonPrimitive) json;
        if (primitive.isNumber()) {
            // getAsNumber returns the Number Gson stored, so an Integer field stays an Integer
            // rather than becoming a Double.
            return primitive.getAsNumber();
        }
        return primitive.isBoolean() ? primitive.getAsBoolean() : primitive.getAsString();
    }

    /**
     * The arguments of a call as Intent extras: a map becomes a Bundle, the other values that
     * Dart sends (strings, numbers, booleans, lists) go in as they are.
     */
    private static Bundle extras(Map<?, ?> arguments) {
        // Only maps and Serializable values are kept. Anything else, including a null value, is
        // skipped. Keys must be strings, or the cast throws ClassCastException.
        Bundle bundle = new Bundle();
        for (Map.Entry<?, ?> entry : arguments.entrySet()) {
            if (entry.getValue() instanceof Map) {
                // Nested maps become nested Bundles recursively, which is how
                // AllShiftDetailActivity can read shiftItem with getBundleExtra.
                bundle.putBundle((String) entry.getKey(), extras((Map<?, ?>) entry.getValue()));
            } else if (entry.getValue() instanceof Serializable) {
                // Lists from the codec are Serializable and arrive as such. Strings, booleans and
                // boxed numbers keep their types.
                bundle.putSerializable((String) entry.getKey(), (Serializable) entry.getValue());
            }
        }
        return bundle;
    }

    /** A timing in seconds; a missing one is 0, which the live tracking turns into its default. */
    private static long seconds(MethodCall call, String key) {
        // Reading the value as a Number accepts either an Integer or a Long from the codec. A
        // non-number value throws ClassCastException.
        Number value = call.argument(key);
        // Example: scanningTimeInSec 10 gives 10L, and an absent key gives 0.
        return value == null ? 0 : value.longValue();
    }
}
