package com.dorbelia.know_nuggets_package;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Host of the SDK screen "myCourses": shows MyCoursesView (the user's courses, courseType
 * myCourses, set in its layout); a tapped course opens CourseDetailActivity.
 */
public class MyCoursesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.renrirel.knownuggetssdk.LayoutIds.activity_my_courses);
    }
}
