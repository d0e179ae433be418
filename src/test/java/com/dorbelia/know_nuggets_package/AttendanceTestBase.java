package com.dorbelia.know_nuggets_package;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbelia.hawkeye_app.MainActivity;

import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

/**
 * The attendance screens as the app reaches them: the launcher, the SDK's channel (init, sign-in
 * of user u1 of organization org1, open), data seeded through the database stand-in.
 */
public abstract class AttendanceTestBase extends ChannelTestBase {

    protected MainActivity launcher;

    @Before
    public void startApp() {
        launcher = activity;
        call("initKNSDK", credentials());
        org().child("apiKey").setValue("org-key");
        db().child("users").child("u1").setValue(map("identifier", "emp-7", "organization", "org1", "firstName", "Ann"));
        ShadowLooper.idleMainLooper();
        call("authenticateUser", map("apiKey", "org-key", "userIdentifier", "emp-7"));
        assertEquals("success true", reply);
    }

    /** Opens a screen through the plugin and gives the Intent that it started. */
    protected Intent open(String screen) {
        call("open", map("screen", screen));
        assertEquals("success null", reply);
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** The texts of the shown TextViews under a view, in order, joined by "|". */
    protected static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    protected static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
