package com.dorbelia.know_nuggets_package;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.renrirel.knownuggetssdk.broadcastReceivers.GeofenceBroadcastReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Map;

import server.GeocodeServer;

/**
 * The geofence auto check-out: Play services reports that the phone left a project's geofence
 * (the test plays its GeofencingEvent); a user checked in to that project is checked out where the
 * phone is, with the address of the geocoding replacement; leaving another project changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceCheckOutTest extends AttendanceTestBase {

    private GeocodeServer geocoder;

    @After
    public void stopGeocoder() {
        System.clearProperty("geocode.url");
        if (geocoder != null) geocoder.stop();
    }

    private static Geofence geofence(String requestId) {
        Geofence geofence = mock(Geofence.class);
        when(geofence.getRequestId()).thenReturn(requestId);
        return geofence;
    }

    @Test
    public void leavingTheCheckedInProjectChecksOut() throws Exception {
        geocoder = GeocodeServer.start(0);
        geocoder.addPlace("Depot gate", 12.9716, 77.5946);
        System.setProperty("geocode.url", geocoder.url());
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) launcher.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9720);
        here.setLongitude(77.5950);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        org().child("attendanceEvents").child("u1").child("e1").setValue(map("event", "checkIn", "createdAt", 1000L, "project", "Depot"));
        ShadowLooper.idleMainLooper();

        Geofence harbour = geofence("Harbour#@#13.08#@#80.27");
        Geofence depot = geofence("Depot#@#12.9716#@#77.5946");
        GeofencingEvent exit = mock(GeofencingEvent.class);
        when(exit.getGeofenceTransition()).thenReturn(Geofence.GEOFENCE_TRANSITION_EXIT);
        when(exit.getTriggeringGeofences()).thenReturn(Arrays.asList(harbour));
        try (MockedStatic<GeofencingEvent> events = mockStatic(GeofencingEvent.class)) {
            events.when(() -> GeofencingEvent.fromIntent(any(Intent.class))).thenReturn(exit);
            launcher.sendBroadcast(new Intent(launcher, GeofenceBroadcastReceiver.class));
            ShadowLooper.idleMainLooper();
            assertEquals(1, ((Map<?, ?>) read(org().child("attendanceEvents").child("u1"))).size());

            when(exit.getTriggeringGeofences()).thenReturn(Arrays.asList(depot));
            launcher.sendBroadcast(new Intent(launcher, GeofenceBroadcastReceiver.class));
            Map<?, ?> checkOut = null;
            for (int i = 0; i < 100 && checkOut == null; i++) {
                ShadowLooper.idleMainLooper();
                shadowOf(locations).simulateLocation(here);
                Map<?, ?> all = (Map<?, ?>) read(org().child("attendanceEvents").child("u1"));
                for (Object key : all.keySet()) if (!key.equals("e1")) checkOut = (Map<?, ?>) all.get(key);
                if (checkOut == null) Thread.sleep(50);
            }
            assertNotNull(checkOut);
            assertEquals("checkOut", checkOut.get("event"));
            assertEquals("e1", checkOut.get("key"));
            assertEquals("Depot", checkOut.get("project"));
            assertEquals("Depot gate", checkOut.get("placeName"));
        }
    }
}
