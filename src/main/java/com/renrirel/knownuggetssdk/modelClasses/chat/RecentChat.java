package com.renrirel.knownuggetssdk.modelClasses.chat;

import java.io.Serializable;

/**
 * The last message state of a chat with one user or group; the user id is the record's key.
 */
public class RecentChat implements Serializable {

    private String userId;
    private String status;
    private long createdAt;

    public RecentChat() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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
