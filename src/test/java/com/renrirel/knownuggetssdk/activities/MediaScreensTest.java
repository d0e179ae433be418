/*
 * Exercises two screens under Robolectric. The first test seeds a quiz nugget whose PDF attachment
 * points at a missing file. It opens that nugget from the feed and follows the attachment tap into
 * PdfRenderActivity, which must end in the failure toast with its download icon and progress bar
 * hidden. The second test builds ErrorActivity directly with an error extra and checks that the
 * report text is shown.
 */
package com.renrirel.knownuggetssdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbelia.know_nuggets_package.FeedActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.nugget.NuggetActivity;
import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/**
 * The PDF view, opened from the attachment of a survey tapped in the feed; the crash screen, as
 * CrashHandler starts it (the handler itself ends the process, so it is not run here).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest extends SdkScreenTestBase {

    @Test
    public void pdfViewSaysWhenTheFileCannotBeRead() throws Exception {
        // The attachment URL names a file that does not exist, so loading it must fail.
        org().child("nuggets").child("general").child("sv1").setValue(map("name", "Site check", "author", "u2",
                "createdAt", 1000L, "organization", "org1", "type", "quiz", "classificationType", "general",
                "pdfAttachment", Collections.singletonList(map("url", "/no/such/file.pdf", "name", "Rules")),
                "payload", map("questions", Collections.singletonList(map("type", "mcq", "text", "Which gate?",
                        "options", Arrays.asList("North", "South"))))));
        // This feed entry for u1 is what puts sv1 into the feed as a row.
        org().child("userFeed").child("u1").child("general").child("sv1").setValue(map("author", "u2",
                "classificationType", "general", "createdAt", 1000L));
        signIn();
        // Fresco is process-wide and can be set up only once, so the call is guarded for tests
        // that share the process.
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(activity.getApplicationContext());
        FeedActivity feed = open("feed", FeedActivity.class);
        RecyclerView items = feed.findViewById(ViewIds.rvFeed);
        // RecyclerView attaches its rows only during layout, so without this getChildAt(1) would
        // be null.
        items.measure(0, 0);
        items.layout(0, 0, 1080, 5000);
        // row 0 is the pinned strip
        items.getChildAt(1).findViewById(ViewIds.cvItem).performClick();
        // The card tap only records an intent, and the nugget screen is built from that intent
        // here.
        NuggetActivity survey = Robolectric.buildActivity(NuggetActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        survey.findViewById(ViewIds.ivPdfAttachment).performClick();
        Intent started = shadowOf(survey).getNextStartedActivity();
        assertEquals(PdfRenderActivity.class.getName(), started.getComponent().getClassName());

        // Robolectric has no PDF renderer: a file that can't be fetched takes the same path as one
        // that can't be drawn, the failure toast.
        PdfRenderActivity pdf = Robolectric.buildActivity(PdfRenderActivity.class, started).setup().get();
        // The failure does not arrive within setup, so this polls up to 100 times, 20 ms apart
        // (about two seconds), idling the main looper each time so the toast can post.
        for (int i = 0; i < 100 && !"Failed to load pdf".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Failed to load pdf", ShadowToast.getTextOfLatestToast());
        // After the failure, both the download icon and the progress bar must be hidden.
        assertEquals(View.GONE, pdf.findViewById(ViewIds.ivDownload).getVisibility());
        assertEquals(View.GONE, pdf.findViewById(ViewIds.pdfProgressBar).getVisibility());
    }

    @Test
    public void crashScreenShowsTheReport() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorActivity.class)
                .putExtra("error", "CAUSE OF ERROR :\n\njava.lang.IllegalStateException: boom");
        ErrorActivity activity = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
        TextView text = activity.findViewById(ViewIds.tvError);
        // Only the exception line of the passed report is checked, not its heading.
        assertTrue(text.getText().toString().contains("IllegalStateException: boom"));
    }
}
