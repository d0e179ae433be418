package com.renrirel.knownuggetssdk.views.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.Payload;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The app started as the Dart side starts it (MainActivity, then initKNSDK and authenticateUser on
 * the know_nuggets_package channel), with organisation org1: Ann Lee (u1, emp-1), who is signed
 * in, and the manager Max Boss (m1, emp-2).
 */
public abstract class TaskTestBase {

    protected MainActivity app;
    private String reply;

    @Before
    public void startApp() throws Exception {
        newProcess();
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        call("initKNSDK", map("apiKey", "api-1", "appId", "1:22:android:33", "databaseUrl", "https://demo.example",
                "storageBucket", "demo.appspot.com", "senderId", "22"));
        db().child("clientOrganizations").child("org1").child("apiKey").setValue("org-key");
        seedUser("u1", "emp-1", "Ann", "Lee");
        seedUser("m1", "emp-2", "Max", "Boss");
        ShadowLooper.idleMainLooper();
        call("authenticateUser", map("apiKey", "org-key", "userIdentifier", "emp-1"));
        assertEquals("success true", reply);
        KnowNuggetsSDK.getInstance().initialiseFresco(app);
    }

    private void seedUser(String uid, String identifier, String first, String last) {
        Map<String, Object> user = map("identifier", identifier, "organization", "org1", "firstName", first,
                "lastName", last, "isActive", true, "avatar", "");
        db().child("users").child(uid).setValue(user);
        db().child("clientOrganizations").child("org1").child("users").child(uid).setValue(user);
    }

    protected void call(String method, Object arguments) {
        reply = null;
        app.getFlutterView().callFromDart("know_nuggets_package", new MethodCall(method, arguments), new MethodChannel.Result() {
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

    /** A task list nugget by m1 with the given tasks, stored and delivered to u1's feed. */
    protected static Nugget taskList(String key, String type, String... tasks) {
        Nugget nugget = new Nugget();
        nugget.setKey(key);
        nugget.setAuthor("m1");
        nugget.setName("Bike checks");
        nugget.setType(type);
        nugget.setClassificationType("tasklist");
        nugget.setThumbnail("file:///thumb.png");
        nugget.setPlaceholder("");
        nugget.setCreatedAt(System.currentTimeMillis());
        Payload payload = new Payload();
        payload.setTasks(Arrays.asList(tasks));
        nugget.setPayload(payload);
        org().child("nuggets").child("tasklist").child(key).setValue(map("author", "m1", "type", type,
                "name", "Bike checks", "payload", map("tasks", Arrays.asList(tasks))));
        org().child("userFeed").child("u1").child("tasklist").child(key).setValue(map("author", "m1"));
        ShadowLooper.idleMainLooper();
        return nugget;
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
