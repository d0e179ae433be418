package com.dorbelia.know_nuggets_package;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceReportEvent;

import org.junit.Test;

import java.util.Calendar;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The attendance report, opened through the plugin's "open": the organization's events of the
 * day picked in the spinner, as the report function answers them.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceReportTest extends AttendanceTestBase {

    @Test
    public void reportShowsTheEventsOfThePickedDay() {
        // Noon of today, so that every event stays on its day whenever the test runs.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        long now = noon.getTimeInMillis();
        db().child("users").child("u2").setValue(map("firstName", "Bo", "lastName", "Lind", "organization", "org1"));
        org().child("attendanceEvents").child("u1").child("a").setValue(map("event", "checkIn", "createdAt", now - 1000,
                "location", map("latitude", 12.5, "longitude", 77.5, "inaccurate", false)));
        org().child("attendanceEvents").child("u2").child("b").setValue(map("event", "checkOut", "createdAt", now - 500));
        org().child("attendanceEvents").child("u2").child("c").setValue(map("event", "checkIn", "createdAt", now - 2 * 86400000L));
        ShadowLooper.idleMainLooper();

        Activity report = Robolectric.buildActivity(AttendanceReportActivity.class, open("attendanceReport")).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = report.findViewById(R.id.attendanceListView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.eventProgress).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        AttendanceReportEvent first = (AttendanceReportEvent) list.getAdapter().getItem(0);
        assertEquals("Ann", first.getName());
        assertEquals("checkIn", first.event);
        assertEquals(12.5, first.getLat(), 0);
        assertEquals("Bo Lind", ((AttendanceReportEvent) list.getAdapter().getItem(1)).getName());
        String row = texts(list.getAdapter().getView(1, null, list));
        assertEquals("Bo Lind|Check out|", row.substring(0, row.lastIndexOf("|", row.length() - 2) + 1));

        // A row with a place opens it in a maps app; there is none here.
        shadowOf(list).performItemClick(0);
        assertEquals("No maps app founs", ShadowToast.getTextOfLatestToast());

        // Two days back: one event; yesterday: none, and the report says so.
        Spinner spinner = report.findViewById(R.id.dateSpinner);
        spinner.setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        spinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, report.findViewById(R.id.eventNoDataTv).getVisibility());
    }
}
