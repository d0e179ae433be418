/*
 * Serializable record of one response entry holding a key, a name, a creation time and a user id.
 * Equality and hash use only the key, so list operations such as contains and indexOf treat two
 * entries with the same key as one even if their names or times differ.
 */
package com.renrirel.knownuggetssdk.views.forms.myresponses;

import java.io.Serializable;

public class ResponsesForm implements Serializable {
    String key = ""; //used to uniquely identify a form
    String name = "";
    long createdAt;
    String userId = "";

    public ResponsesForm() {
        createdAt = 0;
    }

    public ResponsesForm(String key, long createdAt) {
        this.key = key;
        this.createdAt = createdAt;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Requires the exact class, so a subclass instance never equals a ResponsesForm.
        if (obj == null || obj.getClass() != ResponsesForm.class)
            return false;
        ResponsesForm form = (ResponsesForm) obj;
        // An entry whose key is null equals only itself, never another instance with a null key.
        return key != null && key.equals(form.key);
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
