package com.dorbelia.hawkeye_app;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.app.views.FullImageViewerActivity;
import com.zensadex.beaconstac.util.PrefsStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

/**
 * The start: the app under Robolectric, which builds its Android sandbox only through its JUnit
 * runner, so main() drives JUnitCore. It starts HawkeyeApplication and MainActivity, prints what
 * the screen shows, then plays the Dart side: each call given on the command line as
 * "channel method [JSON arguments]" is sent to the app, and the reply and every call that the app
 * sends back to Dart are printed.
 * Run: mvn -q test-compile exec:exec@launch -Dargs='com.hawkeye.firebasehelper saveTaskId {"task_id":"42"}'
 * "viewer URL [title]" instead shows the library's FullImageViewerActivity with that image.
 * "bluetooth off", "bluetooth on" and "bluetooth scan [{...}]" among the calls play the system's
 * Bluetooth (BluetoothSystem), whose bikes the setting bluetooth.bikes names.
 * Verbs beside the calls play FCM, the system and the user (push, newToken, background,
 * foreground, tap, hold, type, allow, deny, back: HostPart; results and other apps' screens:
 * BackStack), which prints toasts, dialogs and permission
 * requests as they come up. "wait", "nearby" and "db" play the system and the world around the
 * phone (SystemPart); with -Dbeacons.file the phone is among the beacons of that file
 * (BeaconsAround), with -Dlocation=lat,lng its location is on there (SystemPart), with
 * -Dcamera.picture it has a front and a back camera (FakeCamera). Google Play services is on the
 * phone (PlayServices). "notification TEXT" taps a shown notification (NotificationShade);
 * "beaconstac start {...}" is the beacon SDK's example (BeaconStacExample).
 */
public final class Launch {
    public static void main(String[] args) {
        String calls = String.join(" ", args);
        System.setProperty("launch.calls", calls);
        Result r = new JUnitCore().run(calls.startsWith("viewer ") ? Viewer.class : Run.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = BluetoothSystem.ShadowRxBleClient.class, instrumentedPackages = "com.polidea.rxandroidble2")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws Exception {
            PlayServices.apply(RuntimeEnvironment.getApplication());
            startProviders();
            HostPart.watchWork(RuntimeEnvironment.getApplication());
            BeaconsAround.apply(RuntimeEnvironment.getApplication(), System.getProperty("beacons.file"));
            if (!System.getProperty("beaconstac.api_base_url", "").isEmpty()) {
                // the beacon SDK's API address setting, as an app that points it elsewhere has it
                PrefsStore.putString(RuntimeEnvironment.getApplication(), "api_base_url",
                        System.getProperty("beaconstac.api_base_url"));
            }
            BluetoothSystem.apply();
            SystemPart.location(RuntimeEnvironment.getApplication(), System.getProperty("location"));
            FakeCamera.apply();
            BackStack.settingsApp(RuntimeEnvironment.getApplication());
            ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
            controllers.add(first);
            MainActivity activity = first.get();
            screens.add(activity);
            ShadowLooper.idleMainLooper();
            System.out.println("== " + activity.getApplication().getClass().getSimpleName()
                    + " / " + activity.getClass().getSimpleName());
            dump(activity.getWindow().getDecorView(), "");

            follow(activity);
            JSONTokener in = new JSONTokener(System.getProperty("launch.calls", ""));
            while (in.more()) {
                String channel = word(in);
                if (HostPart.play(channel, in, main) || NotificationShade.play(channel, in)) {
                    printNotifications();
                    showActivities(main);
                    continue;
                }
                String method = word(in);
                Object arguments = null;
                char next = in.nextClean();
                if (next == '{' || next == '[') {
                    in.back();
                    arguments = plain(in.nextValue());
                } else if (next != 0) {
                    in.back();
                }
                if (channel.equals("bluetooth")) {
                    BluetoothSystem.verb(method, arguments);
                    continue;
                }
                if (channel.equals("beaconstac")) {
                    BeaconStacExample.verb(method, arguments);
                    continue;
                }
                if (SystemPart.verb(channel, method, arguments, () -> {
                    services.run();
                    printNotifications();
                    showActivities(main);
                })) {
                    continue;
                }
                System.out.println("dart -> app  " + channel + " " + method + " " + arguments);
                AtomicBoolean replied = new AtomicBoolean();
                main.getFlutterView().callFromDart(channel, new MethodCall(method, arguments), printer(replied));
                // a plugin may reply later from its own threads, through the main looper, or when
                // a timeout of its own runs out: the clock runs, 50 ms a step
                for (int i = 0; i < 1200 && !replied.get(); i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    if (!replied.get()) {
                        Thread.sleep(10);
                    }
                }
                ShadowLooper.idleMainLooper();
                if (services.run()) {
                    // a started service works on: its notifications, for a few seconds
                    for (int i = 0; i < 300; i++) {
                        services.run();
                        printNotifications();
                        Thread.sleep(10);
                    }
                }
                printNotifications();
                showActivities(main);
            }
        }

        /** The current MainActivity (a push screen's Open brings up a new one): Dart's calls go to it. */
        static MainActivity main;

        /** Follows a MainActivity that comes up: Dart's calls go to it, and its calls to Dart are printed. */
        private static void follow(MainActivity activity) {
            main = activity;
            activity.getFlutterView().setDartReceiver((channel, call, reply) ->
                    System.out.println("app -> dart  " + channel + " " + call.method + " " + call.arguments));
        }

        /** The Activities shown, in the order they came on screen. */
        static final List<Activity> screens = new ArrayList<>();
        /** Their controllers, through which a screen that finished goes. */
        private static final List<ActivityController<?>> controllers = new ArrayList<>();

        /** As Android does: shows the Activities that the app started, and prints what each shows. */
        @SuppressWarnings("unchecked")
        private static void showActivities(Activity from) throws Exception {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                int requestCode = shadowOf(from).getNextStartedActivityForResult().requestCode;
                if (i.getComponent() == null) {
                    // another app's screen; the system's permission dialog is printed as it asks (HostPart)
                    if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
                        System.out.println("system       opens " + i.getAction() + " " + i.getData());
                        BackStack.opened(i, requestCode);
                    }
                    continue;
                }
                BackStack.clearTop(i);
                // the screens that leave, and the one that the new screen covers, pause before the
                // new one resumes; the covered one stops after it
                leave(false);
                Activity under = HostPart.top();
                if (under.isResumed()) {
                    controller(under).pause();
                }
                System.out.println("system       shows " + i.getComponent().getShortClassName());
                ActivityController<Activity> controller = Robolectric.buildActivity(
                        (Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
                if (!under.isFinishing() && covered.add(under)) {
                    controller(under).stop();
                }
                controllers.add(controller);
                Activity shown = controller.get();
                BackStack.started(shown, requestCode);
                screens.add(shown);
                if (shown instanceof MainActivity) {
                    follow((MainActivity) shown);
                }
                FakeCamera.showSurfaces(shown.getWindow().getDecorView());
                ShadowLooper.idleMainLooper();
                dump(shown.getWindow().getDecorView(), "");
            }
            // a screen that finished goes: it pauses (if it still was not), its result goes back,
            // the covered screen that comes back on top restarts and resumes, then it stops and is
            // destroyed
            leave(false);
            BackStack.results();
            Activity top = HostPart.top();
            if (!top.isFinishing() && covered.remove(top)) {
                controller(top).restart().resume();
            }
            leave(true);
            BackStack.onTop();
            if (shadowOf(from).peekNextStartedActivity() != null) {
                // what a handed result started
                showActivities(from);
                return;
            }
            HostPart.shown();
        }

        /** The screens that another of the app's screens covers: stopped, as Android stops one that no longer shows. */
        private static final Set<Activity> covered = new HashSet<>();

        private static ActivityController<?> controller(Activity screen) {
            return controllers.get(screens.indexOf(screen));
        }

        /**
         * The screens that finished leave as Android has them leave: each pauses once (not again
         * when it was paused already), then, when gone, stops (unless a screen covered it) and is
         * destroyed.
         */
        private static void leave(boolean gone) {
            for (ActivityController<?> shown : controllers) {
                if (shown.get().isFinishing() && !shown.get().isDestroyed()) {
                    if (shown.get().isResumed()) {
                        shown.pause();
                    }
                    if (gone) {
                        if (!covered.remove(shown.get())) {
                            shown.stop();
                        }
                        shown.destroy();
                    }
                }
            }
        }

        /** As Android does when the app's process starts: the manifest's content providers. */
        @SuppressWarnings("unchecked")
        private static void startProviders() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        }

        private static final RunningServices services = new RunningServices();

        private static final List<Notification> printed = new ArrayList<>();

        private static void printNotifications() {
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if (!printed.contains(n)) {
                    printed.add(n);
                    System.out.println("notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                            + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                }
            }
        }

        static String word(JSONTokener in) throws Exception {
            StringBuilder b = new StringBuilder();
            char c = in.nextClean();
            while (c != 0 && !Character.isWhitespace(c)) {
                b.append(c);
                c = in.next();
            }
            return b.toString();
        }

        /** JSON as the standard codec hands it to Java: Maps, Lists, Integers, Strings. */
        private static Object plain(Object json) throws Exception {
            if (json instanceof JSONObject) {
                Map<String, Object> map = new HashMap<>();
                JSONObject o = (JSONObject) json;
                for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, plain(o.get(key)));
                }
                return map;
            }
            if (json instanceof JSONArray) {
                List<Object> list = new ArrayList<>();
                JSONArray a = (JSONArray) json;
                for (int i = 0; i < a.length(); i++) {
                    list.add(plain(a.get(i)));
                }
                return list;
            }
            return json == JSONObject.NULL ? null : json;
        }

        private static MethodChannel.Result printer(AtomicBoolean replied) {
            return new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    replied.set(true);
                    System.out.println("reply        success " + (result instanceof byte[]
                            ? ((byte[]) result).length + " bytes" : result));
                }

                @Override
                public void error(String code, String message, Object details) {
                    replied.set(true);
                    System.out.println("reply        error " + code + " " + message);
                }

                @Override
                public void notImplemented() {
                    replied.set(true);
                    System.out.println("reply        not implemented");
                }
            };
        }

        /** The name of the view's id in the app's resources, null when it has none. */
        static String idName(View v) {
            try {
                // a resource id names its package in its top byte; ids that code makes have none
                return v.getId() == View.NO_ID || v.getId() >>> 24 == 0 ? null : v.getResources().getResourceEntryName(v.getId());
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }

        static void dump(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
            if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
                Drawable d = JavaFresco.shown(((ImageView) v).getDrawable());
                text = " [" + d.getClass().getSimpleName() + " " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight() + "]";
            }
            if (v instanceof WebView) {
                text = " " + ((WebView) v).getUrl();
            }
            // a view that shows no text is named by its id, which "tap @id" takes
            if (!(v instanceof TextView) || ((TextView) v).length() == 0) {
                String id = idName(v);
                text = (id == null ? "" : " @" + id) + text;
            }
            if (!v.isEnabled() && v.hasOnClickListeners()) {
                // as a phone greys it out
                text += " (disabled)";
            }
            if (v.getId() != View.NO_ID || !text.isEmpty()
                    || v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0 || v instanceof FlutterView) {
                System.out.println(indent + v.getClass().getSimpleName() + text);
            }
            if (v instanceof WebView) {
                // what its page shows
                HeadlessWebView.dump(v, indent + "  ");
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    dump(g.getChildAt(i), indent + "  ");
                }
            }
        }
    }

    /** Shows FullImageViewerActivity as a library caller would: an Intent with imageUrl and title. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Viewer {
        @Test
        public void show() throws Exception {
            String[] words = System.getProperty("launch.calls").split(" ", 3);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullImageViewerActivity.class)
                    .putExtra("imageUrl", words[1])
                    .putExtra("title", words.length > 2 ? words[2] : null);
            FullImageViewerActivity activity = Robolectric.buildActivity(FullImageViewerActivity.class, intent).setup().get();
            ImageView image = activity.findViewById(com.weldevel.app.R.id.zoomImage);
            // Glide decodes on its own threads and sets the image through the main looper
            for (int i = 0; i < 1000 && image.getDrawable() == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            System.out.println("== " + activity.getClass().getSimpleName() + " " + words[1]);
            Run.dump(activity.getWindow().getDecorView(), "");
        }
    }
}
