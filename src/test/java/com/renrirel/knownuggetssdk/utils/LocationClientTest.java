package com.renrirel.knownuggetssdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The location the attendance and sign-out jobs wait for: each waiting listener gets one
 * location, a cached one when there is one, else the next fix, and null when no provider is on.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationClientTest {

    private Context context;
    private ShadowLocationManager shadow;
    private final List<Location> got = new ArrayList<>();
    private final List<Boolean> cached = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Field instance = LocationClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
        shadow = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    private void listen() {
        LocationClient.getInstance().addLastLocationListener((location, isCached) -> {
            got.add(location);
            cached.add(isCached);
        });
    }

    @Test
    public void lastKnownLocationIsGivenOnceAsCached() {
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(59.9);
        last.setTime(1000);
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        listen();
        LocationClient.getInstance().fetchLastLocation(context);
        LocationClient.getInstance().fetchLastLocation(context);
        assertEquals(1, got.size());
        assertEquals(59.9, got.get(0).getLatitude(), 0);
        assertTrue(cached.get(0));
    }

    @Test
    public void withoutACachedLocationTheNextFixIsGiven() {
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        listen();
        LocationClient.getInstance().fetchLastLocation(context);
        assertTrue(got.isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(10.7);
        shadow.simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals(1, got.size());
        assertEquals(10.7, got.get(0).getLongitude(), 0);
        assertFalse(cached.get(0));
    }

    @Test
    public void noProviderGivesNull() {
        shadow.setLocationEnabled(false);
        listen();
        LocationClient.getInstance().start(context);
        assertEquals(1, got.size());
        assertNull(got.get(0));
    }
}
