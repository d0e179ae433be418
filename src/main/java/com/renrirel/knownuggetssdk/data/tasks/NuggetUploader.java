package com.renrirel.knownuggetssdk.data.tasks;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.upload.UploadListener;
import com.renrirel.knownuggetssdk.utils.ImageUtils;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import bolts.CancellationToken;
import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * Writes what the task screens create: a new task list nugget
 * (clientOrganizations/&lt;org&gt;/nuggets/&lt;classification&gt;/&lt;key&gt;) with its tasks, and the
 * progress and remarks of a shared task (clientOrganizations/&lt;org&gt;/sharedTaskProgress/&lt;nugget&gt;/&lt;index&gt;),
 * where a new task's description and picture go as its first remark. Pictures are uploaded to
 * storage under &lt;org&gt;/&lt;nugget&gt;/, one upload a nugget at a time, reported to the UploadListener.
 */
public class NuggetUploader {

    private final Map<String, UploadTask> uploads = new HashMap<>();
    private UploadListener uploadListener;

    private static DatabaseReference org(Context context) {
        return FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations").child(UserUtils.getPrimaryOrgId(context));
    }

    /**
     * Creates a nugget by the signed-in user and gives its key. A task list ("tasklist") is created
     * as a shared one (type tasklist_shared), worked on together by those it is shared with; a
     * deadline of 0 is none.
     */
    public static Task<String> createNugget(Context context, String name, String notes, String classificationType,
                                            boolean isPrivate, ArrayList<String> tags, long deadline) {
        User user = Helper.getUser(context);
        Map<String, Object> nugget = new HashMap<>();
        nugget.put("author", user.getUid());
        nugget.put("authorName", user.getFirstName() + " " + user.getLastName());
        nugget.put("name", name);
        nugget.put("notes", notes);
        nugget.put("classificationType", classificationType);
        nugget.put("type", "tasklist".equals(classificationType) ? "tasklist_shared" : classificationType);
        nugget.put("private", isPrivate);
        nugget.put("published", true);
        nugget.put("organization", UserUtils.getPrimaryOrgId(context));
        nugget.put("tags", tags);
        nugget.put("createdAt", ServerValue.TIMESTAMP);
        if (deadline > 0) nugget.put("deadline", deadline);
        final DatabaseReference ref = org(context).child("nuggets").child(classificationType).push();
        final TaskCompletionSource<String> source = new TaskCompletionSource<>();
        ref.setValue(nugget, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, @NonNull DatabaseReference written) {
                if (error != null) source.trySetError(error.toException());
                else source.trySetResult(ref.getKey());
            }
        });
        return source.getTask();
    }

    /**
     * Sets the task at index of the task list nugget (payload/tasks/&lt;index&gt;) and, when given, the
     * list's notes; true once written.
     */
    public static Task<Boolean> createTaskNugget(Context context, String nuggetId, String title, String notes, int index) {
        DatabaseReference nugget = org(context).child("nuggets").child("tasklist").child(nuggetId);
        if (notes != null) nugget.child("notes").setValue(notes);
        final TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        nugget.child("payload").child("tasks").child(String.valueOf(index)).setValue(title, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, @NonNull DatabaseReference written) {
                if (error != null) source.trySetError(error.toException());
                else source.trySetResult(true);
            }
        });
        return source.getTask();
    }

    /**
     * Sets the progress (action) of the task, as uploadRemark does.
     */
    public static void logAction(Context context, Nugget nugget, int index, String action) {
        uploadRemark(context, nugget, index, action);
    }

    /**
     * Adds the text (with the action as its progress) to the task's remarks, as
     * uploadRemarkWithProgress does.
     */
    public static void logDetails(Context context, Nugget nugget, int index, String action, String value) {
        uploadRemarkWithProgress(context, nugget, index, action, value);
    }

    /**
     * The picture as JPEG bytes: the camera file at cameraImagePath for a camera picture, else the
     * picture at uri; empty when it can't be read.
     */
    public static Task<byte[]> readImageBytes(final Context context, final Uri uri, final boolean isFromCamera, final String cameraImagePath) {
        return Task.call(new Callable<byte[]>() {
            @Override
            public byte[] call() {
                Uri source = isFromCamera && cameraImagePath != null ? Uri.fromFile(new File(cameraImagePath)) : uri;
                byte[] bytes = ImageUtils.getCompressedImageBytes(context, source, 60);
                return bytes == null ? new byte[0] : bytes;
            }
        });
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    /**
     * Uploads the picture of the nugget's task to storage; the listener hears its progress and its
     * download address.
     */
    public UploadTask uploadImage(Context context, Nugget nugget, byte[] image) {
        final StorageReference file = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReferenceFromUrl("gs://" + KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions().getStorageBucket())
                .child(UserUtils.getPrimaryOrgId(context)).child(nugget.getKey())
                .child(Helper.getUser(context).getUid() + "_task_" + System.currentTimeMillis() + ".jpg");
        final UploadTask upload = file.putBytes(image);
        uploads.put(nugget.getKey(), upload);
        upload.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
                if (uploadListener != null && snapshot.getTotalByteCount() > 0) {
                    uploadListener.onProgress(100.0 * snapshot.getBytesTransferred() / snapshot.getTotalByteCount());
                }
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot snapshot) {
                if (uploadListener != null) uploadListener.onPaused(snapshot);
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(final UploadTask.TaskSnapshot snapshot) {
                file.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        if (uploadListener != null) uploadListener.onSucceed(snapshot, uri);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (uploadListener != null) uploadListener.onFailed(e, upload);
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (uploadListener != null) uploadListener.onFailed(e, upload);
            }
        });
        return upload;
    }

    /**
     * Saves the task's description and its uploaded picture as a remark of the task (with the
     * action as its progress) and gives the remark's reference; cancelled, and nothing written, when
     * the token is cancelled first.
     */
    public Task<DatabaseReference> saveNugget(Context context, Nugget nugget, int index, String action, String description,
                                              String imageUrl, CancellationToken token) {
        if (token != null && token.isCancellationRequested()) return Task.cancelled();
        Map<String, Object> entry = new HashMap<>();
        if (action != null) entry.put("progress", action);
        if (description != null && !description.isEmpty()) entry.put("remarks", description);
        List<String> images = imageUrl == null ? Collections.<String>emptyList() : Collections.singletonList(imageUrl);
        entry.put("images", images);
        entry.put("createdAt", ServerValue.TIMESTAMP);
        entry.put("userID", Helper.getUser(context).getUid());
        final DatabaseReference ref = sharedTask(context, nugget, index).child("historyRemarks").push();
        final TaskCompletionSource<DatabaseReference> source = new TaskCompletionSource<>();
        ref.setValue(entry, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, @NonNull DatabaseReference written) {
                if (error != null) source.trySetError(error.toException());
                else source.trySetResult(ref);
            }
        });
        return source.getTask();
    }

    /**
     * Removes what saveNugget wrote; nothing when there is none.
     */
    public void removeNuggetReference(DatabaseReference reference) {
        if (reference != null) reference.removeValue();
    }

    /**
     * Stops the picture upload of the nugget, when one runs.
     */
    public void cancelUpload(Context context, String nuggetKey) {
        UploadTask upload = uploads.remove(nuggetKey);
        if (upload != null) upload.cancel();
    }

    /**
     * Drops the listener: what the uploads report later goes nowhere.
     */
    public void release() {
        uploadListener = null;
        uploads.clear();
    }

    private static DatabaseReference sharedTask(Context context, Nugget nugget, int index) {
        return FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations").child(UserUtils.getPrimaryOrgId(context)).child("sharedTaskProgress")
                .child(nugget.getKey()).child(String.valueOf(index));
    }

    /**
     * Sets the shared task's progress.
     */
    public static void uploadRemark(Context context, Nugget nugget, int index, String progress) {
        sharedTask(context, nugget, index).child("progress").setValue(progress);
    }

    /**
     * Adds a remark (with the progress given, when there is one) to the shared task's history.
     */
    public static void uploadRemarkWithProgress(Context context, Nugget nugget, int index, String progress, String remark) {
        Map<String, Object> entry = new HashMap<>();
        if (progress != null) entry.put("progress", progress);
        if (!remark.isEmpty()) entry.put("remarks", remark);
        entry.put("createdAt", ServerValue.TIMESTAMP);
        entry.put("userID", Helper.getUser(context).getUid());
        sharedTask(context, nugget, index).child("historyRemarks").push().setValue(entry);
    }
}
