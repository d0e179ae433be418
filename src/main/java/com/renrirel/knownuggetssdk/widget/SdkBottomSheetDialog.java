/*
 * Gives a BottomSheetDialog type that can only be built with a context and theme, both passed
 * unchanged to the Material dialog.
 */
package com.renrirel.knownuggetssdk.widget;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Empty subclass of {@link BottomSheetDialog}
 */
public class SdkBottomSheetDialog extends BottomSheetDialog {
    public SdkBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }
}
