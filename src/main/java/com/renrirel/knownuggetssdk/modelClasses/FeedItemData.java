package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * A feed entry with its author.
 */
public class FeedItemData implements Serializable {

    private User author;

    public FeedItemData() {
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }
}
