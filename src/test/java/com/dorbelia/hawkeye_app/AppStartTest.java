/*
 * Starts MainActivity under Robolectric and checks its launch wiring. It checks the application
 * class, the FlutterView as the first child of the content view, and isBackground stored as false
 * in the HawkeyeSP preferences. It also checks the com.hawkeye.firebasehelper channel answering
 * saveTaskId by storing task_id there as taskId. The reply is read right after callFromDart, so
 * the handler is expected to answer within that call.
 */
package com.dorbelia.hawkeye_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndSavesTaskIdFromDart() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof HawkeyeApplication);
        // setup() drives the activity through create, start and resume to a visible window.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowLooper.idleMainLooper();

        FlutterView view = activity.getFlutterView();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(view, content.getChildAt(0));
        // The default true makes this fail when the key is missing, not only when it is true.
        assertEquals(false, activity.getSharedPreferences("HawkeyeSP", Context.MODE_PRIVATE)
                .getBoolean("isBackground", true));

        // Lets the anonymous Result record which callback ran; it stays null if none did, failing
        // the check below.
        AtomicReference<String> reply = new AtomicReference<>();
        view.callFromDart("com.hawkeye.firebasehelper",
                new MethodCall("saveTaskId", Collections.singletonMap("task_id", "T-42")), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        reply.set("success");
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        reply.set("error " + message);
                    }

                    @Override
                    public void notImplemented() {
                        reply.set("notImplemented");
                    }
                });
        assertEquals("success", reply.get());
        // The null default makes a missing taskId fail as well as a wrong one.
        assertEquals("T-42", activity.getSharedPreferences("HawkeyeSP", Context.MODE_PRIVATE)
                .getString("taskId", null));
    }
}
