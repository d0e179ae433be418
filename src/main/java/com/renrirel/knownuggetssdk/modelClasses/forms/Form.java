package com.renrirel.knownuggetssdk.modelClasses.forms;

import java.io.Serializable;

/**
 * A form definition; the key is set by the reader.
 */
public class Form implements Serializable {

    private String key;
    private String name;

    public Form() {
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
