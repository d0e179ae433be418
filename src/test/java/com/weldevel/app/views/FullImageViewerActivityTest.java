/*
 * Checks FullImageViewerActivity against a local file URI given in the intent extras imageUrl and
 * title. One test writes a 64 by 32 red PNG into a temporary folder and expects the title to show
 * and the decoded bitmap to be red; the other points at a file that does not exist and expects the
 * progress bar to be hidden. Both poll because the image loads off the main thread: each round
 * sleeps 10 ms and idles the main looper, for at most 500 rounds, about five seconds in all.
 */
package com.weldevel.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullImageViewerActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showsTheTitleAndTheImageOfTheIntent() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullImageViewerActivity.class)
                .putExtra("imageUrl", Uri.fromFile(file).toString())
                .putExtra("title", "Site photo");

        FullImageViewerActivity activity = Robolectric.buildActivity(FullImageViewerActivity.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.zoomImage);
        // Stops as soon as a BitmapDrawable is set; no drawable, or a drawable of any other type,
        // keeps the loop going.
        for (int i = 0; i < 500 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        TextView title = activity.findViewById(R.id.image_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Site photo", title.getText().toString());
        Drawable drawable = image.getDrawable();
        assertTrue("drawable " + drawable, drawable instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
        // The centre pixel, (32, 16) at the original size, must be the red the file was filled
        // with; taking the centre still works if the loader scaled the bitmap.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void hidesTheSpinnerWhenTheImageCannotLoad() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullImageViewerActivity.class)
                .putExtra("imageUrl", Uri.fromFile(new File(tmp.getRoot(), "gone.png")).toString());

        FullImageViewerActivity activity = Robolectric.buildActivity(FullImageViewerActivity.class, intent).setup().get();
        View spinner = activity.findViewById(R.id.progressBar);
        // Waits while the spinner is visible; a failed load that never hides it runs out the
        // polling and then fails the assertion.
        for (int i = 0; i < 500 && spinner.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(View.GONE, spinner.getVisibility());
    }
}
