/*
 * Holds one user's status row for a task: the key, a user name, the status text and a creation
 * time. The user name is a copy kept in the row rather than a link to a User object, so it can
 * differ from the user's own record.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * One user's status row of a task; the key is the user id.
 */
public class TaskStatus implements Serializable {

    private String key;
    private String userName;
    private String status;
    private long createdAt;

    public TaskStatus() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
