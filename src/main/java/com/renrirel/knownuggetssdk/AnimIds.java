/*
 * Each constant copies the R.anim id of the same name, so callers can pass it wherever an
 * animation resource id is expected, such as AnimationUtils.loadAnimation or
 * overridePendingTransition.
 */
package com.renrirel.knownuggetssdk;

/**
 * Alias table for R.anim ids, for AnimationUtils.loadAnimation and overridePendingTransition.
 */
public final class AnimIds {
    public static final int rotate_backward = R.anim.rotate_backward;
    public static final int rotate_forward = R.anim.rotate_forward;
    public static final int slide_from_left = R.anim.slide_from_left;
    public static final int slide_from_right = R.anim.slide_from_right;
    public static final int slide_to_left = R.anim.slide_to_left;
    public static final int slide_to_right = R.anim.slide_to_right;
}
