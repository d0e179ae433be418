package com.renrirel.knownuggetssdk.views.course;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.utils.UserUtils;

/**
 * Database reads of the courses.
 */
public class CourseFbHelper {

    /**
     * Reads the user's entry of the course again, so that the course lists that listen to it
     * pick up the completed course.
     */
    public static void getCourses(Context context, String courseId) {
        if (courseId == null || courseId.isEmpty()) return;
        DatabaseReference course = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations").child(UserUtils.getPrimaryOrgId(context))
                .child("userFeed").child(Helper.getUser(context).getUid()).child("course").child(courseId);
        course.keepSynced(true);
        course.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }
}
