/*
 * Serializable course record holding text fields, image and thumbnail URLs, sub-course counts, a
 * creation timestamp, a sequencing flag, and lists of CourseDetailNugget and Progress objects.
 * equals and hashCode depend only on courseId, so two instances with the same id are equal
 * whatever their titles or progress. That matters wherever instances are kept in hash-based
 * collections or matched in lists.
 */
package com.renrirel.knownuggetssdk.modelClasses.course;

import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Progress;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseDetail implements Serializable {

    /**
     * Fields are package-private and default to empty strings, zero and empty lists. A no-arg
     * instance therefore returns null from a getter only after a setter has been given null.
     */
    String courseId = "";
    String title = "";
    String description = "";
    String imageUrl = "";
    String miniThumbnail = "";
    String thumbnail = "";
    int totalSubCourse = 0;
    int completedSubCourse = 0;
    long createdAt = 0;
    boolean shouldConsumeInSequence = false;
    /**
     * Each instance gets its own fresh empty lists. The getters return the live lists, so a caller
     * that adds to one changes this object.
     */
    ArrayList<CourseDetailNugget> nuggets = new ArrayList<>();
    ArrayList<Progress> progressList = new ArrayList<>();

    public CourseDetail() {
    }

    /**
     * Leaves courseId as "", so two instances built here compare equal to each other until
     * setCourseId gives them different ids.
     */
    public CourseDetail(String title, String description, String imageUrl, int totalSubCourse,
                        int completedSubCourse) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.totalSubCourse = totalSubCourse;
        this.completedSubCourse = completedSubCourse;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass instead of using instanceof means an instance of a subclass never
        // equals a plain CourseDetail.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CourseDetail that = (CourseDetail) o;
        // A null courseId makes the object equal only to itself, through the identity check above.
        // hashCode maps null to 0, which stays consistent with that.
        return courseId != null && courseId.equals(that.courseId);
    }

    @Override
    public int hashCode() {
        return courseId != null ? courseId.hashCode() : 0;
    }

    public int getCompletedSubCourse() {
        return completedSubCourse;
    }

    public String getCourseId() {
        return courseId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMiniThumbnail() {
        return miniThumbnail;
    }

    public ArrayList<CourseDetailNugget> getNuggets() {
        return nuggets;
    }

    public ArrayList<Progress> getProgressList() {
        return progressList;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalSubCourse() {
        return totalSubCourse;
    }

    public boolean isShouldConsumeInSequence() {
        return shouldConsumeInSequence;
    }

    public void setCompletedSubCourse(int completedSubCourse) {
        this.completedSubCourse = completedSubCourse;
    }

    /**
     * Changing the id while the object is a HashSet member or a HashMap key changes its hash, so
     * the collection can no longer find it.
     */
    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMiniThumbnail(String miniThumbnail) {
        this.miniThumbnail = miniThumbnail;
    }

    public void setNuggets(ArrayList<CourseDetailNugget> nuggets) {
        this.nuggets = nuggets;
    }

    public void setProgressList(ArrayList<Progress> progressList) {
        this.progressList = progressList;
    }

    public void setShouldConsumeInSequence(boolean shouldConsumeInSequence) {
        this.shouldConsumeInSequence = shouldConsumeInSequence;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalSubCourse(int totalSubCourse) {
        this.totalSubCourse = totalSubCourse;
    }
}
