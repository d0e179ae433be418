package com.renrirel.knownuggetssdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * ShareActivity for the kind that no other test follows into it: a form response sent to Bob and
 * the group Crew (Bob and Cid) (content and incidents: NewNuggetTest, IncidentsTest; a shift:
 * CreateShiftTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends SdkScreenTestBase {

    private ShareActivity share(Intent intent) {
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView users = screen.findViewById(ViewIds.rvUsersList);
        users.measure(0, 0);
        users.layout(0, 0, 1000, 2000);
        // The signed-in user is not offered; the others by name.
        assertEquals(Arrays.asList("Bob Ray", "Cid Fox"), Arrays.asList(
                texts(users.getChildAt(0)).get(0), texts(users.getChildAt(1)).get(0)));
        users.getChildAt(0).findViewById(ViewIds.llSelect).performClick();
        ((ViewPager) screen.findViewById(ViewIds.vpShare)).setCurrentItem(1);
        RecyclerView list = screen.findViewById(ViewIds.rvGroupsList);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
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
                .putExtra("isFromForm", true).putExtra("formResponseId", 77L));
        assertEquals(screen.getString(StringResources.form_submitted_successfully), confirm(screen));
        assertEquals("Audit", read(org().child("forms").child("lookups").child("u3").child("receivedForms").child("f1").child("name")));
        assertEquals("u1", read(org().child("forms").child("lookups").child("u2").child("receivedForms").child("f1")
                .child("responses").child("77").child("sharedBy")));
    }
}
