package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * A feed entry with its author.
 */
public class FeedItemData implements Serializable {

    private String author;

    public FeedItemData() {
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
