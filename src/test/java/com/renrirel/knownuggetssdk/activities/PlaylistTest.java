/*
 * Plays a playlist end to end through NuggetRouter under Robolectric. Nuggets are seeded under
 * their classification, and openPlaylist routes a playlist Nugget and builds the PlaylistActivity
 * that starts. startedItem checks each item intent the playlist starts and returns that item's
 * nugget. The single test steps through the items with the next button, builds the last item to
 * record consumption, tries an offline save of the first item, and then opens a missing playlist
 * to reach its error dialog. Each getNextStartedActivity call consumes an intent, so the calls
 * must follow the order in which the screens start them.
 */
package com.renrirel.knownuggetssdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.MediaNuggetActivity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.utils.NuggetDatabaseHelper;
import com.renrirel.knownuggetssdk.utils.NuggetRouter;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Map;

/** A playlist opened through NuggetRouter and played item by item. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest extends SdkScreenTestBase {

    /**
     * Writes a nugget with a fixed author, date and organization under nuggets/classification/key,
     * so seeded nuggets differ only in classification, key, name, type and payload.
     */
    private void seed(String classification, String key, String name, String type, Object payload) {
        org().child("nuggets").child(classification).child(key).setValue(map("name", name, "notes", "About " + name,
                "author", "u2", "authorName", "Bob Ray", "createdAt", 1000L, "organization", "org1", "type", type,
                "payload", payload));
    }

    private PlaylistActivity openPlaylist(String key) {
        Nugget playlist = new Nugget();
        playlist.setKey(key);
        playlist.setName("Safety kit");
        playlist.setType("playlist");
        Bundle bundle = new Bundle();
        bundle.putSerializable("nugget", playlist);
        // Routing uses the type string playlist; the started screen is checked by class and then
        // built from its intent.
        NuggetRouter.startNuggetActivity(activity, "playlist", bundle);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaylistActivity.class.getName(), started.getComponent().getClassName());
        PlaylistActivity screen = Robolectric.buildActivity(PlaylistActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private Nugget startedItem(PlaylistActivity screen, int position) {
        Intent item = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaNuggetActivity.class.getName(), item.getComponent().getClassName());
        // Pos is the item's zero-based position among playable items, and Count is 2 because p1
        // lists three ids but gone has no nugget.
        assertEquals(position, item.getIntExtra("Pos", -1));
        assertEquals(2, item.getIntExtra("Count", -1));
        // Each item intent must carry the playlist as pl_nugget, so this helper fits only playlist
        // p1.
        assertEquals("p1", ((Nugget) item.getSerializableExtra("pl_nugget")).getKey());
        return (Nugget) item.getSerializableExtra("nugget");
    }

    @Test
    public void playsItemByItem() throws Exception {
        seed("general", "n1", "Gloves", "text-only", map("x", 1));
        // The thumbnail points at a missing file, so the offline save below has no image to
        // download.
        org().child("nuggets").child("general").child("n1").child("thumbnail").setValue("file:///no/such/thumb.png");
        seed("training", "n2", "Boots", "text-only", map("x", 1));
        seed("general", "p1", "Safety kit", "playlist",
                map("nuggetIds", Arrays.asList(map("nuggetId", "n1"), map("nuggetId", "gone"), map("nuggetId", "n2"))));
        signIn();
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity.getApplicationContext());

        PlaylistActivity screen = openPlaylist("p1");
        // Peeking leaves the intent queued for startedItem while keeping a copy to build the
        // Gloves screen later.
        Intent firstItem = shadowOf(screen).peekNextStartedActivity();
        Nugget first = startedItem(screen, 0);
        assertEquals("Gloves", first.getName());
        TextView next = screen.findViewById(ViewIds.ivNext);
        assertEquals("Next", next.getText().toString());

        next.performClick();
        ShadowLooper.idleMainLooper();
        Intent last = shadowOf(screen).peekNextStartedActivity();
        Nugget second = startedItem(screen, 1);
        assertEquals("Boots", second.getName());
        // n2 is stored under training while p1 is under general, so the item must be looked up in
        // its own classification.
        assertEquals("found under its own classification", "training", second.getClassificationType());
        assertEquals("Done", next.getText().toString());
        assertEquals("Previous", ((TextView) screen.findViewById(ViewIds.ivPrevious)).getText().toString());
        // the last item, shown, counts the playlist consumed
        Robolectric.buildActivity(MediaNuggetActivity.class, last).setup();
        ShadowLooper.idleMainLooper();
        Map<?, ?> consumed = (Map<?, ?>) read(org().child("events").child("consumption"));
        // The consumption event's nuggetId is the playlist p1, not the item n2.
        assertEquals("p1", ((Map<?, ?>) consumed.values().iterator().next()).get("nuggetId"));

        next.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("Done on the last item ends the playlist", screen.isFinishing());

        // saved offline, an item whose thumbnail can't be downloaded records no image
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaNuggetActivity gloves = Robolectric.buildActivity(MediaNuggetActivity.class, firstItem).setup().get();
        gloves.findViewById(ViewIds.rlDownloadLayout).performClick();
        // The save does not finish on the main looper alone, so about a second of idling and
        // sleeping lets it give up on the missing thumbnail.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertFalse(new NuggetDatabaseHelper(gloves).hasImages("n1"));

        // a playlist that isn't there: the error dialog, whose OK closes the screen
        PlaylistActivity missing = openPlaylist("nope");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(missing.isFinishing());
    }
}
