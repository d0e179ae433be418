package com.renrirel.knownuggetssdk.views.leaveRequest;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.dorbelia.hawkeye_app.MainActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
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

import static org.robolectric.Shadows.shadowOf;

/**
 * The app started as the Dart side starts it: MainActivity, then the SDK initialised and a user
 * signed in through the know_nuggets_package channel. Organisation org1 has a requester (Ann Lee,
 * emp-1) and a manager (Max Boss, emp-2).
 */
public abstract class LeaveRequestTestBase {

    protected static final String CHANNEL = "know_nuggets_package";

    protected MainActivity activity;
    protected String reply;

    private FlutterView view;

    @Before
    public void startApp() throws Exception {
        newProcess();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = activity.getFlutterView();
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        call("initKNSDK", map("apiKey", "api-1", "appId", "1:22:android:33", "databaseUrl", "https://demo.example",
                "storageBucket", "demo.appspot.com", "senderId", "22"));
        assertEquals("success null", reply);
        DatabaseReference org = db().child("clientOrganizations").child("org1");
        org.child("apiKey").setValue("org-key");
        seedUser("u1", "emp-1", "Ann", "Lee", false);
        seedUser("m1", "emp-2", "Max", "Boss", true);
        ShadowLooper.idleMainLooper();
    }

    private void seedUser(String uid, String identifier, String first, String last, boolean admin) {
        Map<String, Object> user = map("identifier", identifier, "organization", "org1", "firstName", first,
                "lastName", last, "isActive", true, "isAdmin", admin);
        db().child("users").child(uid).setValue(user);
        db().child("clientOrganizations").child("org1").child("users").child(uid).setValue(user);
    }

    protected void signIn(String identifier) {
        call("authenticateUser", map("apiKey", "org-key", "userIdentifier", identifier));
        assertEquals("success true", reply);
    }

    /** Opens an SDK screen through the channel and builds the Activity the plugin starts. */
    protected <T extends android.app.Activity> T open(String screen, Class<T> host) {
        call("open", map("screen", screen));
        assertEquals("success null", reply);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(host.getName(), started.getComponent().getClassName());
        T screenActivity = Robolectric.buildActivity(host, started).setup().get();
        ShadowLooper.idleMainLooper();
        return screenActivity;
    }

    protected void call(String method, Object arguments) {
        reply = null;
        view.callFromDart(CHANNEL, new MethodCall(method, arguments), new MethodChannel.Result() {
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

    protected static DatabaseReference leaveRequests() {
        return db().child("clientOrganizations").child("org1").child("leaveRequests");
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
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The SDK singleton, the Firebase apps and the signed-in user as a new process has them. */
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
