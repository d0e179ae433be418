/*
 * Checks the form list screens against data written to the test database before signIn: order by
 * createdAt, the search filter, the live list's isReceived and isRead marks, the route of a form
 * with drafts to EditedFormsActivity, and the empty text. names measures and lays out a
 * RecyclerView so its rows exist, then reads the first text of each row.
 */
package com.renrirel.knownuggetssdk.views.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.EditedFormsActivity;
import com.dorbelia.know_nuggets_package.FormsListActivity;
import com.dorbelia.know_nuggets_package.FormsLiveActivity;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
import com.renrirel.knownuggetssdk.utils.drafts.DraftStore;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The forms shared with the user, opened through the channel: newest first, filtered by the typed
 * text; with none, the empty text. The live list follows the database and records what the user
 * received and opened. A form with drafts opens its saved entries.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsListTest extends SdkScreenTestBase {

    @Test
    public void sharedFormsNewestFirstAndFiltered() {
        org().child("forms").child("user_forms").child("u1").setValue(map(
                "f1", map("name", "Site audit", "createdAt", 1000L, "isShared", true),
                "f2", map("name", "Fuel log", "createdAt", 3000L, "isShared", true),
                "f3", map("name", "Safety audit", "createdAt", 2000L, "isShared", true)));
        // A form under another user, u2, is the newest of all and must stay out of u1's list.
        org().child("forms").child("user_forms").child("u2").child("f9").setValue(map("name", "Not mine", "createdAt", 5000L));
        signIn();
        FormsListActivity screen = open("forms", FormsListActivity.class);
        RecyclerView list = screen.findViewById(ViewIds.rvList);
        // createdAt 3000, 2000 and 1000 give Fuel log, Safety audit, Site audit.
        assertEquals(Arrays.asList("Fuel log", "Safety audit", "Site audit"), names(list));
        assertEquals(View.GONE, screen.findViewById(ViewIds.progressBar).getVisibility());

        ((EditText) screen.findViewById(ViewIds.etSearch)).setText("AUDIT");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Safety audit", "Site audit"), names(list));
    }

    @Test
    public void liveListMarksReceivedFollowsChangesAndMarksOpenedRead() {
        org().child("forms").child("user_forms").child("u1").child("f1").setValue(map("name", "Site audit", "createdAt", 1000L, "isShared", true));
        // f5 is the newest but not shared, so the live list leaves it out.
        org().child("forms").child("user_forms").child("u1").child("f5").setValue(map("name", "Draft only", "createdAt", 4000L, "isShared", false));
        signIn();
        FormsLiveActivity screen = open("formsLive", FormsLiveActivity.class);
        RecyclerView list = screen.findViewById(ViewIds.rvList);
        assertEquals(Arrays.asList("Site audit"), names(list));
        assertEquals(true, read(org().child("forms/user_forms/u1/f1/isReceived")));

        // A write after the screen is open shows up once the looper idles; createdAt 3000 puts
        // Fuel log above Site audit.
        org().child("forms").child("user_forms").child("u1").child("f2").setValue(map("name", "Fuel log", "createdAt", 3000L, "isShared", true));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Fuel log", "Site audit"), names(list));

        // Row 1 is Site audit; tapping it sets isRead on f1 and leaves f2 untouched.
        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(true, read(org().child("forms/user_forms/u1/f1/isRead")));
        assertEquals(null, read(org().child("forms/user_forms/u1/f2/isRead")));
    }

    @Test
    public void formWithDraftsOpensItsSavedEntriesNewestFirst() {
        org().child("forms").child("user_forms").child("u1").setValue(map(
                "f1", map("name", "Site audit", "createdAt", 1000L, "isShared", true),
                "f2", map("name", "Fuel log", "createdAt", 3000L, "isShared", true)));
        // Two drafts of f1 are saved through DraftStore before signIn; their timestamps become the
        // row dates.
        DraftStore.saveDraft(activity, "f1", 1700000000000L);
        DraftStore.saveDraft(activity, "f1", 1800000000000L);
        signIn();
        FormsListActivity screen = open("forms", FormsListActivity.class);
        RecyclerView list = screen.findViewById(ViewIds.rvList);
        names(list);
        // Row 1 is Site audit, the form with drafts, and it opens EditedFormsActivity.
        list.getChildAt(1).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditedFormsActivity.class.getName(), started.getComponent().getClassName());
        EditedFormsActivity entries = Robolectric.buildActivity(EditedFormsActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView rows = entries.findViewById(ViewIds.rvList);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 2000);
        assertEquals(2, rows.getChildCount());
        // The second text of each row is the draft time, newest first: 1800000000000 above
        // 1700000000000.
        assertEquals(DateTimeUtils.formatDateMonthTime(1800000000000L), texts(rows.getChildAt(0)).get(1));
        assertEquals(DateTimeUtils.formatDateMonthTime(1700000000000L), texts(rows.getChildAt(1)).get(1));

        // The icon of row 0, Fuel log, which has no drafts, starts an intent that, built as
        // EditedFormsActivity, shows its empty text.
        list.getChildAt(0).findViewById(ViewIds.ivFormIcon).performClick();
        EditedFormsActivity none = Robolectric.buildActivity(EditedFormsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("No editable forms"), texts(none.findViewById(ViewIds.tvEmptyList)));
    }

    @Test
    public void noFormsShowsTheEmptyText() {
        // With nothing seeded the list is hidden and the empty text shown.
        signIn();
        FormsListActivity screen = open("forms", FormsListActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.tvEmptyList).getVisibility());
        assertEquals(Arrays.asList("No forms"), texts(screen.findViewById(ViewIds.tvEmptyList)));
        assertEquals(View.GONE, screen.findViewById(ViewIds.rvList).getVisibility());
    }

    /**
     * Same measuring as the form page's column helper, fixed to the first text of each row.
     */
    private static List<String> names(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(texts(list.getChildAt(i)).get(0));
        }
        return names;
    }
}
