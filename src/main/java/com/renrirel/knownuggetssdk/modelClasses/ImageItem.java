/*
 * Describes one image of a nugget's payload by its url, content type and file name. All three are
 * strings that stay null until set, and none is checked against another, so the content type need
 * not match the file name.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * An image of a nugget's payload.
 */
public class ImageItem implements Serializable {

    private String url;
    private String contentType;
    private String filename;

    public ImageItem() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
