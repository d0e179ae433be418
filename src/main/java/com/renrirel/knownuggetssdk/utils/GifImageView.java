/*
 * Downloads the GIF's bytes on a background thread and decodes them into an android.graphics.Movie
 * on the UI thread. onDraw then picks the frame from the time elapsed since the first drawn frame,
 * draws it scaled and centred, and asks to be redrawn, so the animation loops. movie and
 * movieStart are written only on the UI thread.
 */
package com.renrirel.knownuggetssdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that plays an animated GIF fetched from a URL, frame by frame, scaled to fit.
 */
public class GifImageView extends AppCompatImageView {

    /**
     * Null until a GIF is decoded; while null, onDraw draws as a plain ImageView.
     */
    private Movie movie;
    /**
     * 0 means not started yet; onDraw sets it on the first frame drawn, so playback starts at the
     * beginning when the GIF appears.
     */
    private long movieStart;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fetches the GIF off the main thread and starts playing it on the activity's UI thread. A GIF
     * that can't be fetched or decoded leaves the view empty.
     */
    public void loadFromUrl(final String url, final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread, where Android refuses network access.
                final byte[] bytes = fetch(url);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting movieStart makes a newly loaded GIF start from its first
                        // frame.
                        movie = bytes == null ? null : Movie.decodeByteArray(bytes, 0, bytes.length);
                        movieStart = 0;
                        invalidate();
                    }
                });
            }
        }).start();
    }

    private static byte[] fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // Some images report a duration of 0; falling back to 1000 avoids a modulo by zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        // For example, a duration of 1200 with 2500 ms elapsed shows the frame at 100 ms.
        movie.setTime((int) ((now - movieStart) % duration));
        // Keeps the aspect ratio: a 300x200 view with a 100x100 movie gives min(3, 2) = 2.
        float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        canvas.save();
        canvas.scale(scale, scale);
        // Offsets are in scaled units. With the numbers above they are (150 - 100) / 2 = 25 and
        // (100 - 100) / 2 = 0, which centres the movie.
        movie.draw(canvas, (getWidth() / scale - movie.width()) / 2f, (getHeight() / scale - movie.height()) / 2f);
        canvas.restore();
        // Schedules the next frame right away, so the view redraws continuously while a movie is
        // set.
        invalidate();
    }
}
