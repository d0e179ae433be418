/*
 * Streams one video from the "media_url" extra with ExoPlayer, driving custom play and pause
 * icons, a spinner, a seek bar and elapsed and total time labels. onCreate checks the extras and
 * the network, preparePlayer builds the player and registers this activity as its listener, and
 * initToolbar wires the icons and seek bar and starts a loop that refreshes the seek bar and
 * elapsed time every 100 ms while playback is requested. Player callbacks keep the icons in step
 * with loading and readiness, and an autoplay preference starts playback on the first ready state.
 * onPause pauses, and onDestroy stops the loop and releases the player.
 */
package com.renrirel.knownuggetssdk.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.renrirel.knownuggetssdk.ColorResources;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.utils.EncryptedPrefs;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class VideoPlayerActivity extends ThemedToolbarActivity implements
        View.OnClickListener, Player.EventListener {

    private static final String TAG = "VideoPlayerActivity";
    private RelativeLayout thumbnailContainer;
    private ProgressBar progressBar;
    private ImageView playView;
    private ImageView pauseView;
    private PlayerView playerView;
    /**
     * player is null until preparePlayer runs and again after onDestroy; the progress tick and the
     * seek listener check for that.
     */
    private SimpleExoPlayer player;
    /**
     * Read from the "autoplay_video" preference in onCreate and cleared after its first use in
     * onPlayerStateChanged, so it starts playback at most once.
     */
    private boolean autoPlay = false;
    private SeekBar seekBar;
    private TextView currentDurationView;
    private TextView totalDurationView;
    /**
     * The handler and runnable hold this activity only weakly, so a queued tick does not keep a
     * destroyed activity reachable; together they form the 100 ms refresh loop.
     */
    private final ProgressHandler progressHandler = new ProgressHandler(this);
    private final ProgressRunnable progressRunnable = new ProgressRunnable(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyWindowStyle(getWindow());
        configureStatusBar();

        setContentView(LayoutIds.activity_video_player2);

        bindViews();

        // In landscape the thumbnail container is stretched to fill the screen; portrait keeps the
        // layout's own sizing.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullscreenLayout();
        }
        // SCREEN_ORIENTATION_UNSPECIFIED lets the system choose the orientation, so the screen can
        // rotate with the device.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();

        Bundle bundle = getIntent().getExtras();
        // The handler installed here becomes the default for every thread in the process: it
        // prints the stack trace and logs, then passes the exception on to the previously
        // installed handler so that one still runs.
        Thread.setDefaultUncaughtExceptionHandler((th, ex) -> {
            ex.printStackTrace();
            Log.d(TAG, "uncaught called started");
            if (h != null) {
                h.uncaughtException(th, ex);
            }
        });
        if (bundle != null) {

            String url = bundle.getString("media_url");
            autoPlay = EncryptedPrefs.getBoolean(this, "Knownuggets", "autoplay_video", false);

            // With a missing or empty URL only a toast shows; the activity stays open without a
            // player, and the progress loop never starts because initToolbar is reached only
            // through preparePlayer.
            if (url == null || url.isEmpty()) {
                showToastRes(StringResources.error_occured);
                return;
            }

            // getDouble gives 0.0 when "media_length" is absent; this value only fills the total
            // label until playVideo replaces it with the player's own duration.
            double duration = bundle.getDouble("media_length");

            if (NetworkUtils.isNetworkAvailable(this)) {
                // The spinner shows and the play icon hides while the media prepares;
                // onPlayerStateChanged or onLoadingChanged swaps them back.
                progressBar.setVisibility(View.VISIBLE);
                playView.setVisibility(View.GONE);
                preparePlayer(url);
                setDuration(duration);
            } else {
                // Offline, no player is built and the dialog's only button closes the activity.
                showNoInternetDialog();
            }

        } else {
            finish();
        }
    }

    private void setDuration(double duration) {
        totalDurationView.setText(TimeAgo.getDuration(duration));
    }

    private void preparePlayer(String videoUrl) {

        // Create the player
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this))
                .setTrackSelector(new DefaultTrackSelector(this)).setLoadControl(new DefaultLoadControl()).build();

        // Bind the player to the view.
        playerView.setPlayer(player);

        // Data source factory used to load the media.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "KnowNuggetsSDK"));

        // This is the MediaSource representing the media to be played.
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(videoUrl)));
        // Prepare the player with the source.
        player.prepare(videoSource);
        // Once registered, onPlayerStateChanged, onLoadingChanged and onPlayerError drive the
        // icons, spinner and error dialog.
        player.addListener(this);

        // initToolbar runs only after the player exists, so clicks, seek drags and the first
        // progress tick all find a non-null player.
        initToolbar();
    }

    private void configureStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, and
            // both need API 21, hence the version check.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(ColorResources.kncolorPrimary));
        }
    }

    private void bindViews() {
        thumbnailContainer = findViewById(ViewIds.rlPlayerThumbnailContainer);
        progressBar = findViewById(ViewIds.progressBar);
        playView = findViewById(ViewIds.ivPlay);
        pauseView = findViewById(ViewIds.ivPause);
        playerView = findViewById(ViewIds.simpleExoPlayerView);
        seekBar = findViewById(ViewIds.seekBar);
        totalDurationView = findViewById(ViewIds.tvTotalDuration);
        currentDurationView = findViewById(ViewIds.tvCurrentDuration);
    }

    private void setFullscreenLayout() {
        thumbnailContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        );
    }

    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringResources.no_internet_connection);
        builder.setMessage(StringResources.please_connect_try_again);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.show();
    }

    private void playVideo() {
        // The getDuration() value is split into minutes and seconds. For example, 125000 gives 125, which is
        // 2 minutes and 5 seconds, shown as "02:05". Minutes keep counting past an hour.
        long totalSeconds = (player.getDuration() / 1000) / 60;
        long totalDuration = player.getDuration() / 1000;
        long displayTime = player.getDuration() / 1000;
        // temp is the seconds remainder, with exactly 60 bumped to 61. Playback starts whenever the
        // total duration is positive.
        long temp = (totalDuration == 60 ? totalDuration + 1 : totalDuration) % 60;

        // showLoading shows the spinner first; showPauseButton hides it again when a positive
        // duration lets playback start, so with a non-positive duration the spinner stays up and
        // nothing plays.
        showLoading();

        if (totalDuration > 0) {
            @SuppressLint("DefaultLocale") final String formattedTime = String.format("%02d" + ":" + "%02d", totalSeconds, displayTime % 60);
            // The seek bar counts in the player's milliseconds, matching setProgress from the
            // progress tick and seekTo from a user drag; the int cast holds for durations up to
            // about 24.8 days.
            seekBar.setMax((int) player.getDuration());
            totalDurationView.setText(formattedTime);
            showPauseButton();
            // When getCurrentPosition() and getDuration() fall in the same 100-unit step, seekTo(0L) is called before setPlayWhenReady(true). For
            // example, 124950 and 124999 both give 1249.
            if ((int) player.getCurrentPosition() / 100 == player.getDuration() / 100) {
                player.seekTo(0L);
            }
            player.setPlayWhenReady(true);
        }

    }

    private void pauseVideo() {
        // The icon flips first, then playback pauses, and the progress tick stops updating because
        // it only acts while getPlayWhenReady() is true.
        showPlayButton();
        player.setPlayWhenReady(false);
    }

    private void showPlayButton() {
        playView.setVisibility(View.VISIBLE);
        pauseView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void showPauseButton() {
        playView.setVisibility(View.INVISIBLE);
        pauseView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // When loading ends the icon follows the requested state, and the spinner is removed with
        // GONE rather than the INVISIBLE used by the show methods.
        if (!isLoading) {
            if (player.getPlayWhenReady()) {
                showPauseButton();
            } else {
                showPlayButton();
            }
            progressBar.setVisibility(View.GONE);
        } else {
            showLoading();
        }
    }

    @Override
    public void onPositionDiscontinuity(int state) {

    }

    @Override
    public void onClick(View v) {

        // Clicks come only from the two icons registered in initToolbar, so the view id picks the
        // action.
        if (v.getId() == ViewIds.ivPlay) {
            playVideo();
        } else if (v.getId() == ViewIds.ivPause) {
            pauseVideo();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The refresh loop is cancelled before the player is released, so no queued tick reaches a
        // released player; nulling player makes later null checks skip it.
        cancelProgressUpdates();

        if (player != null) {
            player.stop();
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen always resets the icons to play and calls setPlayWhenReady(false).
        showPlayButton();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // READY hides the spinner; with autoplay on, playVideo runs once and the flag is cleared
        // so later READY states after seeks or rebuffering don't restart playback, otherwise the
        // icon mirrors getPlayWhenReady(). BUFFERING shows the spinner, and other states leave the
        // views as they are.
        if (playbackState == Player.STATE_READY) {
            progressBar.setVisibility(View.GONE);
            if (autoPlay) {
                playVideo();
                autoPlay = false;
            } else {
                if (player.getPlayWhenReady()) {
                    showPauseButton();
                } else {
                    showPlayButton();
                }
            }
        } else if (playbackState == Player.STATE_BUFFERING) {
            showLoading();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The error is logged, and the dialog cannot be dismissed by back or outside taps, so its
        // OK button, which closes the activity, is the only way out.
        Logger.logError(TAG, error.getMessage());
        int type = error.type;
        showPlayerError();
    }

    private void showPlayerError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Player Error");
        builder.setMessage("Couldn't play video");
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Clearing outState after the superclass has written it drops everything saved through
        // this two-argument overload, so none of it is handed back on recreation.
        outState.clear();
    }

    public void initToolbar() {
        playView.setOnClickListener(this);
        pauseView.setOnClickListener(this);
        // The first tick runs 100 ms after wiring; from then on each tick schedules the next
        // through progressHandler.
        progressHandler.postDelayed(progressRunnable, 100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from the tick also fires this callback with fromUser false, and that
                // call is ignored. Only user drags are passed to seekTo(long).
                if (player != null && fromUser) {
                    player.seekTo((long) progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    //Progress runnable class to update duration of player in a seekBar
    private static final class ProgressRunnable implements Runnable {

        /**
         * When the activity has been collected the tick returns before its finally block, so
         * nothing is rescheduled and the loop ends.
         */
        private WeakReference<VideoPlayerActivity> activityRef;

        public ProgressRunnable(VideoPlayerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            VideoPlayerActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }

            try {
                // The tick only updates while playback is requested; when paused, the labels and
                // seek bar keep their last values but the loop keeps running.
                if (activity.player != null && activity.seekBar != null) {

                    if (activity.player.getPlayWhenReady()) {
                        // This is the same split as in playVideo; for example, 65000 gives
                        // "01:05". Only a position under one second shows "00:00".
                        long totalSeconds = (activity.player.getCurrentPosition() / 1000) / 60;
                        long currentDuration = (activity.player.getCurrentPosition() / 1000) % 60;
                        if (totalSeconds > 0 || currentDuration > 0) {
                            final String formattedTime = String.format(Locale.getDefault(), "%02d" + ":" + "%02d", totalSeconds, currentDuration);
                            activity.currentDurationView.setText(formattedTime);
                        } else {
                            activity.currentDurationView.setText("00:00");
                        }

                        // On every tick while playing, the seek bar moves to the current position
                        // and the pause icon is shown again.
                        activity.seekBar.setProgress((int) activity.player.getCurrentPosition());
                        activity.showPauseButton();
                        // This uses the same 100-unit step check as playVideo; once it matches,
                        // the icon flips to play and setPlayWhenReady(false) is called.
                        if ((int) activity.player.getCurrentPosition() / 100 == activity.player.getDuration() / 100) {
                            activity.showPlayButton();
                            activity.player.setPlayWhenReady(false);
                        }
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();

            } finally {
                // Rescheduling sits in finally so an IllegalStateException from the player does
                // not stop the loop; message 1 after 100 ms makes the handler post this runnable
                // again.
                activity.progressHandler.sendEmptyMessageDelayed(1, 100);

            }
        }
    }

    private static final class ProgressHandler extends Handler {

        /**
         * Built with the no-argument Handler constructor while the activity is being constructed,
         * it is bound to the main thread's Looper, so every posted tick runs on the main thread
         * where the views live.
         */
        private WeakReference<VideoPlayerActivity> activityRef;

        public ProgressHandler(VideoPlayerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoPlayerActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Every message, whatever its what value, simply posts the runnable, completing one
            // 100 ms cycle.
            post(activity.progressRunnable);
        }
    }

    private void cancelProgressUpdates() {
        if (progressHandler == null) {
            return;
        }
        // A null token removes every pending message and posted runnable on this handler, stopping
        // the loop in one call.
        progressHandler.removeCallbacksAndMessages(null);
    }
}
