/*
 * Reads and writes one user's course data in the Firebase Realtime Database for the course detail
 * screen and passes the results to an attached presenter. Every path sits under
 * clientOrganizations/<primary org id>: progress is under the signed-in user's userFeed, and
 * nugget content is under the organization's nuggets node. A live listener streams the course's
 * progress list, single reads fetch each nugget and fold its progress overrides into it, and one
 * write marks a nugget as needing agreement. attachPresenter must be called before results can be
 * delivered, and detachPresenter drops the presenter and stops the live listener.
 */
package com.renrirel.knownuggetssdk.views.course.coursedetail.model;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget;
import com.renrirel.knownuggetssdk.views.course.coursedetail.presenter.CourseDetailPresenter;
import com.renrirel.knownuggetssdk.views.course.coursedetail.presenter.CourseDetailPresenterContract;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Progress;

import java.util.ArrayList;
import java.util.HashMap;

public class CourseDetailModel implements CourseDetailModelContract {

    /**
     * Receives every result; each callback checks it for null, so results arriving after
     * detachPresenter are dropped.
     */
    CourseDetailPresenterContract presenter;

    /**
     * Reference and listener of the one active progress subscription, kept together so the
     * listener can be removed when it is replaced or on detach.
     */
    private DatabaseReference progressQuery;
    private ValueEventListener progressListener;

    private CourseDetailPresenterContract getPresenter() {
        return presenter;
    }

    @Override
    public void addCourseProgressListener(Context context, String courseKey) {
        // The path is clientOrganizations/<org>/userFeed/<uid>/course/<courseKey>/progress, and
        // each child there is one nugget's progress keyed by nugget key.
        String primaryOrgId = UserUtils.getPrimaryOrgId(context);
        DatabaseReference query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference().child("clientOrganizations")
                .child(primaryOrgId).child("userFeed")
                .child(Helper.getUser(context).getUid())
                .child("course").child(courseKey).child("progress");
        // Only one progress subscription is kept: a second call, for example for another course,
        // first removes the listener from the previous reference so that it stops reporting to the
        // presenter.
        if (progressQuery != null) {
            progressQuery.removeEventListener(progressListener);
        }
        progressQuery = query;
        // Keeps the local copy of this path synced while subscribed; detachPresenter turns this
        // off again.
        query.keepSynced(true);

        query.addValueEventListener(progressListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // An absent or empty progress node sends nothing, so the presenter keeps its last
                // list instead of receiving an empty one.
                if (dataSnapshot.getValue() != null && getPresenter() != null) {
                    ArrayList<Progress> progressList = new ArrayList<>();
                    for (DataSnapshot innerSnapshot : dataSnapshot.getChildren()) {

                        Progress progress = innerSnapshot.getValue(Progress.class);
                        // The child key is the nugget key, which the presenter compares against
                        // loaded nugget keys to match progress.
                        progress.setKey(innerSnapshot.getKey());
                        progressList.add(progress);
                    }
                    getPresenter().onProgressChanged(progressList);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    @Override
    public void addShouldAgreeStatus(final Context context, String courseKey, String nuggetKey) {
        String primaryOrgId = UserUtils.getPrimaryOrgId(context);
        // Writes true at .../progress/<nuggetKey>/shouldAgree, which is inside the node the
        // progress listener watches, so a listener on the same course reports this write as a
        // progress change.
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference().child("clientOrganizations")
                .child(primaryOrgId).child("userFeed")
                .child(Helper.getUser(context).getUid())
                .child("course").child(courseKey).child("progress").child(nuggetKey)
                .child("shouldAgree").setValue(true);

    }

    @Override
    public void attachPresenter(CourseDetailPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The progress listener is removed; clearing the presenter turns any other later results
     * into no-ops.
     */
    @Override
    public void detachPresenter() {
        // Clearing the presenter first makes any callback that still fires while the listener is
        // being removed a no-op.
        this.presenter = null;
        if (progressQuery != null) {
            progressQuery.removeEventListener(progressListener);
            progressQuery.keepSynced(false);
            progressQuery = null;
            progressListener = null;
        }
    }

    /**
     * Reads nuggets/<classificationType>/<key> once; on success the Nugget gets its key and
     * progress overrides and is stored in the same CourseDetailNugget that was passed in, which is
     * handed back to the presenter.
     */
    @Override
    public void getNugget(final CourseDetailNugget courseDetailNugget, Context context) {
        String primaryOrgId = UserUtils.getPrimaryOrgId(context);

        DatabaseReference query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference().child("clientOrganizations")
                .child(primaryOrgId).child("nuggets")
                .child(courseDetailNugget.getClassificationType())
                .child(courseDetailNugget.getKey());
        query.keepSynced(true);

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The else branch and a thrown exception report failure. A null nugget
                // reaches neither callback.
                if (dataSnapshot.getValue() != null) {
                    try {
                        Nugget nugget = dataSnapshot.getValue(Nugget.class);

                        if (nugget != null) {
                            nugget.setKey(dataSnapshot.getKey());
                            // Overrides are applied before the presenter sees the nugget, so the
                            // view shows the course's values for this user instead of the stored
                            // defaults.
                            copyProgressToNugget(nugget, courseDetailNugget);
                            if (getPresenter() != null) {
                                courseDetailNugget.setNugget(nugget);
                                getPresenter().onNuggetSuccess(courseDetailNugget);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (getPresenter() != null) {
                            getPresenter().onNuggetFailed();
                        }
                    }

                } else {
                    if (getPresenter() != null) {
                        getPresenter().onNuggetFailed();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (getPresenter() != null) {
                    getPresenter().onNuggetFailed();
                }
            }
        });


    }

    /**
     * Copies the attempted value and the course's per-nugget overrides from the entry's progress
     * onto the fetched nugget.
     */
    private void copyProgressToNugget(Nugget nugget, CourseDetailNugget courseDetailNugget) {

        try {
            // With no progress this call throws, and the catch leaves the attempted value as
            // fetched; the null check below then stops before the overrides.
            nugget.setAttempted(courseDetailNugget.getProgress().getAttempted());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (courseDetailNugget.getProgress() == null) {
            return;
        }

        HashMap<String, Object> map = courseDetailNugget.getProgress().getOverrides();
        if (map == null) {
            return;
        }

        // Each override is applied only when it is present with the expected type: an "attempts"
        // of 3 stored as a whole number replaces the nugget's attempts with 3, while a string "3"
        // is skipped and the fetched value stays.
        if (map.containsKey("attempts") && map.get("attempts") instanceof Long) {
            nugget.setAttempts((Long) map.get("attempts"));
        }
        if (map.containsKey("isTimer") && map.get("isTimer") instanceof Boolean) {
            nugget.setIsTimer((Boolean) map.get("isTimer"));
        }
        if (map.containsKey("passMark") && map.get("passMark") instanceof Long) {
            nugget.setPassMark((Long) map.get("passMark"));
        }
        if (map.containsKey("showAnswer") && map.get("showAnswer") instanceof Boolean) {
            nugget.setShowAnswer((Boolean) map.get("showAnswer"));
        }
        if (map.containsKey("deadline") && map.get("deadline") instanceof Long) {
            nugget.setDeadline((Long) map.get("deadline"));
        }

        if (map.containsKey("instruction") && map.get("instruction") instanceof String) {
            nugget.setInstruction((String) map.get("instruction"));
        }

    }

}
