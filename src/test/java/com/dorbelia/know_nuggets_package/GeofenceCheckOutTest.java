package com.dorbelia.know_nuggets_package;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.dorbelia.hawkeye_app.PlayServicesLocation;
import com.dorbelia.hawkeye_app.RunningServices;
import com.dorbelia.hawkeye_app.SystemPart;
import com.renrirel.knownuggetssdk.geofencingApi.GeofencingApiHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import server.GeocodeServer;

/**
 * The geofence auto check-out, started on the channel: the fences of the user's projects go to
 * Play services (the stand-in beside the launcher), which tells the app when the phone leaves one;
 * a user checked in to that project is checked out where the phone is, with the address of the
 * geocoding replacement, and told so; moving within the fence, or out of another project's, changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceCheckOutTest extends AttendanceTestBase {

    private GeocodeServer geocoder;

    @After
    public void stopGeocoder() {
        System.clearProperty("geocode.url");
        if (geocoder != null) geocoder.stop();
    }

    private Map<?, ?> events() {
        return (Map<?, ?>) read(org().child("attendanceEvents").child("u1"));
    }

    /** The phone moves there, and its clock runs a few seconds (its fixes come once a second). */
    private void moveTo(String place) throws Exception {
        SystemPart.location(launcher.getApplication(), place);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void leavingTheCheckedInProjectChecksOut() throws Exception {
        geocoder = GeocodeServer.start(0);
        geocoder.addPlace("Depot gate", 12.9716, 77.5946);
        System.setProperty("geocode.url", geocoder.url());
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        org().child("users").child("u1").child("assignedProjects").setValue(map("p1", true, "p2", true));
        org().child("projects").child("p1").setValue(map("name", "Depot", "coordinates",
                Collections.singletonList(map("latitude", 12.9716, "longitude", 77.5946, "radius", 200))));
        org().child("projects").child("p2").setValue(map("name", "Yard", "coordinates",
                Collections.singletonList(map("latitude", 12.9730, "longitude", 77.5946, "radius", 200))));
        org().child("attendanceEvents").child("u1").child("e1").setValue(map("event", "checkIn", "createdAt", 1000L, "project", "Depot"));
        SystemPart.location(launcher.getApplication(), "12.9722,77.5946");
        ShadowLooper.idleMainLooper();

        // started twice before the first fix: each fence setting asks for one fix
        for (int i = 0; i < 2; i++) {
            call("startGeofencing", null);
            assertEquals("success null", reply);
            new RunningServices().run();
        }
        // within the Depot's fence, out of the Yard's, where the user is not checked in
        moveTo("12.9706,77.5946");
        assertEquals(1, events().size());
        for (Object request : PlayServicesLocation.updateRequests()) {
            assertFalse(request.getClass().getName().startsWith(GeofencingApiHelper.class.getName()));
        }

        moveTo("13.01,77.71");
        Map<?, ?> checkOut = null;
        for (int i = 0; i < 100 && checkOut == null; i++) {
            ShadowLooper.idleMainLooper();
            for (Map.Entry<?, ?> event : events().entrySet()) {
                if (!event.getKey().equals("e1")) checkOut = (Map<?, ?>) event.getValue();
            }
            if (checkOut == null) Thread.sleep(50);
        }
        assertNotNull(checkOut);
        assertEquals("checkOut", checkOut.get("event"));
        assertEquals("e1", checkOut.get("key"));
        assertEquals("Depot", checkOut.get("project"));
        assertEquals("Depot gate", checkOut.get("placeName"));
        Map<?, ?> location = (Map<?, ?>) checkOut.get("location");
        assertEquals(Arrays.asList(13.01, 77.71), Arrays.asList(location.get("latitude"), location.get("longitude")));
        NotificationManager notifications = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean told = false;
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            told |= String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).equals(
                    launcher.getString(com.renrirel.knownuggetssdk.StringResources.you_have_signed_out));
        }
        assertTrue(told);
    }
}
