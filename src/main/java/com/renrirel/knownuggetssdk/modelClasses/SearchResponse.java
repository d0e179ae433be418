package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A search server's answer.
 */
public class SearchResponse implements Serializable {

    private boolean success;
    private List<Hit> results = new ArrayList<>();

    public SearchResponse() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Hit> getResults() {
        return results;
    }

    public void setResults(List<Hit> results) {
        this.results = results;
    }
}
