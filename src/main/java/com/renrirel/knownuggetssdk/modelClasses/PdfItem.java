/*
 * Holds the display name and url of one PDF attachment. Both are plain strings, null until set,
 * and nothing checks that the url points at a PDF.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * A PDF attachment of a nugget.
 */
public class PdfItem implements Serializable {

    private String name;
    private String url;

    public PdfItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
