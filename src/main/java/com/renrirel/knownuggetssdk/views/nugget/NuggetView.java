/*
 * Displays a single nugget, either in place or by handing it to a dedicated activity, chosen by
 * the nugget's type when initialize is called. initialize inflates a layout holding quiz, task
 * detail and survey subviews and packs the nugget, author and display flags into a Bundle. Task
 * lists and quizzes are then shown in place by revealing one of those subviews. Every other
 * handled type instead starts the matching activity with the Bundle, calls onBackPressed on the
 * supplied activity and removes the inflated layout. The subview fields are assigned only in
 * initialize, so destroy and getTaskDetailView depend on it having run first.
 */
package com.renrirel.knownuggetssdk.views.nugget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.IssueActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.MediaNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextImageNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.VerticalNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.VideoNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.YoutubePlayerV2Activity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.quiz.QuizView;
import com.renrirel.knownuggetssdk.views.survey.SurveyView;
import com.renrirel.knownuggetssdk.views.task.TaskDetailView;
import com.renrirel.knownuggetssdk.views.task.TaskView;

public class NuggetView extends LinearLayout {

    private QuizView quizView;
    private TaskDetailView taskDetailView;
    private SurveyView surveyView;
    /**
     * Set by initialize. It is passed to the in-place subviews and receives onBackPressed after a
     * detail activity is launched or a quiz has no classification.
     */
    public Activity activity;

    /**
     * Children are stacked vertically, and nothing is inflated until initialize runs.
     */
    public NuggetView(Context context) {
        super(context, null);
        this.setOrientation(VERTICAL);
    }

    public NuggetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(VERTICAL);
    }

    public void destroy() {
        // Hides all three in-place subviews; each field must already have been assigned by
        // initialize.
        quizView.setVisibility(View.GONE);
        taskDetailView.setVisibility(View.GONE);
        surveyView.setVisibility(View.GONE);
    }

    public TaskView getTaskView() {
        return null;
    }

    public TaskDetailView getTaskDetailView() {
        return taskDetailView;
    }

    /**
     * Returns false only for a null nugget, before anything is inflated, or for a type that no
     * case matches, after the layout has been inflated. isEditable and isDeletable only reach the
     * task detail view, while the other flags go into the Bundle.
     */
    public boolean initialize(Nugget nugget, User author, boolean isFav, boolean isLiked, boolean isEditable, boolean isDeletable, boolean isFromFeed, String pageType, boolean shouldShowMicroNot, boolean isConsumed, boolean isFromCompletedTask, Activity activity) {
        if (nugget == null) {
            return false;
        }
        String classType = nugget.getClassificationType();
        this.activity = activity;
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.view_nugget, this, true);
        quizView = view.findViewById(ViewIds.quizContainer);
        taskDetailView = view.findViewById(ViewIds.taskDetailView);
        surveyView = view.findViewById(ViewIds.surveyView);

        // These keys are read by the launched activities, and classificationType is stored even
        // when it is null. Most cases below also add a "type" code before launching.
        Bundle bundle = new Bundle();
        bundle.putSerializable("nugget", nugget);
        bundle.putSerializable("author", author);
        bundle.putBoolean("isFav", isFav);
        bundle.putBoolean("isLiked", isLiked);
        bundle.putBoolean("isFromFeed", isFromFeed);
        bundle.putString("classificationType", nugget.getClassificationType());
        bundle.putString("pageType", pageType);
        bundle.putBoolean("shouldShowMicroNot", shouldShowMicroNot);
        bundle.putBoolean("isConsumed", isConsumed);
        bundle.putBoolean("isFromCompletedTask", isFromCompletedTask);

        // Quizzes, surveys and task lists are shown in place; other types open their own activity
        switch (nugget.getType()) {
            // Both task list variants render in place with the given edit and delete permissions;
            // the Bundle is not used.
            case "tasklist":
            case "tasklist_shared":
                taskDetailView.setVisibility(VISIBLE);
                taskDetailView.setTaskDetail(nugget, isEditable, isDeletable, false, false, true, false, "", pageType, this.activity);
                return true;
            case "quiz":
                // Classification is matched ignoring case: "General" shows the survey, and
                // "Training" or "Quiz" shows the quiz. Any other non-null value shows neither but
                // still returns true, and a null value goes back on the supplied activity.
                if (classType != null) {
                    if (classType.equalsIgnoreCase("general")) {
                        surveyView.setVisibility(VISIBLE);
                        surveyView.initialize(nugget, author, this.activity, isFromFeed, shouldShowMicroNot, isConsumed);

                    } else if (classType.equalsIgnoreCase("training") || classType.equalsIgnoreCase("quiz")) {
                        quizView.setVisibility(VISIBLE);
                        quizView.initialize(nugget, author, this.activity, isFromFeed, shouldShowMicroNot, isConsumed);
                    }
                } else {
                    this.activity.onBackPressed();
                }
                return true;
            // Each remaining case follows the same order: start the activity from the inflated
            // view's context, go back on the supplied activity, then remove the inflated layout
            // from this view.
            case "text-only":
                bundle.putString("type", "TXT");
                view.getContext().startActivity(new Intent(getContext(), TextNuggetActivity.class).putExtras(bundle));
                this.activity.onBackPressed();
                this.removeView(view);
                return true;
            case "video-only":
                bundle.putString("type", "VID");
                view.getContext().startActivity(new Intent(getContext(), VideoNuggetActivity.class).putExtras(bundle));
                this.activity.onBackPressed();
                this.removeView(view);
                return true;
            // Audio-only and image-audio both open MediaNuggetActivity and differ only in the
            // "type" code.
            case "audio-only":
                bundle.putString("type", "AUD");
                view.getContext().startActivity(new Intent(getContext(), MediaNuggetActivity.class).putExtras(bundle));
                this.activity.onBackPressed();
                this.removeView(view);
                return true;
            case "image-text":
                bundle.putString("type", "IMGTXT");
                view.getContext().startActivity(new Intent(getContext(), TextImageNuggetActivity.class).putExtras(bundle));
                this.activity.onBackPressed();
                this.removeView(view);
                return true;
            case "image-audio":
                bundle.putString("type", "AI");
                view.getContext().startActivity(new Intent(getContext(), MediaNuggetActivity.class).putExtras(bundle));
                this.activity.onBackPressed();
                this.removeView(view);
                return true;
            case "banner-image":
                bundle.putString("type", "banner-image");
                view.getContext().startActivity(new Intent(getContext(), VerticalNuggetActivity.class).putExtras(bundle));
                this.activity.onBackPressed();
                this.removeView(view);
                return true;
            // YouTube and playlist nuggets add no "type" code to the Bundle.
            case "youtube":
                getContext().startActivity(new Intent(getContext(), YoutubePlayerV2Activity.class).putExtras(bundle));
                this.activity.onBackPressed();
                this.removeView(view);
                return true;
            case "playlist":
                view.getContext().startActivity(new Intent(getContext(), PlaylistActivity.class).putExtras(bundle));
                this.activity.onBackPressed();
                this.removeView(view);
                return true;
            // All four incident variants share IssueActivity and the same "issue" type code.
            case "incident-audio-only":
            case "incident-text-only":
            case "incident-video-only":
            case "incident-image-text":
                bundle.putString("type", "issue");
                getContext().startActivity(new Intent(getContext(), IssueActivity.class).putExtras(bundle));
                this.activity.onBackPressed();
                this.removeView(view);
                return true;
        }
        // Unknown types leave the inflated layout attached with no subview revealed, and return
        // false.
        return false;
    }
}
