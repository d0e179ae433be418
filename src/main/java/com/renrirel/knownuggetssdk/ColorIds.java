package com.renrirel.knownuggetssdk;

/**
 * Alias table for R.color ids; turn one into a colour with ContextCompat.getColor.
 */
public final class ColorIds {
    public static final int primaryColor = R.color.primaryColor;
}
