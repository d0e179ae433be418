package com.renrirel.knownuggetssdk.views.nugget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.dorbelia.hawkeye_app.MainActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;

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
 * The app started as the Dart side starts it: MainActivity, the SDK initialised and Ann Lee (u1,
 * emp-1) of organisation org1 signed in through the know_nuggets_package channel.
 */
public abstract class NuggetsTestBase {

    protected MainActivity activity;
    protected String reply;

    @Before
    public void startApp() throws Exception {
        newProcess();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        call("initKNSDK", map("apiKey", "api-1", "appId", "1:22:android:33", "databaseUrl", "https://demo.example",
                "storageBucket", "demo.appspot.com", "senderId", "22"));
        assertEquals("success null", reply);
        db().child("clientOrganizations").child("org1").child("apiKey").setValue("org-key");
        Map<String, Object> user = map("identifier", "emp-1", "organization", "org1", "firstName", "Ann",
                "lastName", "Lee", "isActive", true);
        db().child("users").child("u1").setValue(user);
        db().child("clientOrganizations").child("org1").child("users").child("u1").setValue(user);
        ShadowLooper.idleMainLooper();
        call("authenticateUser", map("apiKey", "org-key", "userIdentifier", "emp-1"));
        assertEquals("success true", reply);
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity.getApplicationContext());
    }

    protected void call(String method, Object arguments) {
        reply = null;
        FlutterView view = activity.getFlutterView();
        view.callFromDart("know_nuggets_package", new MethodCall(method, arguments), new MethodChannel.Result() {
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

    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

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
        Helper.currentUser = null;
    }
}
