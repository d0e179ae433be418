/*
 * Carries one course's descriptive fields, its nugget map and a link to the user's MyCourses
 * record. The presenter reads all of these through getters when it turns a Course into a
 * CourseDetail. String fields start empty and timestamps start at zero, so a default-constructed
 * object has no null strings. The exception is myCourses, which starts null and stays null until
 * setMyCourses is called. The presenter takes the nugget total from the size of the nugget map and
 * reads each nugget's inner map by field name.
 */
package com.renrirel.knownuggetssdk.views.course.mycourses.model.data;

import java.util.HashMap;

public class Course {

    private String key = "";
    private String author = "";
    private String authorName = "";
    private String classificationType = "";
    private long createdAt = 0;
    private String description = "";
    private String miniThumbnail = "";
    private String name = "";
    private String organization = "";
    private String thumbnail = "";
    private String type = "";
    private long refreshedAt = 0;
    /**
     * Null unless setMyCourses is called. The presenter dereferences it for completion counts,
     * progress and createdAt, so it must be set before a Course reaches any presenter callback.
     */
    private MyCourses myCourses;
    /**
     * The outer key is the nugget key. The inner map holds raw field values by name, which the
     * presenter casts to String, long or boolean depending on the field.
     */
    private HashMap<String, HashMap<String, Object>> nuggets = new HashMap<>();
    private boolean shouldConsumeInSequence = false;

    public Course() {
    }

    /**
     * Leaves myCourses null, nuggets empty and shouldConsumeInSequence false; those are set only
     * through their setters.
     */
    public Course(String key, String author, String authorName, String classificationType, long createdAt, String description, String miniThumbnail, String name, String organization, String thumbnail, String type, long refreshedAt) {
        this.key = key;
        this.author = author;
        this.authorName = authorName;
        this.classificationType = classificationType;
        this.createdAt = createdAt;
        this.description = description;
        this.miniThumbnail = miniThumbnail;
        this.name = name;
        this.organization = organization;
        this.thumbnail = thumbnail;
        this.type = type;
        this.refreshedAt = refreshedAt;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getClassifcationType() {
        return classificationType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

    public String getMiniThumbnail() {
        return miniThumbnail;
    }

    public MyCourses getMyCourses() {
        return myCourses;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored map itself rather than a copy, so changes made by a caller show up in
     * this course.
     */
    public HashMap<String, HashMap<String, Object>> getNuggets() {
        return nuggets;
    }

    public String getOrganization() {
        return organization;
    }

    public long getRefreshedAt() {
        return refreshedAt;
    }

    public boolean getShouldConsumeInSequence() {
        return shouldConsumeInSequence;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getType() {
        return type;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setClassifcationType(String classifcationType) {
        this.classificationType = classifcationType;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMiniThumbnail(String miniThumbnail) {
        this.miniThumbnail = miniThumbnail;
    }

    public void setMyCourses(MyCourses myCourses) {
        this.myCourses = myCourses;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores the given reference as is; passing a null map makes the presenter's nugget count
     * throw when it calls size on it.
     */
    public void setNuggets(HashMap<String, HashMap<String, Object>> nuggets) {
        this.nuggets = nuggets;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setRefreshedAt(long refreshedAt) {
        this.refreshedAt = refreshedAt;
    }

    public void setShouldConsumeInSequence(boolean shouldConsumeInSequence) {
        this.shouldConsumeInSequence = shouldConsumeInSequence;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setType(String type) {
        this.type = type;
    }
}
