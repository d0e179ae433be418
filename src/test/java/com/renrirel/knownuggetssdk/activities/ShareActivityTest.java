package com.renrirel.knownuggetssdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * ShareActivity, started as the SDK's screens start it: content, an incident, a form response and
 * a shift, each sent to Bob and to the group Crew (Bob and Cid) picked in its share screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends SdkScreenTestBase {

    private ShareActivity share(Intent extras, boolean groups) {
        Intent intent = new Intent(activity, ShareActivity.class).putExtras(extras).putExtra("authorId", "u1");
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
    public void contentIncidentsFormResponsesAndShiftsReachThePickedUsersAndGroups() {
        signIn();
        ShareActivity screen = share(new Intent().putExtra("nuggetId", "n1").putExtra("classificationType", "general"), true);
        assertEquals(screen.getString(StringResources.content_share_msg), confirm(screen));
        Map<?, ?> feed = (Map<?, ?>) read(org().child("userFeed"));
        assertEquals(2, feed.size());
        assertEquals("u1", read(org().child("userFeed").child("u3").child("general").child("n1").child("author")));

        screen = share(new Intent().putExtra("nuggetId", "i1").putExtra("isFromIncidentShare", true)
                .putExtra("classificationType", "tasklist"), true);
        assertEquals(screen.getString(StringResources.issue_share_msg), confirm(screen));
        assertEquals(2, ((Map<?, ?>) read(org().child("issues").child("shareLogs").child("i1"))).size());

        org().child("forms").child("lookups").child("u1").child("sentForms").child("f1").child("name").setValue("Audit");
        screen = share(new Intent().putExtra("nuggetId", "f1").putExtra("isFromForm", true).putExtra("formResponseId", 77L), true);
        assertEquals(screen.getString(StringResources.form_submitted_successfully), confirm(screen));
        assertEquals("Audit", read(org().child("forms").child("lookups").child("u3").child("receivedForms").child("f1").child("name")));
        assertEquals("u1", read(org().child("forms").child("lookups").child("u2").child("receivedForms").child("f1")
                .child("responses").child("77").child("sharedBy")));

        // A new shift goes to the users picked (its screen has no groups tab) and is accepted.
        HashMap<String, Object> shift = new HashMap<>();
        shift.put("shiftDay", "20240502");
        shift.put("role", "Guard");
        screen = share(new Intent().putExtra("isShiftCreation", true).putExtra("shiftMap", shift), false);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(screen.getString(StringResources.shift_share_message), confirm(screen));
        Map<?, ?> day = (Map<?, ?>) read(org().child("shifts").child("days").child("20240502"));
        assertEquals(1, day.size());
        Map<?, ?> given = (Map<?, ?>) day.values().iterator().next();
        assertEquals("u2", given.get("userId"));
        assertEquals("Guard", given.get("role"));
    }
}
