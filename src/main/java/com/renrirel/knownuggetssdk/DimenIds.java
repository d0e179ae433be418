package com.renrirel.knownuggetssdk;

/**
 * Alias table for R.dimen ids; the values are resource ids, not sizes.
 */
public final class DimenIds {
    public static final int grid_expected_size = R.dimen.grid_expected_size;
}
