/*
 * Holds a key and a timestamp, defaulting to "" and 0. The no-argument constructor and setters let
 * reflection-based mappers create and fill instances.
 */
package com.renrirel.knownuggetssdk.views.attendance.model;

public class CacheData {
    String key="";
    long timestamp =0L;

    public CacheData(){
    }
    public CacheData(String key, long timestamp) {
        this.key = key;
        this.timestamp = timestamp;
    }

    public String getKey() {
        return key;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
