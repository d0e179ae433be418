package com.renrirel.knownuggetssdk.views.course.coursedetail.presenter;

import android.content.Context;

import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget;
import com.renrirel.knownuggetssdk.views.course.coursedetail.view.CourseDetailView;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Progress;

import java.util.ArrayList;

/**
 * Drives the course detail screen. getNuggets starts one fetch per nugget, and each result comes
 * back through onNuggetSuccess or onNuggetFailed. Progress later reaches the same nuggets through
 * onProgressChanged, matched by nugget key, once addProgressListener has been started.
 */
public interface CourseDetailPresenterContract {

    /**
     * Assigns the view and creates the model
     */
    void attachView(CourseDetailView view, Context context);

    /**
     * Removes the view and model references
     */
    void detachView();


    /**
     * Once you are sure that there is a list of nuggets, you can call this and
     * it will fetch and put all the data into them
     */
    void getNuggets(ArrayList<Progress> progressList, ArrayList<CourseDetailNugget> updateNuggets, String courseStatus, String courseKey, Context context);

    /**
     * Whenever internally the fetching of a particular nugget fails
     */
    void onNuggetFailed();

    /**
     * Whenever internally the fetching of a particular nugget succeeds
     */
    void onNuggetSuccess(CourseDetailNugget courseDetailNugget);

    /**
     * Whenever progress is changed for a set of nuggets
     */
    void onProgressChanged(ArrayList<Progress> progressList);

    /**
     * Starts the listener for listening to the progress of the nuggets
     */
    void addProgressListener(Context context, String courseKey);

}
