/*
 * Shows one survey slide of a playlist inside a frame, with a footer of previous and next buttons
 * whose labels and visibility depend on the slide position pos among count slides. Navigation goes
 * through the static PlaylistActivity.instance: buttons ask it to open the neighbouring position
 * and then finish this activity, and the entry animation follows its forward or backward state. In
 * sequence mode the next button stays disabled until the nugget is completed or the SurveyView
 * reports consumption, which then also marks the nugget completed in the playlist host.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.AnimIds;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.activities.ThemedToolbarActivity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.survey.SurveyView;

public class SurveyNuggetActivity extends ThemedToolbarActivity implements SurveyView.OnRecordConsumptionListener {

    /**
     * Global declarations
     */
    private FrameLayout surveyFrameLayout;
    private LinearLayout surveyFooter;
    private TextView ivNext,ivPrevious;

    private Nugget nugget,plNugget;
    private User author;
    private String courseType="";
    /**
     * pos is zero-based and count is the number of slides, read from "Pos" and "Count" and 0 when
     * absent.
     */
    private int pos,count;
    private boolean isFromCourse,isLastSlide;
    /**
     * Cleared only when the course type is "completed"; unlike the quiz screen, the playlist
     * nugget's own state is not consulted.
     */
    private boolean isNotCompleted=true;
    private Bundle extras;
    /**
     * When true, the next button is gated on this nugget's completion.
     */
    private boolean sequence = false;
    private boolean shouldShowMicroNot = false;
    private boolean isConsumed = false;


    /**
     * Find All Views
     */
    private void initToolbar() {
        surveyFrameLayout = (FrameLayout) findViewById(ViewIds.surveyFrameLayout);
        ivNext = (TextView) findViewById(ViewIds.ivNext);
        ivPrevious = (TextView) findViewById(ViewIds.ivPrevious);
        surveyFooter = (LinearLayout) findViewById(ViewIds.surveyFooter);
    }

    /**
     * Apply animation for slides
     */
    private void applySlideTransition() {
        // Any exception from reading the playlist state is swallowed, so a missing playlist host
        // only costs the animation.
        try {
            if (PlaylistActivity.instance != null) {
                // Forward moves slide in from the right, backward moves from the left; when
                // neither holds, the default transition stays.
                if (PlaylistActivity.instance.isForward()) {
                    overridePendingTransition(AnimIds.slide_from_right, AnimIds.slide_to_left);
                } else if (PlaylistActivity.instance.isBackward()) {
                    overridePendingTransition(AnimIds.slide_from_left, AnimIds.slide_to_right);
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this slide and also the playlist host, leaving the whole playlist instead of
        // stepping back one slide.
        super.onBackPressed();
        if (PlaylistActivity.instance != null){
            PlaylistActivity.instance.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overridden at the start of onCreate so the transition applies to this activity's entry.
        applySlideTransition();
        applyPrimaryDarkStatusBar();
        setContentView(LayoutIds.activity_survey_nugget);
        initToolbar();
        extras = getIntent().getExtras();

        if (extras != null) {
            nugget = (Nugget) extras.getSerializable("nugget");
            author = (User) extras.getSerializable("author");
            plNugget = (Nugget) extras.getSerializable("pl_nugget");
            extras.getBoolean("is_from_playlist", false);
            isFromCourse=extras.getBoolean("is_from_course",false);
            courseType = extras.getString("courseType","");
            count = extras.getInt("Count");
            sequence = extras.getBoolean("sequence", false);
            pos = extras.getInt("Pos");
            shouldShowMicroNot = extras.getBoolean("shouldShowMicroNot", false);
            isConsumed = extras.getBoolean("isConsumed", false);

            if (courseType.equalsIgnoreCase("completed")) {
                isNotCompleted = false;
            }

            // Example: with count 3, only pos 2 is the last slide.
            if (pos == count-1) {
                isLastSlide = true;
            } else {
                isLastSlide = false;
            }

            // A single slide shows only next, labelled finish outside a course and done inside
            // one.
            if (count == 1) {
                surveyFooter.setVisibility(View.VISIBLE);
                ivPrevious.setVisibility(View.GONE);
                ivNext.setVisibility(View.VISIBLE);

                if(!isFromCourse){
                    ivNext.setText(StringResources.finish);
                }else{
                    ivNext.setText(StringResources.done);
                }

            } else {
                // On the first slide, video-only and youtube nuggets hide the footer; other types
                // label previous as back.
                if (pos == 0 && count > 1) {
                    if (nugget.getType().equalsIgnoreCase("video-only")||nugget.getType().equalsIgnoreCase("youtube")) {
                        surveyFooter.setVisibility(View.GONE);
                    } else {
                        surveyFooter.setVisibility(View.VISIBLE);
                        ivNext.setVisibility(View.VISIBLE);
                        ivNext.setText(StringResources.next);

                        ivPrevious.setVisibility(View.VISIBLE);
                        ivPrevious.setText(StringResources.back);
                    }
                } else {
                    // The last of several slides labels next finish or done, as in the
                    // single-slide case.
                    if (pos == count-1 ) {
                        surveyFooter.setVisibility(View.VISIBLE);
                        ivPrevious.setVisibility(View.VISIBLE);
                        ivPrevious.setText(StringResources.previous);
                        ivNext.setVisibility(View.VISIBLE);
                        if(!isFromCourse){
                            ivNext.setText(StringResources.finish);
                        }else{
                            ivNext.setText(StringResources.done);
                        }

                    } else {
                        // Middle slides, for example pos 1 of 3, show next and previous.
                        surveyFooter.setVisibility(View.VISIBLE);
                        ivNext.setVisibility(View.VISIBLE);
                        ivNext.setText(StringResources.next);

                        ivPrevious.setVisibility(View.VISIBLE);
                        ivPrevious.setText(StringResources.previous);
                    }
                }
            }

            // Here the button is only disabled, not dimmed as on the quiz screen.
            if (sequence) {
                if (nugget.isNuggetInCourseCompleted()) {
                    ivNext.setEnabled(true);
                } else {
                    ivNext.setEnabled(false);
                }
            }

            ivNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons are disabled at once so further taps cannot start a second
                    // navigation before finish takes effect.
                    ivPrevious.setEnabled(false);
                    ivNext.setEnabled(false);

                    // The host receives pos + 1 even from the last slide: with pos 2 and count 3
                    // it is asked for position 3.
                    if (pos <= count && PlaylistActivity.instance != null) {
                        PlaylistActivity.instance.navigateToPosition(pos + 1, true, false);
                    }
                    finish();
                }
            });

            ivPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ivPrevious.setEnabled(false);
                    ivNext.setEnabled(false);

                    // On the first slide RESULT_OK is set and finishing returns to the caller
                    // without navigation; when pos exceeds count the buttons stay disabled and the
                    // activity stays open.
                    if (pos == 0) {
                        setResult(Activity.RESULT_OK);
                    } else if (pos > count) {
                        return;
                    } else if (PlaylistActivity.instance != null) {
                        PlaylistActivity.instance.navigateToPosition(pos - 1, false, true);
                    }
                    finish();                }
            });

            // Playlist context is passed after initialize here; the quiz screen passes it before.
            SurveyView surveyView = new SurveyView(this);
            surveyView.initialize(nugget, author, this, false, shouldShowMicroNot, isConsumed);
            surveyView.setOnRecordConsumptionEventListener(this);
            surveyView.setInPlayList(plNugget,true,pos,count, isFromCourse,isNotCompleted,isLastSlide);
            surveyFrameLayout.addView(surveyView);

        }
    }

    @Override
    public void onRecordConsumptionRaised() {
        // Outside sequence mode consumption neither marks the nugget completed in the playlist
        // host nor changes the buttons.
        if (sequence) {
            PlaylistActivity.instance.markNuggetCompleted();
            ivNext.setEnabled(true);
        }
    }

}
