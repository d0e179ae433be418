/*
 * Runs on the UI thread once the compressed video has been read into memory, and either starts the
 * storage upload with those bytes or reports a failure. It reads the request's id, context,
 * storage path and original path from the CompressionCallback that created it, and the queue and
 * isFromCamera from the service. On every path the queue head is removed and the next entry is
 * passed to startNextUpload. The next request therefore starts as soon as this upload has begun,
 * not when it ends.
 */
package com.renrirel.knownuggetssdk.mediaUploadService;

import androidx.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.utils.Logger;

class CompressedUploadCallback implements Continuation<byte[], Object> {
    final CompressionCallback compressionCallback;
    final String compressedPath;

    CompressedUploadCallback(CompressionCallback compressionCallback, String compressedPath) {
        this.compressionCallback = compressionCallback;
        this.compressedPath = compressedPath;
    }

    @Override
    public Object then(@NonNull Task<byte[]> task) {
        // An empty or null read is logged and reported as a failure, and the queue still advances below.
        if (task.getResult() == null || task.getResult().length <= 0) {
            Logger.logError("VideoUploadService", "Byte array is null or zero length");
            compressionCallback.service.finishUpload(compressionCallback.videoRefId, false, compressionCallback.service.getString(StringResources.couldnot_upload_video));
            compressionCallback.service.sendFailureResult();
        } else {

            // Used as the notification text for the size failure instead of a string resource.
            String message = "File size is more than 15 MB";
            // An oversized file is reported as a failure and returns early, after removing the
            // queue head and starting the next upload.
            if (compressionCallback.service.isFileTooLarge(task.getResult())) {
                compressionCallback.service.finishUpload(compressionCallback.videoRefId, false, message);
                compressionCallback.service.sendFailureResult();
                compressionCallback.service.uploadQueue.remove();
                compressionCallback.service.startNextUpload(compressionCallback.service.uploadQueue.peek());
                return null;
            }

            if (task.getResult() != null) {
                compressionCallback.service.startFirebaseUpload(compressionCallback.context, task.getResult(), compressionCallback.storageRefPath, compressionCallback.videoRefId);
                // The upload works from the byte array already read, so the compressed file can be
                // deleted right away, and for camera videos the original as well.
                compressionCallback.service.scanMediaFiles(compressedPath, compressionCallback.videoFilePath, compressionCallback.service.isFromCamera);
            } else {
                compressionCallback.service.sendFailureResult();
                compressionCallback.service.showToast(compressionCallback.context, compressionCallback.service.getString(StringResources.couldnot_upload_video));
            }
        }
        compressionCallback.service.uploadQueue.remove();
        compressionCallback.service.startNextUpload(compressionCallback.service.uploadQueue.peek());
        return null;
    }
}
