/*
 * Describes a badge with avatar, description, message, name, organization, a maximum score, the
 * user's score and a creation time, plus a key that only the no-argument constructor and setKey
 * set. Every field takes part in equals and hashCode. The no-argument constructor fills strings
 * with "" and numbers with 0, and the eight-argument constructor calls it first, so the key starts
 * as "" either way.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class Badge {

    private String key;
    private String avatar;
    private String description;
    private String message;
    private String name;
    private String organization;
    private int maxScore;
    private int myScore;
    private long createdAt;

    public Badge() {
        key = "";
        avatar = "";
        description = "";
        message = "";
        name = "";
        organization = "";
        maxScore = 0;
        myScore = 0;
        createdAt = 0L;
    }

    public Badge(String avatar, String description, String message, String name, String organization, int maxScore, int myScore, long createdAt) {
        // Running this() first makes key, which this constructor does not take, begin as "" rather
        // than null.
        this();
        this.avatar = avatar;
        this.description = description;
        this.message = message;
        this.name = name;
        this.organization = organization;
        this.maxScore = maxScore;
        this.myScore = myScore;
        this.createdAt = createdAt;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public String getMessage() {
        return message;
    }

    public int getMyScore() {
        return myScore;
    }

    public String getName() {
        return name;
    }

    public String getOrganization() {
        return organization;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The key must stay non-null, because equals and hashCode call methods on it directly while
     * the other strings are checked for null.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMyScore(int myScore) {
        this.myScore = myScore;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Badge)) return false;

        Badge badge = (Badge) obj;

        // The int and long fields are compared before the strings, so a mismatch in a score or
        // time exits before any string comparison.
        if (maxScore != badge.maxScore) return false;
        if (myScore != badge.myScore) return false;
        if (createdAt != badge.createdAt) return false;
        if (!key.equals(badge.key)) return false;
        if (avatar != null ? !avatar.equals(badge.avatar) : badge.avatar != null) return false;
        if (description != null ? !description.equals(badge.description) : badge.description != null)
            return false;
        if (message != null ? !message.equals(badge.message) : badge.message != null) return false;
        if (name != null ? !name.equals(badge.name) : badge.name != null) return false;
        if (organization != null ? !organization.equals(badge.organization) : badge.organization != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The hash is seeded from the key, so the key must be non-null here as well.
        int result = key.hashCode();
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (organization != null ? organization.hashCode() : 0);
        result = 31 * result + maxScore;
        result = 31 * result + myScore;
        // XOR with the unsigned shift folds the 64-bit time into 32 bits; for example createdAt 1
        // gives 1, and 4294967296 (1 shifted left 32) gives 4294967297, whose int cast is also 1.
        result = 31 * result + (int) (createdAt ^ (createdAt >>> 32));
        return result;
    }

}
