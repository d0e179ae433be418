package com.renrirel.knownuggetssdk.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbelia.know_nuggets_package.ChannelTestBase;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app started as the Dart side starts it (MainActivity, the SDK initialised through the
 * know_nuggets_package channel), with organisation org1: Ann Lee (u1, emp-1), Bob Ray (u2) and
 * Cid Fox (u3), and the group Crew (g1) of Bob and Cid. Tests sign Ann in with signIn().
 */
public abstract class SdkScreenTestBase extends ChannelTestBase {

    @Before
    public void startApp() {
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        call("initKNSDK", credentials());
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
        return open(map("screen", screen), host);
    }

    /** The same, with the call's arguments: the screen's name and its extras. */
    protected <T extends Activity> T open(Map<String, Object> arguments, Class<T> host) {
        call("open", arguments);
        assertEquals("success null", reply);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(host.getName(), started.getComponent().getClassName());
        T screenActivity = Robolectric.buildActivity(host, started).setup().get();
        ShadowLooper.idleMainLooper();
        return screenActivity;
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
}
