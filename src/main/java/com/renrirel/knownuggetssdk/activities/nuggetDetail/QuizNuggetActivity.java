/*
 * Shows one quiz slide of a playlist inside a frame, with a footer of previous and next buttons
 * whose labels and visibility depend on the slide position pos among count slides. Navigation and
 * progress go through the static PlaylistActivity.instance: buttons ask it to open the
 * neighbouring position and then finish this activity, the entry animation follows its forward or
 * backward state, and attempt and consumption events from the QuizView are reported to it. In
 * sequence mode the next button stays disabled and dimmed until the nugget counts as completed.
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
import com.renrirel.knownuggetssdk.views.quiz.QuizView;

public class QuizNuggetActivity extends ThemedToolbarActivity implements QuizView.OnRecordConsumptionListener {

    /**
     * Global declarations
     */
    private FrameLayout quizFrameLayout;
    private LinearLayout quizFooter;
    private TextView ivNext,ivPrevious;

    private Nugget nugget,plNugget;
    private User author;
    private String courseType="";
    /**
     * pos is zero-based and count is the number of slides; both come from the "Pos" and "Count"
     * extras and are 0 when absent.
     */
    private int pos,count;
    private boolean isFromCourse,isLastSlide;
    /**
     * Cleared only when the course type is "completed" or the playlist nugget reports its course
     * completed.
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
        quizFrameLayout = (FrameLayout) findViewById(ViewIds.quizFrameLayout);
        ivNext = (TextView) findViewById(ViewIds.ivNext);
        ivPrevious = (TextView) findViewById(ViewIds.ivPrevious);
        quizFooter = (LinearLayout) findViewById(ViewIds.quizFooter);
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
    public void onAttempted(long id) {
        // Records the attempted quiz id in the playlist host.
        PlaylistActivity.instance.markQuizAttempted(id);
    }

    @Override
    public void onBackPressed() {
        // Back closes this slide and also the playlist host, leaving the whole playlist instead of
        // stepping to the previous slide.
        super.onBackPressed();
        if (PlaylistActivity.instance != null){
            PlaylistActivity.instance.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transition is overridden at the start of onCreate so it applies to this activity's
        // entry.
        applySlideTransition();
        applyPrimaryDarkStatusBar();
        setContentView(LayoutIds.activity_quiz_nugget);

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

            // Either a "completed" course listing or the playlist nugget's own completed state
            // marks the course as done for the quiz view.
            if (courseType.equalsIgnoreCase("completed") || plNugget.isNuggetInCourseCompleted()) {
                isNotCompleted = false;
            }

            // Example: with count 5, only pos 4 is the last slide.
            if (pos == count-1) {
                isLastSlide = true;
            } else {
                isLastSlide = false;
            }

            // A single slide shows only the next button, labelled finish outside a course and done
            // inside one.
            if (count == 1) {
                quizFooter.setVisibility(View.VISIBLE);
                ivPrevious.setVisibility(View.GONE);
                ivNext.setVisibility(View.VISIBLE);

                if(!isFromCourse){
                    ivNext.setText(StringResources.finish);
                }else{
                    ivNext.setText(StringResources.done);
                }

            } else {
                // On the first slide, video-only and youtube nuggets hide the footer; other types
                // label the previous button back rather than previous.
                if (pos == 0 && count > 1) {
                    if (nugget.getType().equalsIgnoreCase("video-only")||nugget.getType().equalsIgnoreCase("youtube")) {
                        quizFooter.setVisibility(View.GONE);
                    } else {
                        quizFooter.setVisibility(View.VISIBLE);
                        ivNext.setVisibility(View.VISIBLE);
                        ivNext.setText(StringResources.next);

                        ivPrevious.setVisibility(View.VISIBLE);
                        ivPrevious.setText(StringResources.back);
                    }
                } else {
                    // The last of several slides labels next finish or done, as in the
                    // single-slide case.
                    if (pos == count-1 ) {
                        quizFooter.setVisibility(View.VISIBLE);
                        ivPrevious.setVisibility(View.VISIBLE);
                        ivPrevious.setText(StringResources.previous);
                        ivNext.setVisibility(View.VISIBLE);
                        if(!isFromCourse){
                            ivNext.setText(StringResources.finish);
                        }else{
                            ivNext.setText(StringResources.done);
                        }

                    } else {
                        // Middle slides, for example pos 2 of 5, show next and previous.
                        quizFooter.setVisibility(View.VISIBLE);
                        ivNext.setVisibility(View.VISIBLE);
                        ivNext.setText(StringResources.next);

                        ivPrevious.setVisibility(View.VISIBLE);
                        ivPrevious.setText(StringResources.previous);
                    }
                }
            }

            // The 0.4 alpha dims the disabled button; onRecordConsumptionRaised restores full
            // alpha.
            if (sequence) {
                if (nugget.isNuggetInCourseCompleted()) {
                    ivNext.setEnabled(true);
                    ivNext.setAlpha(1);
                } else {
                    ivNext.setEnabled(false);
                    ivNext.setAlpha((float) 0.4);
                }
            }

            ivNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons are disabled at once so further taps cannot start a second
                    // navigation before finish takes effect.
                    ivPrevious.setEnabled(false);
                    ivNext.setEnabled(false);
                    ivNext.setAlpha((float) 0.4);

                    // The host receives pos + 1 even from the last slide: with pos 4 and count 5
                    // it is asked for position 5.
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
                    ivNext.setAlpha((float) 0.4);
                    // On the first slide no navigation is requested; RESULT_OK is set and
                    // finishing returns to the caller. When pos exceeds count, the buttons stay
                    // disabled and the activity stays open.
                    if (pos == 0) {
                        setResult(Activity.RESULT_OK);
                    } else if (pos > count) {
                        return;
                    } else if (PlaylistActivity.instance != null) {
                        PlaylistActivity.instance.navigateToPosition(pos - 1, false, true);
                    }
                    finish();
                }
            });
            // Playlist context is passed before initialize here; the survey screen passes it
            // after.
            QuizView quizView = new QuizView(this);
            quizView.setInPlayList(plNugget,true,pos,count, isFromCourse,isNotCompleted,isLastSlide);
            quizView.initialize(nugget, author, this, false, shouldShowMicroNot, isConsumed);
            quizView.setOnRecordConsumptionEventListener(this);
            quizFrameLayout.addView(quizView);
        }
    }

    @Override
    public void onRecordConsumptionRaised() {
        // In sequence mode consumption re-enables and undims next; the nugget is marked completed
        // in the playlist host in every mode.
        if(sequence) {
            ivNext.setEnabled(true);
            ivNext.setAlpha(1);
        }
        PlaylistActivity.instance.markNuggetCompleted();
    }

}
