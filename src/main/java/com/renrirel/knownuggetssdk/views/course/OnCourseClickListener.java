package com.renrirel.knownuggetssdk.views.course;

import com.renrirel.knownuggetssdk.modelClasses.course.CourseDetail;

/**
 * A tap on a course in the course list.
 */
public interface OnCourseClickListener {

    void onCourseClicked(CourseDetail courseDetail);
}
