package com.renrirel.knownuggetssdk.youtubePlayer.player;

/**
 * Told when a YouTubePlayerView enters or leaves full screen.
 */
public interface YouTubePlayerFullScreenListener {

    void onYouTubePlayerEnterFullScreen();

    void onYouTubePlayerExitFullScreen();
}
