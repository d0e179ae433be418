/*
 * Applies a typeface loaded from the app's "fonts" asset folder to a span of text, for both
 * measuring and drawing, sharing loaded typefaces between spans through one static cache.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomFontSpan extends MetricAffectingSpan {

    /**
     * Shared by every span; holds at most 12 typefaces keyed by asset name and evicts the least
     * recently used one.
     */
    private static androidx.collection.LruCache<String, Typeface> fontCache = new androidx.collection.LruCache<>(12);
    private Typeface typeface;

    public CustomFontSpan(Context context, String assetName) {
        typeface = fontCache.get(assetName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format("fonts/%s", assetName));
            fontCache.put(assetName, typeface);
        }
    }

    @Override
    public void updateDrawState(TextPaint drawState) {
        drawState.setTypeface(typeface);
        drawState.setFlags(drawState.getFlags() | TextPaint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measuring with the same typeface used for drawing keeps computed line widths in step
        // with what is painted.
        paint.setTypeface(typeface);
        paint.setFlags(paint.getFlags() | TextPaint.SUBPIXEL_TEXT_FLAG);
    }
}
