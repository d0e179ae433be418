package com.renrirel.knownuggetssdk.views.course.coursedetail.view;

import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Progress;

import java.util.ArrayList;

/**
 * What the course detail presenter shows: the course's nuggets, a failure, and progress changes.
 */
public interface CourseDetailViewContract {

    void onNuggetListSuccess(ArrayList<CourseDetailNugget> nuggets);

    void onNuggetListFailed();

    void onProgressChanged(ArrayList<Progress> progressList, ArrayList<CourseDetailNugget> courseNuggets);
}
