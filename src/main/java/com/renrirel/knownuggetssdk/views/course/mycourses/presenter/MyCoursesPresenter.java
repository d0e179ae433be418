/*
 * Sits between a MyCoursesModel that reports live course changes and the view that lists them.
 * attachView must come first: it stores the view and context and creates a model that calls back
 * into this object, and addListenerForMyCourses then starts those callbacks. Each callback turns a
 * Course into a CourseDetail, keeps it in the shared courses list sorted newest createdAt first,
 * and hands that list to the view. On the myCourses screen it also posts EventBus events that show
 * a bubble and red dot while courses exist and hide them when the list empties. After detachView,
 * every callback returns early.
 */
package com.renrirel.knownuggetssdk.views.course.mycourses.presenter;

import android.content.Context;

import com.renrirel.knownuggetssdk.bus.events.RedDotBadgeEvent;
import com.renrirel.knownuggetssdk.modelClasses.BubbleEvent;
import com.renrirel.knownuggetssdk.modelClasses.course.CourseDetail;
import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.MyCoursesModel;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.MyCoursesModelContract;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Course;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.MyCourses;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Progress;
import com.renrirel.knownuggetssdk.views.course.mycourses.view.MyCoursesView;
import com.renrirel.knownuggetssdk.views.course.mycourses.view.MyCoursesViewContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class MyCoursesPresenter implements MyCoursesPresenterContract {

    private MyCoursesModelContract model;
    private MyCoursesViewContract view;
    private Context context;
    /**
     * The same list object is passed to the view on every update, and it is kept across
     * detachView.
     */
    ArrayList<CourseDetail> courses = new ArrayList<>();
    /**
     * Stored by addListenerForMyCourses; only the value myCourses, ignoring case, turns on the
     * bubble and badge events.
     */
    private String screen = "";

    private MyCoursesViewContract getView() {
        return view;
    }

    private MyCoursesModelContract getModel() {
        return model;
    }


    /**
     * Linear search by course id that returns -1 when the id is absent; c must have its id set,
     * because equals is called on it.
     */
    private int indexOfCourse(CourseDetail c) {

        for (int i = 0; i < courses.size(); i++) {
            if (c.getCourseId().equals(courses.get(i).getCourseId())) {
                return i;
            }
        }

        return -1;
    }

    private int countNuggets(Course course) {
        return course.getNuggets().size();
    }

    /**
     * Counts progress entries whose status is completed and that either need no agreement
     * (shouldAgree absent or false) or have agreedAt above zero. Example: A is completed with no
     * shouldAgree and counts; B is completed with shouldAgree true and agreedAt 0 and does not; C
     * has status started and does not; the result is 1. The casts need shouldAgree to be a Boolean
     * and agreedAt a Long, and other types throw ClassCastException out of this method.
     */
    private int countCompleted(MyCourses myCourse) {
        int c = 0;
        for (String key : myCourse.getProgress().keySet()) {
            if (myCourse.getProgress() != null && myCourse.getProgress().get(key) != null &&
                    myCourse.getProgress().get(key).get("status") != null &&
                    myCourse.getProgress().get(key).get("status").equals("completed")) {
                if (myCourse.getProgress().get(key).get("shouldAgree") == null ||
                        (boolean) myCourse.getProgress().get(key).get("shouldAgree") == false ||
                        (myCourse.getProgress().get(key).get("agreedAt") != null &&
                                (long) myCourse.getProgress().get(key).get("agreedAt") > 0)) {
                    c++;
                }
            }
        }
        return c;
    }


    /**
     * Each field is read in its own try block, so a missing or wrongly typed value leaves only
     * that field at the nugget's default. Unboxing a missing long or boolean throws, and that
     * exception is caught. Nuggets come out in HashMap iteration order, not by their order value.
     */
    private ArrayList<CourseDetailNugget> buildNuggets(Course course) {
        ArrayList<CourseDetailNugget> nuggets = new ArrayList<>();
        for (String key : course.getNuggets().keySet()) {
            CourseDetailNugget nugget = new CourseDetailNugget();
            nugget.setKey(key);
            try {
                nugget.setClassificationType((String) course.getNuggets().get(key).get("classificationType"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                nugget.setCreatedAt((long) course.getNuggets().get(key).get("createdAt"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                nugget.setMandatory((boolean) course.getNuggets().get(key).get("mandatory"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                nugget.setOrder((long) course.getNuggets().get(key).get("order"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            nuggets.add(nugget);
        }
        return nuggets;
    }

    /**
     * Filled the same way as buildNuggets, with one try per field; skipped, startedAt and consumed
     * are never read from the raw entry.
     */
    private ArrayList<Progress> buildProgressList(MyCourses myCourse) {
        ArrayList<Progress> progressList = new ArrayList<>();
        for (String key : myCourse.getProgress().keySet()) {
            Progress p = new Progress();
            p.setKey(key);
            try {
                p.setStatus((String) myCourse.getProgress().get(key).get("status"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                p.setAgreedAt((long) myCourse.getProgress().get(key).get("agreedAt"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                p.setAttempted((long) myCourse.getProgress().get(key).get("attempted"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                p.setOverrides((HashMap<String, Object>) myCourse.getProgress().get(key).get("overrides"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressList.add(p);
        }
        return progressList;
    }

    @Override
    public void addListenerForMyCourses(int sizeLimit, String screen) {
        // With no model, before attachView or after detachView, the call does nothing and the
        // screen is not recorded.
        if (getModel() != null) {
            this.screen = screen;
            getModel().addListenerForMyCourses(context, sizeLimit, screen);
        }
    }

    @Override
    public void attachView(MyCoursesView view, Context context) {
        this.view = view;
        this.context = context;
        this.model = new MyCoursesModel();
        // Registers this presenter so the model's change callbacks reach it.
        model.attachPresenter(this);
    }

    @Override
    public void detachView() {
        // The courses list is not cleared, so a later attach on this presenter starts with the old
        // entries. Callbacks that arrive after this see a null view and return.
        model.detachPresenter();
        view = null;
        model = null;
    }

    /**
     * Ignores courses that are not already in the list. If createdAt changed, the entry is
     * removed, appended and the list re-sorted; otherwise it is replaced in place. In both cases
     * the view gets the index found before any re-sort.
     */
    @Override
    public void onMyCourseModified(Course course) {
        if (getView() != null) {

            CourseDetail c = new CourseDetail();

            // Only one image is copied: the mini thumbnail when it is non-empty, else the full
            // thumbnail, else neither.
            if (course.getMiniThumbnail() != null && !course.getMiniThumbnail().isEmpty()) {
                c.setMiniThumbnail(course.getMiniThumbnail());
            } else if (course.getThumbnail() != null && !course.getThumbnail().isEmpty()) {
                c.setThumbnail(course.getThumbnail());
            }

            c.setTitle(course.getName());
            c.setDescription(course.getDescription());

            c.setTotalSubCourse(countNuggets(course));
            // course.getMyCourses() must be non-null here and in the calls below that read from
            // it.
            c.setCompletedSubCourse(countCompleted(course.getMyCourses()));
            c.setProgressList(buildProgressList(course.getMyCourses()));
            c.setNuggets(buildNuggets(course));
            c.setCourseId(course.getKey());
            c.setCreatedAt(course.getMyCourses().getCreatedAt());
            c.setShouldConsumeInSequence(course.getShouldConsumeInSequence());

            int pos = indexOfCourse(c);
            if (pos != -1) {
                // Example: with the list [X 300, Y 200], Y arrives with createdAt 400. Y is
                // removed, appended and sorted to give [Y 400, X 300], and the view is told pos 1.
                if (courses.get(pos).getCreatedAt() != c.getCreatedAt()) {
                    courses.remove(pos);
                    courses.add(c);
                    Collections.sort(courses, new Comparator<CourseDetail>() {

                        @Override
                        public int compare(CourseDetail o1, CourseDetail o2) {
                            // Comparing o2 before o1 gives descending createdAt, newest first;
                            // wrapping the values in Date compares the same millisecond values.
                            return new Date((long) o2.getCreatedAt()).compareTo(new Date((long) o1.getCreatedAt()));
                        }
                    });
                } else {
                    courses.set(pos, c);
                }
                getView().onMyCoursesModified(courses, pos);

            }

        }
    }

    @Override
    public void onMyCourseRemoved(Course course) {
        if (getView() != null) {

            CourseDetail c = new CourseDetail();

            if (course.getMiniThumbnail() != null && !course.getMiniThumbnail().isEmpty()) {
                c.setMiniThumbnail(course.getMiniThumbnail());
            } else if (course.getThumbnail() != null && !course.getThumbnail().isEmpty()) {
                c.setThumbnail(course.getThumbnail());
            }

            c.setTitle(course.getName());
            c.setDescription(course.getDescription());

            c.setTotalSubCourse(countNuggets(course));
            c.setCompletedSubCourse(countCompleted(course.getMyCourses()));
            c.setProgressList(buildProgressList(course.getMyCourses()));
            c.setNuggets(buildNuggets(course));
            c.setCourseId(course.getKey());
            c.setCreatedAt(course.getMyCourses().getCreatedAt());
            c.setShouldConsumeInSequence(course.getShouldConsumeInSequence());

            // The lookup uses only the course id; the other copied fields do not affect removal.
            int pos = indexOfCourse(c);
            if (pos != -1) {
                courses.remove(pos);
                // The view receives the list after removal together with the index the course
                // held.
                getView().onMyCoursesRemoved(courses, pos);
                // Hides the bubble and badge once the last course is gone, on the myCourses screen
                // only.
                if (this.screen.equalsIgnoreCase("myCourses")) {
                    try {
                        if (courses.size() == 0)
                            showOrHideBubble("course", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * A null course is the model's failure signal. Otherwise the course is added once and the
     * whole sorted list is sent to the view.
     */
    @Override
    public void onMyCoursesAdded(Course course) {
        if (getView() != null) {
            if (course != null) {

                CourseDetail c = new CourseDetail();

                if (course.getMiniThumbnail() != null && !course.getMiniThumbnail().isEmpty()) {
                    c.setMiniThumbnail(course.getMiniThumbnail());
                } else if (course.getThumbnail() != null && !course.getThumbnail().isEmpty()) {
                    c.setThumbnail(course.getThumbnail());
                }

                c.setTitle(course.getName());
                c.setDescription(course.getDescription());

                c.setTotalSubCourse(countNuggets(course));
                c.setCompletedSubCourse(countCompleted(course.getMyCourses()));
                c.setProgressList(buildProgressList(course.getMyCourses()));
                c.setNuggets(buildNuggets(course));
                c.setCourseId(course.getKey());
                c.setCreatedAt(course.getMyCourses().getCreatedAt());
                c.setShouldConsumeInSequence(course.getShouldConsumeInSequence());

                // Duplicate detection relies on CourseDetail's equals, not on the id match used by
                // indexOfCourse. A course judged already present is dropped without notifying the
                // view.
                if (!courses.contains(c)) {
                    courses.add(c);
                    Collections.sort(courses, new Comparator<CourseDetail>() {

                        @Override
                        public int compare(CourseDetail o1, CourseDetail o2) {
                            return new Date((long) o2.getCreatedAt()).compareTo(new Date((long) o1.getCreatedAt()));
                        }
                    });
                    getView().onMyCoursesSuccess(courses);
                    // Any non-empty list shows the bubble and badge on the myCourses screen.
                    if (this.screen.equalsIgnoreCase("myCourses")) {
                        try {
                            if (courses.size() > 0)
                                showOrHideBubble("course", true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // The bubble and badge are hidden only if nothing is loaded, but the view is told
                // of the failure even when courses are shown.
                if (this.screen.equalsIgnoreCase("myCourses")) {
                    try {
                        if (courses.size() == 0)
                            showOrHideBubble("course", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                getView().onMyCoursesFailed();
            }
        }
    }

    @Override
    public void onMyCoursesFailed() {
        if (getView() != null) {
            if (courses != null && courses.isEmpty()) {
                getView().onMyCoursesFailed();
                if (this.screen.equalsIgnoreCase("myCourses")) {
                    try {
                        if (courses.size() == 0)
                            showOrHideBubble("course", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Tells the view unconditionally; the bubble and badge are hidden on the myCourses screen only
     * when the list is empty.
     */
    @Override
    public void onNoCourses() {
        if (getView() != null) {
            getView().onNoCourses();
            if (this.screen.equalsIgnoreCase("myCourses")) {
                try {
                    if (courses.size() == 0)
                        showOrHideBubble("course", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void removeMyCoursesListener() {
        // Does nothing when no model is attached.
        if (getModel() != null) {
            getModel().removeMyCoursesListener();
        }
    }

    /**
     * Acts only for type course, ignoring case. It posts a LEARN bubble event and a MY COURSES red
     * dot event, both with the same show flag, on the default EventBus.
     */
    @Override
    public void showOrHideBubble(String classificationType, boolean show) {
        if (classificationType != null && classificationType.equalsIgnoreCase("course")) {
            EventBus.getDefault().post(new BubbleEvent("LEARN", show, "course"));
            EventBus.getDefault().post(new RedDotBadgeEvent("MY COURSES", show));
        }
    }
}
