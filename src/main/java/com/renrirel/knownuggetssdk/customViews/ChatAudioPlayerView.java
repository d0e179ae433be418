/*
 * Shows one chat voice message as a play/pause button and the clip's length, playing it through
 * one ExoPlayer shared by every instance through static fields. playingUrl records which clip the
 * shared player holds. Each view compares its own URL with it to decide whether it is the one
 * playing, so a view rebound through setAudio shows the right icon. Starting a different clip
 * replaces the shared player's media item, which stops the clip that was playing.
 */
package com.renrirel.knownuggetssdk.customViews;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.renrirel.knownuggetssdk.DrawableResources;
import com.renrirel.knownuggetssdk.LayoutIds;
import com.renrirel.knownuggetssdk.ViewIds;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;

/**
 * An audio message in a chat: a play/pause button and the clip's length. All such views share one
 * player, so starting a clip stops the one playing before; the chat pauses it through the static
 * player.
 */
public class ChatAudioPlayerView extends LinearLayout {

    /**
     * Built on the first play with the application context, so the player does not hold on to the
     * activity of the view that created it.
     */
    public static SimpleExoPlayer player;
    private static String playingUrl;

    private ImageView playPauseButton;
    private TextView durationView;
    private String audioUrl;

    public ChatAudioPlayerView(Context context) {
        super(context);
        init();
    }

    public ChatAudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(LayoutIds.view_chat_audio_player, this, true);
        playPauseButton = findViewById(ViewIds.ivPlayPause);
        durationView = findViewById(ViewIds.tvDuration);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
    }

    /**
     * The clip of this view and its length in seconds.
     */
    public void setAudio(String url, long lengthSeconds) {
        audioUrl = url;
        // The length arrives in seconds and is scaled to milliseconds before formatting; for
        // example, 75 becomes 75000.0.
        durationView.setText(TimeAgo.getDuration(lengthSeconds * 1000.0));
        showPlaying(isPlayingHere());
    }

    private boolean isPlayingHere() {
        // Counts as playing here only if the shared player wants to play, has not reached the end
        // and holds this view's URL. A paused or finished clip counts as not playing.
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED
                && audioUrl != null && audioUrl.equals(playingUrl);
    }

    private void togglePlay() {
        if (audioUrl == null || audioUrl.isEmpty()) return;
        if (isPlayingHere()) {
            player.setPlayWhenReady(false);
            showPlaying(false);
            return;
        }
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext().getApplicationContext()).build();
        }
        // Only a different URL reloads the player, so tapping the same clip after a pause resumes
        // from where it stopped.
        if (!audioUrl.equals(playingUrl)) {
            player.setMediaItem(MediaItem.fromUri(Uri.parse(audioUrl)));
            player.prepare();
            playingUrl = audioUrl;
        }
        // A clip that played to its end is rewound, so a tap replays it instead of doing nothing.
        if (player.getPlaybackState() == Player.STATE_ENDED) {
            player.seekTo(0);
        }
        player.setPlayWhenReady(true);
        showPlaying(true);
    }

    private void showPlaying(boolean playing) {
        playPauseButton.setImageResource(playing ? DrawableResources.ic_pause_36dp : DrawableResources.ic_play_36dp);
    }
}
