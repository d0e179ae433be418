// Stand-in for the SiliCompressor video compression library (com.iceteck.silicompressorr), which
// no registry here serves. The transcoder is not rebuilt: compressVideo writes the video unchanged
// into the destination folder under a new name and returns that file's path, so callers get a
// playable file where the compressed one would be.
package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

public class SiliCompressor {

    private SiliCompressor() {
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    /**
     * @return the path of the new video file in destinationDir
     */
    public String compressVideo(String videoFilePath, String destinationDir, int outWidth, int outHeight, int bitrate)
            throws URISyntaxException {
        File source = new File(videoFilePath);
        File dir = new File(destinationDir);
        if (!source.isFile()) throw new URISyntaxException(videoFilePath, "No video file");
        dir.mkdirs();
        File target = new File(dir, "VIDEO_" + System.currentTimeMillis() + ".mp4");
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        } catch (IOException e) {
            throw new URISyntaxException(videoFilePath, e.toString());
        }
        return target.getPath();
    }
}
