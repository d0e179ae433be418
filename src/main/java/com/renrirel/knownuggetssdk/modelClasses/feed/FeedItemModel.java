/*
 * Flat feed entry that names its author by a string and carries timestamps, bookmark and like
 * flags, an attempt counter and a map of per-item overrides, whereas Feed holds resolved Nugget
 * and User objects. Equality and hashing rest on key alone, so a HashSet of these keeps at most
 * one item per non-null key. Any later item with an existing key is treated as a duplicate, even
 * if its other fields differ.
 */
package com.renrirel.knownuggetssdk.modelClasses.feed;

import java.util.HashMap;

public class FeedItemModel {

    /**
     * Fields start at "", 0 or false rather than null, so a freshly built item equals any other
     * item whose key is still "".
     */
    private String key = "";
    private String author = "";
    private String classificationType = "";
    private long createdAt = 0L;
    private long receivedAt = 0L;
    private long consumedAt = 0L;
    private long pinnedAt = 0L;
    private boolean bookmarked = false;
    private boolean liked = false;
    private long agreedAt = 0L;
    private long refreshedAt = 0L;
    /**
     * Starts false, while Feed starts its field of the same name at true.
     */
    private boolean nuggetConsumed = false;
    private long attempted = 0L;


    /**
     * Holds arbitrary values by name. The getter returns this live map, so entries a caller puts
     * into it are stored on this item.
     */
    private HashMap<String, Object> overrides = new HashMap<>();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FeedItemModel that = (FeedItemModel) o;
        // A null key makes the item equal only to itself, through the identity check above.
        return key != null && key.equals(that.key);
    }


    public FeedItemModel() {

    }

    public long getAgreedAt() {
        return agreedAt;
    }

    public void setAgreedAt(long agreedAt) {
        this.agreedAt = agreedAt;
    }

    public long getRefreshedAt() {
        return refreshedAt;
    }

    public void setRefreshedAt(long refreshedAt) {
        this.refreshedAt = refreshedAt;
    }

    public String getKey() {
        return key;
    }

    /**
     * Reassigning the key of an item that is already in a hash-based collection changes its hash,
     * so the collection can no longer find it.
     */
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

    public HashMap<String, Object> getOverrides() {
        return overrides;
    }

    public void setOverrides(HashMap<String, Object> overrides) {
        this.overrides = overrides;
    }

    public long getPinnedAt() {
        return pinnedAt;
    }

    public void setPinnedAt(long pinnedAt) {
        this.pinnedAt = pinnedAt;
    }


    public boolean isNuggetConsumed() {
        return nuggetConsumed;
    }

    public void setNuggetConsumed(boolean nuggetConsumed) {
        this.nuggetConsumed = nuggetConsumed;
    }

    public long getAttempted() {
        return attempted;
    }

    public void setAttempted(long attempted) {
        this.attempted = attempted;
    }

    @Override
    public int hashCode() {
        // With a null key this falls back to identity hashing, which matches equals treating the
        // item as equal only to itself. Two items with key "k1" both hash to "k1".hashCode() and
        // compare equal, even if their timestamps differ.
        return key != null ? key.hashCode() : super.hashCode();
    }
}
