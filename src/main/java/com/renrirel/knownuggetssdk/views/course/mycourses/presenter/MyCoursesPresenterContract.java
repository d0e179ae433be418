package com.renrirel.knownuggetssdk.views.course.mycourses.presenter;

import android.content.Context;

import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Course;
import com.renrirel.knownuggetssdk.views.course.mycourses.view.MyCoursesView;

/**
 * Between the My courses view and its model: the view's requests and the model's course events.
 */
public interface MyCoursesPresenterContract {

    void attachView(MyCoursesView view, Context context);

    void detachView();

    void addListenerForMyCourses(int sizeLimit, String screen);

    void removeMyCoursesListener();

    void onMyCoursesAdded(Course course);

    void onMyCourseModified(Course course);

    void onMyCourseRemoved(Course course);

    void onMyCoursesFailed();

    void onNoCourses();

    void showOrHideBubble(String classificationType, boolean show);
}
