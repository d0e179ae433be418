/*
 * Holds one image added to a task: its url, the time it was added as a long that stays 0 until
 * set, and the full User record of whoever added it, which is null until setUser runs.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * An image added to a task, with the user who added it.
 */
public class TaskImage implements Serializable {

    private String url;
    private long createdAt;
    private User user;

    public TaskImage() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
