/*
 * A Serializable holder whose equality covers key, name and checked together, with null fields
 * handled in both equals and hashCode.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

/**
 * One item of a checklist.
 */
public class ChecklistItem implements Serializable {

    private String key;
    private String name;
    private boolean checked;

    public ChecklistItem() {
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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Two items with the same key but a different checked state are not equal, so toggling an item
     * changes whether a set or list lookup finds it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChecklistItem)) return false;
        ChecklistItem other = (ChecklistItem) o;
        return checked == other.checked
                && (key != null ? key.equals(other.key) : other.key == null)
                && (name != null ? name.equals(other.name) : other.name == null);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal fields give equal hashes, and a null key or name counts as
        // 0. For example, a null key and name with checked true hash to 1.
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return 31 * result + (checked ? 1 : 0);
    }
}
