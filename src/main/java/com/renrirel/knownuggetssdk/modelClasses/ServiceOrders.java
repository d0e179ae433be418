/*
 * Holds one service order: a key, an ID string and a creation time. key and ID are separate
 * fields, so the key filled in by the reader need not equal the stored ID. createdAt is 0 until
 * set.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * A service order; the key is set by the reader.
 */
public class ServiceOrders implements Serializable {

    private String key;
    private String ID;
    private long createdAt;

    public ServiceOrders() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }
}
