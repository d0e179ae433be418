/*
 * Wraps a single nugget id string. Equality and hashing are based only on that string, so items
 * with the same id collapse into one in sets and maps.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

public class NuggetItem implements Serializable {

    /**
     * Starts as an empty string. equals and hashCode both call methods on it, so it must be
     * non-null whenever either of them runs.
     */
    private String nuggetId = "";

    public NuggetItem(){

    }

    public NuggetItem(String nuggetId){
        this.nuggetId = nuggetId;
    }

    public String getNuggetId() {
        return nuggetId;
    }

    public void setNuggetId(String nuggetId) {
        this.nuggetId = nuggetId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so a subclass instance with the same id also counts as equal.
        if (!(o instanceof NuggetItem)) return false;

        NuggetItem that = (NuggetItem) o;

        return nuggetId.equals(that.nuggetId);

    }

    @Override
    public int hashCode() {
        return nuggetId.hashCode();
    }
}
