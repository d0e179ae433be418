/*
 * Holds a task draft: its description, image bytes, a camera file path and the image's Uri. The
 * Uri is kept twice, as a transient object and as its string form, so that Java serialization
 * keeps it. setUri fills both, and getUri rebuilds the object from the string when it has been
 * lost.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * A task being written: its text and the picked or captured image.
 */
public class CreateTaskObject implements Serializable {

    private String taskDescription;
    private byte[] taskImage;
    private String cameraImagePath;
    /**
     * Transient, so it is null after deserialization until getUri parses uriString again.
     */
    private transient android.net.Uri uri;
    private String uriString;

    public CreateTaskObject() {
    }

    public String getTaskDescription() {
        return taskDescription;
    }

    public void setTaskDescription(String taskDescription) {
        this.taskDescription = taskDescription;
    }

    public byte[] getTaskImage() {
        return taskImage;
    }

    public void setTaskImage(byte[] taskImage) {
        this.taskImage = taskImage;
    }

    public String getCameraImagePath() {
        return cameraImagePath;
    }

    public void setCameraImagePath(String cameraImagePath) {
        this.cameraImagePath = cameraImagePath;
    }

    public android.net.Uri getUri() {
        if (uri == null && uriString != null) {
            uri = android.net.Uri.parse(uriString);
        }
        return uri;
    }

    public void setUri(android.net.Uri uri) {
        this.uri = uri;
        // A null uri also clears the string, so getUri then returns null instead of an earlier
        // value.
        this.uriString = uri != null ? uri.toString() : null;
    }
}
