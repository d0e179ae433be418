/*
 * Seeds bookmarked nuggets for user u1, opens the live bookmarks screen and the list bookmarks
 * screen by name through open, and checks what they show and start. seedBookmark writes each
 * nugget and its bookmark entry with the same createdAt, so the expected order follows from those
 * times. assertOpened checks the intent a picked row starts. The live screen is also checked for
 * paging, for the share option on the user's own nugget and for dropping a bookmark removed from
 * outside the screen.
 */
package com.renrirel.knownuggetssdk.views.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.BookmarksListActivity;
import com.dorbelia.know_nuggets_package.BookmarksLiveActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.ShareActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.MediaNuggetActivity;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.utils.BookmarkActions;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The bookmarks in their live, paged screen and in their list screen, each opened through the
 * channel: listed newest first, and a pick opens the nugget's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkScreensTest extends SdkScreenTestBase {

    /**
     * Two bookmarks: n2 (createdAt 2000) is newer than n1 (1000), so newest first puts "Lift with
     * care" above "Safety first".
     */
    private void seedBookmarks() {
        seedBookmark("n1", "Safety first", "Ann Lee", "text-only", 1000L);
        seedBookmark("n2", "Lift with care", "Bob Ray", "audio-only", 2000L);
    }

    /**
     * A name starting with "Ann" makes the author u1, the user the bookmarks are written under, so
     * Ann Lee's nuggets count as the user's own; any other name gives u2.
     */
    private void seedBookmark(String key, String name, String authorName, String type, long createdAt) {
        org().child("nuggets").child("general").child(key).setValue(map("name", name,
                "author", authorName.startsWith("Ann") ? "u1" : "u2", "authorName", authorName, "createdAt", createdAt,
                "organization", "org1", "type", type, "classificationType", "general"));
        org().child("bookmarks").child("u1").child(key).setValue(map("classificationType", "general",
                "author", authorName.startsWith("Ann") ? "u1" : "u2", "createdAt", createdAt, "bookmarked", true));
    }

    /**
     * Checks the intent a picked row started: MediaNuggetActivity as target, the serialized Nugget
     * extra by its name, and the "type" extra, which the tests expect to be "AUD" for an
     * audio-only nugget.
     */
    private static void assertOpened(Intent started, String name, String type) {
        assertEquals(MediaNuggetActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(name, ((Nugget) started.getSerializableExtra("nugget")).getName());
        assertEquals(type, started.getStringExtra("type"));
    }

    @Test
    public void liveBookmarksNewestFirstPagedOpenedAndShared() {
        seedBookmarks();
        // Ten older bookmarks, createdAt 100 to 109, make twelve in all: one page of ten at first,
        // and the remaining two only after paging.
        for (int i = 0; i < 10; i++) seedBookmark("o" + i, "Old " + i, "Bob Ray", "text-only", 100L + i);
        signIn();
        BookmarksLiveActivity screen = open("bookmarksLive", BookmarksLiveActivity.class);
        RecyclerView list = screen.findViewById(ViewIds.rvFeed);
        assertEquals(10, list.getAdapter().getItemCount());
        // Showing the last of the first ten asks for the next page.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 100000);
        ShadowLooper.idleMainLooper();
        assertEquals(12, list.getAdapter().getItemCount());
        // The list is laid out again at 2000 pixels so that its first children are the top rows
        // after the extra two were added.
        list.layout(0, 0, 1000, 2000);
        assertTrue(texts(list.getChildAt(0)).contains("Lift with care"));
        assertTrue(texts(list.getChildAt(1)).contains("Safety first"));

        // Row 0 is n2, whose audio-only type reaches the started intent as "AUD".
        list.getChildAt(0).performClick();
        assertOpened(shadowOf(screen).getNextStartedActivity(), "Lift with care", "AUD");

        // The user's own nugget can be shared from its options: the host opens ShareActivity.
        list.getChildAt(1).performLongClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(ViewIds.share_nugget_layout).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // ShareActivity gets the nugget key n1 and its classification, general, as string extras.
        assertEquals("n1", share.getStringExtra("nuggetId"));
        assertEquals("general", share.getStringExtra("classificationType"));
    }

    @Test
    public void aBookmarkTakenOffElsewhereLeavesTheLiveList() {
        seedBookmarks();
        signIn();
        BookmarksLiveActivity screen = open("bookmarksLive", BookmarksLiveActivity.class);
        RecyclerView list = screen.findViewById(ViewIds.rvFeed);
        // Only n1 and n2 are seeded here, so both fit on the first page.
        assertEquals(2, list.getAdapter().getItemCount());

        // The bookmark is removed through BookmarkActions directly rather than through the screen,
        // and the main looper is idled so that the change reaches the live list.
        BookmarkActions.BookmarkManager.removeBookmark(screen, "n1");
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        // After the removal the only row left is n2's, so child 0 must show "Lift with care".
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertTrue(texts(list.getChildAt(0)).contains("Lift with care"));
    }

    @Test
    public void bookmarksListNewestFirstAndOpened() {
        seedBookmarks();
        signIn();
        BookmarksListActivity screen = open("bookmarksList", BookmarksListActivity.class);
        ListView list = screen.findViewById(ViewIds.list);
        // ListView wraps its adapter once footers are added, so the count includes footer views;
        // subtracting them leaves the two bookmark rows.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        FeedListItem first = (FeedListItem) list.getItemAtPosition(0);
        assertEquals("Lift with care", first.getNugget().getName());
        // The authorName "Bob Ray" shows up as the first name "Bob" on the item's author.
        assertEquals("Bob", first.getAuthor().getFirstName());
        assertEquals("Safety first", ((FeedListItem) list.getItemAtPosition(1)).getNugget().getName());

        // performItemClick with a null view, position 0 and id 0 is enough to run the item click
        // listener on the newest row.
        list.performItemClick(null, 0, 0);
        assertOpened(shadowOf(screen).getNextStartedActivity(), "Lift with care", "AUD");
    }
}
