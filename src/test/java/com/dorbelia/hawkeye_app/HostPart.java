package com.dorbelia.hawkeye_app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.dorbelia.hawkeye_app.worker.PullNotificationWorker;
import com.google.firebase.messaging.RemoteMessage;

import org.htmlunit.html.HtmlElement;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's part of FCM and the system, beside the Dart side. Verbs:
 * "push {data} ["title" "body"]" delivers a message to the app's messaging service as FCM does
 * (the data part, and a notification part when a title and body follow as JSON strings);
 * "newToken TOKEN" hands the service a new FCM token; "background" and "foreground" pause and
 * resume the screen on top, as leaving the app and coming back do. And as the system's job
 * list shows them, the states that the runs of the app's worker reach. "tap TEXT" (a word, or a
 * JSON string) is the user's finger on what shows that text, in a dialog or the screen on top,
 * "hold TEXT" a finger held on it ("@name" names a view by its id; the finger scrolls a list to
 * it when it is out of sight), "type TEXT" the keyboard; "allow" and "deny" answer the system's
 * permission dialog (or, in the overlay-permission settings screen, turn it on or off: BackStack);
 * "back" is the back key (BackStack). Toasts, dialogs and permission requests are printed as they come up (shown).
 * "clevertap" prints the events that the CleverTap SDK keeps queued in its local store.
 */
final class HostPart {

    private static final Map<UUID, WorkInfo.State> workStates = new HashMap<>();

    /** Prints each state that a run of the app's worker reaches, as WorkManager records it. */
    static void watchWork(Context app) {
        WorkManager.getInstance(app).getWorkInfosByTagLiveData(PullNotificationWorker.class.getName())
                .observeForever(runs -> {
                    for (WorkInfo run : runs) {
                        if (workStates.put(run.getId(), run.getState()) != run.getState()) {
                            System.out.println("system       work " + PullNotificationWorker.class.getSimpleName()
                                    + " " + run.getId().toString().substring(0, 8) + " " + run.getState());
                        }
                    }
                });
    }

    /** The Activity on top: the last one shown that has not finished. */
    static Activity top() {
        for (int i = Launch.Run.screens.size() - 1; ; i--) {
            if (i == 0 || !Launch.Run.screens.get(i).isFinishing()) {
                return Launch.Run.screens.get(i);
            }
        }
    }

    /** The first shown view, in the tree under v, that is the one looked for. */
    private static View first(View v, Predicate<View> wanted) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (wanted.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = first(((ViewGroup) v).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Every shown view, in the tree under v, that is one looked for, in the order of the view tree
     * (the walk of first, which goes on past each one found).
     */
    static List<View> all(View v, Predicate<View> wanted) {
        List<View> found = new ArrayList<>();
        first(v, w -> wanted.test(w) && !found.add(w));
        return found;
    }

    /** A view whose text, or description, is the given one; "@name" names a view by its id. */
    private static Predicate<View> showing(String text) {
        if (text.startsWith("@")) {
            return v -> text.substring(1).equals(Launch.Run.idName(v));
        }
        return v -> v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())
                || text.equals(String.valueOf(v.getContentDescription()));
    }

    /**
     * The view looked for, as a finger brings it into sight: when no shown view is the one, the
     * finger scrolls each view that scrolls (a list, a scroll view) down, then up, a screenful at a
     * time, until the view shows or it goes no further.
     */
    private static View seek(View window, Predicate<View> wanted) {
        View view = first(window, wanted);
        for (int direction : new int[] {1, -1}) {
            View scrolled = null;
            for (int i = 0; i < 100 && view == null; i++) {
                View scrolling = first(window, v -> v.canScrollVertically(direction));
                if (scrolling == null) {
                    break;
                }
                if (scrolling != scrolled) {
                    System.out.println("user         scrolls " + scrolling.getClass().getSimpleName() + (direction > 0 ? " down" : " up"));
                }
                scrolled = scrolling;
                int by = direction * scrolling.getHeight();
                if (scrolling instanceof AbsListView) {
                    ((AbsListView) scrolling).scrollListBy(by);
                } else {
                    scrolling.scrollBy(0, by);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                view = first(window, wanted);
            }
        }
        return view;
    }

    /** The view itself, or the nearest view around it, that is the one looked for; null if none is. */
    private static View around(View view, Predicate<View> wanted) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (wanted.test(v)) {
                return v;
            }
        }
        return null;
    }

    /**
     * A finger's tap: a click where the view or a view around it listens for one (none when that
     * view is disabled, as a finger does nothing there), else a touch, on the view in full sight.
     */
    private static void tap(View window, View view) {
        View listening = around(view, View::hasOnClickListeners);
        if (listening != null) {
            if (listening.isEnabled()) {
                listening.performClick();
            }
            return;
        }
        // a row only partly in sight: the finger scrolls it into full sight first
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The popup windows shown (a dropdown, a menu), in the order they came up. */
    private static List<View> popups() {
        List<View> popups = new ArrayList<>();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            int type = ((WindowManager.LayoutParams) v.getLayoutParams()).type;
            if (type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW && v.isShown()) {
                popups.add(v);
            }
        }
        return popups;
    }

    /** The Activity that the context is, or wraps; null if none. */
    private static Activity activity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) (context instanceof Activity ? context : null);
    }

    /**
     * The window on top: the last popup window (a dropdown, a menu) or dialog that the screen on
     * top shows, else that screen.
     */
    static View window() {
        View screen = top().getWindow().getDecorView();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View w = windows.get(i);
            if (w != screen && w.isShown() && activity(w.getContext()) == top()) {
                return w;
            }
        }
        return screen;
    }

    /** A finger held on the view: a long click where it or a view around it listens for one. */
    private static void hold(View view) {
        View listening = around(view, View::isLongClickable);
        if (listening != null && listening.isEnabled()) {
            listening.performLongClick();
        }
    }

    private static final List<Object> printed = new ArrayList<>();

    /** The Activity that asks for permissions, until the user answers. */
    private static Activity asking;

    private static String names(ShadowActivity.PermissionsRequest request) {
        List<String> names = new ArrayList<>();
        for (String permission : request.requestedPermissions) {
            names.add(permission.substring(permission.lastIndexOf('.') + 1));
        }
        return String.join(", ", names);
    }

    /**
     * As the phone shows them: prints each new toast, the permissions that a screen asks for (the
     * system's dialog, which "allow" and "deny" answer) and each dialog and popup window (a
     * dropdown) that came up with what it shows; true when one came up.
     */
    static boolean shown() {
        Application app = RuntimeEnvironment.getApplication();
        for (Toast toast : shadowOf(app).getShownToasts()) {
            if (!printed.contains(toast)) {
                printed.add(toast);
                System.out.println("toast        " + ReflectionHelpers.getField(shadowOf(toast), "text"));
            }
        }
        for (Activity screen : Launch.Run.screens) {
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            if (request != null && !printed.contains(request)) {
                printed.add(request);
                asking = screen;
                System.out.println("system       asks " + names(request) + " (" + screen.getClass().getSimpleName() + ")");
            }
        }
        boolean dialog = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && !printed.contains(d)) {
                printed.add(d);
                dialog = true;
                System.out.println("dialog");
                Launch.Run.dump(d.getWindow().getDecorView(), "");
            }
        }
        for (View popup : popups()) {
            if (!printed.contains(popup)) {
                printed.add(popup);
                dialog = true;
                System.out.println("popup");
                Launch.Run.dump(popup, "");
            }
        }
        return dialog;
    }

    /** Plays the verb, or answers false when the word is no verb of these (a channel). */
    static boolean play(String verb, JSONTokener in, Activity activity) throws Exception {
        switch (verb) {
            case "push": {
                JSONObject data = (JSONObject) in.nextValue();
                Bundle message = new Bundle();
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    message.putString(key, data.getString(key));
                }
                String notification = "";
                char next = in.nextClean();
                if (next == '"') {
                    in.back();
                    message.putString("gcm.n.e", "1");
                    message.putString("gcm.n.title", (String) in.nextValue());
                    message.putString("gcm.n.body", (String) in.nextValue());
                    notification = " / " + message.getString("gcm.n.title") + " / " + message.getString("gcm.n.body");
                } else if (next != 0) {
                    in.back();
                }
                System.out.println("fcm -> app   message " + data + notification);
                // the device's media player knows the app's own tone, which a task alert rings
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(
                        "android.resource://" + activity.getPackageName() + "/raw/soundtone_notification")),
                        new ShadowMediaPlayer.MediaInfo(1000, 0));
                ServiceController<MyFirebaseMessagingService> service = Robolectric.buildService(MyFirebaseMessagingService.class).create();
                service.get().onMessageReceived(new RemoteMessage(message));
                service.destroy();
                break;
            }
            case "newToken": {
                String token = Launch.Run.word(in);
                System.out.println("fcm -> app   newToken " + token);
                ServiceController<MyFirebaseMessagingService> service = Robolectric.buildService(MyFirebaseMessagingService.class).create();
                service.get().onNewToken(token);
                service.destroy();
                break;
            }
            case "tap":
            case "hold": {
                // "tap TEXT" (a word, or a JSON string): the user taps what shows that text; "hold
                // TEXT" keeps the finger on it (a long click). A user takes a second to look before
                // the finger comes down: the clock runs that long
                String text = String.valueOf(in.nextValue());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                View window = window();
                Activity tapped = top();
                View view = seek(window, showing(text));
                // else what a page in a WebView shows with that text
                HtmlElement onPage = view == null && verb.equals("tap") ? HeadlessWebView.find(window, text) : null;
                System.out.println("user         " + verb + "s \"" + text + "\"" + (view == null && onPage == null ? ": not on the screen" : ""));
                if (view != null || onPage != null) {
                    if (onPage != null) {
                        HeadlessWebView.tap(onPage);
                    } else if (verb.equals("tap")) {
                        tap(window, view);
                    } else {
                        hold(view);
                    }
                    // the view shows itself pressed for a moment, then clicks (a list's row), and the
                    // screen draws its next frames: the clock runs that long
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
                    // (a screen that the tap finished: the one back on top is printed as it comes back)
                    if (!shown() && shadowOf(activity).peekNextStartedActivity() == null && !tapped.isFinishing()) {
                        Launch.Run.dump(window(), "");
                    }
                }
                break;
            }
            case "type": {
                // "type TEXT": the keyboard types into the focused field when it is empty, else into
                // the first empty one (the user's finger puts the cursor there, and scrolls to it
                // as to a view that it taps)
                String text = String.valueOf(in.nextValue());
                View window = window();
                View focus = window.findFocus();
                EditText field = (EditText) (focus instanceof EditText && ((EditText) focus).length() == 0 ? focus
                        : seek(window, v -> v instanceof EditText && ((EditText) v).length() == 0));
                // else the field of a page in a WebView
                HtmlElement onPage = field == null ? HeadlessWebView.field(window) : null;
                System.out.println("user         types \"" + text + "\"" + (field == null && onPage == null ? ": no field on the screen" : ""));
                if (onPage != null) {
                    HeadlessWebView.type(onPage, text);
                }
                if (field != null) {
                    field.requestFocus();
                    field.append(text);
                }
                break;
            }
            case "allow":
            case "deny": {
                // the user's answer in the system's permission dialog, handed to the Activity that asked
                if (asking == null) {
                    if (!BackStack.overlay(verb.equals("allow"))) {
                        System.out.println("user         " + verb + ": nothing is asked");
                    }
                    break;
                }
                ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
                int[] results = new int[request.requestedPermissions.length];
                if (verb.equals("allow")) {
                    shadowOf(asking.getApplication()).grantPermissions(request.requestedPermissions);
                } else {
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                System.out.println("user         " + (verb.equals("allow") ? "allows " : "denies ") + names(request));
                Activity asked = asking;
                asking = null;
                asked.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            }
            case "back":
                BackStack.back();
                break;
            case "background":
            case "foreground": {
                // (as Android does: the screen on top, paused only while it is resumed, and resumed only while paused)
                Activity top = top();
                System.out.println("system       " + verb + " " + top.getClass().getSimpleName());
                if (verb.equals("background") && top.isResumed()) {
                    InstrumentationRegistry.getInstrumentation().callActivityOnPause(top);
                } else if (verb.equals("foreground") && !top.isResumed()) {
                    InstrumentationRegistry.getInstrumentation().callActivityOnResume(top);
                }
                break;
            }
            case "clevertap":
                // what the CleverTap SDK keeps queued for its servers: the events of its local store
                for (String event : HostAppRule.cleverTapStore(activity)) {
                    System.out.println("clevertap    " + event);
                }
                break;
            default:
                return false;
        }
        // what the app posts to its main looper (calls back to Dart) runs
        ShadowLooper.idleMainLooper();
        return true;
    }
}
