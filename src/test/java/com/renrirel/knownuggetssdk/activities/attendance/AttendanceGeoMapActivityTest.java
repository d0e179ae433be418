/*
 * Exercises the map shown when an attendance check-in or check-out fails, fed one project with a
 * single circular geofence. The test instance registers itself on the default EventBus before each
 * test and collects every AttendanceGeoActivityEvent the screen posts. Each button's outcome is
 * read from that list, and Cancel is expected to post none. Static Play services wrappers are
 * reset first, so each run starts as a fresh process would.
 */
package com.renrirel.knownuggetssdk.activities.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.wrappers.Wrappers;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.bus.events.AttendanceGeoActivityEvent;
import com.renrirel.knownuggetssdk.modelClasses.Project;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The could-not-check-in map: what it says about the nearest site, and the action each button
 * hands back to the attendance screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceGeoMapActivityTest {

    /**
     * Filled by onEvent in posting order; JUnit makes a new instance for each test, so indexes 0
     * and 1 refer only to events of the current test.
     */
    private final List<AttendanceGeoActivityEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(AttendanceGeoActivityEvent event) {
        events.add(event);
    }

    @Before
    public void listen() throws Exception {
        // Play services keeps the package manager of the first app it asked (the map asks it
        // whether Play services is there): forget it, as a new process would.
        for (Field field : Wrappers.class.getDeclaredFields()) {
            // Only static fields whose type is Wrappers itself are replaced with a fresh instance;
            // any other static field is left as it is.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == Wrappers.class) {
                field.setAccessible(true);
                field.set(null, new Wrappers());
            }
        }
        // Registering after the reset, and unregistering in stop, keeps this instance from
        // receiving events of later tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * checkIn selects the check-in or check-out wording and offSite whether the offsite button is
     * offered, as the assertions below show. The project is 1234.56 m away.
     */
    private AttendanceGeoMapActivity start(boolean checkIn, boolean offSite) {
        Project project = new Project();
        project.setName("Depot");
        project.setDistanceInMeters(1234.56);
        HashMap<String, Object> fence = new HashMap<>();
        fence.put("latitude", 12.9);
        fence.put("longitude", 77.6);
        fence.put("radius", 200L);
        ArrayList<Object> coordinates = new ArrayList<>();
        coordinates.add(fence);
        project.setCoordinates(coordinates);
        ArrayList<Project> projects = new ArrayList<>();
        projects.add(project);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttendanceGeoMapActivity.class)
                .putExtra("", checkIn)
                .putExtra("showCheckInOutAnyway", offSite)
                .putExtra("projects", projects);
        return Robolectric.buildActivity(AttendanceGeoMapActivity.class, intent).setup().get();
    }

    private static String text(AttendanceGeoMapActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void checkInOffSiteAndRetryAreHandedBack() {
        AttendanceGeoMapActivity activity = start(true, true);
        assertEquals("Could not check in", text(activity, R.id.tvTitle));
        // Name and distance are joined without a space, and the distance is shown in kilometres
        // with two decimals: 1234.56 m becomes 1.23 KM.
        assertEquals("Your closest area Depot1.23 KM away.", text(activity, R.id.tvMessage));
        assertEquals("Check in offsite", text(activity, R.id.tvCheckInOutAnyway));

        activity.findViewById(R.id.tvCheckInOutAnyway).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, events.size());
        assertTrue(events.get(0).isCheckIn() && events.get(0).isCheckInAnyway() && !events.get(0).isRetry());

        // A fresh screen for the retry path; the list still holds the first event, so the retry
        // lands at index 1.
        activity = start(true, true);
        activity.findViewById(R.id.tvRetry).performClick();
        assertTrue(events.get(1).isRetry() && events.get(1).isCheckIn());
    }

    @Test
    public void checkOutScreenOffersOffSiteOnlyWhenAllowedAndCancelSendsNothing() {
        AttendanceGeoMapActivity activity = start(false, false);
        assertEquals("Could not check out", text(activity, R.id.tvTitle));
        // With offSite false the offsite button is gone, and Cancel must finish the screen without
        // posting any event.
        assertEquals(View.GONE, activity.findViewById(R.id.tvCheckInOutAnyway).getVisibility());
        activity.findViewById(R.id.tvCancel).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(events.isEmpty());

        activity = start(false, true);
        activity.findViewById(R.id.tvCheckInOutAnyway).performClick();
        assertTrue(events.get(0).isCheckOutAnyway());
        assertFalse(events.get(0).isCheckIn());
    }
}
