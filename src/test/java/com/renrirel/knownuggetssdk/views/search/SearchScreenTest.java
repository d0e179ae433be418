/*
 * Seeds three text nuggets in u1's feed and searches for "ladder". The test checks that two rows
 * come back newest first, each with its author's name. It then checks that a query with no match
 * hides the list and shows the no-results text. Finally, tapping a row must start
 * TextNuggetActivity with that nugget. seedFeedNugget writes each nugget together with the feed
 * entry that lists it.
 */
package com.renrirel.knownuggetssdk.views.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.SearchActivity;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextNuggetActivity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Search, opened through the channel: the query goes to the search function through the
 * database, the nuggets it finds are listed with their authors (or "no results" said), and a
 * pick opens the nugget.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest extends SdkScreenTestBase {

    /**
     * createdAt decides the order, so for n1 at 1000 and n2 at 2000, n2 is expected first.
     */
    private void seedFeedNugget(String key, String name, long createdAt) {
        org().child("nuggets").child("general").child(key).setValue(map("id", key, "name", name, "author", "u2",
                "authorName", "Bob Ray", "createdAt", createdAt, "organization", "org1", "type", "text-only",
                "classificationType", "general", "notes", "Wear gloves"));
        org().child("userFeed").child("u1").child("general").child(key).setValue(map("createdAt", createdAt, "author", "u2"));
    }

    @Test
    public void searchListsTheMatchingNuggetsAndOpensOne() {
        seedFeedNugget("n1", "Ladder safety", 1000L);
        seedFeedNugget("n2", "Ladder storage", 2000L);
        seedFeedNugget("n3", "Forklift checks", 3000L);
        signIn();
        SearchActivity screen = open("search", SearchActivity.class);
        ((EditText) screen.findViewById(ViewIds.etSearch)).setText("ladder");
        screen.findViewById(ViewIds.btnSearch).performClick();
        // Several idle passes let work that was posted by earlier passes run before the list is
        // read.
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper();
        RecyclerView list = screen.findViewById(ViewIds.rvSearchList);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Lower-case "ladder" matches Ladder safety and Ladder storage but not Forklift checks,
        // which gives a count of 2.
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 holds n2 (createdAt 2000), ahead of n1 (createdAt 1000).
        List<String> first = texts(list.getChildAt(0));
        assertTrue(first.contains("Ladder storage"));
        assertTrue(first.contains("Bob Ray"));
        assertTrue(texts(list.getChildAt(1)).contains("Ladder safety"));

        // A query that finds nothing says so.
        ((EditText) screen.findViewById(ViewIds.etSearch)).setText("scaffold");
        screen.findViewById(ViewIds.btnSearch).performClick();
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper();
        TextView status = screen.findViewById(ViewIds.tvSearchText);
        assertEquals(screen.getString(StringResources.no_search_results), status.getText().toString());
        // With no results the list is GONE, not merely empty.
        assertEquals(View.GONE, list.getVisibility());

        ((EditText) screen.findViewById(ViewIds.etSearch)).setText("ladder");
        screen.findViewById(ViewIds.btnSearch).performClick();
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper();
        // The list was hidden, so it is measured and laid out again before its rows are touched.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(TextNuggetActivity.class.getName(), started.getComponent().getClassName());
        // The nugget travels as a Serializable extra, and its key n2 confirms that row 0 is the
        // newest match.
        assertEquals("n2", ((Nugget) started.getSerializableExtra("nugget")).getKey());
    }
}
