package com.renrirel.knownuggetssdk.youtubePlayer.player;

/**
 * A YouTube video player: load or cue a video by id, play, pause and seek, and tell its listeners
 * what happens. States given to YouTubePlayerListener.onStateChange: -1 unstarted, 0 ended,
 * 1 playing, 2 paused, 3 buffering, 5 cued.
 */
public interface YouTubePlayer {

    void loadVideo(String videoId, float startSeconds);

    void cueVideo(String videoId, float startSeconds);

    void play();

    void pause();

    void seekTo(float seconds);

    boolean addListener(YouTubePlayerListener listener);

    boolean removeListener(YouTubePlayerListener listener);
}
