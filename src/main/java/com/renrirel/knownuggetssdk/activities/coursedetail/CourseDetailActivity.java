/*
 * Hosts a CourseDetailView filled from the starting intent, and forwards the activity's pause and
 * resume to it after the framework's own handling.
 */
package com.renrirel.knownuggetssdk.activities.coursedetail;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.views.course.coursedetail.view.CourseDetailView;

/**
 * One course: shows CourseDetailView with the CourseDetail and course type of the starting intent,
 * and hands it the screen's pause and resume.
 */
public class CourseDetailActivity extends AppCompatActivity {

    private CourseDetailView courseDetailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_course_detail);
        courseDetailView = findViewById(ViewIds.course_detail_view);
        String courseType = getIntent().getStringExtra("courseType");
        // A missing "courseType" extra is passed as an empty string. The type is set before
        // initializeWithData reads the rest of the intent.
        courseDetailView.setCourseType(courseType == null ? "" : courseType);
        courseDetailView.initializeWithData(getIntent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded after super, so the view reacts once the activity itself has paused.
        courseDetailView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        courseDetailView.onResume();
    }
}
