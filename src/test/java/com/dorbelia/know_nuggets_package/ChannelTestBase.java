/*
 * Gives channel tests a fresh start. Before each test it resets process-wide SDK and Firebase
 * state, applies Play services, starts MainActivity and keeps its Flutter view. Tests send method
 * calls through that view as Dart would, with each result kept in reply, and they seed or read
 * data in the database of the Firebase app named "sdkName". The helpers idle the main looper, so
 * posted work has run before they return.
 */
package com.dorbelia.know_nuggets_package;

import static org.junit.Assert.assertTrue;

import com.dorbelia.hawkeye_app.MainActivity;
import com.dorbelia.hawkeye_app.PlayServices;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.utils.LocationClient;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import bolts.Task;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

/**
 * The launcher MainActivity started in a fresh process on a phone with Play services, and the
 * know_nuggets_package channel called as the Dart side calls it. Data is read and seeded through
 * the database stand-in of the SDK's Firebase app.
 */
public abstract class ChannelTestBase {

    protected MainActivity activity;
    protected FlutterView view;

    /** The reply to the last channel call: "success <value>", "error <code> <message>" or null. */
    protected String reply;

    @Before
    public void startLauncher() throws Exception {
        // The reset comes first, so the launcher's startup sees no SDK state, Firebase apps or
        // signed-in user left by an earlier test in the same JVM.
        newProcess();
        PlayServices.apply(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = activity.getFlutterView();
    }

    protected static Map<String, Object> credentials() {
        return map("apiKey", "api-1", "appId", "1:22:android:33", "databaseUrl", "https://demo.example",
                "storageBucket", "demo.appspot.com", "senderId", "22");
    }

    /**
     * Sends one method call on the plugin's channel and idles the main looper so that a result
     * posted there is recorded. reply is cleared first, so it stays null when no callback ran, and
     * an earlier call's reply never shows through.
     */
    protected void call(String method, Object arguments) {
        reply = null;
        view.callFromDart(KnowNuggetsPackagePlugin.CHANNEL, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply = "success " + result;
            }

            @Override
            public void error(String code, String message, Object details) {
                reply = "error " + code + " " + message;
            }

            @Override
            public void notImplemented() {
                reply = "notImplemented";
            }
        });
        ShadowLooper.idleMainLooper();
    }

    protected static DatabaseReference db() {
        return FirebaseDatabase.getInstance(FirebaseApp.getInstance("sdkName")).getReference();
    }

    protected static DatabaseReference org() {
        return db().child("clientOrganizations").child("org1");
    }

    /**
     * Reads a node once: the listener fills the one-element array while the looper idles. Null
     * comes back for an absent node, and also when the read was cancelled or never delivered.
     */
    protected static Object read(DatabaseReference ref) {
        final Object[] value = {null};
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        ShadowLooper.idleMainLooper();
        return value[0];
    }

    /**
     * Idles the main looper up to 20 times for the Bolts task to finish. An unfinished task fails
     * the assertion, and a faulted one rethrows its error as an AssertionError; otherwise its
     * result is returned.
     */
    protected static <T> T result(Task<T> task) {
        for (int i = 0; i < 20 && !task.isCompleted(); i++) ShadowLooper.idleMainLooper();
        assertTrue("task completed", task.isCompleted());
        if (task.isFaulted()) throw new AssertionError(task.getError());
        return task.getResult();
    }

    /**
     * Builds a map from alternating keys and values. Each key must be a String, an odd argument
     * count throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Forgets what the process kept: the SDK singleton, Firebase apps, data, sign-ins, user. */
    protected static void newProcess() throws Exception {
        // The singleton keeps its identity, so code already holding it sees the reset. Only its
        // instance fields are overwritten, with those of a newly constructed instance; static
        // fields are left as they are.
        KnowNuggetsSDK shared = KnowNuggetsSDK.getInstance();
        Constructor<KnowNuggetsSDK> constructor = KnowNuggetsSDK.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        KnowNuggetsSDK fresh = constructor.newInstance();
        for (Field f : KnowNuggetsSDK.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(shared, f.get(fresh));
            }
        }
        // Firebase's registries of apps, database instances and auth instances are emptied, so the
        // next init builds new ones.
        FirebaseApp.clearInstancesForTest();
        clearStatic(FirebaseDatabase.class, "instances");
        clearStatic(FirebaseAuth.class, "instances");
        Field location = LocationClient.class.getDeclaredField("instance");
        location.setAccessible(true);
        location.set(null, null);
        Helper.currentUser = null;
    }

    /**
     * The named static field must hold a Map; it is cleared in place, not replaced.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }
}
