/*
 * Seeds three checklists, opens the checklists screen by name, and checks the labels its ListView
 * shows, that the progress bar is hidden once loaded, and how the filter bar narrows the list. It
 * also checks the single-checklist screen that a pick starts. The started intent is handed
 * straight to a Robolectric-built ChecklistActivity, so the second screen sees exactly what the
 * first one sent.
 */
package com.renrirel.knownuggetssdk.views.checklist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorbelia.know_nuggets_package.ChecklistActivity;
import com.dorbelia.know_nuggets_package.ChecklistsActivity;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/**
 * The checklists screen opened through the channel: the list sorted by "type: name", its filter,
 * and one checklist with its items.
 */
@RunWith(RobolectricTestRunner.class)
public class ChecklistsTest extends SdkScreenTestBase {

    @Test
    public void listFiltersAndOpensOneChecklist() {
        // c1 has two items keyed i1 and i2, and only i2 is marked checked; c2 and c3 have no
        // items.
        org().child("checklists").child("c1").setValue(map("name", "Open", "type", "shop",
                "checklistItems", map("i1", map("name", "Lights on"), "i2", map("name", "Till counted", "checked", true))));
        org().child("checklists").child("c2").setValue(map("name", "Close", "type", "shop"));
        org().child("checklists").child("c3").setValue(map("name", "Tyres", "type", "bike"));
        signIn();
        ChecklistsActivity screen = open("checklists", ChecklistsActivity.class);
        ListView list = screen.findViewById(ViewIds.checklistView);
        // Labels take the form "type: name" and sort as strings, so bike comes before shop and,
        // within shop, Close comes before Open.
        assertEquals(Arrays.asList("bike: Tyres", "shop: Close", "shop: Open"), labels(list));
        assertEquals(View.GONE, screen.findViewById(ViewIds.progressBar).getVisibility());

        ((EditText) screen.findViewById(ViewIds.filterBar)).setText("SHOP");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("shop: Close", "shop: Open"), labels(list));

        // After filtering, position 1 is "shop: Open", which is c1, the checklist with items.
        shadowOf(list).performItemClick(1);
        Intent started = shadowOf(screen).getNextStartedActivity();
        ChecklistActivity one = Robolectric.buildActivity(ChecklistActivity.class, started).setup().get();
        List<String> shown = texts(one.findViewById(android.R.id.content));
        // The content shows the checklist name followed by its items in key order, i1 then i2.
        assertEquals(Arrays.asList("Open", "Lights on", "Till counted"), shown);
        ListView items = one.findViewById(ViewIds.checklistItemView);
        // Row 1 is i2, the item seeded with checked set to true, and its view is a CheckBox.
        assertEquals(true, ((android.widget.CheckBox) items.getAdapter().getView(1, null, items)).isChecked());
    }

    /**
     * Builds each row through the adapter's getView with no convertView, so labels come from the
     * adapter without the ListView being laid out; the first text of each row is taken as its
     * label.
     */
    private static List<String> labels(ListView list) {
        String[] labels = new String[list.getAdapter().getCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = texts(list.getAdapter().getView(i, null, list)).get(0);
        }
        return Arrays.asList(labels);
    }
}
