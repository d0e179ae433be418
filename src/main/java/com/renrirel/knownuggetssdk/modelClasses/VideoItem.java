/*
 * Describes one video of a nugget's payload by its url, length, content type and file name. length
 * is a long that stays 0 until set, and the class does not check it against the file or the
 * content type.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * A video of a nugget's payload.
 */
public class VideoItem implements Serializable {

    private String url;
    private long length;
    private String contentType;
    private String filename;

    public VideoItem() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
