/*
 * Shows a single task nugget as one step of a playlist or course flow. It reads the nugget and its
 * position from the intent extras, puts a TaskDetailView in a frame, and sets up a footer of
 * previous/next buttons to suit that position. Moving between steps goes through the static
 * PlaylistActivity.instance: each button asks it to open the neighbouring position and then
 * finishes this screen. The slide animation follows that host's forward/backward flags, and
 * pressing back closes the host as well.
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
import com.renrirel.knownuggetssdk.bus.events.CourseDoneEvent;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.course.CourseFbHelper;
import com.renrirel.knownuggetssdk.views.task.TaskDetailView;

import org.greenrobot.eventbus.EventBus;

public class TaskNuggetActivity extends ThemedToolbarActivity implements TaskDetailView.TaskDetailViewListener {

    private Nugget nugget;
    private int count;
    private int position;
    private boolean isFromPlaylist;
    private Nugget playlistNugget;
    private LinearLayout footer;
    private TextView nextButton, previousButton;
    private FrameLayout taskFrame;
    private Bundle extras;
    private boolean isFromCourse;
    private String courseType = "";
    private boolean isNotCompleted = true;
    private boolean isLastPosition;
    private String pageType="";

    /**
     * Looks up the frame and footer views, so it must run after setContentView; called earlier,
     * every lookup would return null and the footer setup in onCreate would fail.
     */
    private void initToolbar() {
        taskFrame = findViewById(ViewIds.taskFrameLayout);
        nextButton = findViewById(ViewIds.ivNext);
        previousButton = findViewById(ViewIds.ivPrevious);
        footer = findViewById(ViewIds.taskFooter);
    }

    @Override
    public void onBackPressed() {
        // Also finishes the playlist host, so pressing back leaves the whole flow instead of
        // landing on the playlist screen.
        super.onBackPressed();
        if (PlaylistActivity.instance != null) {
            PlaylistActivity.instance.finish();
        }
    }

    /**
     * Picks the slide direction from the host's last move: forward slides in from the right,
     * backward from the left, and with no direction it returns and keeps the default animation.
     * Any exception is swallowed, which also leaves the default animation.
     */
    private void applyTransition() {
        try {
            if (PlaylistActivity.instance != null) {
                int enterAnim = 0;
                int exitAnim = 0;
                if (PlaylistActivity.instance.isForward()) {
                    enterAnim = AnimIds.slide_from_right;
                    exitAnim = AnimIds.slide_to_left;
                } else if (PlaylistActivity.instance.isBackward()) {
                    enterAnim = AnimIds.slide_from_left;
                    exitAnim = AnimIds.slide_to_right;
                } else {
                    return;
                }
                overridePendingTransition(enterAnim, exitAnim);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTransition();
        setContentView(LayoutIds.activity_task_nugget);
        applyPrimaryDarkStatusBar();
        initToolbar();
        extras = getIntent().getExtras();
        if (extras != null) {
            nugget = (Nugget) extras.getSerializable("nugget");
            User author = (User) extras.getSerializable("author");
            playlistNugget = (Nugget) extras.getSerializable("pl_nugget");
            isFromPlaylist = extras.getBoolean("is_from_playlist", false);
            isFromCourse = extras.getBoolean("is_from_course", false);
            courseType = extras.getString("courseType", "");
            count = extras.getInt("Count");
            position = extras.getInt("Pos");
            pageType=extras.getString("pageType", "");

            // A course type of "completed", in any letter case, clears isNotCompleted, and that
            // flag is passed on to the detail view.
            if(courseType.equalsIgnoreCase("completed")){
                isNotCompleted = false;
            }
            // Position is a zero-based index, so with a count of 5 only position 4 counts as the
            // last.
            if(position==count-1){
                isLastPosition = true;
            }
            else {
                isLastPosition = false;
            }

            // Chooses the footer from position and count. With a count of 3, position 0 shows
            // Next/Back, position 1 shows Next/Previous, and position 2 shows Previous/Done. A
            // count of 1 is checked first, so a single step shows only Done even though it is also
            // at position 0.
            if (count == 1) {
                footer.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(StringResources.done);
            }
            else if (position == 0 && count > 1) {
                // On the first of several steps, video-only and youtube nuggets get no footer at
                // all.
                if(nugget.getType().equalsIgnoreCase("video-only")||nugget.getType().equalsIgnoreCase("youtube")){
                    footer.setVisibility(View.GONE);
                }
                else {
                    footer.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    nextButton.setText(StringResources.next);
                    previousButton.setVisibility(View.VISIBLE);
                    previousButton.setText(StringResources.back);
                }

            } else if(position == count-1){
                footer.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
                previousButton.setText(StringResources.previous);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(StringResources.done);
            }
            else {
                footer.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(StringResources.next);
                previousButton.setVisibility(View.VISIBLE);
                previousButton.setText(StringResources.previous);

            }


            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons are disabled before navigating, so a second tap before finish()
                    // takes effect cannot start another navigation.
                    previousButton.setEnabled(false);
                    nextButton.setEnabled(false);

                    // Only the last step of a course posts CourseDoneEvent and reloads courses by
                    // the playlist nugget's key, which needs the "pl_nugget" extra to be present.
                    if ((position == count - 1) && isFromCourse) {
                        EventBus.getDefault().post(new CourseDoneEvent());
                        CourseFbHelper.getCourses(getApplicationContext(), playlistNugget.getKey());
                    }
                    if (position <= count && PlaylistActivity.instance != null) {
                        // Opens the next index, one past the current position, with the boolean
                        // arguments the reverse of the previous button's call.
                        PlaylistActivity.instance.navigateToPosition(position + 1, true, false);
                    }
                    finish();
                }
            });
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previousButton.setEnabled(false);
                    nextButton.setEnabled(false);

                    // On the first step, Back returns RESULT_OK to the caller and finishes without
                    // moving the host, whereas later steps ask the host to open position - 1.
                    if (position == 0) {
                        setResult(Activity.RESULT_OK);
                    } else if (position <= count) {
                        if (PlaylistActivity.instance != null) {
                            PlaylistActivity.instance.navigateToPosition(position - 1, false, true);
                        }
                    } else {
                        return;
                    }
                    finish();
                }
            });
            TaskDetailView taskDetailView = new TaskDetailView(this);
            // Gives the view the nugget, the origin flags and the completion and last-step flags,
            // with this activity as its listener.
            taskDetailView.setTaskDetail(nugget, false, false, isFromPlaylist, isFromCourse, isNotCompleted, isLastPosition, nugget.getKey(),pageType,this);
            taskFrame.addView(taskDetailView);
        }
    }

    @Override
    public void onAddRemarkClicked(User author, Nugget taskNugget, String title, String labelName, int value) {

    }

    @Override
    public void onAddLaborClicked(User author, Nugget taskNugget, String title, String labelName, int value) {

    }
}
