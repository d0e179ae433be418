/*
 * Toggles the system bars of one Activity's window through the system UI flags of its decor view.
 * enterFullScreen and exitFullScreen each replace the whole set of flags instead of adding to it.
 */
package com.renrirel.knownuggetssdk.youtubePlayer.utils;

import android.app.Activity;
import android.view.View;

/**
 * Hides the system bars of an Activity while its player is full screen, and shows them again.
 */
public class FullScreenManager {

    private final Activity context;

    public FullScreenManager(Activity context) {
        this.context = context;
    }

    public void enterFullScreen() {
        View decorView = context.getWindow().getDecorView();
        // The LAYOUT flags lay content out behind the bars so it does not resize when they hide,
        // and IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void exitFullScreen() {
        // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every flag set on entry, the layout flags
        // included.
        context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
