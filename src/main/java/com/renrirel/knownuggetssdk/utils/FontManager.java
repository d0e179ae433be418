/*
 * Caches the four app typefaces in one eagerly created, process-wide instance reached through
 * getInstance. Each getter loads its typeface on the first call, using the Context passed then,
 * and returns the same object on later calls. Regular, light and bold come from font resources,
 * with a bundled asset file as the fallback when the resource lookup throws. Semibold is always
 * read from the asset file.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.renrirel.knownuggetssdk.FontRes;

public class FontManager {

    private static FontManager ourInstance = new FontManager();
    private Typeface regularFont = null;
    private Typeface lightFont = null;
    private Typeface semiboldFont = null;
    private Typeface boldFont = null;

    private FontManager() {

    }

    public static FontManager getInstance() {
        return ourInstance;
    }

    /**
     * Once the font is cached, the context argument is no longer used.
     */
    public Typeface getRegularFont(Context context) {
        if (regularFont == null) {
            try {
                regularFont = ResourcesCompat.getFont(context, FontRes.font_regular);
            } catch (Exception e) {
                regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/opensans_regular.ttf");
            }
        }

        return regularFont;
    }

    public Typeface getLightFont(Context context) {
        if (lightFont == null) {
            try {
                lightFont = ResourcesCompat.getFont(context, FontRes.font_light);
            } catch (Exception e) {
                lightFont = Typeface.createFromAsset(context.getAssets(), "fonts/opensans_light.ttf");
            }
        }

        return lightFont;
    }

    public Typeface getSemiboldFont(Context context) {
        if (semiboldFont == null) {
            try {
                semiboldFont = Typeface.createFromAsset(context.getAssets(), "fonts/opensans_semibold.ttf");
            } catch (Exception e) {
                semiboldFont = Typeface.createFromAsset(context.getAssets(), "fonts/opensans_semibold.ttf");
            }
        }

        return semiboldFont;
    }

    public Typeface getBoldFont(Context context) {
        if (boldFont == null) {
            try {
                boldFont = ResourcesCompat.getFont(context, FontRes.font_bold);
            } catch (Exception e) {
                boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/opensans_bold.ttf");
            }
        }

        return boldFont;
    }
}
