/*
 * Holds one feed entry: the nugget key, its author and classification type, three timestamps, and
 * the liked, bookmarked and received flags. Identity rests on the key alone. equals and hashCode
 * both read only key, so two entries with the same key match in sets and maps even when their
 * times or flags differ.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * An entry of a user's feed (userFeed/<uid>/<classificationType>/<nuggetKey>); the key is the nugget key.
 */
public class FeedItem implements Serializable {

    private String key;
    private String author;
    private String classificationType;
    /**
     * The three long times stay 0 until set, so 0 means the time was never recorded on this
     * object.
     */
    private long createdAt;
    private long receivedAt;
    private long consumedAt;
    private boolean liked;
    private boolean bookmarked;
    private boolean received;

    public FeedItem() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getClassificationType() {
        return classificationType;
    }

    public void setClassificationType(String classificationType) {
        this.classificationType = classificationType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getReceivedAt() {
        return receivedAt;
    }

    public void setReceivedAt(long receivedAt) {
        this.receivedAt = receivedAt;
    }

    public long getConsumedAt() {
        return consumedAt;
    }

    public void setConsumedAt(long consumedAt) {
        this.consumedAt = consumedAt;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public boolean isReceived() {
        return received;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }

    /**
     * Two feed entries are equal when their keys are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FeedItem)) return false;
        // An entry with a null key equals no other object, not even another entry with a null key.
        // Only the identity check above makes it equal to itself.
        return key != null && key.equals(((FeedItem) o).key);
    }

    @Override
    public int hashCode() {
        // Null keys hash to 0, which agrees with equals because every other field is left out of
        // both.
        return key == null ? 0 : key.hashCode();
    }
}
