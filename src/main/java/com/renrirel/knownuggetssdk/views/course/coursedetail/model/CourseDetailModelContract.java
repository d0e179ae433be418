package com.renrirel.knownuggetssdk.views.course.coursedetail.model;

import android.content.Context;

import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget;
import com.renrirel.knownuggetssdk.views.course.coursedetail.presenter.CourseDetailPresenter;

/**
 * Data side of the course detail screen. All results go back through the presenter given to
 * attachPresenter, and stop once detachPresenter is called.
 */
public interface CourseDetailModelContract {

    /**
     * Add the progress listener
     */
    void addCourseProgressListener(Context context, String courseKey);

    /**
     * add should agree flag on the nugget
     */
    void addShouldAgreeStatus(Context context, String courseKey, String nuggetKey);

    /**
     * Assigns the presenter
     */
    void attachPresenter(CourseDetailPresenter presenter);

    /**
     * Removes the presenter
     */
    void detachPresenter();

    /**
     * fetch the nugget
     */
    void getNugget(CourseDetailNugget courseDetailNugget, Context context);


}
