/*
 * Builds an AttendanceView inside a plain AppCompatActivity, with location and camera permissions
 * granted and a GPS fix set. It runs a check-in and a check-out through the view and checks the
 * events written under attendanceEvents/u1. The check-in goes through the camera screen: the click
 * starts TimeCameraActivity, and the test then posts the StartShiftImageEvent that the view
 * receives from the default EventBus. The check-out runs after the fix and the GPS provider are
 * removed, and clicking the negative button of the dialog shown then records it. The finally block
 * detaches the view and clears LocationClient's static instance, so later tests start with
 * neither.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dorbelia.know_nuggets_package.AttendanceTestBase;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.TimeCameraActivity;
import com.renrirel.knownuggetssdk.bus.events.StartShiftImageEvent;
import com.renrirel.knownuggetssdk.utils.LocationClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

/**
 * The attendance view of the signed-in user: the selfie from the camera screen is checked in with
 * the device's location through the presenter; with no location the check-out goes to the fixed
 * place and closes that check-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceViewTest extends AttendanceTestBase {

    @Test
    public void checkInWithTheLocationThenCheckOutAnywayWithout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front; the flow below expects the camera screen to start
        // straight after the check-in click.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.97);
        here.setLongitude(77.59);
        here.setTime(System.currentTimeMillis());
        // Stamped with the current time, so the fix is fresh when the view asks for it.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Written and flushed before the view is created, so the preferences are already in place
        // when the view is built.
        org().child("details").child("preferences").setValue(map("selfieConfig", "default", "isFetchDeviceTime", false, "MLConfig", ""));
        ShadowLooper.idleMainLooper();

        // setup takes the host to the resumed state; setContentView then attaches the view to the
        // window.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AttendanceView view = new AttendanceView(host);
        host.setContentView(view);
        ShadowLooper.idleMainLooper();
        // The cleanup has to run even when an assertion fails, or the view and the location client
        // would carry over to later tests.
        try {
            checkInAndOut(host, view, locations);
        } finally {
            // Off the window, the view leaves the event bus that the next tests' camera posts to.
            ((ViewGroup) view.getParent()).removeView(view);
            // The location client is bound to this test's application: the next test starts anew.
            java.lang.reflect.Field client = LocationClient.class.getDeclaredField("instance");
            // The static field is reached by reflection; if it is renamed, getDeclaredField throws
            // and the test fails.
            client.setAccessible(true);
            client.set(null, null);
        }
        // Removal from the window is what unregisters the view from the bus; a view still
        // registered would receive the next tests' image events.
        assertFalse(EventBus.getDefault().isRegistered(view));
    }

    private void checkInAndOut(AppCompatActivity host, AttendanceView view, LocationManager locations) {

        // The check-in asks for a selfie; the camera screen hands it back through the bus.
        view.findViewById(R.id.btnCheckIn).performClick();
        // The click must have started the camera screen; if it did not, the Intent is null and
        // getComponent throws.
        Intent camera = shadowOf(host).getNextStartedActivity();
        assertEquals(TimeCameraActivity.class.getName(), camera.getComponent().getClassName());
        // The image bytes that the camera screen would send are posted directly on the default
        // bus.
        EventBus.getDefault().post(new StartShiftImageEvent(new byte[]{1, 2, 3}));
        // Runs the delayed UI tasks as well, then drains the looper so the database write has
        // finished before the read.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        ShadowLooper.idleMainLooper();

        Map<?, ?> events = (Map<?, ?>) read(org().child("attendanceEvents").child("u1"));
        assertEquals(1, events.size());
        // With exactly one event, its only key is the check-in's.
        String checkInKey = (String) events.keySet().iterator().next();
        Map<?, ?> checkIn = (Map<?, ?>) events.get(checkInKey);
        assertEquals("checkIn", checkIn.get("event"));
        // No project was chosen, so the check-in carries the general_type string.
        assertEquals(host.getString(R.string.general_type), checkIn.get("project"));
        // The latitude comes from the fix set above, compared within 1e-9.
        assertEquals(12.97, (Double) ((Map<?, ?>) checkIn.get("location")).get("latitude"), 1e-9);
        assertEquals(View.VISIBLE, view.findViewById(R.id.btnCheckOut).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.btnCheckIn).getVisibility());

        // No location now: the check-out is offered at the fixed place, and closes the check-in.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Called directly with empty image bytes, without going through the camera screen.
        view.tryCheckOut(new byte[0]);
        ShadowLooper.idleMainLooper();
        // The dialog shown when no location is available; its negative button is what leads to the
        // check-out asserted below.
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        events = (Map<?, ?>) read(org().child("attendanceEvents").child("u1"));
        assertEquals(2, events.size());
        Map<?, ?> checkOut = null;
        // Of the two events, the one whose key differs from the check-in's is the check-out.
        for (Object key : events.keySet()) if (!key.equals(checkInKey)) checkOut = (Map<?, ?>) events.get(key);
        assertEquals("checkOut", checkOut.get("event"));
        assertEquals(checkInKey, checkOut.get("key"));
        // A fixed latitude that is not the device's earlier fix of 12.97.
        assertEquals(66.5295485, (Double) ((Map<?, ?>) checkOut.get("location")).get("latitude"), 1e-9);
        // Closing the check-in brings the check-in button back.
        assertTrue(view.findViewById(R.id.btnCheckIn).getVisibility() == View.VISIBLE);
    }
}
