/*
 * Holds one leaderboard row: a User, a long score that is 0 until set, and a Badge kept in the
 * _badge field, whose accessors get_badge and set_badge keep the underscore.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * A leaderboard row: a user, their score and their badge.
 */
public class LeaderboardItem implements Serializable {

    private User user;
    private long score;
    private Badge _badge;

    public LeaderboardItem() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public Badge get_badge() {
        return _badge;
    }

    public void set_badge(Badge badge) {
        this._badge = badge;
    }
}
