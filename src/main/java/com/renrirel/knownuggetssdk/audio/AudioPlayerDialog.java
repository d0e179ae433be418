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
import com.google.android.exoplayer2.a1.d_2;
import com.google.android.exoplayer2.j0;
import com.google.android.exoplayer2.m0;
import com.google.android.exoplayer2.source.e0;
import com.google.android.exoplayer2.source.r_2;
import com.google.android.exoplayer2.u;
import com.google.android.exoplayer2.u0;
import com.google.android.exoplayer2.upstream.q_2;
import com.google.android.exoplayer2.util.i0;
import com.google.android.exoplayer2.v0;
import com.google.android.exoplayer2.w;
import com.google.android.exoplayer2.y;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Bottom sheet that streams one audio URL. A 100 ms polling loop keeps the play/pause buttons, the
 * seek bar and two time labels in step with the player.
 */
public class AudioPlayerDialog extends com.google.android.material.bottomsheet.a implements m0.a {

    private u0 player;
    private ProgressBar progressBar;
    private ImageView playButton;
    private ImageView pauseButton;
    private SeekBar seekBar;
    private TextView totalDurationView;
    private TextView currentDurationView;
    private final ProgressHandler progressHandler = new ProgressHandler(this);
    private final ProgressRunnable progressRunnable = new ProgressRunnable(this);

    /**
     * Holds the dialog weakly so pending posts do not keep a dismissed dialog alive. Once the
     * dialog is collected, run returns before rescheduling and the loop ends.
     */
    private static final class ProgressRunnable implements Runnable {
        private WeakReference<AudioPlayerDialog> activityRef;

        public ProgressRunnable(AudioPlayerDialog activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            AudioPlayerDialog activity = activityRef.get();
            if (activity == null) {
                return;
            }
            try {
                if (activity.player != null && activity.seekBar != null && activity.player.f()) {
                    // Both values are derived from z(): 125000 gives 2 minutes and 5 seconds,
                    // shown as "02:05". Minutes wrap after 3600 seconds because of the % 3600.
                    long minutes = activity.player.z() / 1000 % 3600 / 60;
                    long secondsVal = activity.player.z() / 1000 % 60;
                    if (secondsVal > 0) {
                        @SuppressLint("DefaultLocale") String duration = String.format(Locale.getDefault(), "%02d:%02d", minutes, secondsVal);
                        activity.currentDurationView.setText(duration);
                    } else {
                        activity.currentDurationView.setText("00:00");
                    }
                    // Uses the raw z() value. The play click sets the seek bar's max from t(), so
                    // progress and max share one scale.
                    activity.seekBar.setProgress((int) activity.player.z());

                    activity.showPauseButton();
                    // The cast applies to z() before the division. Values in the same 100-unit
                    // bucket count as equal: 12345 and 12399 both give 123.
                    if ((int) activity.player.z() / 100 == activity.player.t() / 100) {
                        activity.showPlayButton();
                        activity.player.c(false);
                    }
                }
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            } finally {
                // Placed in finally so the next tick is queued even after an
                // IllegalStateException. Message 1 comes back through ProgressHandler, which posts
                // this runnable again.
                activity.progressHandler.sendEmptyMessageDelayed(1, 100);
            }
        }
    }

    /**
     * Second half of the polling loop: each message reposts the runnable on this handler.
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

            post(activity.progressRunnable);
        }
    }

    public AudioPlayerDialog(Context context, int theme) {
        super(context, theme);
        setupView(context);
    }

    public static AudioPlayerDialog create(Context context, int theme) {
        AudioPlayerDialog audioPlayerDialog = new AudioPlayerDialog(context, theme);

        return audioPlayerDialog;
    }

    private void setupView(Context context) {
        View v = getLayoutInflater().inflate(LayoutIds.audio_player_dialog, null);
        setContentView(v);
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.b((View) v.getParent());
        bottomSheetBehavior.b(new BottomSheetBehavior.f_2() {
            @Override
            public void a(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void a(@NonNull View bottomSheet, float slideOffset) {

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

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty URL leaves the dialog unchanged. Each call builds a new player and starts
     * the polling loop through setupListeners.
     */
    public void startPlayback(String url, double duration) {
        if (url == null || url.isEmpty())
            return;
        progressBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);

        w renderersFactory = new w(getContext());
        d_2 trackSelector = new d_2();
        u loadControl = new u();

        player = y.a(this.getContext(), renderersFactory, trackSelector, loadControl);

        player.a((Surface) null);

        q_2 dataSourceFactory = new q_2(getContext(), i0.a(getContext(), "KnowNuggetsSDK"));
        r_2 audioSource = new r_2.b(dataSourceFactory).a(Uri.parse(url));
        player.a(audioSource);

        // Registers this dialog for player events; onDetachedFromWindow undoes this with b(this).
        player.a(this);

        totalDurationView.setText(TimeAgo.getDuration(duration));

        setupListeners();
    }

    @Override
    public void a(boolean isLoading) {
        // Outside loading, the visible button follows f() and the spinner is hidden.
        if (!isLoading) {
            if (player.f())
                showPauseButton();
            else
                showPlayButton();
            progressBar.setVisibility(View.GONE);
        } else {
            showLoading();
        }
    }

    private void setupListeners() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onClick(View view) {

                long minutes = player.t() / 1000 % 3600 / 60;
                long secondsVal = player.t() / 1000;
                long seekSeconds = player.t() / 1000;

                // Java's % keeps the sign of the dividend. This returns only when secondsVal + 1
                // is negative and not a multiple of 60; a t() of -5000 gives -4 % 60 = -4.
                if ((secondsVal + 1) % 60 < 0) {
                    return;
                }

                showLoading();

                // Same arithmetic as the progress label: a t() of 200000 gives "03:20".
                String duration = String.format("%02d:%02d", minutes, seekSeconds % 60);
                // Set on every click so the range matches t(), the scale the polling loop writes
                // through setProgress.
                seekBar.setMax((int) player.t());
                totalDurationView.setText(duration);
                showPauseButton();

                // Same 100-unit comparison as the polling loop; when it matches, a(0L) is called
                // before c(true).
                if ((int) player.z() / 100 == player.t() / 100) {
                    player.a(0L);
                }

                player.c(true);
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPlayButton();
                player.c(false);
            }
        });

        // Starts the 100 ms polling cycle.
        progressHandler.postDelayed(progressRunnable, 100);


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is false for the polling loop's own setProgress calls. Only drags reach
                // the player, so the loop never feeds back into it.
                if (player != null && fromUser) {
                    player.a((long) progress);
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

        // player is nulled so that later ticks and seek-bar changes, which check for null, do
        // nothing.
        if (player != null) {
            player.B();
            player.b(this);
            player.F();
            player = null;
        }
    }

    @Override
    public void a(j0 parameters) {

    }

    @Override
    public void a(v0 value, Object extra, int reason) {

    }

    @Override
    public void a(e0 groups, com.google.android.exoplayer2.a1.k_2 selections) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Logger.logError("AudioPlayerDialog", error.getMessage());
    }

    @Override
    public void b(int i) {

    }

    @Override
    public void b(boolean flag) {

    }

    @Override
    public void c(int i) {

    }

    @Override
    public void c(boolean flag) {

    }

    @Override
    public void d() {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Any other state leaves the views as they are.
        if (playbackState == 2) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (playbackState == 3) {
            progressBar.setVisibility(View.GONE);
            if (player.f())
                showPauseButton();
            else
                showPlayButton();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops pending posts of the runnable once the dialog stops.
        progressHandler.removeCallbacks(progressRunnable);
    }

}
