/*
 * Models a checklist with key, name, author, creation time, organization, type and a list of
 * ChecklistItem entries, and is serializable for transfer. Equality and hashing cover all seven
 * fields, including the item list, so two checklists match only when their items are equal in the
 * same order, which in turn rests on ChecklistItem's own equals. The no-argument constructor fills
 * strings with "", the time with 0 and the items with an empty list, whereas the seven-argument
 * constructor stores its arguments as given, nulls included.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Checklist implements Serializable {


    private String key;
    private String name;
    private String author;
    private long createdAt;
    private String organization;
    private String type;
    private List<ChecklistItem> checklistItems;

    public Checklist() {
        key = "";
        name = "";
        author = "";
        createdAt = 0L;
        organization = "";
        type = "";
        checklistItems = new ArrayList<ChecklistItem>();
    }

    public Checklist(String key, String name, String author, long createdAt, String organization, String type, List<ChecklistItem> checklistItems) {
        this.key = key;
        this.name = name;
        this.author = author;
        this.createdAt = createdAt;
        this.organization = organization;
        this.type = type;
        // The list is kept by reference, so changes made through the caller's list or through
        // getChecklistItems alter this checklist's equals and hashCode results.
        this.checklistItems = checklistItems;
    }


    public String getAuthor() {
        return author;
    }


    public List<ChecklistItem> getChecklistItems() {
        return checklistItems;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }


    public String getOrganization() {
        return organization;
    }

    public String getType() {
        return type;
    }


    public void setAuthor(String author) {
        this.author = author;
    }


    public void setChecklistItems(List<ChecklistItem> checklistItems) {
        this.checklistItems = checklistItems;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance never equals a plain Checklist.
        if (o == null || getClass() != o.getClass()) return false;

        Checklist checklist = (Checklist) o;

        if (createdAt != checklist.createdAt) return false;
        if (key != null ? !key.equals(checklist.key) : checklist.key != null) return false;
        if (name != null ? !name.equals(checklist.name) : checklist.name != null) return false;
        if (author != null ? !author.equals(checklist.author) : checklist.author != null)
            return false;
        if (organization != null ? !organization.equals(checklist.organization) : checklist.organization != null)
            return false;
        if (type != null ? !type.equals(checklist.type) : checklist.type != null) return false;
        // A null item list equals only another null list; an empty list and a null list are not
        // equal.
        return checklistItems != null ? checklistItems.equals(checklist.checklistItems) : checklist.checklistItems == null;

    }

    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (author != null ? author.hashCode() : 0);
        // The 64-bit time is folded into an int by XOR with its upper 32 bits before being mixed
        // in.
        result = 31 * result + (int) (createdAt ^ (createdAt >>> 32));
        result = 31 * result + (organization != null ? organization.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (checklistItems != null ? checklistItems.hashCode() : 0);
        return result;
    }
}
