/*
 * Covers two screens opened by name through open. The bookmarks screen's RecyclerView rows are
 * tapped with raw touch events. The saved-offline screen lists only nuggets that have a local
 * record in NuggetDatabaseHelper and still exist in the organisation's data. seedNugget writes
 * text-only nuggets by u2, so each pick is expected to start TextNuggetActivity, which
 * assertOpened checks by class and nugget name.
 */
package com.renrirel.knownuggetssdk.views.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.BookmarksActivity;
import com.dorbelia.know_nuggets_package.SavedOfflineActivity;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextNuggetActivity;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.utils.NuggetDatabaseHelper;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bookmarks and the nuggets saved offline, each screen opened through the channel; a pick opens
 * the nugget's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksAndSavedTest extends SdkScreenTestBase {

    /**
     * Each nugget is text-only and authored by u2 with authorName "Bob"; the createdAt passed in
     * sets its age.
     */
    private void seedNugget(String key, String name, long createdAt) {
        org().child("nuggets").child("general").child(key).setValue(map("name", name, "author", "u2",
                "authorName", "Bob", "createdAt", createdAt, "organization", "org1", "type", "text-only",
                "classificationType", "general"));
    }

    @Test
    public void bookmarksListNewestFirst() {
        seedNugget("n1", "Safety first", 1000L);
        seedNugget("n2", "Lift with care", 2000L);
        // Bookmark entries carry their own createdAt, 10 for n1 and 20 for n2; both these times
        // and the nugget times put n2 first, so "Lift with care" is expected at the top either
        // way.
        org().child("bookmarks").child("u1").child("n1").setValue(map("classificationType", "general", "author", "u2",
                "createdAt", 10L, "bookmarked", true));
        org().child("bookmarks").child("u1").child("n2").setValue(map("classificationType", "general", "author", "u2",
                "createdAt", 20L, "bookmarked", true));
        signIn();
        BookmarksActivity screen = open("bookmarks", BookmarksActivity.class);
        RecyclerView list = screen.findViewById(ViewIds.rvFeed);
        assertEquals(2, list.getAdapter().getItemCount());
        // The adapter is cast to the FeedListAdapter of the adapter2 package so that item 0 can be
        // read as a FeedListItem, bookmark flag included.
        com.renrirel.knownuggetssdk.feed.adapter2.FeedListAdapter adapter =
                (com.renrirel.knownuggetssdk.feed.adapter2.FeedListAdapter) list.getAdapter();
        FeedListItem first = adapter.getItem(0);
        assertEquals("Lift with care", first.getNugget().getName());
        assertTrue(first.isBookmarked());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // a tap (the list hears touches) opens the nugget
        float x = list.getChildAt(0).getLeft() + 10, y = list.getChildAt(0).getTop() + 10;
        // A down at time 0 and an up at 50 ms at the same point make a short tap, not a long press
        // or a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertOpened(screen, "Lift with care");
    }

    /**
     * Pops the next intent the screen started and checks that it targets TextNuggetActivity with a
     * serialized Nugget of the given name.
     */
    private static void assertOpened(android.app.Activity screen, String name) {
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(TextNuggetActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(name, ((Nugget) started.getSerializableExtra("nugget")).getName());
    }

    @Test
    public void savedOfflineListsTheNuggetsStoredOnThePhone() {
        seedNugget("n1", "Safety first", 1000L);
        seedNugget("n2", "Lift with care", 2000L);
        signIn();
        // Only n2 gets a local record, with an image path, so n1 stays off the saved list even
        // though it exists in the organisation.
        new NuggetDatabaseHelper(activity).insertImage("n2", "/sdcard/n2.png");
        SavedOfflineActivity screen = open("savedOffline", SavedOfflineActivity.class);
        ListView list = screen.findViewById(ViewIds.list);
        FeedListItem item = (FeedListItem) list.getItemAtPosition(0);
        assertEquals("Lift with care", item.getNugget().getName());
        assertEquals("Bob", item.getAuthor().getFirstName());
        // Footer views are subtracted from the adapter count, leaving exactly the one stored
        // nugget.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        list.performItemClick(null, 0, 0);
        assertOpened(screen, "Lift with care");
    }

    @Test
    public void savedOfflineLeavesOutANuggetGoneFromTheOrganisation() {
        // Only n2 exists in the organisation here, while both n1 and n2 get local records.
        seedNugget("n2", "Lift with care", 2000L);
        signIn();
        new NuggetDatabaseHelper(activity).insertImage("n1", "/sdcard/n1.png");
        new NuggetDatabaseHelper(activity).insertImage("n2", "/sdcard/n2.png");
        SavedOfflineActivity screen = open("savedOffline", SavedOfflineActivity.class);
        ListView list = screen.findViewById(ViewIds.list);
        // n1 has a local record but no nugget behind it, so only one row remains, n2's.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("Lift with care", ((FeedListItem) list.getItemAtPosition(0)).getNugget().getName());
    }
}
