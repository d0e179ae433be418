package com.renrirel.knownuggetssdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renrirel.knownuggetssdk.FontRes;

/**
 * Shared settings of the SDK's screens: the fonts of list texts, the keyboard and the nugget types
 * that are incident reports.
 */
public class Config {

    public static final Integer FONT_LIGHT = FontRes.font_light;
    public static final Integer FONT_REGULAR = FontRes.font_regular;

    /**
     * Hides the soft keyboard of the activity's focused view, if any.
     */
    public static void dismissKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The incident nugget types are "incident-audio-only", "incident-text-only",
     * "incident-video-only" and "incident-image-text".
     */
    public static boolean isIncidentType(String type) {
        return type != null && type.startsWith("incident-");
    }
}
