/*
 * Holds one form shared with a user as a bean. FormReadTracker and NotificationService fill it
 * from the database and set key from the record's key. FormReadTracker reads isIsRead and
 * isIsReceived to skip writes that were already made.
 */
package com.renrirel.knownuggetssdk.modelClasses.forms;

import com.renrirel.knownuggetssdk.views.forms.myresponses.ResponsesForm;

import java.io.Serializable;

/**
 * A form sent to a user; the key is set by the reader.
 */
public class UserForm implements Serializable {

    private String key;
    private String name;
    /**
     * Stays 0 when NotificationService finds a createdAt that is not a number.
     */
    private long createdAt;
    /**
     * The doubled is prefix on the accessors gives the bean property the name isRead, which
     * matches the isRead child that FormReadTracker writes; the isShared and isReceived accessors
     * follow the same pattern.
     */
    private boolean isRead;
    private boolean isShared;
    private boolean isReceived;
    private ResponsesForm responsesForm;

    public UserForm() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isIsShared() {
        return isShared;
    }

    public void setIsShared(boolean isShared) {
        this.isShared = isShared;
    }

    public boolean isIsReceived() {
        return isReceived;
    }

    public void setIsReceived(boolean isReceived) {
        this.isReceived = isReceived;
    }

    public ResponsesForm getResponsesForm() {
        return responsesForm;
    }

    public void setResponsesForm(ResponsesForm responsesForm) {
        this.responsesForm = responsesForm;
    }
}
