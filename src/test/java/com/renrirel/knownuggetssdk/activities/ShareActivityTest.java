package com.renrirel.knownuggetssdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorbelia.know_nuggets_package.CreateShiftActivity;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * ShareActivity for the kinds that no other test follows into it: a form response sent to Bob and
 * the group Crew (Bob and Cid), and a new shift as the create-shift screen starts it (content and
 * incidents: NewNuggetTest, IncidentsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends SdkScreenTestBase {

    private ShareActivity share(Intent intent, boolean groups) {
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView users = screen.findViewById(ViewIds.rvUsersList);
        users.measure(0, 0);
        users.layout(0, 0, 1000, 2000);
        // The signed-in user is not offered; the others by name.
        assertEquals(Arrays.asList("Bob Ray", "Cid Fox"), Arrays.asList(
                texts(users.getChildAt(0)).get(0), texts(users.getChildAt(1)).get(0)));
        users.getChildAt(0).findViewById(ViewIds.llSelect).performClick();
        if (groups) {
            ((ViewPager) screen.findViewById(ViewIds.vpShare)).setCurrentItem(1);
            RecyclerView list = screen.findViewById(ViewIds.rvGroupsList);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            list.getChildAt(0).performClick();
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        screen.findViewById(ViewIds.tvSend).performClick();
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The message of the success dialog that the send shows; its OK ends the screen. */
    private static String confirm(ShareActivity screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = texts(dialog.getWindow().getDecorView());
        assertEquals("Success", texts.get(0));
        dialog.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        return texts.get(1);
    }

    @Test
    public void aFormResponseReachesThePickedUserAndTheGroupsMembersOnce() {
        signIn();
        org().child("forms").child("lookups").child("u1").child("sentForms").child("f1").child("name").setValue("Audit");
        // Built by hand: nothing in the app starts this kind (README, Forms).
        ShareActivity screen = share(new Intent(activity, ShareActivity.class).putExtra("authorId", "u1").putExtra("nuggetId", "f1")
                .putExtra("isFromForm", true).putExtra("formResponseId", 77L), true);
        assertEquals(screen.getString(StringResources.form_submitted_successfully), confirm(screen));
        assertEquals("Audit", read(org().child("forms").child("lookups").child("u3").child("receivedForms").child("f1").child("name")));
        assertEquals("u1", read(org().child("forms").child("lookups").child("u2").child("receivedForms").child("f1")
                .child("responses").child("77").child("sharedBy")));
    }

    @Test
    public void aNewShiftReachesThePickedUsers() {
        signIn();
        org().child("projects").child("p1").child("name").setValue("Depot");
        CreateShiftActivity create = open("createShift", CreateShiftActivity.class);
        ((EditText) create.findViewById(ViewIds.etRole)).setText("Guard");
        create.findViewById(ViewIds.locationLayout).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView locations = ((DialogFragment) create.getSupportFragmentManager().findFragmentByTag("LocationListDialog"))
                .getDialog().findViewById(ViewIds.rvItems);
        locations.measure(0, 0);
        locations.layout(0, 0, 1000, 2000);
        long now = SystemClock.uptimeMillis();
        locations.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        locations.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        create.findViewById(ViewIds.tvAssignShift).performClick();

        // Its share screen has no groups tab; the shift is given to Bob.
        Intent intent = shadowOf(create).getNextStartedActivity();
        ShareActivity screen = share(intent, false);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(screen.getString(StringResources.shift_share_message), confirm(screen));
        String shiftDay = (String) ((Map<?, ?>) intent.getSerializableExtra("shiftMap")).get("shiftDay");
        Map<?, ?> day = (Map<?, ?>) read(org().child("shifts").child("days").child(shiftDay));
        assertEquals(1, day.size());
        Map<?, ?> given = (Map<?, ?>) day.values().iterator().next();
        assertEquals("u2", given.get("userId"));
        assertEquals("Guard", given.get("role"));
        assertEquals("Depot", given.get("location"));
    }
}
