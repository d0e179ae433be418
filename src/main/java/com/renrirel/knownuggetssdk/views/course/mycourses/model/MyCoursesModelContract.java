package com.renrirel.knownuggetssdk.views.course.mycourses.model;

import android.content.Context;

import com.renrirel.knownuggetssdk.views.course.mycourses.presenter.MyCoursesPresenterContract;

/**
 * The data side of My courses: listens to the user's courses and reports them to its presenter.
 */
public interface MyCoursesModelContract {

    void addListenerForMyCourses(Context context, int noOfCoursesToLoad, String filter);

    void removeMyCoursesListener();

    void attachPresenter(MyCoursesPresenterContract presenter);

    void detachPresenter();
}
