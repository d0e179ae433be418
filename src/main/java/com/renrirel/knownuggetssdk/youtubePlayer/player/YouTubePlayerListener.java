/*
 * Callbacks a YouTubePlayer gives to listeners added with addListener: readiness, state, quality
 * and rate changes, errors, playback position, duration, buffered fraction and video id.
 */
package com.renrirel.knownuggetssdk.youtubePlayer.player;

/**
 * What a YouTubePlayer tells about the video it plays.
 */
public interface YouTubePlayerListener {

    void onReady();

    void onStateChange(int state);

    void onPlaybackQualityChange(String playbackQuality);

    void onPlaybackRateChange(String playbackRate);

    void onError(int error);

    void onApiChange();

    void onCurrentSecond(float second);

    void onVideoDuration(float duration);

    void onVideoLoadedFraction(float loadedFraction);

    void onVideoId(String videoId);
}
