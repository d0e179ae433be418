/*
 * Serializable key and progress pair, set through the constructor or setters and returned
 * unchanged.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

public class SharedTaskProgress implements Serializable {
    String progress = "";
    String key = "";

    public SharedTaskProgress() {

    }

    /**
     * Takes key first and progress second, the reverse of the field declaration order, so both
     * arguments being strings lets a swap go unnoticed.
     */
    public SharedTaskProgress(String key, String progress) {
        this.key = key;
        this.progress = progress;
    }

    public String getKey() {
        return key;
    }

    public String getProgress() {
        return progress;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}
