/*
 * Holds two parallel lists of ids, where the nugget id at index i goes with the author id at index
 * i. Both start empty. The getters return the live lists, and the setters replace a list whole, so
 * callers must keep the two lists the same length.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The nugget ids of the completed tasks and their authors, index for index.
 */
public class CompletedTaskIds implements Serializable {

    private ArrayList<String> nuggetIds = new ArrayList<>();
    private ArrayList<String> authorIds = new ArrayList<>();

    public CompletedTaskIds() {
    }

    public ArrayList<String> getNuggetIds() {
        return nuggetIds;
    }

    public void setNuggetIds(ArrayList<String> nuggetIds) {
        this.nuggetIds = nuggetIds;
    }

    public ArrayList<String> getAuthorIds() {
        return authorIds;
    }

    public void setAuthorIds(ArrayList<String> authorIds) {
        this.authorIds = authorIds;
    }
}
