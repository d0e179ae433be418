/*
 * Describes a picked image by its Uri, its length in bytes and its file extension. length stays 0
 * and the other two stay null until set, and the class does not check the three against one
 * another.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * A picked image: its uri, size in bytes and file extension.
 */
public class ImageData implements Serializable {

    private android.net.Uri uri;
    private long length;
    private String fileExtension;

    public ImageData() {
    }

    public android.net.Uri getUri() {
        return uri;
    }

    public void setUri(android.net.Uri uri) {
        this.uri = uri;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }
}
