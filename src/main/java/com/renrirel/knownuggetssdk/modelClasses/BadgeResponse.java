/*
 * Pairs a creation time with a list of Badge results; the no-argument constructor starts at 0 with
 * an empty list, so getResults returns a list rather than null until setResults replaces it.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.util.ArrayList;
import java.util.List;

public class BadgeResponse {

    private long createdAt;
    private List<Badge> results;

    public BadgeResponse() {
        createdAt = 0L;
        results = new ArrayList<Badge>();
    }

    public BadgeResponse(long createdAt, List<Badge> results) {
        this.createdAt = createdAt;
        this.results = results;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public List<Badge> getResults() {
        return results;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setResults(List<Badge> results) {
        this.results = results;
    }
}
