package com.renrirel.knownuggetssdk.youtubePlayer.ui.menu;

/**
 * The options menu of a player's controls.
 */
public interface YouTubePlayerMenu {
}
