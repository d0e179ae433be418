/*
 * Holds a user's comment text, its creation time and a key; equality and hashing use only the key,
 * and the no-argument constructor leaves every field at its Java default, null strings and a time
 * of 0.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class Comment {

    public String userId;
    public String comment;
    public long createdAt;
    public String key;

    public Comment() {
    }

    /**
     * The key is not set here and stays null until setKey, so comments built this way all compare
     * equal to each other.
     */
    public Comment(String userId, String comment, long createdAt) {
        this.userId = userId;
        this.comment = comment;
        this.createdAt = createdAt;
    }

    public String getComment() {
        return comment;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getKey() {
        return key;
    }

    public String getUserId() {
        return userId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public boolean equals(Object obj) {
        String otherKey = ((Comment) obj).key;
        return this.key == null ? otherKey == null : this.key.equals(otherKey);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
