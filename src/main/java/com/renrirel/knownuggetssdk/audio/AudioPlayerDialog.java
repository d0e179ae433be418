/*
 * Streams one audio URL through an ExoPlayer instance in a bottom sheet, with play and pause
 * buttons, a loading spinner, a seek bar and current and total time labels. startPlayback builds
 * and prepares the player, then setupListeners wires the buttons and seek bar and starts a polling
 * loop. In that loop ProgressRunnable refreshes the labels and seek bar, then sends message 1 to
 * ProgressHandler, which posts the runnable again, so one tick runs about every 100 ms. Player
 * callbacks also switch the buttons and spinner. onStop ends the loop and onDetachedFromWindow
 * releases the player; the buttons do nothing until startPlayback has run, since their listeners
 * are set only there.
 */
package com.renrirel.knownuggetssdk.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class AudioPlayerDialog extends com.google.android.material.bottomsheet.BottomSheetDialog implements Player.EventListener {

    /**
     * Created in startPlayback and set back to null in onDetachedFromWindow; the polling loop and
     * the seek listener check it for null before use.
     */
    private SimpleExoPlayer player;
    private ProgressBar progressBar;
    private ImageView playButton;
    private ImageView pauseButton;
    private SeekBar seekBar;
    private TextView totalDurationView;
    private TextView currentDurationView;
    /**
     * The handler and runnable make up the polling loop; each holds this dialog only through a
     * WeakReference, and the handler is bound to the looper of the thread that builds the dialog.
     */
    private final ProgressHandler progressHandler = new ProgressHandler(this);
    private final ProgressRunnable progressRunnable = new ProgressRunnable(this);

    /**
     * One tick of the polling loop. If the player is set to play, it refreshes the current-time
     * label, seek bar and buttons, and pauses once the position reaches the end; the finally block
     * schedules the next tick even when nothing was updated or an IllegalStateException was
     * caught.
     */
    private static final class ProgressRunnable implements Runnable {
        private WeakReference<AudioPlayerDialog> activityRef;

        public ProgressRunnable(AudioPlayerDialog activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            // If the dialog has been collected, the loop ends here, because nothing schedules
            // another tick.
            AudioPlayerDialog activity = activityRef.get();
            if (activity == null) {
                return;
            }
            try {
                // Ticks while paused, or before the views and player exist, update nothing but
                // still reschedule through the finally block.
                if (activity.player != null && activity.seekBar != null && activity.player.getPlayWhenReady()) {
                    // Both values are derived from getCurrentPosition(): 125000 gives 2 minutes and 5 seconds,
                    // shown as "02:05". Minutes wrap after 3600 seconds because of the % 3600.
                    long minutes = activity.player.getCurrentPosition() / 1000 % 3600 / 60;
                    long secondsVal = activity.player.getCurrentPosition() / 1000 % 60;
                    // A position under one second takes the else branch and shows "00:00", the
                    // same text the format would give for zero minutes and zero seconds.
                    if (minutes > 0 || secondsVal > 0) {
                        @SuppressLint("DefaultLocale") String duration = String.format(Locale.getDefault(), "%02d:%02d", minutes, secondsVal);
                        activity.currentDurationView.setText(duration);
                    } else {
                        activity.currentDurationView.setText("00:00");
                    }
                    // Uses the raw getCurrentPosition() value. The play click sets the seek bar's max from getDuration(), so
                    // progress and max share one scale.
                    activity.seekBar.setProgress((int) activity.player.getCurrentPosition());

                    // Called on every tick while playing, so the pause button stays visible and
                    // the spinner stays hidden during play.
                    activity.showPauseButton();
                    // The cast applies to getCurrentPosition() before the division. Values in the same 100-unit
                    // bucket count as equal: 12345 and 12399 both give 123.
                    if ((int) activity.player.getCurrentPosition() / 100 == activity.player.getDuration() / 100) {
                        // Once the end bucket is reached, play is set to false, so later ticks
                        // skip the update until play is pressed; the play click then rewinds to 0
                        // before playing.
                        activity.showPlayButton();
                        activity.player.setPlayWhenReady(false);
                    }
                }
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            } finally {
                // Message code 1 reaches ProgressHandler, which posts this runnable again; onStop
                // removes both message 1 and the runnable to end the loop.
                activity.progressHandler.sendEmptyMessageDelayed(1, 100);
            }
        }
    }

    /**
     * Turns each delayed message into a post of the runnable, so every tick runs on this handler's
     * looper thread.
     */
    private static final class ProgressHandler extends Handler {
        private WeakReference<AudioPlayerDialog> activityRef;

        public ProgressHandler(AudioPlayerDialog activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            AudioPlayerDialog activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Posted with no delay; the 100 ms spacing between ticks comes from the delayed
            // message.
            post(activity.progressRunnable);
        }
    }

    /**
     * Inflates and binds the layout at once; nothing plays until startPlayback is called.
     */
    public AudioPlayerDialog(Context context, int theme) {
        super(context, theme);
        setupView(context);
    }

    /**
     * Builds the dialog with no further setup, so callers still need startPlayback before the
     * controls work.
     */
    public static AudioPlayerDialog create(Context context, int theme) {
        AudioPlayerDialog audioPlayerDialog = new AudioPlayerDialog(context, theme);

        return audioPlayerDialog;
    }

    /**
     * setContentView must come first: the view's parent, which BottomSheetBehavior.from reads,
     * exists only after the view is placed in the sheet. The bottom-sheet callback it attaches has
     * empty bodies.
     */
    private void setupView(Context context) {
        View v = getLayoutInflater().inflate(LayoutIds.audio_player_dialog, null);
        setContentView(v);
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) v.getParent());
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        bindViews(v);
    }

    private void bindViews(View v) {
        progressBar = v.findViewById(ViewIds.progressBar);
        playButton = v.findViewById(ViewIds.ivPlay);
        pauseButton = v.findViewById(ViewIds.ivPause);
        seekBar = v.findViewById(ViewIds.seekBar);
        totalDurationView = v.findViewById(ViewIds.tvTotalDuration);
        currentDurationView = v.findViewById(ViewIds.tvCurrentDuration);
    }

    private void showPlayButton() {
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void showPauseButton() {
        playButton.setVisibility(View.INVISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Only reveals the spinner and leaves the play and pause buttons as they were.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns with nothing changed on a null or empty URL. Otherwise it hides play behind the
     * spinner, builds a player with default renderers, track selection and load control, prepares
     * a progressive source for the URL and fills the total label from the duration argument
     * through TimeAgo.getDuration. The play click later overwrites that label from the player's
     * own duration.
     */
    public void startPlayback(String url, double duration) {
        if (url == null || url.isEmpty())
            return;
        progressBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(getContext());
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(getContext());
        DefaultLoadControl loadControl = new DefaultLoadControl();

        player = new SimpleExoPlayer.Builder(this.getContext(), renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

        player.setVideoSurface(null);

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "KnowNuggetsSDK"));
        ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(url)));
        // prepare starts loading, but playWhenReady keeps the player's default of false until the
        // play click, so sound starts only then.
        player.prepare(audioSource);

        // Registers this dialog for player events; onDetachedFromWindow undoes this with
        // removeListener(this).
        player.addListener(this);

        totalDurationView.setText(TimeAgo.getDuration(duration));

        // The button and seek listeners, and the first tick of the polling loop, are set up only
        // here, after the player exists.
        setupListeners();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Outside loading, the visible button follows getPlayWhenReady() and the spinner is hidden.
        if (!isLoading) {
            if (player.getPlayWhenReady())
                showPauseButton();
            else
                showPlayButton();
            progressBar.setVisibility(View.GONE);
        } else {
            // While loading, the spinner is shown on top of whichever button is already visible.
            showLoading();
        }
    }

    /**
     * Wires play, pause and seek, and starts the polling loop with a first tick 100 ms later.
     */
    private void setupListeners() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onClick(View view) {

                // minutes and seekSeconds follow the same arithmetic as the progress label;
                // secondsVal and seekSeconds hold the same whole-second count.
                long minutes = player.getDuration() / 1000 % 3600 / 60;
                long secondsVal = player.getDuration() / 1000;
                long seekSeconds = player.getDuration() / 1000;

                // Java's % keeps the sign of the dividend. This returns only when secondsVal + 1
                // is negative and not a multiple of 60; a getDuration() of -5000 gives -4 % 60 = -4.
                if ((secondsVal + 1) % 60 < 0) {
                    return;
                }

                // The spinner is shown only briefly: showPauseButton a few lines below hides it
                // again within the same click.
                showLoading();

                // Same arithmetic as the progress label: a getDuration() of 200000 gives "03:20".
                String duration = String.format("%02d:%02d", minutes, seekSeconds % 60);
                // Set on every click so the range matches getDuration(), the scale the polling loop writes
                // through setProgress.
                seekBar.setMax((int) player.getDuration());
                totalDurationView.setText(duration);
                showPauseButton();

                // Same 100-unit comparison as the polling loop; when it matches, seekTo(0L) is called
                // before setPlayWhenReady(true).
                if ((int) player.getCurrentPosition() / 100 == player.getDuration() / 100) {
                    player.seekTo(0L);
                }

                player.setPlayWhenReady(true);
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons switch at once; later ticks see getPlayWhenReady() as false and
                // leave the labels and seek bar where they are.
                showPlayButton();
                player.setPlayWhenReady(false);
            }
        });

        // Starts the polling loop; each tick then schedules the next one through the handler.
        progressHandler.postDelayed(progressRunnable, 100);


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. The setProgress calls from the polling loop arrive
                // with fromUser false, so they do not feed back into seekTo.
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

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops, detaches and releases the player, then clears the field so the null checks in the
        // loop and the seek listener skip it from then on.
        if (player != null) {
            player.stop();
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {

    }

    @Override
    public void onTimelineChanged(Timeline value, Object extra, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray groups, com.google.android.exoplayer2.trackselection.TrackSelectionArray selections) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Only logs the message; the buttons and spinner keep whatever state they last had.
        Logger.logError("AudioPlayerDialog", error.getMessage());
    }

    @Override
    public void onPositionDiscontinuity(int i) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean flag) {

    }

    @Override
    public void onRepeatModeChanged(int i) {

    }

    @Override
    public void onIsPlayingChanged(boolean flag) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Buffering shows the spinner, and ready hides it and shows the button that matches
        // getPlayWhenReady(); idle and ended states change nothing here.
        if (playbackState == Player.STATE_BUFFERING) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (playbackState == Player.STATE_READY) {
            progressBar.setVisibility(View.GONE);
            if (player.getPlayWhenReady())
                showPauseButton();
            else
                showPlayButton();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both are removed because either a queued runnable or a queued message 1 would start
        // another tick.
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.removeMessages(1);
    }

}
