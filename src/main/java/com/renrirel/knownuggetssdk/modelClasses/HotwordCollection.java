package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The hot words of a nugget, by key.
 */
public class HotwordCollection implements Serializable {

    private HashMap<String, String> values = new HashMap<>();

    public HotwordCollection() {
    }

    public HashMap<String, String> getValues() {
        return values;
    }

    public void setValues(HashMap<String, String> values) {
        this.values = values;
    }

    /**
     * The value of one hot word, or null when the key is unknown.
     */
    public String getValueByKey(String key) {
        return values == null ? null : values.get(key);
    }
}
