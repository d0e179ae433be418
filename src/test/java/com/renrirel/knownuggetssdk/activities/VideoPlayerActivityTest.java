package com.renrirel.knownuggetssdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.renrirel.knownuggetssdk.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The video player as the incident and leave-request screens start it: a media_url extra. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void playsTheGivenVideoAndPausesOnTap() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("media_url", "file:///no/such/video.mp4").putExtra("media_length", 125.0);
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoPlayerActivity activity = controller.get();
        Player player = ((PlayerView) activity.findViewById(ViewIds.simpleExoPlayerView)).getPlayer();
        assertNotNull("an ExoPlayer is built and bound to the view", player);
        assertEquals(View.GONE, activity.findViewById(ViewIds.ivPlay).getVisibility());

        activity.findViewById(ViewIds.ivPause).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.ivPlay).getVisibility());
        assertFalse(player.getPlayWhenReady());
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutAUrlItSaysSoAndWithoutExtrasItCloses() {
        Intent noUrl = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("media_url", "");
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, noUrl).setup().get();
        assertEquals("Error occured", ShadowToast.getTextOfLatestToast());
        assertNull(((PlayerView) activity.findViewById(ViewIds.simpleExoPlayerView)).getPlayer());

        Intent none = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        assertTrue(Robolectric.buildActivity(VideoPlayerActivity.class, none).setup().get().isFinishing());
    }
}
