/*
 * Drives the signature screen with native graphics, so the pad really draws strokes and the
 * returned image can be decoded and read pixel by pixel. A three-point touch stroke must mark the
 * pad, and Clear must empty it. A second stroke followed by Save must finish the activity with
 * RESULT_OK and a Base64 string that decodes to a 320 x 240 image with ink in it.
 */
package com.renrirel.knownuggetssdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;

import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.views.signature.SignatureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Drawing a signature: a stroke on the pad, Clear wipes it, Save hands the drawing back as a
 * 320 x 240 image in the result extra "sign_str".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureActivityTest {

    @Test
    public void drawClearDrawAndSave() {
        // visible() attaches and lays out the window, so the pad has a real width and height for
        // stroke to scale by.
        SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class).setup().visible().get();
        SignatureView pad = activity.findViewById(ViewIds.signatureView);
        stroke(pad);
        assertFalse(pad.isBitmapEmpty());
        activity.findViewById(ViewIds.bClear).performClick();
        assertTrue(pad.isBitmapEmpty());

        stroke(pad);
        activity.findViewById(ViewIds.bSave).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The extra is Base64 text; decoding it with DEFAULT flags gives back the image bytes that
        // BitmapFactory turns into a bitmap.
        byte[] png = Base64.decode(shadow.getResultIntent().getStringExtra("sign_str"), Base64.DEFAULT);
        Bitmap signature = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(320, signature.getWidth());
        assertEquals(240, signature.getHeight());
        boolean inked = false;
        for (int x = 0; x < 320 && !inked; x++) {
            for (int y = 0; y < 240 && !inked; y++) {
                // A pixel counts as ink when its red channel is below 128; both loops stop at the
                // first such pixel, so at most 320 x 240 = 76,800 pixels are read.
                inked = Color.red(signature.getPixel(x, y)) < 128;
            }
        }
        assertTrue("the stroke shows", inked);
    }

    private static void stroke(SignatureView pad) {
        long t = SystemClock.uptimeMillis();
        float w = pad.getWidth(), h = pad.getHeight();
        // Points are fractions of the pad's size, so on a 400-wide pad the stroke runs from x 40
        // through 200 to 360 and always stays inside the view.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.1f, h * 0.5f, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w * 0.5f, h * 0.2f, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, w * 0.9f, h * 0.8f, 0));
    }
}
