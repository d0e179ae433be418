/*
 * Receives the compressor's outcome for one request and carries that request's id, context,
 * storage path and original path forward. On success the compressed file is read into bytes on a
 * background thread and passed to CompressedUploadCallback on the UI thread, where toasts and
 * notifications can be shown. On failure the service reports the failure and stops.
 */
package com.renrirel.knownuggetssdk.mediaUploadService;

import android.content.Context;

import bolts.Task;

import com.renrirel.knownuggetssdk.utils.MediaFileUtils;
import com.renrirel.knownuggetssdk.utils.VideoCompressor;

import java.io.File;
import java.util.concurrent.Callable;

class CompressionCallback implements VideoCompressor.CompressionListener {
    final VideoUploadService service;
    final String videoRefId;
    final Context context;
    final String storageRefPath;
    final String videoFilePath;

    CompressionCallback(VideoUploadService service, String videoRefId,
                        Context context, String storageRefPath, String videoFilePath) {
        this.service = service;
        this.videoRefId = videoRefId;
        this.context = context;
        this.storageRefPath = storageRefPath;
        this.videoFilePath = videoFilePath;
    }

    @Override
    public void onCompressionPreExecute() {

    }

    @Override
    public void onCompressionPostExecuteSuccess(final String compressedPath) {
        Task.callInBackground(new Callable<byte[]>() {
            @Override
            public byte[] call() {
                return MediaFileUtils.readFileBytes(new File(compressedPath));
            }
        }).continueWith(new CompressedUploadCallback(CompressionCallback.this, compressedPath), Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onCompressionPostExecuteFailure() {
        // The queue is not advanced here; the service is asked to stop instead.
        service.sendFailureResult();
        service.stopSelf();
        service.showToast(context, "Compression failed");
    }

    @Override
    public void onCompressionProgress() {

    }
}
