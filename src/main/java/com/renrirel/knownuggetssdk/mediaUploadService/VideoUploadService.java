/*
 * Uploads videos to Firebase Storage one request at a time. Each start intent becomes a map in
 * uploadQueue; the head entry is compressed by VideoCompressor, read and checked by the two
 * callback classes, uploaded by startFirebaseUpload, and reported back through its ResultReceiver.
 * startNextUpload copies the head's details into the fields, which sendFailureResult() and
 * CompressedUploadCallback then read, so those fields describe the request started last. The
 * callbacks remove the head and start the next entry once an upload has begun, so an earlier
 * upload's listeners work from captured values instead of the fields. Notifications for a request
 * use the hash code of its id.
 */
package com.renrirel.knownuggetssdk.mediaUploadService;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.utils.MediaFileUtils;
import com.renrirel.knownuggetssdk.utils.VideoCompressor;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class VideoUploadService extends UploadServiceBase {
    /**
     * Package-private so CompressedUploadCallback can pass the current request's value to
     * scanMediaFiles.
     */
    boolean isFromCamera = false;
    private String videoFilePath;
    private File compressedFile;
    private String storageRefPath;
    private ResultReceiver resultReceiver;
    private String videoRefId = "";

    // Pending uploads; the head entry is the one currently being processed
    Queue<HashMap<String, Object>> uploadQueue = new LinkedList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // These locals shadow the fields; the fields change only when an entry reaches the queue
        // head in startNextUpload.
        String videoFilePath = intent.getStringExtra("actualVideoPath");
        // Compressed output goes to the app-named folder under the public Movies directory.
        File compressedFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + File.separator + getString(StringResources.app_name) + "/videos");
        boolean isFromCamera = intent.getBooleanExtra("isVideoFromCamera", false);
        String storageRefPath = intent.getStringExtra("videoStorageRefPath");
        ResultReceiver resultReceiver = intent.getParcelableExtra("receiverTag");
        String videoRefId = intent.getStringExtra("videoResponseId");

        showNotification(videoRefId.hashCode(), "Starting upload");
        Log.d("VideoUploadService", "hascode " + videoRefId.hashCode());
        enqueueUpload(videoFilePath, compressedFile, isFromCamera, storageRefPath, resultReceiver, videoRefId);
        // If the process is killed, Android restarts the service with this intent again, so the
        // request is queued once more.
        return START_REDELIVER_INTENT;
    }

    private void enqueueUpload(String videoFilePath, File compressedFile,
                               boolean isVideoFromCamera, String videoStorageRefPath,
                               ResultReceiver resultReceiver, String videoRefId) {

        HashMap<String, Object> map = new HashMap<>();
        map.put("actualVideoFilePath", videoFilePath);
        map.put("compressedFile", compressedFile);
        map.put("isVideoFromCamera", isVideoFromCamera);
        map.put("videoStorageReferencePath", videoStorageRefPath);
        map.put("resultReceiver", resultReceiver);
        map.put("videoRefId", videoRefId);

        uploadQueue.add(map);
        // A size of 1 means nothing is in progress; otherwise the entry waits until a callback
        // removes the current head and starts the next.
        if (uploadQueue.size() == 1) {
            Log.d("VideoUploadService", "starting " + uploadQueue.size());
            startNextUpload(map);
        }

    }

    /**
     * Compression starts only if the output directory exists or can be created. Otherwise the
     * request is reported as failed, removed from the queue and the next one is started.
     */
    private void compressVideo(final Context context, File compressedFile, final String videoFilePath,
                               final String videoStorageRefPath, final String videoRefId) {
        VideoCompressor compressorAsyncTask = new VideoCompressor();
        // mkdirs returns false when the directory already exists, so isDirectory lets an existing
        // folder through.
        if (compressedFile.mkdirs() || compressedFile.isDirectory()) {
            showToast(context, "Compressing video...");

            compressorAsyncTask.attach(context, new CompressionCallback(VideoUploadService.this, videoRefId,
                    context, videoStorageRefPath, videoFilePath));
            compressorAsyncTask.execute(new String[]{videoFilePath, compressedFile.getPath()});
        } else {
            sendFailureResult();
            // The head is removed before finishUpload, so its empty-queue check can leave the
            // foreground state after the last request.
            uploadQueue.poll();
            finishUpload(videoRefId, false);
            if (!uploadQueue.isEmpty()) {
                startNextUpload(uploadQueue.peek());
            }
        }
    }

    UploadTask startFirebaseUpload(final Context context, byte[] byteArray, String videoStorageRefPath, final String videoRefId) {
        // The next request may start before this upload ends, so its receiver is kept here.
        final ResultReceiver resultReceiver = this.resultReceiver;
        FirebaseOptions firebaseOptions = KnowNuggetsSDK.getInstance()
                .getAppInstance(context).getOptions();
        // The bucket comes from the options of the SDK's Firebase app, and the request's path is
        // resolved below its root.
        final StorageReference storageRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReferenceFromUrl("gs://" + firebaseOptions.getStorageBucket())
                .child(videoStorageRefPath);
        Log.d("videoPath", storageRef.toString());

        StorageMetadata.Builder builder = new StorageMetadata.Builder();
        builder.setContentType("video/mp4");
        builder.setCustomMetadata("bucket", firebaseOptions.getStorageBucket());
        // Size is stored as the decimal byte count, e.g. "5000000".
        builder.setCustomMetadata("size", byteArray.length + "");
        builder.setCustomMetadata("videoResponseId", videoRefId);
        StorageMetadata metadata = builder.build();

        final UploadTask uploadTask = storageRef.putBytes(byteArray, metadata);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Progress updates reuse this request's notification id, so each one replaces the
                // previous notice.
                showProgressNotification(videoRefId.hashCode(), "Uploading Video", taskSnapshot.getBytesTransferred(), taskSnapshot.getTotalByteCount());
            }
        });
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                exception.printStackTrace();
                // Uses the captured receiver and id, since the fields may already describe a later
                // request.
                sendFailureResult(resultReceiver, videoRefId);
                finishUpload(videoRefId, false);
            }
        });
        // Only a finished upload goes on to fetch the download URL, and only that URL's arrival
        // counts as success.
        uploadTask.onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @NonNull
            @Override
            public Task<Uri> then(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
                return storageRef.getDownloadUrl();
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri downloadUri) {
                finishUpload(videoRefId, true);
                sendResult(resultReceiver, downloadUri.toString(), videoRefId);

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Upload failures are already handled by the listener on uploadTask.
                if (uploadTask.isSuccessful()) {
                    exception.printStackTrace();
                    sendFailureResult(resultReceiver, videoRefId);
                    finishUpload(videoRefId, false);
                }
            }
        });
        return uploadTask;
    }

    private void sendResult(ResultReceiver resultReceiver, String downloadUrl, String videoResponseId) {
        // Success and failure both use result code 0; receivers tell them apart by the "failed"
        // flag or the "videoUrl" key.
        Bundle bundle = new Bundle();
        bundle.putString("videoUrl", downloadUrl);
        bundle.putString("videoResponseId", videoResponseId);
        if (resultReceiver != null) {
            resultReceiver.send(0, bundle);
        }
    }

    /**
     * Reports to the request most recently started, through the fields.
     */
    final void sendFailureResult() {
        sendFailureResult(resultReceiver, videoRefId);
    }

    private void sendFailureResult(ResultReceiver resultReceiver, String videoResponseId) {
        Bundle bundle = new Bundle();
        bundle.putString("videoResponseId", videoResponseId);
        bundle.putBoolean("failed", true);
        if (resultReceiver != null) {
            resultReceiver.send(0, bundle);
        }
    }

    /**
     * Deletes the files and then broadcasts a media scan of each path, so media listings drop
     * them. The original is deleted only for camera videos with a non-empty path; a picked video
     * is kept.
     */
    void scanMediaFiles(String compressedFilePath, String videoFilePath, boolean isVideoFromCamera) {
        if (isVideoFromCamera && videoFilePath != null && !videoFilePath.isEmpty()) {
            MediaFileUtils.deleteFiles(new File(videoFilePath));
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(videoFilePath));
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        }
        if (compressedFilePath != null && !compressedFilePath.isEmpty()) {
            MediaFileUtils.deleteFiles(new File(compressedFilePath));
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(compressedFilePath));
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        }
    }

    void finishUpload(String notificationTag, boolean success) {

        finishUpload(notificationTag, success, "");
    }

    /**
     * Cancels the id 0 notice and posts a result notice keyed by the id's hash code. When the
     * queue is empty, it leaves the foreground state while keeping that notice on screen.
     */
    void finishUpload(String notificationTag, boolean success, String message) {
        cancelNotification();
        // An empty message selects the default text for the outcome.
        if (message.isEmpty()) {
            if (success)
                message = "Successfully uploaded";
            else
                message = "Failed to upload";
        }
        showResultNotification(notificationTag.hashCode(), message, success);

        if (uploadQueue.size() == 0) {
            stopForeground(false);
        }
    }

    /**
     * Expects a map built by enqueueUpload; the camera flag is unboxed from Boolean.
     * getBaseContext supplies the context used for toasts, compression and the storage app.
     */
    void startNextUpload(HashMap<String, Object> uploadDetailsMap) {

        videoFilePath = (String) uploadDetailsMap.get("actualVideoFilePath");
        compressedFile = (File) uploadDetailsMap.get("compressedFile");
        isFromCamera = (boolean) uploadDetailsMap.get("isVideoFromCamera");
        storageRefPath = (String) uploadDetailsMap.get("videoStorageReferencePath");
        resultReceiver = (ResultReceiver) uploadDetailsMap.get("resultReceiver");
        videoRefId = (String) uploadDetailsMap.get("videoRefId");

        compressVideo(getBaseContext(), compressedFile, videoFilePath, storageRefPath, videoRefId);

    }
}
