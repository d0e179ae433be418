package com.dorbelia.hawkeye_app;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import javax.imageio.ImageIO;

/**
 * The phone's camera, for the start and the tests (robolectric.properties applies it): Robolectric's
 * camera, whose pictures are the bytes of the image file that the setting camera.picture names (a
 * system property, -Dcamera.picture=/path/selfie.jpg in a run); without it a picture is empty, as
 * Robolectric's is. In a run with camera.picture the phone has a front camera, which the app looks
 * for, and a back camera (apply); while a preview runs with a callback and buffers (a camera source
 * that reads codes), the camera fills a free buffer with that image (NV21, at the preview size) and
 * hands it on, 100 ms after the last frame came back, as a camera's preview does.
 */
@Implements(Camera.class)
public class FakeCamera extends ShadowCamera {

    @RealObject
    private Camera camera;

    /** A front camera (id 0) and a back camera (id 1) when the setting camera.picture gives their pictures. */
    public static void apply() {
        if (!System.getProperty("camera.picture", "").isEmpty()) {
            Camera.CameraInfo front = new Camera.CameraInfo();
            front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            addCameraInfo(0, front);
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            addCameraInfo(1, back);
        }
    }

    private Camera.PreviewCallback preview;
    private final Deque<byte[]> buffers = new ArrayDeque<>();
    private boolean framePending;
    private byte[] handed;

    @Implementation
    @Override
    protected synchronized void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
        super.setPreviewCallbackWithBuffer(callback);
        preview = callback;
    }

    @Implementation
    @Override
    protected synchronized void addCallbackBuffer(byte[] buffer) {
        if (buffer == handed) {
            handed = null;
        }
        buffers.add(buffer);
        nextFrame();
    }

    @Implementation
    @Override
    protected synchronized void startPreview() {
        super.startPreview();
        nextFrame();
    }

    /**
     * The next frame of the preview, 100 ms on, into a free buffer, once the last one is handed back
     * (the camera's thread is the main looper).
     */
    private synchronized void nextFrame() {
        if (framePending || handed != null || preview == null || buffers.isEmpty() || !isPreviewing()
                || System.getProperty("camera.picture", "").isEmpty()) {
            return;
        }
        framePending = true;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            byte[] frame;
            Camera.PreviewCallback to;
            String picture = System.getProperty("camera.picture", "");
            synchronized (this) {
                framePending = false;
                if (!isPreviewing() || isReleased() || buffers.isEmpty() || picture.isEmpty()) {
                    return;
                }
                frame = buffers.poll();
                handed = frame;
                to = preview;
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            seen(picture, frame, size.width, size.height);
            to.onPreviewFrame(frame, camera);
            nextFrame();
        }, 100);
    }

    /** What the camera sees, as an NV21 frame: camera.picture fitted into the frame on white, grey (Y), no colour. */
    private static void seen(String picture, byte[] frame, int width, int height) {
        BufferedImage grey = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = grey.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        try {
            BufferedImage image = ImageIO.read(new File(picture));
            if (image != null) {
                double scale = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
                int w = (int) (image.getWidth() * scale);
                int h = (int) (image.getHeight() * scale);
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(image, (width - w) / 2, (height - h) / 2, w, h, null);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            g.dispose();
        }
        byte[] y = ((DataBufferByte) grey.getRaster().getDataBuffer()).getData();
        System.arraycopy(y, 0, frame, 0, y.length);
        Arrays.fill(frame, y.length, Math.min(frame.length, width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8), (byte) 128);
    }

    /**
     * As Android's window does when it shows a screen: the surface of each SurfaceView that it
     * shows is created, and the view's holder callbacks hear it (Robolectric's never call them).
     */
    public static void showSurfaces(View view) {
        for (View surface : HostPart.all(view, v -> v instanceof SurfaceView)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                callback.surfaceCreated(holder);
            }
        }
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        String picture = System.getProperty("camera.picture", "");
        if (picture.isEmpty() || jpeg == null) {
            super.takePicture(shutter, raw, jpeg);
            return;
        }
        if (shutter != null) shutter.onShutter();
        try {
            jpeg.onPictureTaken(Files.readAllBytes(Paths.get(picture)), camera);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
