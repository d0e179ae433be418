/*
 * The contract for the controls drawn over a player. It has switches that show or hide each
 * control, the video title, two custom action slots (each given an icon and a click listener, and
 * shown or hidden separately), extra views added to or removed from the overlay, menu and
 * full-screen buttons whose click handling can be replaced, the options menu, and the nugget's PDF
 * attachment.
 */
package com.renrirel.knownuggetssdk.youtubePlayer.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.renrirel.knownuggetssdk.youtubePlayer.ui.menu.YouTubePlayerMenu;

/**
 * The controls drawn over a YouTubePlayerView: which parts show, custom actions, the menu and the
 * nugget's PDF attachment.
 */
public interface PlayerUIController {

    void showUI(boolean show);

    void showPlayPauseButton(boolean show);

    void enableLiveVideoUI(boolean enable);

    void showVideoTitle(boolean show);

    void setVideoTitle(String videoTitle);

    void showCurrentTime(boolean show);

    void showDuration(boolean show);

    void showSeekBar(boolean show);

    void showBufferingProgress(boolean show);

    void showYouTubeButton(boolean show);

    void setCustomAction1(Drawable icon, View.OnClickListener clickListener);

    void setCustomAction2(Drawable icon, View.OnClickListener clickListener);

    void showCustomAction1(boolean show);

    void showCustomAction2(boolean show);

    void addView(View view);

    void removeView(View view);

    void showMenuButton(boolean show);

    void setCustomMenuButtonClickListener(View.OnClickListener clickListener);

    void showFullscreenButton(boolean show);

    void setCustomFullScreenButtonClickListener(View.OnClickListener clickListener);

    YouTubePlayerMenu getMenu();

    void setMenu(YouTubePlayerMenu menu);

    void setPdfAttachment();
}
