/*
 * Pairs a Nugget with its author User and the viewer's state for that feed item: read, bookmarked
 * and liked flags, a consumed value, and timestamps for creation, refresh, pinning, agreement and
 * consumption. Unlike FeedItemModel, it holds resolved objects instead of an author string. It
 * defines no equals or hashCode, so instances compare by reference. The two full constructors
 * differ only in whether refreshedAt is set, and every field they do not take keeps its initial
 * value.
 */
package com.renrirel.knownuggetssdk.modelClasses.feed;

import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;

public class Feed {

    private Nugget nugget;
    private User author;
    private boolean isRead;
    private boolean isBookmarked;
    private boolean isLiked;
    /**
     * Stored and returned as a long despite its boolean-style accessor names; nothing here
     * interprets the number.
     */
    private long isConsumed;
    private String classificationType;
    private long createdAt;
    private long refreshedAt;
    private long pinnedAt;
    /**
     * Defaults to true, unlike the other flags, and no constructor sets it. A Feed therefore
     * reports nuggetConsumed as true until setNuggetConsumed(false) is called.
     */
    private boolean nuggetConsumed = true;
    /**
     * Tracked separately from nuggetConsumed, and nothing in this class keeps the two in step, so
     * a Feed can be consumed with consumedAt still 0.
     */
    private long consumedAt = 0;
    private boolean showBubble;


    public long getPinnedAt() {
        return pinnedAt;
    }

    public void setPinnedAt(long pinnedAt) {
        this.pinnedAt = pinnedAt;
    }

    /**
     * This is time when feed check item agreement
     */
    private long feedAgreedAt;


    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        isBookmarked = bookmarked;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public long getIsConsumed() {
        return isConsumed;
    }

    public void setIsConsumed(long consumed) {
        isConsumed = consumed;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Leaves nugget, author and classificationType null and every number at 0.
     */
    public Feed() {
    }

    /**
     * refreshedAt, pinnedAt, feedAgreedAt, consumedAt and showBubble stay at 0 or false, and
     * nuggetConsumed stays true.
     */
    public Feed(Nugget nugget, User author, boolean isRead, boolean isBookmarked, boolean isLiked, long isConsumed, String classificationType, long createdAt) {
        this.nugget = nugget;
        this.author = author;
        this.isRead = isRead;
        this.isBookmarked = isBookmarked;
        this.isLiked = isLiked;
        this.isConsumed = isConsumed;
        this.classificationType = classificationType;
        this.createdAt = createdAt;
    }

    /**
     * Identical to the eight-argument constructor except that it also records refreshedAt.
     */
    public Feed(Nugget nugget, User author, boolean isRead, boolean isBookmarked, boolean isLiked, long isConsumed, String classificationType, long createdAt, long refreshedAt) {
        this.nugget = nugget;
        this.author = author;
        this.isRead = isRead;
        this.isBookmarked = isBookmarked;
        this.isLiked = isLiked;
        this.isConsumed = isConsumed;
        this.classificationType = classificationType;
        this.createdAt = createdAt;
        this.refreshedAt = refreshedAt;
    }

    public long getFeedAgreedAt() {
        return feedAgreedAt;
    }

    public void setFeedAgreedAt(long feedAgreedAt) {
        this.feedAgreedAt = feedAgreedAt;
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

    public String getClassificationType() {
        return classificationType;
    }

    public void setClassificationType(String classificationType) {
        this.classificationType = classificationType;
    }

    public long getRefreshedAt() {
        return refreshedAt;
    }

    public void setRefreshedAt(long refreshedAt) {
        this.refreshedAt = refreshedAt;
    }

    public boolean isNuggetConsumed() {
        return nuggetConsumed;
    }

    public void setNuggetConsumed(boolean nuggetConsumed) {
        this.nuggetConsumed = nuggetConsumed;
    }

    public long getConsumedAt() {
        return consumedAt;
    }

    public void setConsumedAt(long consumedAt) {
        this.consumedAt = consumedAt;
    }


    public boolean isShowBubble() {
        return showBubble;
    }

    public void setShowBubble(boolean showBubble) {
        this.showBubble = showBubble;
    }
}
