/*
 * Stores a task's labour category under a key, together with a worker count, as bean fields with
 * no checks.
 */
package com.renrirel.knownuggetssdk.modelClasses.task;

import java.io.Serializable;

/**
 * A labour category of a task and the number of workers in it.
 */
public class TaskLaborType implements Serializable {

    private String key;
    private String laborType;
    /**
     * An int with no bounds check, so a count that was never set reads as 0 and a negative count
     * is stored as given.
     */
    private int count;

    public TaskLaborType() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLaborType() {
        return laborType;
    }

    public void setLaborType(String laborType) {
        this.laborType = laborType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
