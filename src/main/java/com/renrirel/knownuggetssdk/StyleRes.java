package com.renrirel.knownuggetssdk;

/**
 * Alias table for R.style ids, the themes that dialogs are built with.
 */
public final class StyleRes {
    public static final int BottomSheetDialogTheme = R.style.BottomSheetDialogTheme;
    public static final int dialogTheme = R.style.dialogTheme;
}
