/*
 * Plays a local audio file on demand, with a play/pause button, a seek bar and a delete button all
 * built in code. The MediaPlayer is created on the first play of a path and kept until one of
 * three things releases it: setAudioPath, a failed prepare or detachment. While playing, the
 * progress runnable re-posts itself every 200 ms to move the seek bar, and pause and release
 * remove it. play does nothing until the owner has set a path, and the delete click reaches the
 * owner through the listener.
 */
package com.renrirel.knownuggetssdk.customViews;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.renrirel.knownuggetssdk.DrawableResources;

import java.io.IOException;

/**
 * Plays back a recorded audio file: a play/pause button, a seek bar that follows the playback and a
 * delete button that asks the owner to drop the recording.
 */
public class AudioPlayerView extends LinearLayout {

    public interface AudioPlayerListener {
        void onDeleteButtonClicked();
    }

    private final ImageView playPauseButton;
    private final SeekBar seekBar;
    /**
     * Null until the first play after a path is set, and null again after release; play treats
     * null as the signal to load and prepare the file anew.
     */
    private MediaPlayer mediaPlayer;
    private String audioPath;
    private AudioPlayerListener listener;

    /**
     * Stops re-posting as soon as the player is gone or no longer playing, so a finished clip ends
     * the polling on its own. Positions are in milliseconds, matching the seek bar's max, which is
     * set to the duration.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                postDelayed(this, 200);
            }
        }
    };

    public AudioPlayerView(Context context) {
        this(context, null);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        playPauseButton = new ImageView(context);
        playPauseButton.setImageResource(DrawableResources.ic_play_36dp);
        addView(playPauseButton);
        seekBar = new SeekBar(context);
        // Zero width with weight 1 lets the seek bar take all the space left between the two
        // buttons.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageView deleteButton = new ImageView(context);
        deleteButton.setImageResource(DrawableResources.ic_delete);
        addView(deleteButton);

        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before notifying, so the clip does not keep sounding after the owner
                // drops the recording.
                pause();
                if (listener != null) listener.onDeleteButtonClicked();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int position, boolean fromUser) {
                // Only user drags seek; the progress runnable's setProgress calls also land here,
                // with fromUser false, and must not seek the player.
                if (fromUser && mediaPlayer != null) mediaPlayer.seekTo(position);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    /**
     * The file to play; playback starts from its beginning.
     */
    public void setAudioPath(String audioPath) {
        // Drops any player prepared for the previous file, so the next play loads the new path
        // from its start.
        release();
        playPauseButton.setImageResource(DrawableResources.ic_play_36dp);
        this.audioPath = audioPath;
        seekBar.setProgress(0);
    }

    public void setmAudioPlayerViewListener(AudioPlayerListener listener) {
        this.listener = listener;
    }

    private void play() {
        if (audioPath == null) return;
        try {
            // prepare is synchronous and blocks until the file is ready. An IOException from
            // setDataSource or prepare releases the half-built player, so the next tap retries
            // from scratch.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(audioPath);
                mediaPlayer.prepare();
                seekBar.setMax(mediaPlayer.getDuration());
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The progress runnable stops by itself here because isPlaying is now
                        // false; the bar is reset to the start.
                        playPauseButton.setImageResource(DrawableResources.ic_play_36dp);
                        seekBar.setProgress(0);
                    }
                });
            }
            mediaPlayer.start();
            playPauseButton.setImageResource(DrawableResources.ic_pause_36dp);
            post(progress);
        } catch (IOException e) {
            e.printStackTrace();
            release();
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playPauseButton.setImageResource(DrawableResources.ic_play_36dp);
        // Removing the callbacks even when nothing was playing keeps a queued tick from moving the
        // bar after a pause.
        removeCallbacks(progress);
    }

    private void release() {
        removeCallbacks(progress);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releasing on detach means a view that has left the screen holds no native player. A
        // later play after reattaching recreates the player from the kept audioPath.
        release();
        super.onDetachedFromWindow();
    }
}
