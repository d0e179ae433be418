/*
 * Serializable holder for one entry of a course's nugget list: its key, classification type,
 * creation time, order and mandatory flag, plus the fetched Nugget content and the user's
 * Progress, which are filled in later. CourseDetailModel builds the database path from the key and
 * classification type, and the presenter sorts loaded entries by order.
 */
package com.renrirel.knownuggetssdk.views.course.coursedetail.model.data;

import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Progress;

import java.io.Serializable;

public class CourseDetailNugget implements Serializable {
    private String key = "";
    private String classificationType = "";
    private long createdAt = 0;
    private boolean mandatory;
    /**
     * Null until a fetch succeeds. Java serialization of this object also needs the Nugget and
     * Progress instances it holds to be serializable.
     */
    private Nugget nugget;
    private Progress progress;

    public long getOrder() {
        return order;
    }

    private long order;


    public CourseDetailNugget() {
    }

    /**
     * Leaves key as the empty string, so setKey must be called before the fetch path and progress
     * matching can use it.
     */
    public CourseDetailNugget(String classificationType, long createdAt, boolean mandatory, long order) {
        this.classificationType = classificationType;
        this.createdAt = createdAt;
        this.mandatory = mandatory;
        this.order = order;
    }

    public String getClassificationType() {
        return classificationType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getKey() {
        return key;
    }

    public Nugget getNugget() {
        return nugget;
    }

    public Progress getProgress() {
        return progress;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setClassificationType(String classificationType) {
        this.classificationType = classificationType;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setNugget(Nugget nugget) {
        this.nugget = nugget;
    }

    public void setOrder(long order){
        this.order = order;
    }

    public void setProgress(Progress progress) {
        this.progress = progress;
    }
}
