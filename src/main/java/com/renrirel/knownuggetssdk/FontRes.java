/*
 * Exposes the four font resource ids from this module's R class as public int constants.
 */
package com.renrirel.knownuggetssdk;

public final class FontRes {
    public static final int font_bold = R.font.font_bold;
    public static final int font_light = R.font.font_light;
    public static final int font_medium = R.font.font_medium;
    public static final int font_regular = R.font.font_regular;
}
