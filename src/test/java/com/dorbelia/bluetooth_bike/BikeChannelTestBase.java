package com.dorbelia.bluetooth_bike;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.dorbelia.bluetooth_bike.bluetooth.BluetoothHelper;
import com.dorbelia.hawkeye_app.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

/**
 * Starts the app (MainActivity), plays the Dart side of "com.hawkeye.bikeservice" and the
 * system's part for the services that the plugin starts. The bikes are FakeBikes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeBikes.ShadowRxBleClient.class, instrumentedPackages = "com.polidea.rxandroidble2")
public abstract class BikeChannelTestBase {
    static final String BEAST_MAC = "AA:BB:CC:00:00:01";
    static final String INVERS_MAC = "AA:BB:CC:00:00:02";
    static final String BEAST_KEY = "0123456789abcdef";
    /** Base64 of {1, 2, 3, 4, 5, 6}: the session id that the Beast bike expects. */
    static final String BEAST_SESSION = "AQIDBAUG";
    static final String INVERS_TOKEN = "uuid-1&&&session-1&&&key-1";

    /** The calls that the app sent to Dart: "method:bikeType" (or "method" without arguments). */
    final List<String> dart = new ArrayList<>();
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    Application app;
    ActivityController<MainActivity> activity;
    FlutterView view;

    @Before
    public void startApp() {
        FakeBikes.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // a device has been up for a while
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MINUTES);
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        view = activity.get().getFlutterView();
        view.setDartReceiver((channel, call, reply) -> dart.add(call.method
                + (call.arguments instanceof Map ? ":" + ((Map<?, ?>) call.arguments).get("bikeType") : "")));
    }

    @After
    public void stopApp() {
        BluetoothHelper.unregister(app);
        activity.pause().stop().destroy();
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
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
        runServices();
        return reply[0];
    }

    /** The system's part: each started service is created once, gets its command, and goes when it stops itself. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void runServices() {
        ShadowLooper.idleMainLooper();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController service = services.get(name);
            try {
                if (service == null) {
                    service = Robolectric.buildService((Class) Class.forName(name), intent).create();
                    services.put(name, service);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            service.withIntent(intent).startCommand(0, 1);
            ShadowLooper.idleMainLooper();
            if (shadowOf((Service) service.get()).isStoppedBySelf()) {
                services.remove(name).destroy();
                ShadowLooper.idleMainLooper();
            }
        }
    }

    Service service(Class<? extends Service> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : controller.get();
    }

    FakeBikes.BeastBike connectedBeast() {
        FakeBikes.BeastBike bike = FakeBikes.add(new FakeBikes.BeastBike(BEAST_MAC, BEAST_KEY, new byte[]{1, 2, 3, 4, 5, 6}));
        call("bluetoothData", "bikeType", "beast", "tokenKey", BEAST_SESSION, "bikeId", 7, "bleMac", BEAST_MAC,
                "licensePlate", "KA01", "encryptionKey", BEAST_KEY);
        call("bleConnect", "bikeType", "beast", "bikeState", "connect");
        dart.clear();
        return bike;
    }

    FakeBikes.InversBox connectedInvers() {
        FakeBikes.InversBox box = FakeBikes.add(new FakeBikes.InversBox(INVERS_MAC, "session-1&&&key-1"));
        call("bluetoothData", "bikeType", "invers", "tokenKey", INVERS_TOKEN, "bikeId", 8, "bleMac", INVERS_MAC,
                "licensePlate", "KA02", "hasKnob", true);
        call("bleConnect", "bikeType", "invers", "bikeState", "connect");
        dart.clear();
        return box;
    }
}
