package com.dorbelia.hawkeye_app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The system's back stack beside the launcher, as Android keeps it: which Activity started each
 * screen for a result, the screens of other apps that the app opens (the phone's Settings app
 * handles the overlay-permission screen), the user's back key ("back"), and the result of a screen
 * that finishes, handed to the Activity that started it for one.
 */
final class BackStack {

    /** The Activity that started a screen for a result, and its request code. */
    private static final class Caller {
        final Activity activity;
        final int requestCode;

        Caller(Activity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }
    }

    /** Another app's screen, above the app's screens shown before it. */
    private static final class Outside {
        final Intent intent;
        final int above;

        Outside(Intent intent, int above) {
            this.intent = intent;
            this.above = above;
        }
    }

    /** Each screen (an Activity, or the Intent of another app's screen) started for a result. */
    private static final Map<Object, Caller> callers = new IdentityHashMap<>();
    private static final List<Outside> outside = new ArrayList<>();

    /** What was on top after the last step; HOME when the app showed no screen. */
    private static Object lastTop;
    private static final Object HOME = new Object();

    /** The phone's Settings app: it shows the overlay-permission screen for an app. */
    static void settingsApp(Context app) throws Exception {
        ComponentName settings = new ComponentName("com.android.settings",
                "com.android.settings.Settings$AppDrawOverlaySettingsActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
    }

    /**
     * The Activity that started a screen with this request code (Android marks it as having
     * started one for a result), or null when the screen was started for none.
     */
    private static Activity starter(int requestCode) {
        if (requestCode < 0) {
            return null;
        }
        for (int i = Launch.Run.screens.size() - 1; i >= 0; i--) {
            Activity screen = Launch.Run.screens.get(i);
            if (ReflectionHelpers.<Boolean>getField(screen, "mStartedActivity")) {
                ReflectionHelpers.setField(screen, "mStartedActivity", false);
                return screen;
            }
        }
        return HostPart.top();
    }

    /** A screen that shows, started with this request code. */
    static void started(Object screen, int requestCode) {
        Activity starter = starter(requestCode);
        if (starter != null) {
            callers.put(screen, new Caller(starter, requestCode));
        }
        lastTop = screen;
    }

    /** Another app's screen that the app opened, on top of the app's. */
    static void opened(Intent intent, int requestCode) {
        started(intent, requestCode);
        outside.add(new Outside(intent, Launch.Run.screens.size()));
    }

    /**
     * An Intent with FLAG_ACTIVITY_CLEAR_TOP, for an Activity that already shows: that one and
     * the screens above it finish (the new one is made in its place, as the launch mode has it).
     */
    static void clearTop(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
            return;
        }
        List<Activity> screens = Launch.Run.screens;
        for (int i = 0; i < screens.size(); i++) {
            if (!screens.get(i).isFinishing() && screens.get(i).getComponentName().equals(intent.getComponent())) {
                for (int j = screens.size() - 1; j >= i; j--) {
                    screens.get(j).finish();
                }
                return;
            }
        }
    }

    /** Another app's screen on top, or null. */
    private static Outside outsideOnTop() {
        Outside last = outside.isEmpty() ? null : outside.get(outside.size() - 1);
        return last != null && last.above == Launch.Run.screens.size() ? last : null;
    }

    /** The result of a screen, to the Activity that started it for one, as Android hands it. */
    private static void hand(Object screen, String name, int resultCode, Intent data) {
        Caller caller = callers.remove(screen);
        if (caller == null) {
            return;
        }
        System.out.println("system       result " + resultCode + (data == null || data.getExtras() == null ? "" : " " + new ArrayList<>(data.getExtras().keySet()))
                + " of " + name + " to " + caller.activity.getClass().getSimpleName() + " (request " + caller.requestCode + ")");
        shadowOf(caller.activity).internalCallDispatchActivityResult(null, caller.requestCode, resultCode, data);
        ShadowLooper.idleMainLooper();
    }

    /** After each step: the results of the screens that finished go back to the Activities that started them. */
    static void results() {
        for (boolean handed = true; handed; ) {
            handed = false;
            for (Activity screen : new ArrayList<>(Launch.Run.screens)) {
                if (screen.isFinishing() && callers.containsKey(screen)) {
                    hand(screen, screen.getClass().getSimpleName(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                    handed = true;
                }
            }
        }
    }

    /** Then, when an older screen has come back on top, what it shows is printed. */
    static void onTop() {
        Outside on = outsideOnTop();
        Object top = on != null ? on.intent : HostPart.top();
        if (top instanceof Activity && ((Activity) top).isFinishing()) {
            // the app's last screen went: the phone's home screen shows
            if (lastTop != HOME) {
                System.out.println("system       home screen (no screen of the app shows)");
            }
            lastTop = HOME;
            return;
        }
        if (lastTop != null && top != lastTop && top instanceof Activity && !((Activity) top).isFinishing()) {
            System.out.println("system       back to " + top.getClass().getSimpleName());
            Launch.Run.dump(((Activity) top).getWindow().getDecorView(), "");
        }
        lastTop = top;
    }

    /** The user's back key: it goes to the screen on top, another app's, a dialog, or the app's. */
    static void back() {
        Outside on = outsideOnTop();
        if (on != null) {
            System.out.println("user         backs out of " + on.intent.getAction());
            outside.remove(on);
            hand(on.intent, on.intent.getAction(), Activity.RESULT_CANCELED, null);
            return;
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                System.out.println("user         backs out of the dialog");
                dialogs.get(i).onBackPressed();
                return;
            }
        }
        Activity top = HostPart.top();
        System.out.println("user         backs out of " + top.getClass().getSimpleName());
        top.onBackPressed();
    }

    /**
     * "allow" or "deny" where the overlay-permission screen is on top: the user turns the app's
     * display over other apps on or off; false when that screen is not on top.
     */
    static boolean overlay(boolean allow) {
        Outside on = outsideOnTop();
        if (on == null || !Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(on.intent.getAction())) {
            return false;
        }
        System.out.println("user         turns display over other apps " + (allow ? "on" : "off"));
        ShadowSettings.setCanDrawOverlays(allow);
        return true;
    }
}
