/*
 * Seeds an audio nugget whose notes hold a {site} placeholder, along with a hotword value and a
 * feed entry for u1. The test then walks from the feed to the media detail screen and on to the
 * notes screen. Each hop captures the started intent and builds the next activity from it. The
 * notes screen must show the title, and the notes with the placeholder filled in and the newline
 * turned into <br>.
 */
package com.renrirel.knownuggetssdk.views.nugget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.FeedActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.TextNotesActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.MediaNuggetActivity;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/** The notes of an audio nugget tapped in the feed, opened from its notes, hotwords filled in. */
@RunWith(RobolectricTestRunner.class)
public class TextNotesTest extends SdkScreenTestBase {

    @Test
    public void notesShowWithHotwordsReplaced() {
        // Hotword values live under hotwords, then the nugget key, then the word, so the key n1
        // here must match the nugget's key.
        org().child("hotwords").child("n1").child("site").setValue("Dock 4");
        org().child("nuggets").child("general").child("n1").setValue(map("name", "Safety walk",
                "notes", "Meet at {site}\nBring boots", "hotwords", Collections.singletonList("site"),
                "author", "u2", "createdAt", 1000L, "organization", "org1", "type", "audio-only",
                "classificationType", "general", "payload", map("audio", Collections.singletonList(
                        map("url", "file:///a.mp3", "filename", "a.mp3", "contentType", "audio/mpeg", "length", 3)))));
        // The feed lists entries from userFeed/u1, so this entry is what makes n1 appear.
        org().child("userFeed").child("u1").child("general").child("n1").setValue(map("author", "u2",
                "classificationType", "general", "createdAt", 1000L));
        signIn();
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity.getApplicationContext());
        FeedActivity feed = open("feed", FeedActivity.class);
        RecyclerView items = feed.findViewById(ViewIds.rvFeed);
        items.measure(0, 0);
        // Measuring and laying out the list makes its rows exist as children before one is tapped.
        items.layout(0, 0, 1080, 5000);
        // row 0 is the pinned strip
        items.getChildAt(1).findViewById(ViewIds.cvItem).performClick();
        MediaNuggetActivity media = started(feed, MediaNuggetActivity.class);
        media.findViewById(ViewIds.rlNotesLayout).performClick();
        TextNotesActivity notes = started(media, TextNotesActivity.class);
        assertEquals("Safety walk", ((TextView) notes.findViewById(ViewIds.title)).getText().toString());
        WebView web = notes.findViewById(ViewIds.notes);
        // The notes "Meet at {site}\nBring boots" become "Meet at Dock 4<br>Bring boots", which is
        // loaded into the WebView together with a base URL.
        assertEquals("Meet at Dock 4<br>Bring boots", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    /**
     * This helper idles so the click's start has happened, checks the target class, and then
     * builds the activity from that same intent so its extras carry over. The second idle lets the
     * new screen's loading finish before it is returned.
     */
    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T built = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return built;
    }
}
