/*
 * Holds one remark on a task: its key, text, image urls, progress value, creation time, and its
 * author both as a user id and as a full User. The two author fields are set separately, so userID
 * can be present while user is still null until a caller loads the record and sets it.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A remark on a task with its images and its author.
 */
public class HistoryRemark implements Serializable {

    private String key;
    private String remarks;
    /**
     * Starts as an empty list, so getImages returns a non-null list unless setImages is given
     * null.
     */
    private List<String> images = new ArrayList<>();
    private String progress;
    private String userID;
    private User user;
    private long createdAt;

    public HistoryRemark() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
