package com.renrirel.knownuggetssdk;

/**
 * Alias table for R.array ids, for Resources.getStringArray.
 */
public final class ArrayIds {
    public static final int photo_picker_choices = R.array.photo_picker_choices;
}
