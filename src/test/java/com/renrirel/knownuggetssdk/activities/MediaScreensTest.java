package com.renrirel.knownuggetssdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.renrirel.knownuggetssdk.ViewIds;

import org.junit.Before;
import org.junit.Test;
import com.facebook.drawee.backends.pipeline.Fresco;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/** The PDF view and the crash screen, as the SDK's screens start them. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    @Before
    public void initImages() {
        // the SDK initialises the image pipeline when it starts
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pdfViewSaysWhenTheFileCannotBeRead() throws Exception {
        // Robolectric has no PDF renderer: a file that can't be fetched takes the same path as one
        // that can't be drawn, the failure toast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfRenderActivity.class)
                .putExtra("url", "/no/such/file.pdf");
        PdfRenderActivity activity = Robolectric.buildActivity(PdfRenderActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Failed to load pdf", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(ViewIds.ivDownload).getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.pdfProgressBar).getVisibility());
    }

    @Test
    public void crashScreenShowsTheReport() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorActivity.class)
                .putExtra("error", "CAUSE OF ERROR :\n\njava.lang.IllegalStateException: boom");
        ErrorActivity activity = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
        TextView text = activity.findViewById(ViewIds.tvError);
        assertTrue(text.getText().toString().contains("IllegalStateException: boom"));
    }
}
