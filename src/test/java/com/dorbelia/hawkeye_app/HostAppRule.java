package com.dorbelia.hawkeye_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.function.BooleanSupplier;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The app's start for the host-app tests, in a new process on a phone with Play services
 * (PlayServices; refusing tokens when the rule is made so): what Android does at process start
 * (the manifest's Firebase and Picasso providers; WorkManager with the worker runs held until
 * {@link #runHeldWork}; no CleverTap instance yet: the app makes its own), then MainActivity.
 * {@link #call} plays the Dart side of com.hawkeye.firebasehelper; {@link #toDart} keeps the
 * calls that the app sends back.
 */
public class HostAppRule extends ExternalResource {

    public Application app;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public final List<MethodCall> toDart = new ArrayList<>();
    private final Queue<Runnable> heldWork = new ArrayDeque<>();
    private final boolean tokensRefused;

    public HostAppRule() {
        this(false);
    }

    public HostAppRule(boolean tokensRefused) {
        this.tokensRefused = tokensRefused;
    }

    @Override
    protected void before() {
        app = RuntimeEnvironment.getApplication();
        PlayServices.apply(app);
        PlayServices.refuseTokens = tokensRefused;
        // a new process: no Firebase apps, no instance-id store of an earlier one
        FirebaseApp.clearInstancesForTest();
        for (Field f : FirebaseInstanceId.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                try {
                    f.setAccessible(true);
                    f.set(null, null);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class);
        Configuration config = new Configuration.Builder()
                .setExecutor(heldWork::add)
                .setTaskExecutor(Runnable::run)
                .build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        CleverTapAPI.setInstances(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.getFlutterView().setDartReceiver((channel, call, reply) -> toDart.add(call));
        ShadowLooper.idleMainLooper();
    }

    @Override
    protected void after() {
        WorkManagerImpl.setDelegate(null);
    }

    /** Runs the worker runs that WorkManager has started so far. */
    public void runHeldWork() {
        ShadowLooper.idleMainLooper();
        while (!heldWork.isEmpty()) {
            heldWork.poll().run();
            ShadowLooper.idleMainLooper();
        }
    }

    /** What the app's CleverTap instance has queued for its server so far (offline here, it stays queued). */
    public List<JSONObject> cleverTapQueue() {
        List<JSONObject> queued = new ArrayList<>();
        try {
            for (String event : cleverTapStore(app)) {
                queued.add(new JSONObject(event));
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return queued;
    }

    /** The events that the CleverTap SDK keeps in its local store, as it wrote them (the launcher prints them too). */
    static List<String> cleverTapStore(Context app) {
        List<String> queued = new ArrayList<>();
        File file = app.getDatabasePath("clevertap");
        if (!file.exists()) {
            return queued;
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor events = db.rawQuery("SELECT data FROM events", null)) {
            while (events.moveToNext()) {
                queued.add(events.getString(0));
            }
        } catch (SQLiteException e) {
            // The SDK makes the file before its tables: nothing is queued yet.
        }
        return queued;
    }

    /** Sends one call on the firebasehelper channel; the reply, or "(none)" while none came. */
    public Object[] call(String method, Object arguments) {
        Object[] reply = {"(none)"};
        activity.getFlutterView().callFromDart("com.hawkeye.firebasehelper", new MethodCall(method, arguments),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        reply[0] = result;
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        reply[0] = "error " + message;
                    }

                    @Override
                    public void notImplemented() {
                        reply[0] = "notImplemented";
                    }
                });
        return reply;
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /**
     * Runs the main looper, 50 ms of its clock a step, until the condition holds; background
     * threads (replies from other threads, Volley, the stores) get real time in between.
     */
    public static void await(BooleanSupplier condition) {
        for (int step = 0; !condition.getAsBoolean(); step++) {
            if (step == 400) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
