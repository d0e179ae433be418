/*
 * Seeds four shift records for one day and location, three of them under the two shift keys that
 * "open" is given. It then opens the all-shift screen from the Intent the launcher started,
 * changes the live data under it, and checks that the rows, their count and their statuses follow.
 */
package com.dorbelia.know_nuggets_package;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.renrirel.knownuggetssdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * All shifts of a day at one location, opened through the plugin's "open": each user's row with
 * the attendance status that the shift's live updates give.
 */
@RunWith(RobolectricTestRunner.class)
public class AllShiftDetailTest extends AttendanceTestBase {

    /**
     * Lays the list out at a fixed 1000 by 3000 pixels so that RecyclerView binds its rows as
     * child views; before any layout it has no children, and the string would be empty. Each row's
     * shown texts come from texts, one row per line.
     */
    private static String rows(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(texts(list.getChildAt(i))).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void rowsFollowTheShiftsLiveUpdates() {
        // Shifts start an hour from now and last eight hours. Clock-ins are set against start: Bo
        // five minutes after it, Ann on it, and later Cy a minute before it.
        long start = System.currentTimeMillis() + 3600000L;
        long end = start + 8 * 3600000L;
        DatabaseReference day = org().child("shifts").child("daily-user-updates").child("20261216").child("loc1");
        day.child("s1").child("r1").setValue(map("userName", "Bo", "startTime", start, "endTime", end, "clockIn", start + 300000L));
        day.child("s1").child("r2").setValue(map("userName", "Ann", "startTime", start, "endTime", end, "clockIn", start));
        day.child("s2").child("r3").setValue(map("userName", "Cy", "startTime", start, "endTime", end));
        day.child("s3").child("r4").setValue(map("userName", "Dee", "startTime", start, "endTime", end));
        ShadowLooper.idleMainLooper();

        // Only s1 and s2 are asked for, so Dee's record under s3 stays out and three rows are
        // expected.
        call("open", map("screen", "allShiftDetail", "shiftItem",
                map("date", "20261216", "locationId", "loc1", "shiftKeys", new ArrayList<>(Arrays.asList("s1", "s2")))));
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(AllShiftDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.findViewById(R.id.all_shift_detail_rv);

        String shown = rows(list);
        assertEquals(3, list.getAdapter().getItemCount());
        String[] lines = shown.split("\n");
        // Expected order and statuses: Ann, clocked in at start, is Attended; Bo, five minutes
        // late, is Late; Cy, with no clock-in, is Scheduled. Each message is the whole list's
        // text.
        assertEquals(shown, true, lines[0].contains("Ann") && lines[0].contains("Attended"));
        assertEquals(shown, true, lines[1].contains("Bo") && lines[1].contains("Late"));
        assertEquals(shown, true, lines[2].contains("Cy") && lines[2].contains("Scheduled"));

        // Two live updates: Cy clocks in, so no row is Scheduled any more, and Bo's record is
        // removed, leaving two rows.
        day.child("s2").child("r3").child("clockIn").setValue(start - 60000L);
        day.child("s1").child("r1").removeValue();
        ShadowLooper.idleMainLooper();
        shown = rows(list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(shown, true, shown.contains("Cy") && !shown.contains("Bo") && !shown.contains("Scheduled"));

        // the view's toolbar is the screen's action bar: its back arrow closes the screen
        android.view.ViewGroup bar = screen.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) bar.getChildAt(i).performClick();
        }
        assertEquals(true, screen.isFinishing());
    }
}
