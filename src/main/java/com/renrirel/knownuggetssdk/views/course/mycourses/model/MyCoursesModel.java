/*
 * Loads a user's course feed from Firebase Realtime Database for a presenter and reports each feed
 * entry as a full course. addListenerForMyCourses picks the userFeed or completedFeed course list
 * of the user's primary organization and listens to its newest entries by createdAt. For every
 * added, changed or removed entry it calls listenForCourseChange, which reads the matching node
 * under nuggets/course once and passes the Course, with the feed entry attached, to the
 * presenter's added, modified or removed callback. On a first page of ten it also reads the newest
 * entry once so it can report onNoCourses for an empty feed. Every presenter call is guarded by a
 * null check, so answers that arrive after detachPresenter are dropped.
 */
package com.renrirel.knownuggetssdk.views.course.mycourses.model;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.utils.EntityValidator;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Course;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.MyCourses;
import com.renrirel.knownuggetssdk.views.course.mycourses.presenter.MyCoursesPresenterContract;

import java.util.ArrayList;
import java.util.HashMap;

public class MyCoursesModel implements MyCoursesModelContract {

    /**
     * Holds the feed entries already forwarded and is used only to skip entries the child listener
     * delivers again, as judged by contains. It is never cleared, so it spans reloads with larger
     * page sizes.
     */
    private ArrayList<MyCourses> courses = new ArrayList<>();
    private MyCoursesPresenterContract presenter;
    /**
     * courseQuery and childListener describe the current feed subscription. Each
     * addListenerForMyCourses call replaces both after removing the old listener.
     */
    private DatabaseReference courseQuery;
    private ChildEventListener childListener;
    private ValueEventListener valueListener;
    /**
     * Set from the createdAt of the entry read by the first-page probe. loadedCount is set to 0
     * only when that probe finds the feed empty.
     */
    private long oldestCreatedAt;
    private int loadedCount;
    /**
     * Only the most recent single-course read is kept here. Each listenForCourseChange call
     * overwrites these fields, so removeMyCoursesListener can reach only the last one.
     */
    private DatabaseReference singleCourseQuery;
    private ValueEventListener singleCourseListener;
    /**
     * Action tags passed to listenForCourseChange and compared ignoring case to choose the
     * presenter callback.
     */
    private String modifiedAction = "changed";
    private String addedAction = "added";
    private String removedAction = "removed";

    private MyCoursesPresenterContract getPresenter() {
        return presenter;
    }

    /**
     * Reads the course node for one feed entry a single time and reports it with the feed entry
     * attached. An entry with no key is skipped without any callback. keepSynced keeps that node
     * cached locally for this Firebase app instance.
     */
    private void listenForCourseChange(final Context context, final MyCourses myCourse, final String action) {

        if (myCourse.getKey() == null || myCourse.getKey().isEmpty()) {
            return;
        }

        String primaryOrg = UserUtils.getPrimaryOrgId(context);

        singleCourseQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(primaryOrg)
                .child("nuggets")
                .child("course")
                .child(myCourse.getKey());
        singleCourseQuery.keepSynced(true);
        final DatabaseReference courseRef = singleCourseQuery;

        singleCourseListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The listener also removes itself on its first answer, on top of being registered
                // as a single-value read.
                courseRef.removeEventListener(this);
                // A missing course node is reported as onMyCoursesFailed, except for a removal,
                // which is reported with a course holding only its key and feed entry.
                if (dataSnapshot.getValue() != null) {
                    Course course = dataSnapshot.getValue(Course.class);
                    course.setKey(dataSnapshot.getKey());
                    course.setMyCourses(myCourse);
                    if (getPresenter() != null) {
                        if (action.equalsIgnoreCase(addedAction)) {
                            getPresenter().onMyCoursesAdded(course);
                        } else if (action.equalsIgnoreCase(modifiedAction)) {
                            getPresenter().onMyCourseModified(course);
                        } else if (action.equalsIgnoreCase(removedAction)) {
                            getPresenter().onMyCourseRemoved(course);
                        }
                    }
                } else if (action.equalsIgnoreCase(removedAction)) {
                    Course course = new Course();
                    course.setKey(dataSnapshot.getKey());
                    course.setMyCourses(myCourse);
                    if (getPresenter() != null) {
                        getPresenter().onMyCourseRemoved(course);
                    }
                } else {
                    //no course in course node
                    if (getPresenter() != null) {
                        getPresenter().onMyCoursesFailed();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (getPresenter() != null) {
                    getPresenter().onMyCoursesFailed();
                }
            }
        };
        singleCourseQuery.addListenerForSingleValueEvent(singleCourseListener);

    }

    @Override
    public void addListenerForMyCourses(final Context context, int noOfCoursesToLoad, String filter) {
        // Nothing is loaded without an attached presenter. The filter picks the feed: "myCourses"
        // reads userFeed and "completed" reads completedFeed, both under the user's uid, while any
        // other value keeps the previous courseQuery.
        if (getPresenter() != null) {

            final String primaryOrg = UserUtils.getPrimaryOrgId(context);
            // Removing the previous child listener first means a reload with a bigger page
            // replaces the old subscription rather than adding a second one.
            if (courseQuery != null && childListener != null) {
                courseQuery.removeEventListener(childListener);
            }

            if (filter.equalsIgnoreCase("myCourses")) {
                courseQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                        .child("clientOrganizations")
                        .child(primaryOrg)
                        .child("userFeed")
                        .child(Helper.getUser(context).getUid())
                        .child("course");
            } else if (filter.equalsIgnoreCase("completed")) {
                courseQuery = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                        .child("clientOrganizations")
                        .child(primaryOrg)
                        .child("completedFeed")
                        .child(Helper.getUser(context).getUid())
                        .child("course");
            }

            courseQuery.keepSynced(true);
            // orderByChild with limitToLast gives the noOfCoursesToLoad entries with the largest
            // createdAt. Passing 20 after 10 therefore widens the window to the next-older ten,
            // and the ten already seen are filtered out by the courses list.
            final Query query = courseQuery.orderByChild("createdAt").limitToLast(noOfCoursesToLoad);
            childListener = new ChildEventListener() {
                // Fires for each entry already in the window and again for each later addition. A
                // valid, new entry is recorded and then resolved through listenForCourseChange. An
                // invalid entry or a parse error reports onMyCoursesFailed.
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                    if (dataSnapshot.getValue() != null) {
                        try {
                            MyCourses myCourses = dataSnapshot.getValue(MyCourses.class);
                            if (EntityValidator.isValidMyCourses(myCourses)) {
                                myCourses.setKey(dataSnapshot.getKey());
                                if (!courses.contains(myCourses)) {
                                    courses.add(myCourses);
                                    listenForCourseChange(context, myCourses, addedAction);
                                }

                            } else {
                                if (getPresenter() != null) {
                                    getPresenter().onMyCoursesFailed();
                                }
                            }

                        } catch (Exception e) {
                            if (getPresenter() != null) {
                                getPresenter().onMyCoursesFailed();
                            }
                        }
                    }
                }

                // A changed entry is re-read and reported as modified; the copy in the courses
                // list is not updated, and parse errors are ignored.
                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
                    if (dataSnapshot.getValue() != null) {
                        try {
                            MyCourses myCourse = dataSnapshot.getValue(MyCourses.class);
                            if (myCourse != null) {
                                myCourse.setKey(dataSnapshot.getKey());
                                listenForCourseChange(context, myCourse, modifiedAction);

                            }

                        } catch (Exception e) {
                        }
                    }
                }

                // A removed entry still goes through listenForCourseChange, which reports it
                // through onMyCourseRemoved whether or not its course node still exists.
                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    Log.d("MYCOURSES", "removedCallled" + dataSnapshot.getValue());
                    if (dataSnapshot.getValue() != null) {
                        try {
                            MyCourses myCourses = dataSnapshot.getValue(MyCourses.class);
                            if (myCourses != null) {
                                myCourses.setKey(dataSnapshot.getKey());
                                listenForCourseChange(context, myCourses, removedAction);
                            }
                        } catch (Exception e) {
                        }

                    }
                }

                // Moves within the createdAt ordering are ignored.
                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                    if (getPresenter() != null) {
                        getPresenter().onMyCoursesFailed();
                    }
                }
            };

            // on the first page, read one course once to learn whether any exist
            if (noOfCoursesToLoad == 10) {
                // This second query on the same feed returns only the entry with the largest
                // createdAt. It runs only when the page size is exactly 10.
                final Query query1 = courseQuery.limitToLast(1).orderByChild("createdAt");
                valueListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Removes itself after the first answer, so it acts as a one-time read.
                        query1.removeEventListener(valueListener);
                        if (dataSnapshot.getValue() == null) {
                            loadedCount = 0;
                            if (getPresenter() != null) {
                                getPresenter().onNoCourses();
                            }
                        } else {
                            try {
                                Iterable<DataSnapshot> iterable = dataSnapshot.getChildren();
                                for (DataSnapshot snapshot : iterable) {
                                    if (snapshot != null) {
                                        try {
                                            Object object = snapshot.getValue();
                                            // Only map-shaped children are parsed into MyCourses;
                                            // a child stored as a plain value is skipped.
                                            if (object != null && object.getClass() == HashMap.class) {
                                                MyCourses myCourses = snapshot.getValue(MyCourses.class);
                                                if (EntityValidator.isValidMyCourses(myCourses)) {
                                                    myCourses.setKey(snapshot.getKey());
                                                    oldestCreatedAt = myCourses.getCreatedAt();
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        if (getPresenter() != null) {
                            getPresenter().onMyCoursesFailed();
                        }
                    }
                };
                query1.addValueEventListener(valueListener);
            }
            query.addChildEventListener(childListener);
        }
    }

    /**
     * Must be called before addListenerForMyCourses, which does nothing without a presenter.
     */
    @Override
    public void attachPresenter(MyCoursesPresenterContract presenter) {
        this.presenter = presenter;


    }

    /**
     * After this call, pending Firebase answers are dropped by the null checks, but the listeners
     * stay registered until removeMyCoursesListener runs.
     */
    @Override
    public void detachPresenter() {
        presenter = null;

    }

    @Override
    public void removeMyCoursesListener() {
        // Each feed listener is removed when it exists; valueListener is set only by a load of 10.
        if (courseQuery != null && childListener != null) {
            courseQuery.removeEventListener(childListener);
        }
        if (courseQuery != null && valueListener != null) {
            courseQuery.removeEventListener(valueListener);
        }
        if (singleCourseQuery != null && singleCourseListener != null) {
            singleCourseQuery.removeEventListener(singleCourseListener);
        }
    }

}
