/*
 * Drives the image compress plugin end to end. Each test builds a real JPEG in a temporary folder
 * and sends a compressToFile or compressToBytes call through the FlutterView of a freshly set up
 * MainActivity, passing a positional argument list. It then checks the reply by its leading bytes
 * and its decoded bounds. The call helper has to wait, because the plugin answers from a pool that
 * posts its reply back to the main looper.
 */
package app.imagecompress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.exifinterface.media.ExifInterface;

import com.dorbelia.hawkeye_app.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

/**
 * The image compress channel as Dart calls it through MainActivity. Native graphics: the legacy
 * mode decodes any path, even a missing file, into a blank bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCompressTest {
    /**
     * Leading bytes of a JPEG stream, its start-of-image marker, compared against the first two
     * bytes of a reply.
     */
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8};
    /**
     * First four bytes of the PNG signature, which a PNG reply must start with.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FlutterView view;

    @Before
    public void startApp() {
        view = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterView();
    }

    @Test
    public void compressToFileWritesASmallerJpegAtALowerQuality() throws Exception {
        File source = photo(400, 200, 0);
        String target = new File(tmp.getRoot(), "out.jpg").getPath();

        // A 400 x 200 source with bounds of 400 x 200 keeps its size, so the size check below
        // shows that quality 30 alone made the output smaller than the quality-100 source.
        Object reply = call("compressToFile", source.getPath(), 400, 200, 30, target, 0, true, 0, false, 1);

        assertEquals(target, reply);
        byte[] out = Files.readAllBytes(new File(target).toPath());
        assertTrue(out.length < source.length());
        assertArrayEquals(JPEG, Arrays.copyOf(out, 2));
        assertSize(400, 200, out);
    }

    @Test
    public void compressToBytesRepliesTheEncodedImage() throws Exception {
        File source = photo(400, 200, 0);

        byte[] out = (byte[]) call("compressToBytes", source.getPath(), 1000, 1000, 80, 90, false, 0, false, 2);

        assertArrayEquals(JPEG, Arrays.copyOf(out, 2));
        // inSampleSize 2 halves the image, the bounds never enlarge it, rotate 90 turns it
        assertSize(100, 200, out);
    }

    @Test
    public void exifOrientationRotatesTheImageAndSwapsTheBounds() throws Exception {
        File source = photo(400, 200, ExifInterface.ORIENTATION_ROTATE_90);

        // The two calls differ only in the angle-correction flag, the sixth argument.
        byte[] corrected = (byte[]) call("compressToBytes", source.getPath(), 100, 300, 90, 0, true, 0, false, 1);
        byte[] asStored = (byte[]) call("compressToBytes", source.getPath(), 100, 300, 90, 0, false, 0, false, 1);

        // the bounds 100 x 300 of the upright image are 300 x 100 of the stored one: 0.75 of it
        assertSize(150, 300, corrected);
        // Without correction the EXIF tag is ignored, and the stored 400 x 200 comes back
        // unchanged.
        assertSize(400, 200, asStored);
    }

    @Test
    public void formatSelectsTheEncoderAndKeepExifKeepsTheTags() throws Exception {
        File source = photo(400, 200, 0);
        String target = new File(tmp.getRoot(), "out.jpg").getPath();

        // Format 1 yields PNG bytes. keepExif is set here, but only the JPEG file written below is
        // checked for the Make tag.
        byte[] png = (byte[]) call("compressToBytes", source.getPath(), 100, 100, 90, 0, false, 1, true, 1);
        call("compressToFile", source.getPath(), 100, 100, 90, target, 0, false, 0, true, 1);

        assertArrayEquals(PNG, Arrays.copyOf(png, 4));
        assertEquals("TestMake", new ExifInterface(target).getAttribute(ExifInterface.TAG_MAKE));
        // An unknown format number gives a null success, not an error; the helper would fail on an
        // error reply.
        assertNull(call("compressToBytes", source.getPath(), 100, 100, 90, 0, false, 7, false, 1));
    }

    @Test
    public void failuresReplyNull() throws Exception {
        File source = photo(400, 200, 0);
        String missing = new File(tmp.getRoot(), "missing.jpg").getPath();
        String target = new File(tmp.getRoot(), "out.jpg").getPath();

        // The target's directory does not exist, so writing fails even though the source is valid.
        assertNull(call("compressToFile", source.getPath(), 100, 100, 90,
                new File(tmp.getRoot(), "missing/out.jpg").getPath(), 0, false, 0, false, 1));
        assertNull(call("compressToFile", missing, 100, 100, 90, target, 0, false, 0, false, 1));
        assertNull(call("compressToBytes", missing, 100, 100, 90, 0, false, 0, false, 1));
    }

    @Test
    public void missingFileWithAngleCorrectionRepliesNull() throws Exception {
        String missing = new File(tmp.getRoot(), "missing.jpg").getPath();
        String target = new File(tmp.getRoot(), "out.jpg").getPath();

        // The same missing source with the correction flag on must also give a null success, not
        // an error.
        assertNull(call("compressToFile", missing, 100, 100, 90, target, 0, true, 0, false, 1));
        assertNull(call("compressToBytes", missing, 100, 100, 90, 0, true, 0, false, 1));
    }

    /** A detailed JPEG at full quality with the given EXIF orientation and a Make tag. */
    private File photo(int width, int height, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Colours vary with x and y in all three channels, which gives the JPEG detail to lose at
        // a lower quality; the size check in the first test relies on this.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, Color.rgb(x & 255, (x * y) & 255, (x ^ y) & 255));
            }
        }
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "TestMake");
        // Zero leaves the orientation tag unset. The Make tag is always written, so keepExif has
        // something to carry over.
        if (orientation != 0) {
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        }
        exif.saveAttributes();
        return file;
    }

    private static void assertSize(int width, int height, byte[] image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, giving the reply's width and height without decoding any
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, options);
        assertEquals(width + " x " + height, options.outWidth + " x " + options.outHeight);
    }

    /** Sends the call as Dart would and waits for the reply, which the pool posts to the main looper. */
    private Object call(String method, Object... arguments) throws InterruptedException {
        AtomicReference<Object> reply = new AtomicReference<>();
        // Arguments go as a positional list, not as a map.
        List<Object> list = Arrays.asList(arguments);
        view.callFromDart(ImageCompressPlugin.CHANNEL, new MethodCall(method, list), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                // The result is boxed in an array so that a null success differs from a reply not
                // yet received.
                reply.set(new Object[]{result});
            }

            @Override
            public void error(String code, String message, Object details) {
                // Errors and notImplemented are stored as strings; these fail the array check
                // below, with the reply shown in the message.
                reply.set("error " + message);
            }

            @Override
            public void notImplemented() {
                reply.set("notImplemented");
            }
        });
        // Polls at most 1000 times at 10 ms, about 10 seconds in all, and idles the main looper
        // each round so that the posted reply runs.
        for (int i = 0; i < 1000 && reply.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("reply " + reply.get(), reply.get() instanceof Object[]);
        return ((Object[]) reply.get())[0];
    }
}
