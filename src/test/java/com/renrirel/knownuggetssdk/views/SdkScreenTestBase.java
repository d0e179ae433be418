package com.renrirel.knownuggetssdk.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bolts.Task;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

/**
 * The app started as the Dart side starts it (MainActivity, the SDK initialised through the
 * know_nuggets_package channel), with organisation org1: Ann Lee (u1, emp-1), Bob Ray (u2) and
 * Cid Fox (u3), and the group Crew (g1) of Bob and Cid. Tests sign Ann in with signIn().
 */
public abstract class SdkScreenTestBase {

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
        org().child("apiKey").setValue("org-key");
        seedUser("u1", "emp-1", "Ann", "Lee");
        seedUser("u2", "emp-2", "Bob", "Ray");
        seedUser("u3", "emp-3", "Cid", "Fox");
        org().child("groups").child("g1").setValue(map("name", "Crew", "members", map("u2", true, "u3", true)));
        ShadowLooper.idleMainLooper();
    }

    private void seedUser(String uid, String identifier, String first, String last) {
        db().child("users").child(uid).setValue(map("identifier", identifier, "organization", "org1",
                "firstName", first, "lastName", last, "isActive", true));
    }

    protected void signIn() {
        signIn("emp-1");
    }

    protected void signIn(String identifier) {
        call("authenticateUser", map("apiKey", "org-key", "userIdentifier", identifier));
        assertEquals("success true", reply);
    }

    /** Opens an SDK screen through the channel and builds the Activity that the plugin starts. */
    protected <T extends Activity> T open(String screen, Class<T> host) {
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

    protected static <T> T result(Task<T> task) {
        for (int i = 0; i < 20 && !task.isCompleted(); i++) ShadowLooper.idleMainLooper();
        assertTrue("task completed", task.isCompleted());
        if (task.isFaulted()) throw new AssertionError(task.getError());
        return task.getResult();
    }

    /** The texts of the shown TextViews under v, in order. */
    protected static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return texts;
        if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return texts;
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
