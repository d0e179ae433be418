/*
 * Writes new general nuggets and their media to Firebase for NewMessageView. createNuggetOffline
 * pushes a text-only nugget record and returns its generated key at once. Callers then pass that
 * key to uploadImages, uploadVideo or uploadAudio. Each of these uploads to Storage under
 * <bucket>/<organization>/<nuggetId>/ and, on success, rewrites the nugget's payload, published
 * flag and type. Image uploads share the imagePayloads field, which uploadImages clears at the
 * start, so one instance handles one image batch at a time. Thumbnails resolve in the background:
 * first the organization's defaultThumbnails, then the global config entry.
 */
package com.renrirel.knownuggetssdk.nugget.data;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.audio.AudioRecordDialog;
import com.renrirel.knownuggetssdk.modelClasses.ImageData;
import com.renrirel.knownuggetssdk.modelClasses.Media;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.MediaFileUtils;
import com.renrirel.knownuggetssdk.utils.UserUtils;
import com.renrirel.knownuggetssdk.views.nugget.NewMessageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Helper for {@link NewMessageView}'s firebase database operations.
 */

public class NewMessageViewHelper {

    /**
     * Filled by uploadImage success callbacks in the order they finish, not in index order.
     * updateImageNuggetDetail writes the whole list at once. uploadImages clears it before each
     * nugget's uploads start.
     */
    private ArrayList<HashMap<String, Object>> imagePayloads = new ArrayList<>();

    /**
     * Fire-and-forget: nothing waits on the returned chain, so the nugget record is written before
     * the thumbnail arrives. Only the "thumbnail" child is touched, and only when a non-empty
     * string was found. Otherwise the nugget keeps no thumbnail.
     */
    private static void updateThumbnail(final Context context, final DatabaseReference nuggetRef, String nuggetType, String thumbnail){

        fetchThumbnail(context, nuggetType, thumbnail).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> tnTask) {
                // Cancelled, faulted, null and empty results all skip the write.
                if(!tnTask.isCancelled() && !tnTask.isFaulted() && tnTask.getResult() != null && !tnTask.getResult().isEmpty()){

                    HashMap<String, Object> thumbnailUpd = new HashMap<>();
                    thumbnailUpd.put("thumbnail", tnTask.getResult());

                    nuggetRef.updateChildren(thumbnailUpd);
                }

                return null;
            }
        });
    }

    /**
     * Uses updateChildren, which replaces the whole "payload" child with a map holding only
     * "images" and switches the type to "image-text". Other top-level fields written by
     * createNuggetOffline stay as they are.
     */
    private void updateImageNuggetDetail(Context context, String nuggetId){

        // A null or empty id would point the update at the general list itself, so the method
        // returns without writing.
        if(nuggetId == null || nuggetId.isEmpty()){
            return;
        }

        final String organizationId = UserUtils.getPrimaryOrgId(context);
        DatabaseReference dbRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("nuggets")
                .child("general")
                .child(nuggetId);

        Logger.logError("NewMessageViewHelper", "DBRef - updateImageNuggetDetail() : "+dbRef.toString());

        HashMap<String, Object> payload = new HashMap<>();
        // The list is written in the order the uploads finished, which may differ from the images'
        // index order.
        payload.put("images", imagePayloads);

        HashMap<String, Object> nuggetUpd = new HashMap<>();
        nuggetUpd.put("payload", payload);
        nuggetUpd.put("published", true);
        nuggetUpd.put("type", "image-text");

        dbRef.updateChildren(nuggetUpd);
    }

    /**
     * Looks up clientOrganizations/<org>/defaultThumbnails/<type>/<thumbnail>. The task always
     * ends with a result: the stored string, or "" for missing, non-string or cancelled reads. It
     * never ends in an error.
     */
    private static Task<String> getDefaultThumbnail(final Context context, String nuggetType, String thumbnail){

        final TaskCompletionSource<String> tcs = new TaskCompletionSource<>();
        final String organizationId = UserUtils.getPrimaryOrgId(context);
        final DatabaseReference dbRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("defaultThumbnails")
                .child(nuggetType)
                .child(thumbnail);

        // keepSynced keeps this node cached, so later lookups can be answered locally.
        dbRef.keepSynced(true);
        dbRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // The listener removes itself before completing the task. A later change to the
                // node therefore cannot reach setResult a second time, which a Bolts
                // TaskCompletionSource rejects with IllegalStateException once the task is done.
                dbRef.removeEventListener(this);
                tcs.setResult("");

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Same one-shot rule as in onCancelled: detach first, then complete.
                dbRef.removeEventListener(this);
                String val = "";
                if(dataSnapshot.getValue() != null){
                    try {
                        // A map or number stored here yields "", which fetchThumbnail treats as
                        // not found.
                        if(dataSnapshot.getValue() instanceof String){
                            val = (String) dataSnapshot.getValue();
                        }
                    } catch (Exception e){}
                }
                tcs.setResult(val);
            }
        });

        return tcs.getTask();
    }

    /**
     * Same contract as getDefaultThumbnail, but reads the global
     * config/defaultThumbnails/<type>/<thumbnail> node, which is not scoped to an organization.
     */
    private static Task<String> getConfigThumbnail(final Context context, String nuggetType, String thumbnail){

        final TaskCompletionSource<String> tcs = new TaskCompletionSource<>();
        final DatabaseReference dbRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("config")
                .child("defaultThumbnails")
                .child(nuggetType)
                .child(thumbnail);

        dbRef.keepSynced(true);
        dbRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                dbRef.removeEventListener(this);
                tcs.setResult("");

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                dbRef.removeEventListener(this);
                String val = "";
                if(dataSnapshot.getValue() != null){
                    try {
                        if(dataSnapshot.getValue() instanceof String){
                            val = (String) dataSnapshot.getValue();
                        }
                    } catch (Exception e){}
                }
                tcs.setResult(val);
            }
        });

        return tcs.getTask();
    }

    /**
     * Two-step lookup. If the organization entry is a non-empty string, it wins. Otherwise the
     * config entry is read, and "" comes back when that is empty too. For example, with no
     * organization entry and a config entry "x", the outer step sees "", starts the config read,
     * and the task resolves to "x".
     */
    private static Task<String> fetchThumbnail(final Context context, final String nuggetType, final String thumbnail) {

        final TaskCompletionSource<String> tcs = new TaskCompletionSource<>();
        getDefaultThumbnail(context, nuggetType, thumbnail).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> tnTask) {

                // Any non-empty organization value ends the lookup here, and the config node is
                // never read.
                if(tnTask.getResult() != null && !tnTask.getResult().isEmpty()){
                    tcs.setResult(tnTask.getResult());
                    return null;
                }

                getConfigThumbnail(context, nuggetType, thumbnail).continueWith(new Continuation<String, Object>() {
                    @Override
                    public Object then(Task<String> tnTask) {

                        if(!tnTask.isCancelled() && !tnTask.isFaulted() && tnTask.getResult() != null && !tnTask.getResult().isEmpty()){
                            tcs.setResult(tnTask.getResult());
                        } else {
                            tcs.setResult("");
                        }

                        return null;
                    }
                });

                return null;
            }
        });

        return tcs.getTask();
    }

    /**
     * Uploads one image and records its metadata in imagePayloads. The object name is
     * <uid>_image_<n>_<millis><ext>. The index n keeps names within one batch apart, and the
     * timestamp separates repeated uploads of the same index. The task resolves with nuggetId on
     * success, and fails on an upload or download-URL error or when no user is available.
     */
    public Task<String> uploadImage(final Context context, final String nuggetId, ImageData item, int n, final File file, final File fileNew){

        final TaskCompletionSource<String> tcs = new TaskCompletionSource<>();
        final FirebaseOptions app = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        // The file name gets ".gif" only when the extension contains the lower-case substring
        // "gif"; any other value, null or empty, gives ".jpg".
        String fileExtension = ".jpg";
        if(item.getFileExtension() != null && !item.getFileExtension().isEmpty() && item.getFileExtension().contains("gif")) {
            fileExtension = ".gif";
        }

        // Uses the in-memory user, falling back to the shared-preferences copy. The organization
        // path segment comes from that user.
        User currentUser = Helper.currentUser;
        if(currentUser == null){
            currentUser = Helper.getUserFromSharedPrefs(context);
        }

        if(currentUser != null) {

            final StorageReference ref = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReferenceFromUrl("gs://" + app.getStorageBucket())
                    .child(currentUser.getOrganization())
                    .child(nuggetId)
                    .child(Helper.getUser(context).getUid() + "_image_" + Integer.toString(n) + "_" + new Date().getTime() + fileExtension);

            // onSuccessTask chains the download-URL request after the upload. A failure in either
            // step reaches the single failure listener.
            ref.putFile(item.getUri())
                .onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                    @Override
                    public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                        return ref.getDownloadUrl();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {

                        // The same file pair is passed for every image of a batch, so the first
                        // successful upload deletes them.
                        MediaFileUtils.deleteFilesAndScan(context, file, fileNew);

                        String uriPath = uri.toString();
                        HashMap<String, Object> imageData = new HashMap<>();
                        imageData.put("bucket", app.getStorageBucket());
                        // contentType is "gif" only when the extension equals "gif" ignoring case.
                        // Any other extension, null or empty gives "image/jpeg".
                        if (item.getFileExtension() != null && !item.getFileExtension().isEmpty() && item.getFileExtension().equalsIgnoreCase("gif")) {
                            imageData.put("contentType", "gif");
                        } else {
                            imageData.put("contentType", "image/jpeg");
                        }

                        imageData.put("size", item.getLength());
                        imageData.put("url", uriPath);

                        // Appends to the shared list that updateImageNuggetDetail later writes as
                        // the images payload.
                        imagePayloads.add(imageData);

                        // Resolves with nuggetId, which uploadImages checks for non-empty before
                        // counting the upload.
                        tcs.setResult(nuggetId);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.logError("NewMessageViewHelper", "uploadImage() failed : " + e.getMessage());
                        tcs.setError(e);
                    }
                });
        } else {
            // With no user nothing is uploaded and the task fails at once.
            tcs.setError(new IllegalStateException("No current user"));
        }

        return tcs.getTask();
    }

    /**
     * Builds a text-only, published, general nugget and pushes it. The returned task resolves with
     * the push key straight away, without waiting for the database write; the media uploads use
     * that key. When neither user source yields a user, nothing is written and the returned task
     * is never completed, so continuations on it never run.
     */
    public Task<String> createNuggetOffline(final Context context, String title, String description, String thumbnail, boolean isPrivate, List<String> tags) {

        final TaskCompletionSource<String> tcs = new TaskCompletionSource<>();
        User user = Helper.currentUser;
        if(user == null){
            user = Helper.getUserFromSharedPrefs(context);
        }

        if(user != null)
        {
            HashMap<String, Object> nugget = new HashMap<>();
            HashMap<String, Object> preferences = new HashMap<>();

            final Date date = new Date();
            // New nuggets start with comments disabled.
            preferences.put("allowComments", false);

            // The "author" uid here is what MyNuggetsViewHelper's query filters on.
            nugget.put("author", Helper.getUser(context).getUid());
            nugget.put("authorName", user.getFirstName(false) + " " + user.getLastName(false));
            nugget.put("organization", user.getOrganization());
            nugget.put("createdAt", date.getTime());
            nugget.put("isReply", false);
            nugget.put("likes", 0);
            nugget.put("name", title);
            nugget.put("notes", description);
            nugget.put("type", "text-only");
            nugget.put("private", isPrivate);
            // The same tags list is stored on the nugget and in the separate tag update request.
            nugget.put("tags", tags);
            nugget.put("preferences", preferences);
            nugget.put("classificationType", "general");
            nugget.put("published", true);

            HashMap<String, Object> tagUpdateRequest = new HashMap<>();
            tagUpdateRequest.put("tags", tags);
            tagUpdateRequest.put("createdAt", date.getTime());

            DatabaseReference tagUpdateReqRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                    .child("tagUpdateRequest");

            Logger.logError("NewMessageViewHelper", "DBRef - createNuggetOffline() : "+tagUpdateReqRef.toString());

            // push() gives each tag request its own key under tagUpdateRequest. This request is
            // queued before the nugget itself.
            tagUpdateReqRef.push().setValue(tagUpdateRequest);

            final String organizationId = UserUtils.getPrimaryOrgId(context);
            // push() creates the key on the client, so getKey works before anything reaches the
            // server.
            DatabaseReference dbRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                    .child("clientOrganizations")
                    .child(organizationId)
                    .child("nuggets")
                    .child("general")
                    .push();

            Logger.logError("NewMessageViewHelper", "DBRef - createNuggetOffline() : "+dbRef.toString());

            dbRef.setValue(nugget);

            // Runs after setValue. The later thumbnail write updates only that one child, so it
            // does not overwrite the record.
            updateThumbnail(context, dbRef, "general", thumbnail);

            tcs.setResult(dbRef.getKey());
        }

        return tcs.getTask();
    }

    /**
     * Turns the selected Media map into upload descriptors. The order follows the HashMap's key
     * iteration, not the order of selection, and that order becomes the index n in the uploaded
     * file names. Entries with a null Media or a null Uri are skipped, and a null or empty map
     * returns an empty list.
     */
    public ArrayList<ImageData> buildImageDataList(final Context context, HashMap<String, Media> selectedImage){

        ArrayList<ImageData> imageList = new ArrayList<>();

        if(selectedImage == null || selectedImage.isEmpty())
            return imageList;

        Iterator it = selectedImage.keySet().iterator();

        while (it.hasNext()){
            String key = (String) it.next();
            Media media = selectedImage.get(key);

            if(media == null || media.getUri() == null)
                continue;

            ImageData md = new ImageData();
            md.setUri(media.getUri());
            String path = MediaFileUtils.getFilePathFromUri(context, media.getUri());
            // The extension is taken from the resolved file path, so a path ending in "photo.gif"
            // gives "gif", which uploadImage turns into a ".gif" name.
            String ext = MimeTypeMap.getFileExtensionFromUrl(path);
            if (ext != null && !ext.isEmpty()) {
                md.setFileExtension(ext);
            }
            if (path != null && !path.isEmpty()) {
                // File.length() returns 0 when the path does not name an existing file, so such an
                // image is recorded with size 0.
                md.setLength(new File(path).length());
            }

            imageList.add(md);
        }

        return imageList;
    }

    /**
     * Uploads the video under the fixed name <uid>_video.mp4, so a second upload for the same
     * nugget replaces the first object. On success it rewrites the nugget as video-only and files
     * a processing request. Nothing is returned: failures are only logged, and with no user the
     * method does nothing.
     */
    public void uploadVideo(final Context context, final String nuggetId, Uri videoUri, long duration, long size){

        final FirebaseOptions app = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        User currentUser = Helper.currentUser;
        if(currentUser == null) {
            currentUser = Helper.getUserFromSharedPrefs(context);
        }

        if(currentUser != null){
            final StorageReference ref = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReferenceFromUrl("gs://" + app.getStorageBucket())
                    .child(currentUser.getOrganization())
                    .child(nuggetId)
                    .child(Helper.getUser(context).getUid() + "_video.mp4");

            StorageMetadata.Builder metadata = new StorageMetadata.Builder();
            metadata.setContentType("video/mp4");
            ref.putFile(videoUri, metadata.build())
                .onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                    @Override
                    public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                        return ref.getDownloadUrl();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {

                        // The temp recording is deleted only when a temp path was set, so picked
                        // videos with no temp file are left alone.
                        if(!NewMessageView.VIDEO_TEMP_PATH.isEmpty()){
                            MediaFileUtils.deleteFiles(new File[]{new File(NewMessageView.VIDEO_TEMP_PATH)});
                        }

                        String uriPath = uri.toString();
                        HashMap<String, Object> videoData = new HashMap<>();
                        videoData.put("bucket", app.getStorageBucket());
                        videoData.put("contentType", "video/mp4");
                        // Integer division truncates: a duration of 65400 is stored as 65. Audio
                        // stores its duration unchanged.
                        videoData.put("length", duration / 1000L);
                        videoData.put("size", size);
                        videoData.put("url", uriPath);

                        final String organizationId = UserUtils.getPrimaryOrgId(context);
                        DatabaseReference dbRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                                .child("clientOrganizations")
                                .child(organizationId)
                                .child("nuggets")
                                .child("general")
                                .child(nuggetId);

                        Logger.logError("NewMessageViewHelper", "DBRef - uploadVideoOffline() - after upload success : "+dbRef.toString());

                        HashMap<String, Object> nuggetData = new HashMap<>();
                        HashMap<String, Object> videoPayload = new HashMap<>();
                        // The single video is stored as a one-entry map keyed "0".
                        videoPayload.put("0", videoData);

                        HashMap<String, Object> payload = new HashMap<>();
                        payload.put("video", videoPayload);

                        nuggetData.put("payload", payload);
                        nuggetData.put("published", true);
                        nuggetData.put("type", "video-only");
                        // updateChildren replaces the whole "payload" child, so any earlier
                        // payload on this nugget is dropped.
                        dbRef.updateChildren(nuggetData);

                        // request video processing
                        HashMap<String, Object> nuggetVideoProcessRequest = new HashMap<>();
                        nuggetVideoProcessRequest.put("createdAt", (new Date()).getTime());
                        nuggetVideoProcessRequest.put("nuggetType", "general");
                        nuggetVideoProcessRequest.put("organization", organizationId);

                        // Keyed by nuggetId, so setValue replaces any earlier request for the same
                        // nugget rather than adding a second one.
                        DatabaseReference videoProcessRequestDBRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                                .child("videoProcessRequest")
                                .child(nuggetId);

                        videoProcessRequestDBRef.setValue(nuggetVideoProcessRequest);
                        Logger.logError("NewMessageViewHelper", "DBRef - uploadVideoOffline()  : videoProcessRequest "+videoProcessRequestDBRef.toString());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.logError("NewMessageViewHelper", "uploadVideo() failed : " + e.getMessage());
                    }
                });
        }
    }

    /**
     * Clears the shared payload list, then uploads every image and writes the images payload once.
     * The single-image branch writes as soon as that one upload succeeds. With several images the
     * write happens only after every upload has succeeded: one failure keeps the count below the
     * total, and nothing is written. An empty list starts no uploads and writes nothing.
     */
    public void uploadImages(final Context context, final String nuggetId, final ArrayList<ImageData> images,
                             final File file, final File fileNew){

        final ArrayList<String> imagesList = new ArrayList<>();
        imagePayloads.clear();

        if(images.size() == 1){
            uploadImage(context, nuggetId, images.get(0), 0, file, fileNew)
                    .continueWith(new Continuation<String, Object>() {
                        @Override
                        public Object then(Task<String> task) {

                            // A failed Bolts task has a null result, so a failed upload skips the
                            // write.
                            if(task.getResult() != null && !task.getResult().isEmpty()){
                                updateImageNuggetDetail(context, task.getResult());
                            }

                            return null;
                        }
                    });
        } else {
            for(int n = 0; n < images.size(); n++){
                uploadImage(context, nuggetId, images.get(n), n, file, fileNew)
                        .continueWith(new Continuation<String, Object>() {
                            @Override
                            public Object then(Task<String> task) {

                                if(task.getResult() != null && !task.getResult().isEmpty()){
                                    // imagesList is local to this call and only counts successes;
                                    // the image data itself is in imagePayloads.
                                    imagesList.add(task.getResult());

                                    // With 3 images the count goes 1, 2, 3 as uploads finish in
                                    // any order, and only the third success triggers the single
                                    // write holding all three payloads.
                                    if(imagesList.size() == images.size()){
                                        updateImageNuggetDetail(context, nuggetId);
                                    }
                                }

                                return null;
                            }
                        });
            }
        }
    }

    /**
     * Uploads the recording under the fixed name <uid>_audio.m4a, rewrites the nugget as
     * audio-only, and files a transcription request under transcribeRequest/<nuggetId>. Nothing is
     * returned: failures are only logged, and with no user the method does nothing.
     */
    public void uploadAudio(final Context context, final String nuggetId, Uri audioUri, long duration, long size){

        final FirebaseOptions app = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        User currentUser = Helper.currentUser;
        if(currentUser == null){
            currentUser = Helper.getUserFromSharedPrefs(context);
        }

        if(currentUser != null) {

            final StorageReference ref = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReferenceFromUrl("gs://" + app.getStorageBucket())
                    .child(currentUser.getOrganization())
                    .child(nuggetId)
                    .child(Helper.getUser(context).getUid() + "_audio.m4a");

            ref.putFile(audioUri)
                    .onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                        @Override
                        public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                            return ref.getDownloadUrl();
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {

                            // Deletes the recorder's output file at its fixed path after every
                            // successful upload, whatever Uri was passed in.
                            MediaFileUtils.deleteFiles(new File[]{new File(AudioRecordDialog.OUTPUT_PATH)});

                            String uriPath = uri.toString();
                            HashMap<String, Object> audioData = new HashMap<>();
                            audioData.put("bucket", app.getStorageBucket());
                            audioData.put("contentType", "audio/x-m4a");
                            // The duration is stored unchanged, unlike the video path, which
                            // divides by 1000.
                            audioData.put("length", duration);
                            audioData.put("size", size);
                            audioData.put("url", uriPath);

                            final String organizationId = UserUtils.getPrimaryOrgId(context);
                            DatabaseReference dbRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                                    .child("clientOrganizations")
                                    .child(organizationId)
                                    .child("nuggets")
                                    .child("general")
                                    .child(nuggetId);

                            Logger.logError("NewMessageViewHelper", "DBRef - uploadAudioOffline() : after upload success "+dbRef.toString());

                            HashMap<String, Object> nuggetData = new HashMap<>();
                            HashMap<String, Object> audioPayload = new HashMap<>();
                            audioPayload.put("0", audioData);

                            HashMap<String, Object> payload = new HashMap<>();
                            payload.put("audio", audioPayload);

                            nuggetData.put("payload", payload);
                            nuggetData.put("published", true);
                            nuggetData.put("type", "audio-only");
                            // Like the video path, this replaces the whole "payload" child with
                            // the audio entry alone.
                            dbRef.updateChildren(nuggetData);

                            // request transcription
                            HashMap<String, Object> nuggetVideoProcessRequest = new HashMap<>();
                            nuggetVideoProcessRequest.put("createdAt", (new Date()).getTime());
                            nuggetVideoProcessRequest.put("nuggetType", "general");
                            nuggetVideoProcessRequest.put("organization", organizationId);

                            DatabaseReference audioProcessRequestDBRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                                    .child("transcribeRequest")
                                    .child(nuggetId);
                            Logger.logError("NewMessageViewHelper", "DBRef - uploadAudioOffline() : transcribeRequest "+audioProcessRequestDBRef.toString());

                            // Keyed by nuggetId, so a repeated upload replaces the earlier
                            // transcription request.
                            audioProcessRequestDBRef.setValue(nuggetVideoProcessRequest);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Logger.logError("NewMessageViewHelper", "uploadAudio() failed : " + e.getMessage());
                        }
                    });
        }
    }
}
