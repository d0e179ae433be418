/*
 * Drives the attendance time-history screens through the plugin's open path, using events seeded
 * into the database for user u1. Each test builds TimeHistoryActivity from the intent that open
 * returns and then checks one of three things: its ListView rows, its load-more footer, or the
 * result it returns. One test follows a row tap into TimeHistoryDetailActivity. The last test
 * carries a check-out result back through the launcher to a captured Dart call. Seeding comes
 * before the screen is built, because the list is read right after setup.
 */
package com.dorbelia.know_nuggets_package;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;

/**
 * Time history and one history entry, opened through the plugin's "open".
 */
@RunWith(RobolectricTestRunner.class)
public class TimeHistoryTest extends AttendanceTestBase {

    /**
     * Event i gets the key e%02d and a createdAt of 1000·i, so e03 (3000) is newer than e02
     * (2000); odd i is a check-in and even i is a check-out.
     */
    private void seedEvents(int count) {
        for (int i = 1; i <= count; i++) {
            org().child("attendanceEvents").child("u1").child(String.format("e%02d", i)).setValue(map(
                    "event", i % 2 == 1 ? "checkIn" : "checkOut", "createdAt", 1000L * i, "project", "Depot " + i,
                    "notes", "note " + i,
                    "location", map("latitude", 12.5, "longitude", 77.5, "address", "Gate " + i)));
        }
        // Runs pending main-looper work so the writes have settled before any screen reads them.
        ShadowLooper.idleMainLooper();
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.lvCheckInHistory);
    }

    @Test
    public void historyListsTheLatestEventsAndOpensOne() {
        seedEvents(3);
        Intent intent = open("timeHistory");
        Activity history = Robolectric.buildActivity(TimeHistoryActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        ListView list = list(history);
        // ListView creates its row views only during layout, so without measure and layout
        // getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // Newest first, no "load more" footer for a short list.
        assertEquals(3, list.getAdapter().getCount());
        // e03 has the largest createdAt, so newest-first puts it at position 0; because 3 is odd,
        // the row reads as a check-in for Depot 3.
        assertEquals("e03", ((AttendanceEvent) list.getAdapter().getItem(0)).getKey());
        String row = texts(list.getChildAt(0));
        assertTrue(row, row.contains("Check in") && row.contains("Depot 3"));

        // Position 1 is e02, an even event, so the detail screen must show a check-out with note 2
        // and Gate 2.
        shadowOf(list).performItemClick(1);
        Intent detailIntent = shadowOf(history).getNextStartedActivity();
        assertEquals(TimeHistoryDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(TimeHistoryDetailActivity.class, detailIntent).setup().get();
        String shown = texts(content(detail));
        assertTrue(shown, shown.contains("Check out") && shown.contains("note 2") && shown.contains("Gate 2"));
    }

    @Test
    public void loadMorePagesOlderEventsWithoutRepeats() {
        seedEvents(25);
        Activity history = Robolectric.buildActivity(TimeHistoryActivity.class, open("timeHistory")).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = list(history);
        // Of the 25 events, the first page holds ten, e25 down to e16; the footer is subtracted
        // because the adapter counts it.
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());

        // getCount includes the footer, so the last position is the load-more button itself, and
        // the same button is clicked again below.
        Button loadMore = (Button) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        loadMore.performClick();
        ShadowLooper.idleMainLooper();
        // 19 is 10 plus 9: the second page adds e15 down to e07, and e16 appears only at index 9,
        // so the boundary event is not listed twice.
        assertEquals(19, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("e16", ((AttendanceEvent) list.getAdapter().getItem(9)).getKey());
        assertEquals("e07", ((AttendanceEvent) list.getAdapter().getItem(18)).getKey());

        // The last, short page ends the paging.
        loadMore.performClick();
        ShadowLooper.idleMainLooper();
        // Six events remain, e06 to e01, fewer than a full page, so the footer is removed and e01
        // ends the list at index 24.
        assertEquals(25, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals(0, list.getFooterViewsCount());
        assertEquals("e01", ((AttendanceEvent) list.getAdapter().getItem(24)).getKey());
    }

    @Test
    public void anOpenCheckInCanBeCheckedOutFromTheHistory() {
        seedEvents(2);
        // Only e01, the check-in of the pair, gets cache data, and the assertions below tie that
        // data to the check-out button and the query event.
        org().child("attendanceCacheData").child("u1").child("e01").setValue(map("queryEvent", "Depot 1"));
        ShadowLooper.idleMainLooper();
        Intent intent = open("timeHistory")
                .putExtra("user", UserUtils.getCurrentUser(launcher))
                .putExtra("isMultiCheckin", true);
        Activity history = Robolectric.buildActivity(TimeHistoryActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = list(history);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);

        // Position 1 is e01, the older event, because the list is newest first.
        AttendanceEvent open = (AttendanceEvent) list.getAdapter().getItem(1);
        assertTrue(open.isShowCheckOutBtn());
        assertEquals("Depot 1", open.getQueryEvent());
        assertFalse(((AttendanceEvent) list.getAdapter().getItem(0)).isShowCheckOutBtn());

        list.getChildAt(1).findViewById(R.id.tvCheckOut).performClick();
        assertTrue(history.isFinishing());
        AttendanceEvent returned = (AttendanceEvent) shadowOf(history).getResultIntent().getSerializableExtra("attendanceEvent");
        assertNotNull(returned);
        assertEquals("e01", returned.getKey());

        // the result goes back to the launcher, whose plugin hands the event on to Dart
        List<MethodCall> toDart = new ArrayList<>();
        // Collects every call the plugin sends toward Dart instead of delivering it.
        view.setDartReceiver((channel, call, r) -> toDart.add(call));
        shadowOf(launcher).receiveResult(intent, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        assertEquals("onScreenResult", toDart.get(0).method);
        assertEquals("timeHistory", toDart.get(0).argument("screen"));
        Map<String, Object> event = toDart.get(0).argument("attendanceEvent");
        assertEquals("e01", event.get("key"));
        // The map holds 1000L, the createdAt seeded for e01, so the value keeps its Long type.
        assertEquals(1000L, event.get("createdAt"));
    }
}
