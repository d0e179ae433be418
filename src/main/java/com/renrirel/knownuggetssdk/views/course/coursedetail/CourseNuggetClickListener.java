package com.renrirel.knownuggetssdk.views.course.coursedetail;

import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget;

import java.util.ArrayList;

/**
 * A tap on one nugget of a course: the course's nuggets, the tapped position and the tracking tag.
 */
public interface CourseNuggetClickListener {

    void onCourseNuggetClicked(ArrayList<CourseDetailNugget> nuggets, int position, String trackingTag);
}
