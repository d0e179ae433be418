/*
 * Stores a chat group's key, name and muted flag. muted is false until set, so a group is unmuted
 * by default, and the key and name stay null until their setters run.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * A chat group; the key is set by the reader.
 */
public class Group implements Serializable {

    private String key;
    private String name;
    private boolean muted;

    public Group() {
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

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
