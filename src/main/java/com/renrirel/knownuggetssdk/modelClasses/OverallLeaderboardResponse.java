/*
 * Carries a leaderboard result, a creation timestamp and a list of users, with getters and
 * setters.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.util.ArrayList;
import java.util.List;

public class OverallLeaderboardResponse {

    private long createdAt = 0;
    private List<User> results;

    /**
     * Starts with an empty list, so getResults returns null only if null is later stored through
     * the constructor or the setter.
     */
    public OverallLeaderboardResponse() {
        results = new ArrayList<>();
    }

    public OverallLeaderboardResponse(long createdAt, List<User> resultsList) {
        this.createdAt = createdAt;
        this.results = resultsList;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public List<User> getResults() {
        return results;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setResults(List<User> results) {
        this.results = results;
    }
}
