/*
 * Seeds the user's sentForms or receivedForms lookup, opens the matching list screen, taps a form,
 * and checks that ResponsesFormsListActivity starts with isReceivedForm matching the list.
 * responses builds that screen from the started intent; column lays out a list and reads one text
 * per row.
 */
package com.renrirel.knownuggetssdk.views.forms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.ReceivedFormsActivity;
import com.dorbelia.know_nuggets_package.SentFormsActivity;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.form.ResponsesFormsListActivity;
import com.renrirel.knownuggetssdk.utils.DateTimeUtils;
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
 * The forms the user sent and those shared with him, opened through the channel, each opening the
 * responses of a form, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class SentAndReceivedFormsTest extends SdkScreenTestBase {

    @Test
    public void sentFormsOpenTheirResponses() {
        // f1's responses are keyed by their createdAt; the rows show those times formatted by
        // DateTimeUtils, newest first.
        org().child("forms/lookups/u1/sentForms").setValue(map(
                "f1", map("name", "Site audit", "createdAt", 1000L,
                        "responses", map("1700000000000", map("createdAt", 1700000000000L), "1800000000000", map("createdAt", 1800000000000L))),
                "f2", map("name", "Fuel log", "createdAt", 3000L)));
        signIn();
        SentFormsActivity screen = open("sentForms", SentFormsActivity.class);
        RecyclerView list = screen.findViewById(ViewIds.rvList);
        // Fuel log (createdAt 3000) comes above Site audit (1000).
        assertEquals(Arrays.asList("Fuel log", "Site audit"), column(list, 0));

        list.getChildAt(1).performClick();
        RecyclerView responses = responses(screen, false);
        assertEquals(Arrays.asList(DateTimeUtils.formatDateMonthTime(1800000000000L), DateTimeUtils.formatDateMonthTime(1700000000000L)),
                column(responses, 1));
    }

    @Test
    public void receivedFormsOpenTheResponsesSharedWithTheUser() {
        // A received response stores who shared it and the sender's name; the response row shows
        // that name as its first text.
        org().child("forms/lookups/u1/receivedForms/f3").setValue(map("name", "Incident", "receivedAt", 5000L,
                "responses", map("1750000000000", map("sharedBy", "u2", "receivedAt", 5000L, "name", "Bob Ray"))));
        signIn();
        ReceivedFormsActivity screen = open("receivedForms", ReceivedFormsActivity.class);
        RecyclerView list = screen.findViewById(ViewIds.rvList);
        assertEquals(Arrays.asList("Incident"), column(list, 0));

        list.getChildAt(0).performClick();
        RecyclerView responses = responses(screen, true);
        assertEquals(Arrays.asList("Bob Ray"), column(responses, 0));
    }

    /**
     * isReceivedForm defaults to false when absent, so a sent list passes only if it does not set
     * the flag to true.
     */
    private static RecyclerView responses(Activity screen, boolean received) {
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ResponsesFormsListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(received, started.getBooleanExtra("isReceivedForm", false));
        ResponsesFormsListActivity one = Robolectric.buildActivity(ResponsesFormsListActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        return one.findViewById(ViewIds.rvList);
    }

    /**
     * Measures at 480 by 2000 and lays out so the rows exist, then reads the index-th text of each
     * row.
     */
    private static List<String> column(RecyclerView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(texts(list.getChildAt(i)).get(index));
        }
        return texts;
    }
}
