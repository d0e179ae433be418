/*
 * Seeds text-only nuggets and user u1's feed entries, opens the feed, training feed and pinned
 * nuggets screens by name, and checks order, filtering, paging and what opening an item writes
 * back. seedFeed pairs a nugget with a userFeed entry of the same key and createdAt, while
 * seedNugget alone writes only the nugget, which is all the pinned test needs. openItem lays out
 * the list, taps a row's card and builds the detail activity from the started intent, so the like
 * and bookmark writes can be read back from the data afterwards.
 */
package com.renrirel.knownuggetssdk.views.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.FeedActivity;
import com.dorbelia.know_nuggets_package.PinnedNuggetsActivity;
import com.dorbelia.know_nuggets_package.TrainingFeedActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextNuggetActivity;
import com.renrirel.knownuggetssdk.feed.FeedAdapter;
import com.renrirel.knownuggetssdk.modelClasses.feed.Feed;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The main feed, the training feed and the pinned nuggets, opened through the channel: the user's general feed
 * newest first, filtered by the search text; an item opens its detail screen, where it is liked
 * and bookmarked (and the bookmark taken off again).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends SdkScreenTestBase {

    /**
     * Every nugget here is text-only and by u2, so each one opens TextNuggetActivity.
     */
    private void seedNugget(String key, String name, String notes, long createdAt) {
        org().child("nuggets").child("general").child(key).setValue(map("name", name, "notes", notes, "author", "u2",
                "authorName", "Bob Ray", "createdAt", createdAt, "organization", "org1", "type", "text-only",
                "classificationType", "general"));
    }

    /**
     * The userFeed entry under general is what puts the nugget in the user's main feed, and its
     * createdAt matches the nugget's.
     */
    private void seedFeed(String key, String name, String notes, long createdAt) {
        seedNugget(key, name, notes, createdAt);
        org().child("userFeed").child("u1").child("general").child(key).setValue(map("author", "u2",
                "classificationType", "general", "createdAt", createdAt));
    }

    /**
     * Lays the list out at 1080 by 5000 so the given row has a child, clicks that row's cvItem
     * card, checks the started class and builds that activity, then idles so it loads.
     */
    private <T extends Activity> T openItem(Activity screen, RecyclerView list, int row, Class<T> detailClass) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        list.getChildAt(row).findViewById(ViewIds.cvItem).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(detailClass.getName(), started.getComponent().getClassName());
        T detail = Robolectric.buildActivity(detailClass, started).setup().get();
        ShadowLooper.idleMainLooper();
        return detail;
    }

    @Test
    public void feedListsFiltersOpensLikesAndBookmarks() {
        seedFeed("n1", "Fire drill", "Meet at the gate", 1000L);
        seedFeed("n2", "Lift with care", "Bend the knees", 2000L);
        signIn();
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity.getApplicationContext());
        FeedActivity screen = open("feed", FeedActivity.class);
        RecyclerView list = screen.findViewById(ViewIds.rvFeed);
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        List<Feed> shown = adapter.getFilteredFeedItems();
        assertEquals(2, shown.size());
        // n2 (createdAt 2000) is newer than n1 (1000), so it comes first.
        assertEquals("Lift with care", shown.get(0).getNugget().getName());

        ((EditText) screen.findViewById(ViewIds.etSearch)).setText("DRILL");
        ShadowLooper.idleMainLooper();
        assertEquals(1, adapter.getFilteredFeedItems().size());

        // row 0 is the pinned strip of the general feed
        TextNuggetActivity detail = openItem(screen, list, 1, TextNuggetActivity.class);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Fire drill"));
        // Opening the item writes consumedAt into its userFeed entry.
        assertTrue("opening consumes the feed entry",
                ((Map<?, ?>) read(org().child("userFeed").child("u1").child("general").child("n1"))).containsKey("consumedAt"));

        // Advancing the main looper by one second runs tasks posted with delays up to that time
        // before the like and bookmark taps.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        detail.findViewById(ViewIds.rlLikeLayout).performClick();
        detail.findViewById(ViewIds.rlBookmarkLayout).performClick();
        ShadowLooper.idleMainLooper();
        // Likes are stored under the database root through db(), keyed by nugget and then user,
        // not under the organisation.
        assertNotNull(read(db().child("likes").child("n1").child("u1").child("createdAt")));
        assertEquals(true, read(org().child("bookmarks").child("u1").child("n1").child("bookmarked")));
        // Bookmarking sets bookmarked to true under bookmarks/u1/n1 and gives the nugget, which
        // was seeded without a count, a bookmarkCount of 1.
        assertEquals(1L, read(org().child("nuggets").child("general").child("n1").child("bookmarkCount")));
        // a second tap takes the bookmark back off
        detail.findViewById(ViewIds.rlBookmarkLayout).performClick();
        ShadowLooper.idleMainLooper();
        // The second tap removes the whole bookmark entry and brings bookmarkCount back to 0.
        assertNull(read(org().child("bookmarks").child("u1").child("n1")));
        assertEquals(0L, read(org().child("nuggets").child("general").child("n1").child("bookmarkCount")));
    }

    @Test
    public void aNewItemAfterTheNextPageKeepsTheOlderItemsListed() {
        // Eleven items with createdAt 1000 to 11000; a page holds ten, so one item is left for the
        // next page.
        for (int i = 1; i <= 11; i++) seedFeed("n" + i, "Item " + i, "Notes " + i, 1000L * i);
        signIn();
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity.getApplicationContext());
        FeedActivity screen = open("feed", FeedActivity.class);
        RecyclerView list = screen.findViewById(ViewIds.rvFeed);
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        assertEquals(10, adapter.getFilteredFeedItems().size());
        // the foot of the list loads the next page
        list.measure(0, 0);
        // A 50000-pixel layout lays out every row and reaches the foot of the list, which asks for
        // the next page; idling the looper delivers it.
        list.layout(0, 0, 1080, 50000);
        ShadowLooper.idleMainLooper();
        assertEquals(11, adapter.getFilteredFeedItems().size());

        // n12, at 12000, is newer than everything listed and arrives live; the count going to 12
        // shows that the eleven already loaded, the paged one included, stay in the list.
        seedFeed("n12", "Item 12", "Notes 12", 12000L);
        ShadowLooper.idleMainLooper();
        assertEquals(12, adapter.getFilteredFeedItems().size());
    }

    @Test
    public void trainingFeedListsTheTrainingSentToTheUserAndOpensIt() {
        seedFeed("n1", "Fire drill", "Meet at the gate", 1000L);
        // t1 sits under the training classification with its own userFeed entry under training,
        // while n1 is only in the general feed.
        org().child("nuggets").child("training").child("t1").setValue(map("name", "Forklift basics", "notes", "Week one",
                "author", "u2", "authorName", "Bob Ray", "createdAt", 3000L, "organization", "org1", "type", "text-only",
                "classificationType", "training"));
        org().child("userFeed").child("u1").child("training").child("t1").setValue(map("author", "u2",
                "classificationType", "training", "createdAt", 3000L));
        signIn();
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity.getApplicationContext());
        TrainingFeedActivity screen = open("training", TrainingFeedActivity.class);
        RecyclerView list = screen.findViewById(ViewIds.rvFeed);
        List<Feed> shown = ((FeedAdapter) list.getAdapter()).getFilteredFeedItems();
        // Only the training entry is listed; n1 from the general feed is not.
        assertEquals(1, shown.size());
        assertEquals("Forklift basics", shown.get(0).getNugget().getName());

        // Here row 0 is the training item itself.
        TextNuggetActivity detail = openItem(screen, list, 0, TextNuggetActivity.class);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Forklift basics"));
    }

    @Test
    public void pinnedNuggetsNewestPinnedFirstAndOpen() {
        seedNugget("n1", "Fire drill", "Meet at the gate", 1000L);
        seedNugget("n2", "Lift with care", "Bend the knees", 2000L);
        // n1 was pinned at 50000 and n2 at 40000, so n1 lists first even though n2 is the newer
        // nugget by createdAt; no userFeed entries are seeded for these.
        org().child("pinnedNuggets").child("u1").child("n1").setValue(map("author", "u2",
                "classificationType", "general", "createdAt", 1000L, "pinnedAt", 50000L));
        org().child("pinnedNuggets").child("u1").child("n2").setValue(map("author", "u2",
                "classificationType", "general", "createdAt", 2000L, "pinnedAt", 40000L));
        signIn();
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity.getApplicationContext());
        PinnedNuggetsActivity screen = open("pinnedNuggets", PinnedNuggetsActivity.class);
        RecyclerView list = screen.findViewById(ViewIds.rvFeed);
        List<Feed> shown = ((FeedAdapter) list.getAdapter()).getFilteredFeedItems();
        assertEquals(2, shown.size());
        assertEquals("Fire drill", shown.get(0).getNugget().getName());

        TextNuggetActivity detail = openItem(screen, list, 0, TextNuggetActivity.class);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Fire drill"));
    }
}
