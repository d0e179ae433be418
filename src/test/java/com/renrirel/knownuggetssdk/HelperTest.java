/*
 * Checks Helper and DraftStore rules against the database and the app's shared preferences. Each
 * test seeds data, calls the helper, and reads back what was stored. Calls that return
 * asynchronous results are unwrapped with result. idleMainLooper runs between writes and reads so
 * that pending database work has completed.
 */
package com.renrirel.knownuggetssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.renrirel.knownuggetssdk.modelClasses.Comment;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.utils.drafts.DraftStore;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

/**
 * The rules of Helper that no screen's test reaches: a count never below zero, drafts of the
 * earlier store moved once, a feed entry received and consumed once, and comments paged from a
 * cursor.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperTest extends SdkScreenTestBase {

    @Test
    public void savedOfflineCountNeverGoesBelowZero() {
        signIn();
        DatabaseReference count = org().child("nuggets").child("general").child("n1").child("savedOfflineCount");
        // Two increments take the count from nothing to 2.
        Helper.incrementSavedOfflineCount(activity, "n1");
        Helper.incrementSavedOfflineCount(activity, "n1");
        ShadowLooper.idleMainLooper();
        assertEquals(2L, read(count));
        // Three decrements from 2 would reach -1, but the count must stop at 0.
        Helper.decrementSavedOfflineCount(activity, "n1");
        Helper.decrementSavedOfflineCount(activity, "n1");
        Helper.decrementSavedOfflineCount(activity, "n1");
        ShadowLooper.idleMainLooper();
        assertEquals(0L, read(count));
    }

    @Test
    public void draftsOfTheEarlierStoreMoveOnce() {
        // The earlier store keeps a draft's timestamps as an unordered string set under the key f1
        // in the KNOW_SDK preferences.
        activity.getSharedPreferences("KNOW_SDK", Context.MODE_PRIVATE).edit()
                .putStringSet("f1", new HashSet<>(Arrays.asList("200", "100"))).apply();
        // Each timestamp is migrated before its old entry is cleaned up; after both steps, the old
        // set for f1 must be empty.
        for (String time : DraftStore.getTimestamps(activity, "f1")) {
            DraftStore.migrateEntry(activity, "f1", Long.parseLong(time));
            DraftStore.cleanUpEntry(activity, "f1", Long.parseLong(time));
        }
        assertTrue(DraftStore.getTimestamps(activity, "f1").isEmpty());
        // The set was built from 200 and then 100, but the migrated drafts come back in ascending
        // order.
        assertEquals(Arrays.asList("100", "200"), DraftStore.getDrafts(activity, "f1"));
        DraftStore.removeDraft(activity, "f1", 100L);
        assertEquals(Collections.singletonList("200"), result(DraftStore.fetchDraftTimeStamps(activity, "f1")));
    }

    @Test
    public void feedEntriesAreReceivedAndConsumedOnce() {
        signIn();
        Nugget nugget = new Nugget();
        nugget.setKey("n1");
        nugget.setClassificationType("general");
        nugget.setAuthor("u2");
        org().child("userFeed").child("u1").child("general").child("n1").setValue(map("author", "u2", "createdAt", 5L));
        ShadowLooper.idleMainLooper();
        // The feed entry exists but no reception has been recorded yet, so this must be false
        // until the next call.
        assertFalse(result(Helper.isFeedReceived(activity, nugget)));
        Helper.recordReceptionEventForFeed(activity, nugget);
        ShadowLooper.idleMainLooper();
        assertTrue(result(Helper.isFeedReceived(activity, nugget)));

        // The open event is recorded before consumption, and the consumption event read below must
        // carry a sessionId key.
        Helper.recordNuggetOpenEvent(activity, "n1", "FeedView");
        Helper.recordConsumptionEvent(activity, nugget);
        ShadowLooper.idleMainLooper();
        // Consumption marks the user's feed entry with a positive consumedAt.
        assertTrue(result(Helper.isNuggetPresentInFeed(activity, nugget)).getConsumedAt() > 0);
        Map<?, ?> events = (Map<?, ?>) read(org().child("events").child("consumption"));
        Map<?, ?> event = (Map<?, ?>) events.values().iterator().next();
        assertEquals("n1", event.get("nuggetId"));
        assertTrue(event.containsKey("sessionId"));
    }

    @Test
    public void commentsArePagedNewestFirstFromACursor() {
        signIn();
        DatabaseReference comments = org().child("comments").child("n1");
        comments.child("c1").setValue(map("userId", "u1", "comment", "first", "createdAt", 100L));
        comments.child("c2").setValue(map("userId", "u2", "comment", "second", "createdAt", 200L));
        comments.child("c3").setValue(map("userId", "u1", "comment", "third", "createdAt", 300L));
        ShadowLooper.idleMainLooper();

        // A cursor of 0 starts from the newest comment, so a page of 2 gives createdAt 300 and
        // then 200.
        ArrayList<Comment> page = result(Helper.getComments(activity, "n1", 2, 0));
        assertEquals("third", page.get(0).getComment());
        assertEquals("second", page.get(1).getComment());
        // A cursor of 200 includes the comment at 200 and then takes the next older one, at 100.
        ArrayList<Comment> older = result(Helper.getComments(activity, "n1", 2, 200));
        assertEquals("second", older.get(0).getComment());
        assertEquals("first", older.get(1).getComment());
    }
}
