/*
 * Shows a live camera preview in a TextureView and takes one still JPEG per snap. startCamera
 * opens the first front-facing camera when the view is attached, and stopCamera releases it on
 * detach. The preview texture is attached either when the camera opens or later in
 * onSurfaceTextureAvailable, whichever happens second. The buttons switch between a snap state and
 * a review state that holds the captured bytes. Errors and results go to the listener only when
 * the context implements it.
 */
package com.renrirel.knownuggetssdk.views.attendance;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;

import java.io.IOException;

/**
 * The attendance selfie: a preview of the front camera (the first camera when there is none),
 * a snap button, then OK to hand the photo (JPEG bytes) to the host or cancel to take another.
 * The host context implements AttendanceCameraViewListener.
 */
public class AttendanceCameraView extends FrameLayout implements View.OnClickListener, TextureView.SurfaceTextureListener {

    /**
     * Null when the context does not implement the listener; every callback site checks for that.
     */
    private AttendanceCameraViewListener listener;
    private TextureView textureView;
    private View snapButton;
    private View okButton;
    private View cancelButton;
    private Camera camera;
    /**
     * Index of the camera being opened; previewDegrees reads its info, so this must be set before
     * the orientation is computed.
     */
    private int cameraId = 0;
    private int displayRotation = Surface.ROTATION_0;
    /**
     * JPEG bytes of the last capture. OK passes them on and keeps them; Cancel clears them.
     */
    private byte[] picture;
    /**
     * True from takePicture until its callback runs, so a second tap cannot start another capture.
     */
    private boolean capturing;

    public AttendanceCameraView(Context context) {
        super(context);
        init(context);
    }

    public AttendanceCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (context instanceof AttendanceCameraViewListener) {
            listener = (AttendanceCameraViewListener) context;
        }
        LayoutInflater.from(context).inflate(LayoutIds.view_attendance_camera, this, true);
        textureView = findViewById(ViewIds.customCameraTextureView);
        snapButton = findViewById(ViewIds.customCamerasnapButton);
        okButton = findViewById(ViewIds.customCameraOkButton);
        cancelButton = findViewById(ViewIds.customCameraCancelButton);
        snapButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        textureView.setSurfaceTextureListener(this);
        // Starts in the snap state, with OK and Cancel hidden.
        showSnap();
    }

    /**
     * The display rotation (Surface.ROTATION_*) the preview is turned for.
     */
    public void setCameraOrientation(int rotation) {
        displayRotation = rotation;
        // A camera that is not open yet takes the new rotation later, when startCamera computes
        // it.
        if (camera != null) {
            camera.setDisplayOrientation(previewDegrees());
        }
    }

    public void startCamera() {
        // Does nothing when the camera is already open, so both attach and a snap tap can call it.
        if (camera != null) {
            return;
        }
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            if (listener != null) listener.onCameraFindError("No camera found on this device");
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Falls back to camera 0 when no camera faces front, for example on a device with a single
        // rear camera.
        cameraId = 0;
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(previewDegrees());
            // If the texture is not ready yet, onSurfaceTextureAvailable attaches it and restarts
            // the preview later.
            if (textureView.getSurfaceTexture() != null) {
                camera.setPreviewTexture(textureView.getSurfaceTexture());
            }
            camera.startPreview();
        } catch (RuntimeException | IOException e) {
            // Releases a camera that opened but then failed to set up, so the device is not left
            // held.
            if (camera != null) {
                camera.release();
            }
            camera = null;
            if (listener != null) listener.onCameraFindError("Could not open the camera");
        }
    }

    public void stopCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Clears the flag so that a capture cut short by stopCamera cannot block the next snap.
        capturing = false;
    }

    private int previewDegrees() {
        // Surface.ROTATION_0 to ROTATION_3 are 0 to 3, so index times 90 gives degrees. A front
        // camera mirrors, so its sum is negated: sensor 270 at rotation 1 gives (360 - 0) % 360 =
        // 0. A back camera with sensor 90 at rotation 0 gives 90.
        int degrees = displayRotation * 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private void showSnap() {
        snapButton.setVisibility(VISIBLE);
        okButton.setVisibility(GONE);
        cancelButton.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.customCamerasnapButton) {
            // A tap while the camera is closed tries to open it first; if opening fails, the tap
            // ends here.
            if (camera == null) {
                startCamera();
            }
            if (camera == null || capturing) {
                return;
            }
            capturing = true;
            // Asks only for the JPEG callback. Taking a picture stops the preview, which is why
            // Cancel restarts it.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    capturing = false;
                    // Null data leaves the view in the snap state and reports the failure.
                    if (data == null) {
                        if (listener != null) listener.onImageTakenFailed();
                        return;
                    }
                    picture = data;
                    snapButton.setVisibility(GONE);
                    okButton.setVisibility(VISIBLE);
                    cancelButton.setVisibility(VISIBLE);
                }
            });
        } else if (v.getId() == ViewIds.customCameraOkButton) {
            // OK does nothing until a picture exists.
            if (listener != null && picture != null) listener.onOkayButtonSelected(picture);
        } else if (v.getId() == ViewIds.customCameraCancelButton) {
            picture = null;
            showSnap();
            // Restarts the preview that takePicture stopped.
            if (camera != null) camera.startPreview();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startCamera();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the camera before the view leaves the window.
        stopCamera();
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (camera != null) {
            try {
                camera.setPreviewTexture(surface);
                camera.startPreview();
            } catch (IOException e) {
                if (listener != null) listener.onCameraFindError("Could not show the camera");
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the surface texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public interface AttendanceCameraViewListener {
        void onImageTakenFailed();

        void onOkayButtonSelected(byte[] image);

        void onCameraFindError(String message);
    }
}
