package com.renrirel.knownuggetssdk.youtubePlayer.utils;

import java.util.Locale;

/**
 * Time formatting of the player controls.
 */
public class Utils {

    /**
     * Seconds as minutes and two-digit seconds: 125.7 gives "2:05".
     */
    public static String formatTime(float timeInSeconds) {
        int total = (int) timeInSeconds;
        return String.format(Locale.US, "%d:%02d", total / 60, total % 60);
    }
}
