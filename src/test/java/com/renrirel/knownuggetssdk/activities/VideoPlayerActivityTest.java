/*
 * Walks the real path to the video player. It seeds an incident of the signed-in user with one
 * video attachment and opens it from the My Incidents list. The detail screen then opens the
 * attachment, and the intent that screen starts is fed to VideoPlayerActivity. The player screen
 * is checked for a bound ExoPlayer and for how its play and pause controls switch.
 */
package com.renrirel.knownuggetssdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.IncidentDetailActivity;
import com.dorbelia.know_nuggets_package.MyIncidentsActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/** The video player, started from the video of an incident of the user's own, opened from the list. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest extends SdkScreenTestBase {

    @Test
    public void playsTheIncidentsVideoAndPausesOnTap() {
        signIn();
        // The attachment URL names a file that does not exist; the test checks only that a player
        // is built and that pausing flips the controls, not that any frame plays.
        org().child("nuggets").child("tasklist").child("i1").setValue(map("author", "u1", "name", "Leak",
                "status", "open", "type", "incident-video-only", "payload", map("video", Collections.singletonList(
                        map("url", "file:///no/such/video.mp4", "filename", "video.mp4", "length", 125.0)))));
        MyIncidentsActivity mine = open("myIncidents", MyIncidentsActivity.class);
        RecyclerView list = mine.findViewById(ViewIds.rvFeed);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        // Each screen is built from the intent the previous one recorded, since Robolectric
        // records started activities but does not launch them.
        IncidentDetailActivity detail = Robolectric.buildActivity(IncidentDetailActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        detail.findViewById(ViewIds.tvOpenAttachment).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup();
        VideoPlayerActivity activity = controller.get();
        Player player = ((PlayerView) activity.findViewById(ViewIds.simpleExoPlayerView)).getPlayer();
        assertNotNull("an ExoPlayer is built and bound to the view", player);
        // The play button is hidden right after setup; after the pause tap it shows, and
        // playWhenReady turns false.
        assertEquals(View.GONE, activity.findViewById(ViewIds.ivPlay).getVisibility());

        activity.findViewById(ViewIds.ivPause).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.ivPlay).getVisibility());
        assertFalse(player.getPlayWhenReady());
        // Runs the lifecycle down to destroy and drains the main looper, so work posted during
        // teardown runs inside this test.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }
}
