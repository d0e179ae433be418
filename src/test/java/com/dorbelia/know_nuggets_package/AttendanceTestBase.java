package com.dorbelia.know_nuggets_package;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbelia.hawkeye_app.MainActivity;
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
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

/**
 * The attendance screens as the app reaches them: the launcher, the SDK's channel (init, sign-in
 * of user u1 of organization org1, open), data seeded through the database stand-in.
 */
public abstract class AttendanceTestBase {

    protected MainActivity launcher;
    private FlutterView view;
    protected String reply;

    @Before
    public void startApp() throws Exception {
        newProcess();
        launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = launcher.getFlutterView();
        call("initKNSDK", map("apiKey", "api-1", "appId", "1:22:android:33", "databaseUrl", "https://demo.example",
                "storageBucket", "demo.appspot.com", "senderId", "22"));
        db().child("clientOrganizations").child("org1").child("apiKey").setValue("org-key");
        db().child("users").child("u1").setValue(map("identifier", "emp-7", "organization", "org1", "firstName", "Ann"));
        ShadowLooper.idleMainLooper();
        call("authenticateUser", map("apiKey", "org-key", "userIdentifier", "emp-7"));
        assertEquals("success true", reply);
    }

    /** Opens a screen through the plugin and gives the Intent that it started. */
    protected Intent open(String screen) {
        call("open", map("screen", screen));
        assertEquals("success null", reply);
        return shadowOf(launcher).getNextStartedActivity();
    }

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

    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** The texts of the shown TextViews under a view, in order, joined by "|". */
    protected static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    protected static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** Forgets what the process kept: the SDK singleton, Firebase apps, data, sign-ins, user. */
    private static void newProcess() throws Exception {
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
        FirebaseApp.clearInstancesForTest();
        clearStatic(FirebaseDatabase.class, "instances");
        clearStatic(FirebaseAuth.class, "instances");
        Field location = LocationClient.class.getDeclaredField("instance");
        location.setAccessible(true);
        location.set(null, null);
        Helper.currentUser = null;
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }
}
