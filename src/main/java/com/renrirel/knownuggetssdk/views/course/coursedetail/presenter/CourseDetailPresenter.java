/*
 * Coordinates the course detail screen between its view and a CourseDetailModel that it creates on
 * attach. getNuggets pairs incoming progress with course entries and starts one fetch per entry.
 * Each successful fetch is added to a list kept sorted by order, and the whole list is pushed to
 * the view, so the view sees the list grow one nugget at a time. Live progress updates are applied
 * to nuggets already loaded and pushed again. Every callback checks the view first, so nothing
 * reaches the view after detachView.
 */
package com.renrirel.knownuggetssdk.views.course.coursedetail.presenter;

import android.content.Context;

import com.renrirel.knownuggetssdk.views.course.coursedetail.model.CourseDetailModel;
import com.renrirel.knownuggetssdk.views.course.coursedetail.model.CourseDetailModelContract;
import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget;
import com.renrirel.knownuggetssdk.views.course.coursedetail.view.CourseDetailView;
import com.renrirel.knownuggetssdk.views.course.coursedetail.view.CourseDetailViewContract;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Progress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class CourseDetailPresenter implements CourseDetailPresenterContract {

    Context context;
    CourseDetailViewContract view;
    CourseDetailModelContract model;
    /**
     * Loaded entries in ascending order; only onNuggetSuccess adds to this list and nothing here
     * clears it.
     */
    ArrayList<CourseDetailNugget> nuggets = new ArrayList<>();
    /**
     * Saved by getNuggets for the agreement writes in addAgreeStatusIfNeeded.
     */
    String courseId = "";
    String courseStatus = "";

    private CourseDetailViewContract getView() {
        return view;
    }

    private CourseDetailModelContract getModel() {
        return model;
    }

    @Override
    public void addProgressListener(Context context, String courseKey) {
        if (getModel() != null) {
            getModel().addCourseProgressListener(context, courseKey);
        }
    }

    @Override
    public void attachView(CourseDetailView view, Context context) {
        this.context = context;
        this.view = view;
        // A new model is created on each attach, so a detach followed by an attach starts without
        // the earlier progress listener.
        this.model = new CourseDetailModel();
        this.model.attachPresenter(this);
    }

    @Override
    public void detachView() {
        this.view = null;
        // The model is told first so that its live listener is removed before the reference is
        // dropped.
        this.model.detachPresenter();
        this.model = null;
    }

    @Override
    public void getNuggets(ArrayList<Progress> progressList, ArrayList<CourseDetailNugget> updateNuggets, String courseStatus, String courseKey, Context context) {
        this.courseId = courseKey;
        this.courseStatus = courseStatus;

        if (getModel() != null) {
            for (int i = 0; i < updateNuggets.size(); i++) {
                for (int j = 0; j < progressList.size(); j++) {
                    // Keys are compared exactly here, while onProgressChanged ignores case; a
                    // matched progress lets the model apply its overrides to the fetched nugget.
                    if (progressList.get(j).getKey().equals(updateNuggets.get(i).getKey())) {
                        updateNuggets.get(i).setProgress(progressList.get(j));
                    }
                }
            }
            // first fetch all the nuggets
            for (int i = 0; i < updateNuggets.size(); i++) {
                // Each fetch answers asynchronously, in any order, through onNuggetSuccess or
                // onNuggetFailed.
                getModel().getNugget(updateNuggets.get(i), context);
            }
        }
    }

    @Override
    public void onNuggetFailed() {
        if (getView() != null) {
            // A failure is reported only while no nugget has loaded; once one fetch has succeeded,
            // later failures are not shown and the partial list stays.
            if (nuggets != null && nuggets.isEmpty()) {
                getView().onNuggetListFailed();
            }
        }
    }

    @Override
    public void onNuggetSuccess(CourseDetailNugget courseDetailNugget) {
        if (getView() != null) {
            // contains relies on equals, which CourseDetailNugget does not override, so only the
            // very same object arriving twice is skipped.
            if (!nuggets.contains(courseDetailNugget)) {
                // then add the new one
                nuggets.add(courseDetailNugget);

                // then sort it
                Collections.sort(nuggets, new Comparator<CourseDetailNugget>() {
                    @Override
                    public int compare(CourseDetailNugget courseDetailNugget1,
                                       CourseDetailNugget courseDetailNugget2) {
                        // Sorting after each add makes the result independent of arrival order:
                        // entries with order 2 and then 1 give [2] and then [1, 2].
                        // Collections.sort is stable, so entries with equal order keep their
                        // arrival order.
                        return Long.compare(courseDetailNugget1.getOrder(), courseDetailNugget2.getOrder());
                    }
                });
            }

            // Runs on every success, so a repeated fetch of the same entry writes the flag again.
            addAgreeStatusIfNeeded(courseDetailNugget);
            getView().onNuggetListSuccess(nuggets);
        }
    }

    @Override
    public void onProgressChanged(ArrayList<Progress> progressList) {
        if (getView() != null) {
            for (int i = 0; i < progressList.size(); i++) {
                for (int j = 0; j < nuggets.size(); j++) {
                    // For each progress entry, only the first loaded nugget whose key matches
                    // ignoring case is updated; entries not yet loaded are skipped here and get
                    // their progress through getNuggets instead.
                    if (nuggets.get(j).getNugget() != null && nuggets.get(j).getNugget().getKey().equalsIgnoreCase(progressList.get(i).getKey())) {
                        applyProgressAt(progressList, i, j);
                        nuggets.get(j).setProgress(progressList.get(i));
                        break;
                    }
                }
            }
            // The view receives the refreshed list first and then the raw progress list together
            // with it.
            getView().onNuggetListSuccess(nuggets);
            getView().onProgressChanged(progressList, nuggets);
        }
    }

    /**
     * Uses the same rules as the model's override copy: attempted is copied, then each override is
     * applied only when it has its expected type.
     */
    private void applyProgressAt(ArrayList<Progress> progressList, int progressIndex, int nuggetTrackerIndex) {
        if (nuggets != null && nuggets.get(nuggetTrackerIndex) != null && nuggets.get(nuggetTrackerIndex).getNugget() != null) {
            try {
                nuggets.get(nuggetTrackerIndex).getNugget().setAttempted(progressList.get(progressIndex).getAttempted());
            } catch (Exception e) {
                e.printStackTrace();
            }

            HashMap<String, Object> map = progressList.get(progressIndex).getOverrides();
            if (map == null) {
                return;
            }

            //apply overrides
            if (map.containsKey("attempts") && map.get("attempts") instanceof Long) {
                nuggets.get(nuggetTrackerIndex).getNugget().setAttempts((Long) map.get("attempts"));
            }
            if (map.containsKey("isTimer") && map.get("isTimer") instanceof Boolean) {
                nuggets.get(nuggetTrackerIndex).getNugget().setIsTimer((Boolean) map.get("isTimer"));
            }
            if (map.containsKey("passMark") && map.get("passMark") instanceof Long) {
                nuggets.get(nuggetTrackerIndex).getNugget().setPassMark((Long) map.get("passMark"));
            }
            if (map.containsKey("showAnswer") && map.get("showAnswer") instanceof Boolean) {
                nuggets.get(nuggetTrackerIndex).getNugget().setShowAnswer((Boolean) map.get("showAnswer"));
            }
            if (map.containsKey("deadline") && map.get("deadline") instanceof Long) {
                nuggets.get(nuggetTrackerIndex).getNugget().setDeadline((Long) map.get("deadline"));
            }
            if (map.containsKey("instruction") && map.get("instruction") instanceof String) {
                nuggets.get(nuggetTrackerIndex).getNugget().setInstruction((String) map.get("instruction"));
            }
        }
    }

    private void addAgreeStatusIfNeeded(CourseDetailNugget courseDetailNugget) {
        // Writes only when the nugget asks for agreement and the course status is not "completed"
        // in any letter case, using the courseId and courseStatus from the last getNuggets call.
        if (courseDetailNugget.getNugget().isShouldAgree() && !courseStatus.equalsIgnoreCase("completed")) {
            // set the agree status shouldAgree=true
            getModel().addShouldAgreeStatus(context, courseId, courseDetailNugget.getNugget().getKey());
        }
    }

}
