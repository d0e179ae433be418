package com.renrirel.knownuggetssdk;

/**
 * Alias table for R.drawable ids.
 */
public final class DrawableIds {
    public static final int rounded_dialog_bg_1 = R.drawable.rounded_dialog_bg_1;
}
