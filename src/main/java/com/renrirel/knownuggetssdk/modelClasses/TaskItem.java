/*
 * Serializable description of a task attachment: download URL, content type and title. Values go
 * in through the constructor or setters. equals and hashCode both use all three fields, so items
 * with the same three strings count as one in hash-based collections.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

public class TaskItem implements Serializable {
    private String downloadUrl = "";
    private String contentType = "";
    private String title = "";

    public TaskItem() {

    }

    public TaskItem(String downloadUrl, String contentType, String title) {
        this.downloadUrl = downloadUrl;
        this.contentType = contentType;
        this.title = title;
    }

    public String getContentType() {
        return contentType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Uses instanceof rather than an exact class match, so a subclass instance can equal a
     * TaskItem when the three strings match. Each comparison is null-safe, treating two nulls as
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TaskItem)) return false;

        TaskItem taskItem = (TaskItem) o;

        if (downloadUrl != null ? !downloadUrl.equals(taskItem.downloadUrl) : taskItem.downloadUrl != null)
            return false;
        if (contentType != null ? !contentType.equals(taskItem.contentType) : taskItem.contentType != null)
            return false;
        return title != null ? title.equals(taskItem.title) : taskItem.title == null;

    }

    /**
     * Combines the same three fields that equals compares, in the same order, with a multiplier of
     * 31. Worked example: a no-argument instance holds three empty strings, each hashing to 0, so
     * the result is 31*(31*0+0)+0 = 0.
     */
    @Override
    public int hashCode() {
        int result = downloadUrl != null ? downloadUrl.hashCode() : 0;
        result = 31 * result + (contentType != null ? contentType.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }
}
