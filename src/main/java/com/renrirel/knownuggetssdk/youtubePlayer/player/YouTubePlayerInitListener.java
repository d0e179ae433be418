package com.renrirel.knownuggetssdk.youtubePlayer.player;

/**
 * Told when a YouTubePlayerView's player is ready to take listeners and videos.
 */
public interface YouTubePlayerInitListener {

    void onInitSuccess(YouTubePlayer youTubePlayer);
}
