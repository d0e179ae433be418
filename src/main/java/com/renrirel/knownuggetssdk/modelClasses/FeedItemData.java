/*
 * Carries the data that a nugget's screens read from its feed entry: the author, the creation,
 * consumption and agreement times, whether the user's feed holds it, a free-form overrides map and
 * an attempted value. The fields are plain values with no checks. The long fields stay 0 until
 * set, and overrides stays null until setOverrides is called.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A feed entry of a nugget as the nugget's screens need it: its author and times, and whether the user's feed has it.
 */
public class FeedItemData implements Serializable {

    private String author;
    private long createdAt;
    private long consumedAt;
    private long agreedAt;
    private boolean availableInFeed;
    /**
     * Values are typed Object, so a reader must cast each one and handle a key that is absent.
     */
    private HashMap<String, Object> overrides;
    private long attempted;

    public FeedItemData() {
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getConsumedAt() {
        return consumedAt;
    }

    public void setConsumedAt(long consumedAt) {
        this.consumedAt = consumedAt;
    }

    public long getAgreedAt() {
        return agreedAt;
    }

    public void setAgreedAt(long agreedAt) {
        this.agreedAt = agreedAt;
    }

    public boolean isAvailableInFeed() {
        return availableInFeed;
    }

    public void setAvailableInFeed(boolean availableInFeed) {
        this.availableInFeed = availableInFeed;
    }

    public HashMap<String, Object> getOverrides() {
        return overrides;
    }

    public void setOverrides(HashMap<String, Object> overrides) {
        this.overrides = overrides;
    }

    public long getAttempted() {
        return attempted;
    }

    public void setAttempted(long attempted) {
        this.attempted = attempted;
    }
}
