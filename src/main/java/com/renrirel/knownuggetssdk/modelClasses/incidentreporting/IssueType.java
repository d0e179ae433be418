package com.renrirel.knownuggetssdk.modelClasses.incidentreporting;

import java.io.Serializable;

/**
 * A type of issue; the key is set by the reader.
 */
public class IssueType implements Serializable {

    private String key;
    private String name;

    public IssueType() {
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
}
