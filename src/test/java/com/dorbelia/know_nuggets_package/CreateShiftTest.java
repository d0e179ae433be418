package com.dorbelia.know_nuggets_package;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * Create a shift: role and location picked, default 9 to 5 today, on to ShareActivity with the
 * shift; a shift without a location is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateShiftTest extends AttendanceTestBase {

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
        ShadowLooper.idleMainLooper();
        Intent intent = open("createShift");
        Activity screen = Robolectric.buildActivity(CreateShiftActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.etRole)).setText("Driver");

        screen.findViewById(R.id.tvAssignShift).performClick();
        assertEquals("Please select location", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(screen).getNextStartedActivity() == null);

        screen.findViewById(R.id.locationLayout).performClick();
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                ((androidx.appcompat.app.AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag("LocationListDialog");
        RecyclerView list = dialog.getDialog().findViewById(R.id.rvItems);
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
        HashMap<?, ?> shift = (HashMap<?, ?>) share.getSerializableExtra("shiftMap");
        assertEquals("Driver", shift.get("role"));
        assertEquals("Depot", shift.get("location"));
        assertEquals(480L, ((Number) shift.get("durationMin")).longValue());
        assertTrue(screen.isFinishing());
    }
}
