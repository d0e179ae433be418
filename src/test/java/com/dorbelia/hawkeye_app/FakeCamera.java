package com.dorbelia.hawkeye_app;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The phone's camera, for the start and the tests (robolectric.properties applies it): Robolectric's
 * camera, whose pictures are the bytes of the image file that the setting camera.picture names (a
 * system property, -Dcamera.picture=/path/selfie.jpg in a run); without it a picture is empty, as
 * Robolectric's is. In a run with camera.picture the phone has a front camera, which the app looks
 * for (apply).
 */
@Implements(Camera.class)
public class FakeCamera extends ShadowCamera {

    @RealObject
    private Camera camera;

    /** A front camera (id 0) when the setting camera.picture gives its pictures. */
    static void apply() {
        if (!System.getProperty("camera.picture", "").isEmpty()) {
            Camera.CameraInfo front = new Camera.CameraInfo();
            front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            addCameraInfo(0, front);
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
