/*
 * Shows a playlist of nuggets one at a time by starting a detail activity for each one and keeping
 * track of which index is current. In onCreate the playlist either comes ready-made in the launch
 * intent (course mode) or is fetched through Helper.getPlaylist, with a cancellation token and a
 * ten-second timeout dialog. Either way, openNugget is then called for the starting index.
 * openNugget sets the footer labels for that index, puts the nugget, author and playlist flags
 * into a bundle, and starts the matching detail activity with a request code for its type. The
 * footer buttons move through the list with navigateToPosition through the static instance, and a
 * RESULT_OK from any detail screen finishes this activity.
 */
package com.renrirel.knownuggetssdk.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.MediaNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.QuizNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.SurveyNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TaskNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.VerticalNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.VideoNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.YoutubePlayerV2Activity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.PlaylistResponse;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.views.task.TaskDetailView;

import java.util.ArrayList;
import java.util.Date;

/**
 * Also implements TaskDetailView.TaskDetailViewListener, but both of its callbacks are empty here,
 * so task-view events have no effect on the playlist.
 */
public class PlaylistActivity extends ThemedToolbarActivity implements TaskDetailView.TaskDetailViewListener {

    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this object, so a newer
     * PlaylistActivity is not wiped when an older one is destroyed. The footer listeners navigate
     * through this reference rather than through this.
     */
    public static PlaylistActivity instance;
    /**
     * The playlist nugget whose key is fetched; in course mode it is replaced by a made-up Nugget
     * holding the course id, and it is passed to every detail screen as "pl_nugget".
     */
    private Nugget currentNugget;
    private Bundle extras;
    private TextView nextButton, previousButton;
    /**
     * The index of the nugget on screen and the playlist size, both written only by openNugget;
     * the footer click handlers read them to pick the next index.
     */
    private int position, count;
    /**
     * The direction of the most recent navigateToPosition call, exposed through isForward() and
     * isBackward(); a fresh openNugget call from onCreate leaves both false.
     */
    private boolean isForward, isBackward;
    private FrameLayout container;
    private LinearLayout footer;
    private ConnectivityReceiver receiver;
    private IntentFilter intentFilter;
    /**
     * Holds the value returned by registerReceiver in onResume; a non-null value marks that the
     * replayed sticky connectivity broadcast is still to arrive and must be ignored.
     */
    private Intent stickyIntent;
    private ProgressBar progressBar;
    /**
     * Created just before the playlist fetch; cancelling it makes the pending Task end as
     * cancelled, which the continuation reports with a toast.
     */
    private CancellationTokenSource cancellationSource;
    private Intent launchIntent;
    /**
     * Carries only the timeout runnable, so removeCallbacksAndMessages(null) on it is enough to
     * disarm the timeout.
     */
    private Handler handler = new Handler();
    boolean isFromCourse;
    String courseType = "";
    /**
     * Forwarded to every detail screen; it is turned off in course mode when courseType is
     * "completed".
     */
    boolean writeAnalytics = true;
    private boolean isSequence = false;
    private boolean isConsumed = false;

    /**
     * The loaded playlist, shared by navigateToPosition and the mark* methods; it stays null until
     * the fetch succeeds, unless the activity started in course mode.
     */
    PlaylistResponse playlistResponse;


    /**
     * Shows a non-cancelable error dialog whose OK button dismisses it and finishes the activity.
     * If the activity is already finishing, no dialog is shown and it just calls finish again.
     */
    private void showErrorAndFinish(){
        if (!isFinishing()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(StringResources.error);
            dialogBuilder.setMessage(StringResources.error_try_again);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();

                }
            });
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        } else {
            finish();
        }
    }

    /**
     * Arms a ten-second watchdog on the playlist fetch. If it fires before the continuation clears
     * the handler, it cancels the request, hides the spinner and shows a non-cancelable dialog
     * whose OK button finishes the activity.
     */
    private void scheduleTimeoutDialog() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelPendingRequest();
                hideProgress();

                // Clears any other posts queued on the handler, so no second timeout can fire.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }

                // Dialog creation is wrapped because the activity may already be gone when the
                // delayed runnable runs; a failure is only printed.
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PlaylistActivity.this);
                    builder.setTitle(StringResources.could_not_fetch_data);
                    builder.setMessage(StringResources.please_connect_try_again);
                    builder.setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 10000);
    }

    /**
     * Used when there is no network before the fetch starts; the only button finishes the
     * activity, so the playlist is never loaded in that case.
     */
    private void showNoInternetDialog() {
        try {
            new AlertDialog.Builder(PlaylistActivity.this)
                    .setTitle(StringResources.no_internet_connection)
                    .setMessage(StringResources.please_connect_try_again)
                    .setNeutralButton(StringResources.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Safe to call before any fetch has started, since cancellationSource is null until then.
     */
    private void cancelPendingRequest() {
        if (cancellationSource != null) {
            cancellationSource.cancel();
        }
    }

    /**
     * Records the direction flags and opens the nugget at the given index, or finishes when the
     * index is past the end or no playlist is loaded. For example, with 5 nuggets, position 4
     * opens the last one and position 5 finishes, which is how the "done" button ends the
     * playlist.
     */
    public void navigateToPosition(int position, boolean forward, boolean backward) {
        isForward = forward;
        isBackward = backward;
        if (playlistResponse != null && playlistResponse.getCount() > 0 && playlistResponse.getCount() > position) {
            openNugget(currentNugget,
                    playlistResponse.getNuggets().get(position), playlistResponse.getAuthors().get(position), position, playlistResponse.getCount());
        } else {
            finish();
        }

    }

    /**
     * Writes the attempt time onto the current nugget in the in-memory playlist, but only when
     * that nugget's type is "quiz" (ignoring case), so later openNugget calls serialize the
     * updated state.
     */
    public void markQuizAttempted(long date){
        if (playlistResponse != null && playlistResponse.getNuggets() != null && playlistResponse.getNuggets().get(position) != null
            && playlistResponse.getNuggets().get(position).getType().equalsIgnoreCase("quiz")){
            playlistResponse.getNuggets().get(position).setAttempted(date);
        }
    }

    /**
     * Sets up the footer for the given index, then chooses the detail activity from
     * nugget.getType() and starts it for a result. The request code names the screen type: 100
     * YouTube, 101 video, 102 media (audio, image-audio, text, image-text), 103 banner, 104 quiz,
     * 105 survey, 106 task list. A "playlist" type shows an invalid-data toast and finishes, and
     * an unknown type returns without starting anything.
     */
    public void openNugget(Nugget playlistNugget, Nugget nugget, User user, int position, int count) {
        this.position = position;
        this.count = count;
        int lastPos = count-1;
        // Footer cases by index: a single nugget hides the footer; the first of several shows
        // "next" and "back" unless it is a video or YouTube nugget, in which case the footer is
        // hidden; the last index shows "previous" and "done"; any middle index shows "previous"
        // and "next". For example, with count 3, index 0 gets next/back, index 1 gets
        // next/previous, and index 2 gets done/previous. This method only ever hides the footer;
        // it never makes it visible again.
        if (this.count == 1) {
            footer.setVisibility(View.GONE);
        } else if (this.position == 0 && count > 1) {
            if (nugget.getType().equalsIgnoreCase("video-only")
                    || nugget.getType().equalsIgnoreCase("youtube")) {
                footer.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(StringResources.next);
                previousButton.setVisibility(View.VISIBLE);
                previousButton.setText(StringResources.back);
            }
        } else if (this.position == (count - 1)) {
            previousButton.setVisibility(View.VISIBLE);
            previousButton.setText(StringResources.previous);
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText(StringResources.done);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText(StringResources.next);
            previousButton.setVisibility(View.VISIBLE);
            previousButton.setText(StringResources.previous);
        }

        // These four keys go to every detail screen; the per-type cases add the playlist flags on
        // top.
        Bundle bundle = new Bundle();

        bundle.putSerializable("nugget", nugget);
        bundle.putSerializable("author", user);
        bundle.putInt("Pos", position);
        bundle.putInt("Count", count);


        Intent intent = null;
        int resultCode = 101;
        // The string switch throws if getType() returns null; openNugget relies on every nugget
        // having a type.
        switch (nugget.getType()) {
            case "audio-only":
                bundle.putString("type", "AUD");
                bundle.putBoolean("is_from_playlist", true);
                bundle.putBoolean("is_from_course", isFromCourse);
                bundle.putString("playlist_name", currentNugget.getName());
                bundle.putSerializable("pl_nugget", playlistNugget);
                bundle.putBoolean("writeAnalytics", writeAnalytics);
                bundle.putString("courseType", courseType);
                bundle.putBoolean("sequence", isSequence);
                bundle.putString("classificationType", nugget.getClassificationType());
                bundle.putBoolean("isConsumed", isConsumed);
                resultCode = 102;
                intent = new Intent(PlaylistActivity.this, MediaNuggetActivity.class).putExtras(bundle);
                break;
            case "image-audio":
                bundle.putString("type", "AI");
                bundle.putBoolean("is_from_playlist", true);
                bundle.putBoolean("is_from_course", isFromCourse);
                bundle.putString("playlist_name", currentNugget.getName());
                bundle.putSerializable("pl_nugget", playlistNugget);
                bundle.putBoolean("writeAnalytics", writeAnalytics);
                bundle.putString("courseType", courseType);
                bundle.putBoolean("sequence", isSequence);
                bundle.putString("classificationType", nugget.getClassificationType());
                bundle.putBoolean("isConsumed", isConsumed);
                resultCode = 102;
                intent = new Intent(PlaylistActivity.this, MediaNuggetActivity.class).putExtras(bundle);
                break;
            case "text-only":
                bundle.putBoolean("is_from_playlist", true);
                bundle.putBoolean("is_from_course", isFromCourse);
                bundle.putString("type", "TXT");
                bundle.putString("playlist_name", currentNugget.getName());
                bundle.putSerializable("pl_nugget", playlistNugget);
                bundle.putBoolean("writeAnalytics", writeAnalytics);
                bundle.putString("courseType", courseType);
                bundle.putBoolean("sequence", isSequence);
                bundle.putString("classificationType", nugget.getClassificationType());
                bundle.putBoolean("isConsumed", isConsumed);
                resultCode = 102;
                intent = new Intent(PlaylistActivity.this, MediaNuggetActivity.class).putExtras(bundle);
                break;
            case "image-text":
                bundle.putBoolean("is_from_playlist", true);
                bundle.putBoolean("is_from_course", isFromCourse);
                bundle.putString("type", "IMGTXT");
                bundle.putString("playlist_name", currentNugget.getName());
                bundle.putSerializable("pl_nugget", playlistNugget);
                bundle.putBoolean("writeAnalytics", writeAnalytics);
                bundle.putString("courseType", courseType);
                bundle.putBoolean("sequence", isSequence);
                bundle.putString("classificationType", nugget.getClassificationType());
                bundle.putBoolean("isConsumed", isConsumed);
                resultCode = 102;
                intent = new Intent(PlaylistActivity.this, MediaNuggetActivity.class).putExtras(bundle);
                break;
            case "video-only":
                bundle.putBoolean("is_from_playlist", true);
                bundle.putBoolean("is_from_course", isFromCourse);
                bundle.putString("type", "VID");
                bundle.putString("playlist_name", currentNugget.getName());
                bundle.putSerializable("pl_nugget", playlistNugget);
                bundle.putBoolean("writeAnalytics", writeAnalytics);
                bundle.putString("courseType", courseType);
                bundle.putBoolean("sequence", isSequence);
                bundle.putString("classificationType", nugget.getClassificationType());
                bundle.putBoolean("isConsumed", isConsumed);
                resultCode = 101;
                intent = new Intent(PlaylistActivity.this, VideoNuggetActivity.class).putExtras(bundle);
                break;
            // Unlike the other cases, YouTube sets its flags with intent.putExtra instead of in
            // the bundle and has no "type" key. Both routes end up in the same intent extras, so
            // the receiver reads them the same way.
            case "youtube":
                bundle.putSerializable("pl_nugget", playlistNugget);
                bundle.putString("classificationType", nugget.getClassificationType());
                bundle.putBoolean("isConsumed", isConsumed);
                intent = new Intent(PlaylistActivity.this, YoutubePlayerV2Activity.class);
                intent.putExtras(bundle);
                intent.putExtra("is_from_playlist", true);
                intent.putExtra("is_from_course", isFromCourse);
                intent.putExtra("writeAnalytics", writeAnalytics);
                intent.putExtra("courseType", courseType);
                intent.putExtra("sequence", isSequence);
                intent.putExtra("playlist_name", currentNugget.getName());
                intent.putExtra("classificationType", nugget.getClassificationType());
                intent.putExtra("isConsumed", isConsumed);
                resultCode = 100;
                break;

            // The container is cleared first, and the quiz's classification type then picks the
            // screen: "general" opens a survey (105), "training" and "quiz" open the quiz screen
            // (104), any other value returns without launching, and a null classification finishes
            // the activity.
            case "quiz":
                container.removeAllViews();
                if(nugget.getClassificationType() != null) {
                    if (nugget.getClassificationType().equalsIgnoreCase("general")) { //Surveys
                        bundle.putBoolean("is_from_playlist", true);
                        bundle.putBoolean("is_from_course", isFromCourse);
                        bundle.putString("type", "IMGTXT");
                        bundle.putString("playlist_name", currentNugget.getName());
                        bundle.putSerializable("pl_nugget", playlistNugget);
                        bundle.putBoolean("writeAnalytics", writeAnalytics);
                        bundle.putString("courseType", courseType);
                        bundle.putBoolean("sequence", isSequence);
                        bundle.putString("classificationType", nugget.getClassificationType());
                        bundle.putBoolean("isConsumed", isConsumed);
                        resultCode = 105;
                        intent = new Intent(this, SurveyNuggetActivity.class).putExtras(bundle);
                    } else if (nugget.getClassificationType().equalsIgnoreCase("training")) { //Training
                        bundle.putBoolean("is_from_playlist", true);
                        bundle.putBoolean("is_from_course", isFromCourse);
                        bundle.putString("type", "IMGTXT");
                        bundle.putString("playlist_name", currentNugget.getName());
                        bundle.putSerializable("pl_nugget", playlistNugget);
                        bundle.putBoolean("writeAnalytics", writeAnalytics);
                        bundle.putString("courseType", courseType);
                        bundle.putBoolean("sequence", isSequence);
                        bundle.putBoolean("isConsumed", isConsumed);
                        bundle.putString("classificationType", nugget.getClassificationType());
                        // The training quiz is started right here with request code 104 and
                        // returns, so it skips the shared start call at the end of the method.
                        intent = new Intent(this, QuizNuggetActivity.class).putExtras(bundle);
                        startActivityForResult(intent, 104);
                        return;
                    } else if (nugget.getClassificationType().equalsIgnoreCase("quiz")) { //Pure quiz
                        bundle.putBoolean("is_from_playlist", true);
                        bundle.putBoolean("is_from_course", isFromCourse);
                        bundle.putString("type", "IMGTXT");
                        bundle.putString("playlist_name", currentNugget.getName());
                        bundle.putSerializable("pl_nugget", playlistNugget);
                        bundle.putBoolean("writeAnalytics", writeAnalytics);
                        bundle.putString("courseType", courseType);
                        bundle.putBoolean("sequence", isSequence);
                        bundle.putBoolean("isConsumed", isConsumed);
                        bundle.putString("classificationType", nugget.getClassificationType());
                        resultCode = 104;
                        intent = new Intent(this, QuizNuggetActivity.class).putExtras(bundle);
                    } else {
                        return;
                    }
                }else{
                    finish();
                    return;
                }
                break;

            // Banner images get their own "type" value and open the vertical viewer with request
            // code 103.
            case "banner-image": {
                bundle.putBoolean("is_from_playlist", true);
                bundle.putBoolean("is_from_course", isFromCourse);
                bundle.putString("type", "banner-image");
                bundle.putString("playlist_name", currentNugget.getName());
                bundle.putSerializable("pl_nugget", playlistNugget);
                bundle.putBoolean("writeAnalytics", writeAnalytics);
                bundle.putString("courseType", courseType);
                bundle.putBoolean("sequence", isSequence);
                bundle.putBoolean("isConsumed", isConsumed);
                bundle.putString("classificationType", nugget.getClassificationType());
                resultCode = 103;
                intent = new Intent(PlaylistActivity.this, VerticalNuggetActivity.class).putExtras(bundle);
                break;
            }
            // Both task list variants share one bundle and request code 106; no classificationType
            // is added for them.
            case "tasklist":
            case "tasklist_shared": {
                bundle.putBoolean("is_from_playlist", true);
                bundle.putBoolean("is_from_course", isFromCourse);
                bundle.putString("type", "IMGTXT");
                bundle.putString("playlist_name", currentNugget.getName());
                bundle.putSerializable("pl_nugget", playlistNugget);
                bundle.putBoolean("writeAnalytics", writeAnalytics);
                bundle.putString("courseType", courseType);
                bundle.putBoolean("sequence", isSequence);
                bundle.putBoolean("isConsumed", isConsumed);
                resultCode = 106;
                intent = new Intent(this, TaskNuggetActivity.class).putExtras(bundle);
                break;
            }
            case "playlist": {
                Toast.makeText(PlaylistActivity.this, StringResources.invalid_data, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            default:
                return;
        }

        startActivityForResult(intent, resultCode);
    }

    /**
     * Expects non-empty nugget and author lists; the fetch continuation calls it only after
     * checking that the count is greater than zero.
     */
    public void openFirstNugget(PlaylistResponse playlistResponse) {
        openNugget(currentNugget,
                playlistResponse.getNuggets().get(0), playlistResponse.getAuthors().get(0), 0, playlistResponse.getCount());
    }

    public void setCourseType(String type){
        this.courseType = type;
    }

    /**
     * Left empty, so the initToolbar calls in the footer handlers do nothing here.
     */
    public void initToolbar() {
        // the toolbar is not set up in this activity
    }

    public boolean isForward() {
        return isForward;
    }

    public boolean isBackward() {
        return isBackward;
    }

    /**
     * Marks the nugget at the current index as completed in the in-memory playlist, so it is
     * serialized as completed the next time openNugget sends it.
     */
    public void markNuggetCompleted() {
        if (playlistResponse != null && playlistResponse.getNuggets() != null && playlistResponse.getNuggets().get(position) != null) {
            playlistResponse.getNuggets().get(position).setNuggetInCourseCompleted(true);
            playlistResponse.getNuggets().get(position).setContentInCourseMarkAsCompleted(true);
        }
    }

    /**
     * Stamps the current nugget with the present time in epoch milliseconds, under the same null
     * checks as markNuggetCompleted.
     */
    public void markFeedAgreedAt(){
        if (playlistResponse != null && playlistResponse.getNuggets() != null && playlistResponse.getNuggets().get(position) != null) {
            playlistResponse.getNuggets().get(position).setFeedAgreedAt(new Date().getTime());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as the user backing out of a detail
        // screen, leaves this activity open as it is.
        if(resultCode != RESULT_OK){
            return;
        }

        // A RESULT_OK from any of the seven detail screens finishes the playlist; other request
        // codes leave it open.
        switch (requestCode) {
            case 100://YoutubePlayerV2Activity
            case 101://VideoNugget
            case 102://MediaNugget
            case 103://VerticalNugget
            case 104://QuizNugget
            case 105://SurveyNugget
            case 106://TaskNugget
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Empty on purpose: task list events are handled by TaskNuggetActivity, not by this activity.
     */
    @Override
    public void onAddLaborClicked(User author, Nugget nugget, String workerKey, String imgUrl, int value) {

    }

    @Override
    public void onAddRemarkClicked(User author, Nugget nugget, String workerKey, String imgUrl, int value) {

    }

    /**
     * Cancels an in-flight playlist fetch before leaving, so its continuation sees a cancelled
     * task rather than opening a nugget.
     */
    @Override
    public void onBackPressed() {
        cancelPendingRequest();
        super.onBackPressed();
    }

    /**
     * Reads the launch extras, then loads the playlist either from the intent (course mode) or
     * over the network, and finally wires the footer buttons. The "nugget" extra must be present,
     * because its key is used for the fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyPrimaryDarkStatusBar();
        applyWindowStyle(getWindow());

        setContentView(LayoutIds.activity_playlist);

        // The receiver is only created here; onResume and onPause register and unregister it.
        receiver = new ConnectivityReceiver();
        intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        instance = this;

        nextButton = (TextView) findViewById(ViewIds.ivNext);
        previousButton = (TextView) findViewById(ViewIds.ivPrevious);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        container = (FrameLayout) findViewById(ViewIds.flContainer);
        footer = (LinearLayout) findViewById(ViewIds.footer);
        TextView title = (TextView) findViewById(ViewIds.tvPlaylistTitle);
        TextView tvCurrentPage = (TextView) findViewById(ViewIds.tvCurrentPage);
        // The footer starts hidden and is only updated once openNugget knows the index and the
        // count.
        footer.setVisibility(View.GONE);

        extras = getIntent().getExtras();

        currentNugget = (Nugget) extras.getSerializable("nugget");
        User user = (User) extras.getSerializable("author");

        launchIntent = getIntent();

        isFromCourse = launchIntent.getBooleanExtra("isFromCourse", false);
        courseType = (String) launchIntent.getStringExtra("courseType");
        isSequence = launchIntent.getBooleanExtra("sequence", false);
        isConsumed = extras.getBoolean("isConsumed", false);

        // In course mode, the whole list comes in the "coursesResponse" extra and no network call
        // is made. The starting index comes from "position", and it falls back to 1 when that
        // extra is absent.
        if(isFromCourse){
            if(courseType.equalsIgnoreCase("completed")) {
                writeAnalytics = false;
            }
            // Builds one author User per nugget from its author name, because the course response
            // has no author list of its own. Any nugget whose lookup throws is skipped.
            ArrayList<User> userArrayList = new ArrayList<>();
            PlaylistResponse playlistResponse = (PlaylistResponse) launchIntent.getSerializableExtra("coursesResponse");
            int pos = (int) launchIntent.getIntExtra("position", 1);
            this.playlistResponse = playlistResponse;
            playlistResponse.setAuthors(userArrayList);
            for (int i = 0; i < playlistResponse.getCount(); i++) {
                try {
                    User userForAuthors = new User();
                    userForAuthors.setFirstName(playlistResponse.getNuggets().get(i).getAuthorName());
                    userArrayList.add(userForAuthors);
                } catch (Exception e){}
            }
            // Stands in for the playlist nugget: it carries the course id as its key and the
            // classification "course", so detail screens can tell course content apart.
            Nugget nugget = new Nugget();
            nugget.setKey(playlistResponse.courseId);
            nugget.setClassificationType("course");
            currentNugget = nugget;
            User playlistUser = playlistResponse.getAuthors().get(pos);
            User authorUser = new User();
            try {
                authorUser.setFirstName(playlistResponse.getNuggets().get(pos).getAuthorName());
            } catch(Exception e){}
            openNugget(currentNugget, playlistResponse.getNuggets().get(pos), authorUser, pos, playlistResponse.getCount());
        }else {
            // Network mode: the spinner is shown, and connectivity is checked before the fetch so
            // that a device with no network gets a dialog instead of a long wait.
            showProgress();
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                showNoInternetDialog();
                hideProgress();
                return;
            }

            // The timeout is armed before the request starts, and the continuation clears it.
            // Whichever of the two runs first decides whether the user sees the result or the
            // timeout dialog.
            scheduleTimeoutDialog();
            cancellationSource = new CancellationTokenSource();
            Helper.getPlaylist(this, currentNugget.getKey(), cancellationSource.getToken())
                    .continueWith(new Continuation<PlaylistResponse, Object>() {
                        @Override
                        public Object then(Task<PlaylistResponse> task) {
                            hideProgress();

                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                            }

                            // Three outcomes: cancelled (by timeout or back press) shows a "could
                            // not connect" toast, a failed task shows the error's message, and a
                            // result is kept only if its status is 200 and its count is positive.
                            // Otherwise the error dialog finishes the activity.
                            if (task.isCancelled()) {
                                Toast.makeText(getApplicationContext(), StringResources.could_not_connect_server, Toast.LENGTH_SHORT).show();
                            } else if (task.isFaulted()) {
                                Toast.makeText(getApplicationContext(), task.getError().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            } else {
                                playlistResponse = task.getResult();
                                if (playlistResponse.getStatus() != 200 || playlistResponse.getCount() <= 0){
                                    showErrorAndFinish();
                                } else {
                                    openFirstNugget(playlistResponse);
                                }
                            }
                            return null;
                        }
                    });
        }

        // "Back" on the first nugget leaves the playlist. Any later index steps to position - 1
        // with the backward flag set.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {
                    finish();
                } else if (position > 0 && position <= PlaylistActivity.this.count) {
                    instance.navigateToPosition(position - 1, false, true);
                    instance.initToolbar();
                }
            }
        });

        // Steps forward from the current index. On the last index, this asks for index count,
        // which navigateToPosition treats as past the end and finishes, so the "done" label ends
        // the playlist.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position <= PlaylistActivity.this.count) {
                    instance.navigateToPosition(position + 1, true, false);
                    instance.initToolbar();
                }
            }
        });
    }

    /**
     * Removes the pending timeout, so it cannot show a dialog for a destroyed activity, and
     * releases the static instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (instance == this) {
            instance = null;
        }
    }

    /**
     * The toolbar home button finishes the activity, and the event is still passed to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters in onPause to match the registration in onResume, so the receiver is only active
     * while the activity is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * CONNECTIVITY_ACTION is a sticky broadcast, so registerReceiver returns the last one sent and
     * also delivers it right away. Storing it lets onReceive ignore that replay.
     */
    @Override
    protected void onResume() {
        super.onResume();
        stickyIntent = registerReceiver(receiver, intentFilter);
    }

    /**
     * Turns system connectivity changes into the app-level "INTERNET_AVAILABLE" and
     * "INTERNET_UNAVAILABLE" broadcasts, and shows a toast when the connection drops.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {

        private boolean isConnectivityChange(Intent intent) {
            return ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction());
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isConnectivityChange(intent)) {
                // the sticky broadcast delivered on registration is skipped
                if (stickyIntent != null) {
                    stickyIntent = null;
                    return;
                }

                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo networkInfo = null;
                if (cm != null) {
                    networkInfo = cm.getActiveNetworkInfo();
                }
                // Counts a network that is still connecting as connected, and treats a missing
                // ConnectivityManager or no active network as disconnected.
                boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();

                if (isConnected) {
                    context.sendBroadcast(new Intent("INTERNET_AVAILABLE"));
                } else {
                    context.sendBroadcast(new Intent("INTERNET_UNAVAILABLE"));
                    Toast.makeText(context, StringResources.internet_connection_lost, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
