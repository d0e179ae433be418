package com.dorbelia.bluetooth_bike;

import android.app.Application;
import android.app.Service;

import com.dorbelia.bluetooth_bike.bluetooth.BluetoothHelper;
import com.dorbelia.hawkeye_app.BluetoothSystem;
import com.dorbelia.hawkeye_app.MainActivity;
import com.dorbelia.hawkeye_app.RunningServices;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import devices.Bikes;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

/**
 * Starts the app (MainActivity), plays the Dart side of "com.hawkeye.bikeservice" and the
 * system's part for the services that the plugin starts. The bikes are the stand-in's (devices.Bikes),
 * given as the launcher gives them: a bikes file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothSystem.ShadowRxBleClient.class, instrumentedPackages = "com.polidea.rxandroidble2")
public abstract class BikeChannelTestBase {
    static final String BEAST_MAC = "AA:BB:CC:00:00:01";
    static final String INVERS_MAC = "AA:BB:CC:00:00:02";
    static final String BEAST_KEY = "0123456789abcdef";
    /** Base64 of {1, 2, 3, 4, 5, 6}: the session id that the Beast bike expects. */
    static final String BEAST_SESSION = "AQIDBAUG";
    static final String INVERS_TOKEN = "uuid-1&&&session-1&&&key-1";
    /** A Beast bike and an Invers box that take the keys above. */
    static final String BIKES = "{\"" + BEAST_MAC + "\": {\"type\": \"beast\", \"key\": \"" + BEAST_KEY
            + "\", \"session\": \"" + BEAST_SESSION + "\"}, \"" + INVERS_MAC
            + "\": {\"type\": \"invers\", \"sessionKey\": \"session-1\", \"encryptionKey\": \"key-1\"}}";

    /** The calls that the app sent to Dart: "method:bikeType" (or "method" without arguments). */
    final List<String> dart = new ArrayList<>();
    final RunningServices services = new RunningServices();
    Application app;
    ActivityController<MainActivity> activity;
    FlutterView view;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        bikes(BIKES);
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        view = activity.get().getFlutterView();
        view.setDartReceiver((channel, call, reply) -> dart.add(call.method
                + (call.arguments instanceof Map ? ":" + ((Map<?, ?>) call.arguments).get("bikeType") : "")));
    }

    @After
    public void stopApp() {
        BluetoothHelper.unregister(app);
        activity.pause().stop().destroy();
        services.destroyAll();
    }

    /** Gives the phone the bikes of a bikes file, as the launcher does when the setting names one. */
    static void bikes(String json) throws Exception {
        File file = File.createTempFile("bikes", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        BluetoothSystem.apply(file.getPath());
    }

    /** Sends a call as Dart would, then lets the app run; returns the reply. */
    Object call(String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        Object[] reply = {"no reply"};
        view.callFromDart("com.hawkeye.bikeservice", new MethodCall(method, args), new MethodChannel.Result() {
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
        services.run();
        return reply[0];
    }

    Service service(Class<? extends Service> type) {
        return services.get(type);
    }

    Bikes.BeastBike connectedBeast() {
        call("bluetoothData", "bikeType", "beast", "tokenKey", BEAST_SESSION, "bikeId", 7, "bleMac", BEAST_MAC,
                "licensePlate", "KA01", "encryptionKey", BEAST_KEY);
        call("bleConnect", "bikeType", "beast", "bikeState", "connect");
        dart.clear();
        return (Bikes.BeastBike) Bikes.get(BEAST_MAC);
    }

    Bikes.InversBox connectedInvers() {
        call("bluetoothData", "bikeType", "invers", "tokenKey", INVERS_TOKEN, "bikeId", 8, "bleMac", INVERS_MAC,
                "licensePlate", "KA02", "hasKnob", true);
        call("bleConnect", "bikeType", "invers", "bikeState", "connect");
        dart.clear();
        return (Bikes.InversBox) Bikes.get(INVERS_MAC);
    }
}
