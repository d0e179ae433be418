// Stand-in for the YouTube player's host: the web view that runs YouTube's embedded player and
// streams the video. Neither the player page nor YouTube's video service is here, so this plain
// view keeps the player's state instead: the video id and position, play and pause, and the
// position advancing while it plays, told to the listeners as the real host tells them.
package com.renrirel.knownuggetssdk.youtubePlayer.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

public class YouTubePlayerHost extends TextView implements YouTubePlayer {

    private final Set<YouTubePlayerListener> listeners = new LinkedHashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String videoId;
    private float position;
    private long playingSince = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (playingSince < 0) return;
            for (YouTubePlayerListener l : snapshot()) l.onCurrentSecond(currentSecond());
            handler.postDelayed(this, 1000);
        }
    };

    public YouTubePlayerHost(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    /** The player page has loaded: listeners hear onReady. */
    void ready() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (YouTubePlayerListener l : snapshot()) l.onReady();
            }
        });
    }

    private YouTubePlayerListener[] snapshot() {
        return listeners.toArray(new YouTubePlayerListener[0]);
    }

    private float currentSecond() {
        return playingSince < 0 ? position : position + (SystemClock.uptimeMillis() - playingSince) / 1000f;
    }

    private void state(int state) {
        for (YouTubePlayerListener l : snapshot()) l.onStateChange(state);
    }

    public String getVideoId() {
        return videoId;
    }

    @Override
    public void loadVideo(String videoId, float startSeconds) {
        cueVideo(videoId, startSeconds);
        play();
    }

    @Override
    public void cueVideo(String videoId, float startSeconds) {
        pauseClock();
        this.videoId = videoId;
        this.position = startSeconds;
        setText(videoId);
        for (YouTubePlayerListener l : snapshot()) l.onVideoId(videoId);
        state(5);
    }

    @Override
    public void play() {
        if (videoId == null || playingSince >= 0) return;
        playingSince = SystemClock.uptimeMillis();
        state(1);
        handler.post(tick);
    }

    @Override
    public void pause() {
        if (playingSince < 0) return;
        pauseClock();
        state(2);
    }

    private void pauseClock() {
        position = currentSecond();
        playingSince = -1;
        handler.removeCallbacks(tick);
    }

    @Override
    public void seekTo(float seconds) {
        position = seconds;
        if (playingSince >= 0) playingSince = SystemClock.uptimeMillis();
        for (YouTubePlayerListener l : snapshot()) l.onCurrentSecond(seconds);
    }

    @Override
    public boolean addListener(YouTubePlayerListener listener) {
        return listeners.add(listener);
    }

    @Override
    public boolean removeListener(YouTubePlayerListener listener) {
        return listeners.remove(listener);
    }
}
