/*
 * Holds a search answer as a success flag and the list of nuggets found. results starts as an
 * empty list, so a response whose results are never set reads as empty rather than null, while
 * success stays false.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A search server's answer: whether it succeeded and the nuggets found.
 */
public class SearchResponse implements Serializable {

    private boolean success;
    private ArrayList<Nugget> results = new ArrayList<>();

    public SearchResponse() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ArrayList<Nugget> getResults() {
        return results;
    }

    public void setResults(ArrayList<Nugget> results) {
        this.results = results;
    }
}
