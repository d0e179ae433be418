/*
 * Holds a single view id as a literal integer rather than as an R reference.
 */
package com.renrirel.knownuggetssdk;

public final class IdRes {
    public static final int youtube_player = 2131820545;
}
