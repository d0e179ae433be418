package com.renrirel.knownuggetssdk.views.course.mycourses.view;

import com.renrirel.knownuggetssdk.modelClasses.course.CourseDetail;

import java.util.ArrayList;

/**
 * What the My courses presenter shows: the course list as it changes, a failure, or no courses.
 */
public interface MyCoursesViewContract {

    void onMyCoursesSuccess(ArrayList<CourseDetail> courseDetailList);

    void onMyCoursesModified(ArrayList<CourseDetail> courseDetailList, int position);

    void onMyCoursesRemoved(ArrayList<CourseDetail> courseDetailList, int position);

    void onMyCoursesFailed();

    void onNoCourses();
}
