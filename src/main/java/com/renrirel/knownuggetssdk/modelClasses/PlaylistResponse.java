/*
 * Holds a playlist reply, a status code, a count, a course id and lists of nuggets and their
 * authors, with public fields plus getters and setters.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlaylistResponse implements Serializable {

    public int status = 0;
    /**
     * Stays 0 unless it is set, and nothing here ties it to the size of nuggets.
     */
    public int count = 0;
    /**
     * Starts as an empty string rather than null, and the four-argument constructor does not set
     * it.
     */
    public String courseId = "";
    public List<Nugget> nuggets;
    public List<User> authors;

    public PlaylistResponse() {
    }


    public PlaylistResponse(int status, int count, List<Nugget> nuggets, List<User> authors) {
        this.status = status;
        this.count = count;
        this.nuggets = nuggets;
        this.authors = authors;
    }

    public List<User> getAuthors() {
        return authors;
    }

    public int getCount() {
        return count;
    }

    public String getCourseId() {
        return courseId;
    }

    public List<Nugget> getNuggets() {
        return nuggets;
    }

    public int getStatus() {
        return status;
    }

    public void setAuthors(List<User> authors) {
        this.authors = authors;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * Callers must pass an ArrayList here, even though the field and the getter are typed as List.
     */
    public void setNuggets(ArrayList<Nugget> nuggets) {
        this.nuggets = nuggets;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
