/*
 * Seeds nuggets of several types under the organisation's general nuggets and reads each one back
 * as a Nugget. It hands each to NuggetRouter.startNuggetActivity, builds whichever Activity the
 * router started, and checks the screen's class and what it shows. seed drains the main looper so
 * its single-value listener has filled the result before it returns, and route relies on that.
 * Each test first calls signIn and makes sure Fresco is initialised before any screen is built.
 * The image-text case waits for Fresco's background decode by polling and idling the looper. The
 * second test checks that only the placeholders named in a nugget's hotwords are replaced in its
 * notes.
 */
package com.renrirel.knownuggetssdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dorbelia.hawkeye_app.JavaFresco;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.MediaNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextImageNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.VerticalNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.VideoNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.YoutubePlayerV2Activity;
import com.renrirel.knownuggetssdk.customViews.carousel.CarouselImageView;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;
import com.renrirel.knownuggetssdk.views.carouselView.ImageCarousel;
import com.renrirel.knownuggetssdk.youtubePlayer.player.YouTubePlayerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** A nugget of each kind opened through NuggetRouter, as the feed and the lists open them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NuggetRouterTest extends SdkScreenTestBase {

    /**
     * Delegates with map() as the extra fields, so the node holds only the common fields and the
     * payload.
     */
    private Nugget seed(String key, String type, Map<String, Object> payload) {
        return seed(key, type, payload, map());
    }

    /**
     * The common fields go in first and putAll runs afterwards, so a key in more replaces a
     * default: in the hotword test, "notes" becomes "Meet at {site} by {gate}" instead of "About
     * image-text".
     */
    private Nugget seed(String key, String type, Map<String, Object> payload, Map<String, Object> more) {
        Map<String, Object> node = map("name", "N " + type, "notes", "About " + type,
                "author", "u2", "authorName", "Bob Ray", "createdAt", 1000L, "organization", "org1", "type", type,
                "classificationType", "general", "payload", payload);
        node.putAll(more);
        org().child("nuggets").child("general").child(key).setValue(node);
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals; the callback writes the result into it.
        final Nugget[] nugget = {null};
        org().child("nuggets").child("general").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                nugget[0] = snapshot.getValue(Nugget.class);
                // The stored node has no key field, so the key is set from the path segment the
                // node was written under.
                nugget[0].setKey(key);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener's callback runs when the main looper is drained; until it has run, the
        // returned element is still null and route would fail on getType.
        ShadowLooper.idleMainLooper();
        return nugget[0];
    }

    /**
     * Passes the nugget, an author and the classification in a Bundle to the router, along with
     * the nugget's type, which picks the target. It then takes the Intent recorded on the shadow
     * activity and builds that Activity through setup, so the caller can check the screen with
     * instanceof.
     */
    private Activity route(Nugget nugget) {
        User author = new User();
        author.setFirstName("Bob");
        Bundle bundle = new Bundle();
        bundle.putSerializable("nugget", nugget);
        bundle.putSerializable("author", author);
        bundle.putString("classificationType", "general");
        NuggetRouter.startNuggetActivity(activity, nugget.getType(), bundle);
        // Takes the next recorded Intent off the queue; if the router started nothing it is null,
        // and getComponent throws.
        Intent started = shadowOf(activity).getNextStartedActivity();
        try {
            // The target class is only known from the Intent, so it is loaded by name; asSubclass
            // throws ClassCastException if it is not an Activity.
            Class<? extends Activity> c = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(c, started).setup().get();
            ShadowLooper.idleMainLooper();
            return a;
        } catch (ClassNotFoundException e) {
            // Turns a missing class into a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void eachKindOpensItsScreen() throws Exception {
        signIn();
        // Fresco is set up once per process, so a later test must not initialise it again.
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity.getApplicationContext());
        // Reused twice for the banner nugget, which gives a page count of two.
        Map<String, Object> image = map("url", "file:///a.png", "contentType", "image/png");

        Activity text = route(seed("t", "text-only", map("x", 1)));
        assertTrue(text instanceof TextNuggetActivity);
        assertTrue(texts(text.getWindow().getDecorView()).containsAll(Arrays.asList("N text-only", "About text-only", "Bob Ray")));

        // A real 6 by 4 PNG in the cache dir, so the slide has a file to decode and its size can
        // be checked below.
        File png = new File(activity.getCacheDir(), "seed.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity imageText = route(seed("it", "image-text", map("images", Collections.singletonList(
                map("url", Uri.fromFile(png).toString(), "contentType", "image/png")))));
        assertTrue(imageText instanceof TextImageNuggetActivity);
        // The counter reads "1 / 1" because the payload holds one image.
        assertTrue(texts(imageText.getWindow().getDecorView()).containsAll(Arrays.asList("N image-text", "1 / 1")));
        // Fresco decodes on its own threads and sets the image through the main looper
        CarouselImageView slide = find(imageText.getWindow().getDecorView(), CarouselImageView.class);
        // Polls at most 200 times, 20 ms apart (about four seconds), until the drawable that
        // JavaFresco.shown returns reports the seeded width of 6.
        for (int i = 0; i < 200 && JavaFresco.shown(slide.getDrawable()).getIntrinsicWidth() != 6; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // A height of 4 together with the width of 6 matches the bitmap written above.
        assertEquals("the slide shows the nugget's image", 4, JavaFresco.shown(slide.getDrawable()).getIntrinsicHeight());

        Activity audio = route(seed("a", "audio-only", map("audio", Collections.singletonList(
                map("url", "file:///a.mp3", "filename", "a.mp3", "contentType", "audio/mpeg", "length", 3)))));
        assertTrue(audio instanceof MediaNuggetActivity);
        assertTrue(texts(audio.getWindow().getDecorView()).contains("N audio-only"));

        Activity video = route(seed("v", "video-only", map("video", Collections.singletonList(
                map("url", "file:///a.mp4", "filename", "a.mp4", "contentType", "video/mp4", "length", 3)))));
        assertTrue(video instanceof VideoNuggetActivity);
        assertTrue(texts(video.getWindow().getDecorView()).contains("N video-only"));

        // Two copies of the same image map, so the carousel is expected to report two pages.
        Activity banner = route(seed("b", "banner-image", map("images", Arrays.asList(image, image))));
        assertTrue(banner instanceof VerticalNuggetActivity);
        assertEquals(2, ((ImageCarousel) banner.findViewById(ViewIds.posterImageCarousel)).getPageCount());

        Activity youtube = route(seed("y", "youtube", map("youtubeItems", Collections.singletonList(
                map("id", "abc", "url", "https://youtu.be/abc")))));
        assertTrue(youtube instanceof YoutubePlayerV2Activity);
        assertTrue(texts(youtube.getWindow().getDecorView()).contains("N youtube"));
        // Advances the main looper's clock by one second and runs the tasks due by then, so the
        // player has its video before getVideoId is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("the player has the nugget's video", "abc", find(youtube.getWindow().getDecorView(), YouTubePlayerHost.class).getVideoId());

        // one to agree to, watched already: its acknowledge button records the agreement
        Activity agree = route(seed("a", "youtube", map("youtubeItems", Collections.singletonList(
                map("id", "abc", "url", "https://youtu.be/abc"))), map("shouldAgree", true, "feedConsumedAt", 5L)));
        View acknowledge = agree.findViewById(ViewIds.bAcknowledge);
        assertEquals(View.VISIBLE, acknowledge.getVisibility());
        assertTrue(acknowledge.isEnabled());
        acknowledge.performClick();
        ShadowLooper.idleMainLooper();
        // Exactly one entry under events/acknowledge; no record, or a second one from the click,
        // fails here.
        assertEquals(1, ((Map<?, ?>) read(org().child("events").child("acknowledge"))).size());
    }

    @Test
    public void notesKeepAPlaceholderThatIsNoHotword() {
        signIn();
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity.getApplicationContext());
        // The hotword "site" maps to "Main Hall"; there is no entry for "gate".
        org().child("hotwords").child("h").setValue(map("site", "Main Hall"));
        // The nugget lists only "site" among its hotwords, so {site} is replaced and {gate} is
        // left as written.
        Activity screen = route(seed("h", "image-text", map("x", 1),
                map("notes", "Meet at {site} by {gate}", "hotwords", Collections.singletonList("site"))));
        assertTrue(texts(screen.getWindow().getDecorView()).contains("Meet at Main Hall by {gate}"));
        // getLatestDialog is dereferenced, so the screen must have shown a dialog; the test passes
        // only if that dialog is closed by now.
        assertFalse("the loading dialog is gone", ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Depth-first search that checks v itself before its children and returns the first match in
     * child order, or null when nothing under v has the type.
     */
    private static <V extends View> V find(View v, Class<V> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
