/*
 * Seeds general nuggets and comments, opens My nuggets as the signed-in user u1, then opens a
 * nugget's detail screen from the list. The tests drive comments, acknowledgement, offline saving,
 * comment paging and a long press, checking both the views and the database. Robolectric only
 * records a started activity, so each detail screen is built by hand from the captured intent.
 * Fresco is initialised before any list is shown, and the looper is idled for up to two seconds
 * where timed work must run.
 */
package com.renrirel.knownuggetssdk.views.nugget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.MyNuggetsActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextNuggetActivity;
import com.renrirel.knownuggetssdk.modelClasses.CommentListItem;
import com.renrirel.knownuggetssdk.utils.NuggetDatabaseHelper;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * My nuggets, opened through the channel; a nugget opened from it is commented on, acknowledged
 * and saved offline.
 */
@RunWith(RobolectricTestRunner.class)
public class MyNuggetsTest extends SdkScreenTestBase {

    /**
     * Every seeded nugget is a text-only general nugget that asks for agreement and allows
     * comments; only the key, author, name and createdAt vary.
     */
    private void seed(String key, String author, String name, long createdAt) {
        org().child("nuggets").child("general").child(key).setValue(map("name", name, "notes", "About " + name,
                "author", author, "authorName", "Ann Lee", "createdAt", createdAt, "organization", "org1",
                "type", "text-only", "classificationType", "general", "thumbnail", "https://example.invalid/t.png",
                "shouldAgree", true, "preferences", map("allowComments", true)));
    }

    @Test
    public void myNuggetsOpenAndTakeCommentsAcknowledgeAndSaving() {
        // Two nuggets by u1 and one by u2. My nuggets must list only u1's, Helmets (3000) before
        // Gloves (1000).
        seed("n1", "u1", "Gloves", 1000L);
        seed("n2", "u2", "Boots", 2000L);
        seed("n3", "u1", "Helmets", 3000L);
        // Two comments on n3, by u2 and u3, with the nugget's comment counter set to match.
        org().child("comments").child("n3").child("-0a").setValue(map("userId", "u2", "comment", "Wear them", "createdAt", 100L));
        org().child("comments").child("n3").child("-0b").setValue(map("userId", "u3", "comment", "Size L", "createdAt", 200L));
        org().child("nuggets").child("general").child("n3").child("comments").setValue(2L);
        signIn();
        // Commenting is allowed through the channel before any screen opens.
        call("setCommentingAllowed", map("allowed", true));
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity.getApplicationContext());
        // The storage permission is granted ahead of the offline save at the end.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyNuggetsActivity screen = open("myNuggets", MyNuggetsActivity.class);
        RecyclerView list = screen.findViewById(ViewIds.rvFeed);
        list.measure(0, 0);
        // Laid out 5000 tall so both rows exist as children.
        list.layout(0, 0, 1080, 5000);
        // the user's own, newest first
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(texts(list.getChildAt(0)).contains("Helmets"));
        assertTrue(texts(list.getChildAt(1)).contains("Gloves"));
        list.getChildAt(0).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        // setup() runs the built activity through its lifecycle until it is showing.
        TextNuggetActivity detail = Robolectric.buildActivity(TextNuggetActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("About Helmets"));

        detail.findViewById(ViewIds.rlCommentsLayout).performClick();
        Dialog comments = ShadowDialog.getLatestDialog();
        // The comments dialog loads its list asynchronously, hence the idle before reading it.
        ShadowLooper.idleMainLooper();
        ListView shown = comments.findViewById(ViewIds.commentsList);
        // newest first, each with its author
        assertEquals("Size L", comment(shown, 0).getComment().getComment());
        // Newest first: -0b, created at 200 by u3 (Cid), precedes -0a, created at 100 by u2 (Bob).
        assertEquals("Cid", comment(shown, 0).getUser().getFirstName());
        assertEquals("Bob", comment(shown, 1).getUser().getFirstName());
        ((EditText) comments.findViewById(ViewIds.commentText)).setText("Good call");
        // Sending puts the new comment first, authored by the signed-in Ann, and raises the
        // nugget's counter from 2 to 3.
        comments.findViewById(ViewIds.img_commentSend).performClick();
        ShadowLooper.idleMainLooper();
        shown = comments.findViewById(ViewIds.commentsList);
        assertEquals(3, shown.getAdapter().getCount());
        assertEquals("Good call", comment(shown, 0).getComment().getComment());
        assertEquals("Ann", comment(shown, 0).getUser().getFirstName());
        assertEquals(3L, read(org().child("nuggets").child("general").child("n3").child("comments")));

        View acknowledge = detail.findViewById(ViewIds.bAcknowledge);
        assertEquals("a nugget to agree to, once read", View.VISIBLE, acknowledge.getVisibility());
        assertTrue(acknowledge.isEnabled());
        // Lets the detail screen's timed work run before the button is tapped.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        acknowledge.performClick();
        ShadowLooper.idleMainLooper();
        // Acknowledging stores agreedAt in u1's feed entry for n3 and records exactly one
        // acknowledge event.
        assertTrue(read(org().child("userFeed").child("u1").child("general").child("n3").child("agreedAt")) instanceof Long);
        assertEquals(1, ((Map<?, ?>) read(org().child("events").child("acknowledge"))).size());
        // The button is then disabled, so it cannot be pressed a second time.
        assertFalse(acknowledge.isEnabled());

        detail.findViewById(ViewIds.rlDownloadLayout).performClick();
        ShadowLooper.idleMainLooper();
        // The offline save stores n3 in the local nugget database and sets savedOfflineCount from
        // absent to 1.
        assertEquals(java.util.Collections.singletonList("n3"), new NuggetDatabaseHelper(detail).getAllNuggetIds());
        assertEquals(1L, read(org().child("nuggets").child("general").child("n3").child("savedOfflineCount")));
    }

    /** Signs in, allows comments and opens My nuggets, its list laid out. */
    private MyNuggetsActivity openMyNuggets() {
        // Same opening steps as the first test, without the storage permission, which these tests
        // do not need.
        signIn();
        call("setCommentingAllowed", map("allowed", true));
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity.getApplicationContext());
        MyNuggetsActivity screen = open("myNuggets", MyNuggetsActivity.class);
        RecyclerView list = screen.findViewById(ViewIds.rvFeed);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return screen;
    }

    @Test
    public void olderCommentsLoadPageAfterPage() {
        seed("n1", "u1", "Gloves", 1000L);
        // Comments are keyed -0a to -0y, so key order follows createdAt from 100 to 2500, and Note
        // 25 is the newest.
        for (int i = 1; i <= 25; i++) {
            org().child("comments").child("n1").child("-0" + (char) ('a' + i - 1)).setValue(map("userId", "u2", "comment", "Note " + i, "createdAt", 100L * i));
        }
        org().child("nuggets").child("general").child("n1").child("comments").setValue(25L);
        MyNuggetsActivity screen = openMyNuggets();
        RecyclerView list = screen.findViewById(ViewIds.rvFeed);
        list.getChildAt(0).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        TextNuggetActivity detail = Robolectric.buildActivity(TextNuggetActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        detail.findViewById(ViewIds.rlCommentsLayout).performClick();
        ListView shown = ShadowDialog.getLatestDialog().findViewById(ViewIds.commentsList);
        ShadowLooper.idleMainLooper();
        // The dialog opens with the newest 10 of the 25.
        assertEquals(10, shown.getAdapter().getCount());
        // the user scrolls to the foot of the list, page after page, with every row in sight
        for (int page = 0; page < 3; page++) {
            // Measured and laid out 100000 tall so every loaded row is laid out, including the
            // last. The three idle reports then bring the list from 10 to all 25.
            shown.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
            shown.layout(0, 0, 1080, 100000);
            // Calls the list's scroll listener directly with SCROLL_STATE_IDLE, as when a scroll
            // comes to rest.
            shadowOf(shown).getOnScrollListener().onScrollStateChanged(shown, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(25, shown.getAdapter().getCount());
        // The oldest comment, Note 1, ends up last, at position 24.
        assertEquals("Note 1", comment(shown, 24).getComment().getComment());
    }

    @Test
    public void aNuggetWithoutCommentsPagesNothingAndAHeldRowOnlyShowsItsMenu() {
        // n1 is seeded with no comments and no comment counter.
        seed("n1", "u1", "Gloves", 1000L);
        MyNuggetsActivity screen = openMyNuggets();
        RecyclerView list = screen.findViewById(ViewIds.rvFeed);
        // the finger held on the row, then lifted: the row's menu, and the nugget is not opened
        View row = list.getChildAt(0);
        long down = android.os.SystemClock.uptimeMillis();
        // Down and up share one downTime. The second idled between them outlasts the long-press
        // timeout, so the press counts as held.
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.google.android.material.bottomsheet.BottomSheetDialog);
        // A bottom sheet opens and no activity starts: the lifted finger does not also count as a
        // click.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        // Dismissed so the next getLatestDialog returns the comments dialog.
        ShadowDialog.getLatestDialog().dismiss();

        list.getChildAt(0).performClick();
        TextNuggetActivity detail = Robolectric.buildActivity(TextNuggetActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        detail.findViewById(ViewIds.rlCommentsLayout).performClick();
        ListView shown = ShadowDialog.getLatestDialog().findViewById(ViewIds.commentsList);
        ShadowLooper.idleMainLooper();
        // the empty list at rest asks for no older page
        shadowOf(shown).getOnScrollListener().onScrollStateChanged(shown, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ShadowLooper.idleMainLooper();
        // The empty list stays empty after the idle report.
        assertEquals(0, shown.getCount());
    }

    /**
     * Each adapter item is a CommentListItem that pairs a comment with its author.
     */
    private static CommentListItem comment(ListView list, int position) {
        return (CommentListItem) list.getAdapter().getItem(position);
    }
}
