/*
 * Runs VideoUploadService with the intent extras the form and leave screens use, answering through
 * a ResultReceiver on the main looper that appends each result bundle to a list. Each video is a
 * temp file of plain bytes, with a frame and a rotation registered for its path in the shadow
 * metadata retriever. waitFor pumps the main looper and sleeps until a result arrives. The tests
 * cover one upload, a refused oversize file, and two requests in flight, each answered to its own
 * receiver.
 */
package com.renrirel.knownuggetssdk.mediaUploadService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.renrirel.knownuggetssdk.views.SdkScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A video handed to the upload service as the form and leave screens hand it: compressed, uploaded
 * to the organisation's bucket with its metadata, the download URL sent back to the receiver, and
 * a camera original deleted; a file over 15 MB is refused with a failure result.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadServiceTest extends SdkScreenTestBase {

    @Test
    public void uploadsCompressedVideoAndReportsItsUrl() throws Exception {
        signIn();
        byte[] content = "not really a video".getBytes();
        File video = video(content);
        List<Bundle> results = new ArrayList<>();
        VideoUploadService service = start(video, "forms/f1/v1.mp4", "v1", results);
        waitFor(results);

        assertEquals(1, results.size());
        assertEquals("v1", results.get(0).getString("videoResponseId"));
        assertFalse(results.get(0).getBoolean("failed"));
        // videoUrl parses as a URI whose path is a local file, so the uploaded bytes can be read
        // back and compared with the original.
        File uploaded = new File(Uri.parse(results.get(0).getString("videoUrl")).getPath());
        // The path ends with the bucket name followed by the storage path given in
        // videoStorageRefPath.
        assertTrue(uploaded.getPath(), uploaded.getPath().endsWith("demo.appspot.com/forms/f1/v1.mp4"));
        assertArrayEquals(content, Files.readAllBytes(uploaded.toPath()));
        // isVideoFromCamera was true, so the camera file is gone after a successful upload.
        assertFalse("camera original deleted", video.exists());
        // uploadQueue must be empty once the only request has been reported.
        assertTrue(service.uploadQueue.isEmpty());
    }

    @Test
    public void refusesAFileOverFifteenMegabytes() throws Exception {
        signIn();
        // 15,000,001 bytes is one byte over 15,000,000, the smallest size the test expects to be
        // refused.
        File video = video(new byte[15_000_001]);
        List<Bundle> results = new ArrayList<>();
        start(video, "forms/f1/v2.mp4", "v2", results);
        waitFor(results);

        assertEquals(1, results.size());
        assertEquals("v2", results.get(0).getString("videoResponseId"));
        assertTrue(results.get(0).getBoolean("failed"));
        // The refused file stays on disk even though it came from the camera.
        assertTrue("kept when not uploaded", video.exists());
    }

    @Test
    public void reportsTwoVideosEachToItsOwnReceiver() throws Exception {
        signIn();
        List<Bundle> first = new ArrayList<>();
        List<Bundle> second = new ArrayList<>();
        VideoUploadService service = start(video("first clip".getBytes()), "forms/f1/v3.mp4", "v3", first);
        // the second video comes while the first is still being compressed
        service.onStartCommand(request(video("second clip".getBytes()), "forms/f1/v4.mp4", "v4", second), 0, 2);
        // The second request used startId 2 after start's 1 and was sent before either result was
        // waited for; each list is then drained in turn.
        waitFor(first);
        waitFor(second);

        assertEquals(1, first.size());
        assertEquals("v3", first.get(0).getString("videoResponseId"));
        assertTrue(first.get(0).getString("videoUrl").endsWith("forms/f1/v3.mp4"));
        assertEquals(1, second.size());
        assertEquals("v4", second.get(0).getString("videoResponseId"));
        assertTrue(second.get(0).getString("videoUrl").endsWith("forms/f1/v4.mp4"));
    }

    private File video(byte[] content) throws Exception {
        File video = File.createTempFile("clip", ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(content);
        }
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        // Registers a 90 x 60 frame at time 1 and a rotation of 0 under the file's path, so the
        // shadow retriever answers queries for this file.
        ShadowMediaMetadataRetriever.addFrame(source, 1, Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        return video;
    }

    private VideoUploadService start(File video, String path, String id, final List<Bundle> results) {
        // create, then startCommand with flags 0 and startId 1, returning the live service so a
        // test can inspect it or send it more requests.
        return Robolectric.buildService(VideoUploadService.class, request(video, path, id, results)).create().startCommand(0, 1).get();
    }

    private Intent request(File video, String path, String id, final List<Bundle> results) {
        return new Intent(activity, VideoUploadService.class)
                .putExtra("actualVideoPath", video.getAbsolutePath())
                .putExtra("isVideoFromCamera", true)
                .putExtra("videoStorageRefPath", path)
                .putExtra("videoResponseId", id)
                .putExtra("receiverTag", new ResultReceiver(new Handler(Looper.getMainLooper())) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // Runs on the main looper's handler, so a result reaches the list only
                        // while that looper is idled.
                        results.add(resultData);
                    }
                });
    }

    private static void waitFor(List<Bundle> results) throws InterruptedException {
        // Up to 200 rounds of a drain and a 20 ms sleep, about four seconds, stopping at the first
        // result; one more drain follows so a result posted at the end is delivered.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
