/*
 * One Robolectric test walks through creating a shift: a role is typed, the location is picked
 * from a dialog, and the assign tap moves on to ShareActivity with the shift's details in the
 * intent. It first checks that assigning without a location is refused with a toast and starts
 * nothing. It then builds the share screen from that intent, selects Bob and sends, and reads back
 * the shift written under shifts/days for the day carried in the intent's shiftMap extra.
 */
package com.dorbelia.know_nuggets_package;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Create a shift: role and location picked, default 9 to 5 today, on to ShareActivity, which gives
 * it to the picked user; a shift without a location is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateShiftTest extends AttendanceTestBase {

    /**
     * Lays the list out at 1000x2000, then sends a down and an up event 50 ms apart, 5 px inside
     * the row's top-left corner. It does not idle the looper, so callers do that themselves.
     */
    private static void tap(RecyclerView list, View row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aShiftGoesOnToSharingWithItsDetails() {
        org().child("projects").child("p1").child("name").setValue("Depot");
        db().child("users").child("u2").setValue(map("identifier", "emp-8", "organization", "org1",
                "firstName", "Bob", "lastName", "Ray", "isActive", true));
        ShadowLooper.idleMainLooper();
        Intent intent = open("createShift");
        Activity screen = Robolectric.buildActivity(CreateShiftActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.etRole)).setText("Driver");

        // With no location chosen, the assign tap only shows a toast and starts no activity.
        screen.findViewById(R.id.tvAssignShift).performClick();
        assertEquals("Please select location", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(screen).getNextStartedActivity() == null);

        screen.findViewById(R.id.locationLayout).performClick();
        ShadowLooper.idleMainLooper();
        // The location picker is found by its fragment tag in the support fragment manager.
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                ((androidx.appcompat.app.AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag("LocationListDialog");
        RecyclerView list = dialog.getDialog().findViewById(R.id.rvItems);
        // The rows are searched by their text, so no row order is assumed; if no row showed
        // "Depot", depot would stay null and tap would fail.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View depot = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains("Depot")) depot = row;
        }
        tap(list, depot);
        ShadowLooper.idleMainLooper();
        assertEquals("Depot", ((TextView) screen.findViewById(R.id.tvLocation)).getText().toString());

        screen.findViewById(R.id.tvAssignShift).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("isShiftCreation", false));
        assertEquals("u1", share.getStringExtra("authorId"));
        // The create screen finishes itself once it has handed the shift on.
        assertTrue(screen.isFinishing());

        // Its share screen (no groups tab) gives the shift to Bob, and the shift is written for him.
        ShareActivity sharing = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView users = sharing.findViewById(R.id.rvUsersList);
        users.measure(0, 0);
        users.layout(0, 0, 1000, 2000);
        assertEquals("Bob Ray|", texts(users.getChildAt(0)));
        users.getChildAt(0).findViewById(R.id.llSelect).performClick();
        // Two seconds of main-looper time are run, so delayed work after the selection can
        // complete.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        sharing.findViewById(R.id.tvSend).performClick();
        // Idling five times lets callbacks that are posted one after another finish before the
        // result is checked.
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(sharing).getResultCode());
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(texts(done.getWindow().getDecorView()).contains(sharing.getString(R.string.shift_share_message)));
        done.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(sharing.isFinishing());
        // The shift's day key comes from the shiftMap extra that the create screen put into the
        // share intent.
        String shiftDay = (String) ((Map<?, ?>) share.getSerializableExtra("shiftMap")).get("shiftDay");
        Map<?, ?> day = (Map<?, ?>) read(org().child("shifts").child("days").child(shiftDay));
        assertEquals(1, day.size());
        Map<?, ?> given = (Map<?, ?>) day.values().iterator().next();
        assertEquals("u2", given.get("userId"));
        assertEquals("Driver", given.get("role"));
        assertEquals("Depot", given.get("location"));
        // The default 9 to 5 shift is 8 hours, so 8 × 60 = 480 minutes.
        assertEquals(480L, ((Number) given.get("durationMin")).longValue());
    }
}
