/*
 * Bundles a nugget with its author and the current user's read, bookmarked and liked state, plus
 * the time it was consumed, ready for a list row. The full constructor sets every field at once.
 * getKey reads the key through the nugget, so this class keeps no key of its own.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * A nugget of a list with its author and the user's read, bookmark and like state.
 */
public class FeedListItem implements Serializable {

    private Nugget nugget;
    private User author;
    private boolean bookmarked;
    private boolean liked;
    private long consumedAt;

    public FeedListItem() {
    }

    public Nugget getNugget() {
        return nugget;
    }

    public void setNugget(Nugget nugget) {
        this.nugget = nugget;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public long getConsumedAt() {
        return consumedAt;
    }

    public void setConsumedAt(long consumedAt) {
        this.consumedAt = consumedAt;
    }

    /**
     * Whether the user has read the nugget.
     */
    public boolean isRead;

    /**
     * isRead comes before bookmarked and liked. All three are booleans, so swapping the arguments
     * still compiles but mixes up the states.
     */
    public FeedListItem(Nugget nugget, User author, boolean isRead, boolean bookmarked, boolean liked, long consumedAt) {
        this.nugget = nugget;
        this.author = author;
        this.isRead = isRead;
        this.bookmarked = bookmarked;
        this.liked = liked;
        this.consumedAt = consumedAt;
    }

    /**
     * isRead is also a public field, so it can change without setRead being called.
     */
    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    /**
     * The key of the nugget, or null without one.
     */
    public String getKey() {
        // Returns null rather than throwing when no nugget is set, as on an item built with the
        // no-argument constructor.
        return nugget == null ? null : nugget.getKey();
    }
}
