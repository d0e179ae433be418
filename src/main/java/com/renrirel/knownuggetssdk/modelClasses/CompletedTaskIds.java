package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The nugget ids of the completed tasks and their authors, index for index.
 */
public class CompletedTaskIds implements Serializable {

    private List<String> nuggetIds = new ArrayList<>();
    private List<String> authorIds = new ArrayList<>();

    public CompletedTaskIds() {
    }

    public List<String> getNuggetIds() {
        return nuggetIds;
    }

    public void setNuggetIds(List<String> nuggetIds) {
        this.nuggetIds = nuggetIds;
    }

    public List<String> getAuthorIds() {
        return authorIds;
    }

    public void setAuthorIds(List<String> authorIds) {
        this.authorIds = authorIds;
    }
}
