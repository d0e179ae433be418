/*
 * A Robolectric test checks the automatic check-out at sign-out: the user is seeded as checked in
 * to Depot, the phone's GPS fix is set, and the plugin's signOut call is made. A local geocode
 * server named by the geocode.url property turns the fix into a place name. The test polls the
 * user's attendance events until an event other than the seeded e1 appears, then checks its type,
 * its place name and its stored latitude.
 */
package com.dorbelia.know_nuggets_package;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.firebase.database.DatabaseReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import server.GeocodeServer;

/**
 * The automatic check-out when a checked-in user signs out: the phone's position is turned into an
 * address by the geocoding API (the local replacement named by geocode.url) and kept on the event.
 */
@RunWith(RobolectricTestRunner.class)
public class GeocodedCheckOutTest extends AttendanceTestBase {

    private GeocodeServer geocoder;

    /**
     * Runs after each test, so the property and server do not carry over to the next test.
     */
    @After
    public void stopGeocoder() {
        System.clearProperty("geocode.url");
        if (geocoder != null) geocoder.stop();
    }

    @Test
    public void signOutChecksOutWithTheAddressOfThePhonesPosition() throws Exception {
        // Port 0 lets the server take any free port; url() gives the address it actually bound.
        geocoder = GeocodeServer.start(0);
        geocoder.addPlace("Depot gate, Ring Road", 12.9716, 77.5946);
        geocoder.addPlace("Harbour office", 13.0827, 80.2707);
        System.setProperty("geocode.url", geocoder.url());

        DatabaseReference org = org();
        org.child("users").child("u1").child("assignedProjects").child("p1").setValue(true);
        org.child("projects").child("p1").child("name").setValue("Depot");
        org.child("attendanceEvents").child("u1").child("e1").setValue(map("event", "checkIn", "createdAt", 1000L, "project", "Depot"));
        ShadowLooper.idleMainLooper();

        LocationManager locations = (LocationManager) launcher.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The fix lies a little from the first place added, and the test expects that place's name
        // on the check-out.
        here.setLatitude(12.9720);
        here.setLongitude(77.5950);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        call("signOut", map("tag", "geo-key"));
        shadowOf(locations).simulateLocation(here);

        Map<?, ?> checkOut = null;
        // Up to 100 rounds with 50 ms sleeps; any event key other than the seeded e1 is taken as
        // the check-out.
        for (int i = 0; i < 100 && checkOut == null; i++) {
            ShadowLooper.idleMainLooper();
            Map<?, ?> events = (Map<?, ?>) read(org.child("attendanceEvents").child("u1"));
            for (Object key : events.keySet()) {
                if (!key.equals("e1")) checkOut = (Map<?, ?>) events.get(key);
            }
            if (checkOut == null) Thread.sleep(50);
        }
        assertNotNull(checkOut);
        assertEquals("checkOut", checkOut.get("event"));
        assertEquals("Depot gate, Ring Road", checkOut.get("placeName"));
        // The stored latitude 12.9720 is compared with a tolerance of 1e-9.
        assertEquals(12.972, (Double) ((Map<?, ?>) checkOut.get("location")).get("latitude"), 1e-9);
    }
}
