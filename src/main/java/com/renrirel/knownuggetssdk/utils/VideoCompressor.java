/*
 * Compresses a video on an AsyncTask. attach supplies the Context and an optional listener, and
 * execute is then called with the source path as the first argument and the output argument for
 * SiliCompressor as the second. onPreExecute notifies the listener, doInBackground converts the
 * arguments and runs compressVideo off the main thread, and onPostExecute passes the resulting
 * path, or null after any failure, to the success or failure callback.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;

public class VideoCompressor extends AsyncTask {

    private WeakReference<Context> contextRef;
    private CompressionListener listener;

    public interface CompressionListener {
        void onCompressionPreExecute();
        void onCompressionProgress();
        void onCompressionPostExecuteSuccess(String filePath);
        void onCompressionPostExecuteFailure();
    }

    protected String compressVideo(String... arguments) {
        String result = null;

        // This callback runs on the AsyncTask worker thread, not the main thread, and fires once
        // before compression starts.
        if (listener != null) {listener.onCompressionProgress();}

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(arguments[0]);

            Bitmap firstFrame = retriever.getFrameAtTime();

            // Output size is a third of the first frame, swapped when the video is rotated
            int width, height;
            // A null rotation value or a null first frame throws here and ends in the catch,
            // leaving the result null. Example: a 1920x1080 frame with rotation 90 gives width 360
            // and height 640.
            if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION).equals("0")) {
                width = firstFrame.getWidth() / 3;
                height = firstFrame.getHeight() / 3;
            } else {
                width = firstFrame.getHeight() / 3;
                height = firstFrame.getWidth() / 3;
            }

            // If attach was never called, contextRef is null, so this line throws into the catch
            // and the task reports failure.
            result = com.iceteck.silicompressorr.SiliCompressor.with(this.contextRef.get()).compressVideo(arguments[0], arguments[1], width, height, 0);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Must be called before execute. The context is held through a WeakReference, so get() returns
     * null once the context has been collected.
     */
    public void attach(Context context, CompressionListener compressionListener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = compressionListener;
    }

    protected void onCompressionResult(String filePath) {
        super.onPostExecute(filePath);

        // A null path, produced by any exception in compressVideo, is the only failure signal the
        // listener receives.
        if (filePath != null) {
            if (listener != null) {listener.onCompressionPostExecuteSuccess(filePath);}
            Log.d("VideoCompressor", "Compression successfully!");
        } else {
            if (listener != null) {listener.onCompressionPostExecuteFailure();}
            Log.d("VideoCompressor", "Compression failed!");
        }
    }

    /**
     * Every argument must be a String; otherwise the array copy throws ArrayStoreException outside
     * the try block in compressVideo.
     */
    @Override
    protected Object doInBackground(Object[] args) {
        // execute(...) on this raw task hands the arguments over as an Object[], not a String[].
        return compressVideo(java.util.Arrays.copyOf(args, args.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        onCompressionResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (listener != null) {listener.onCompressionPreExecute();}
        Log.d("VideoCompressor", "Start video compression");
    }
}
