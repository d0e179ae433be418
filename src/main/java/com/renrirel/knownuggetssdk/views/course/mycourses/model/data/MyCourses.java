/*
 * Holds the user's own record of one course: timestamps, thumbnails, a completion flag and a
 * progress map keyed by nugget key. It is Serializable, so it can be stored or passed as a whole.
 * The presenter reads createdAt to order the course list and walks the progress map both to count
 * completed nuggets and to build Progress objects.
 */
package com.renrirel.knownuggetssdk.views.course.mycourses.model.data;

import java.io.Serializable;
import java.util.HashMap;

public class MyCourses implements Serializable {

    String key = "";
    String classificationType = "";
    long createdAt = 0;
    String miniThumbnail = "";
    long refreshedAt = 0;
    String thumbnail = "";
    /**
     * Not taken by the full constructor; only setIsCompleted changes it from false.
     */
    boolean isCompleted = false;
    /**
     * Inner maps hold raw values by field name; the presenter reads status, shouldAgree, agreedAt,
     * attempted and overrides from them.
     */
    HashMap<String, HashMap<String, Object>> progress = new HashMap<>();

    public MyCourses() {

    }

    /**
     * Stores the progress reference exactly as given, and isCompleted keeps its false default.
     */
    public MyCourses(String key, String classificationType, long createdAt, String miniThumbnail, long refreshedAt, String thumbnail, HashMap<String, HashMap<String, Object>> progress) {
        this.key = key;
        this.classificationType = classificationType;
        this.createdAt = createdAt;
        this.miniThumbnail = miniThumbnail;
        this.refreshedAt = refreshedAt;
        this.thumbnail = thumbnail;
        this.progress = progress;
    }

    public String getClassificationType() {
        return classificationType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public boolean getIsCompleted() {
        return isCompleted;
    }

    public String getKey() {
        return key;
    }

    public String getMiniThumbnail() {
        return miniThumbnail;
    }

    /**
     * Returns the live map, so the presenter's reads always see the current entries.
     */
    public HashMap<String, HashMap<String, Object>> getProgress() {
        return progress;
    }

    public long getRefreshedAt() {
        return refreshedAt;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setClassificationType(String classificationType) {
        this.classificationType = classificationType;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setIsCompleted(boolean completed) {
        isCompleted = completed;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMiniThumbnail(String miniThumbnail) {
        this.miniThumbnail = miniThumbnail;
    }

    public void setProgress(HashMap<String, HashMap<String, Object>> progress) {
        this.progress = progress;
    }

    public void setRefreshedAt(long refreshedAt) {
        this.refreshedAt = refreshedAt;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
