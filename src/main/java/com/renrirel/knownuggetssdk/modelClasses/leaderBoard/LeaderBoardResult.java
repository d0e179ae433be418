/*
 * Holds one user's leaderboard row, with the score kept in the nested Points bean rather than in a
 * field of its own; both classes are serializable beans with no logic.
 */
package com.renrirel.knownuggetssdk.modelClasses.leaderBoard;

import java.io.Serializable;

/**
 * A leaderboard row of a user: id, name, avatar and points.
 */
public class LeaderBoardResult implements Serializable {

    private String id;
    private String name;
    private String avatar;
    /**
     * Null until set, so reading getPoints().getOverall() needs a null check first.
     */
    private Points points;

    public LeaderBoardResult() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Points getPoints() {
        return points;
    }

    public void setPoints(Points points) {
        this.points = points;
    }

    /**
     * The points of a user; overall is the total.
     */
    public static class Points implements Serializable {
        /**
         * A primitive, so points with no overall total read as 0.
         */
        private long overall;

        public Points() {
        }

        public long getOverall() {
            return overall;
        }

        public void setOverall(long overall) {
            this.overall = overall;
        }
    }
}
