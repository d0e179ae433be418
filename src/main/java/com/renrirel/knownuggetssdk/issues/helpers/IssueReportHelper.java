/*
 * Loads incident-reporting configuration and records incidents and their media in Firebase.
 * fetchIssueTypes and fetchIssueSeverities make a one-time read of the primary organization's
 * config, fall back to the root config node, and settle a Bolts task; fetchMyIncidents lists the
 * user's own tasklist nuggets. createIncidentNugget pushes a nugget and returns its key, which
 * every upload method takes as nuggetKey. The offline uploads and uploadImages store bytes in
 * Firebase Storage, merge the download URL into that tasklist nugget and push a progress entry.
 * uploadAudio, uploadImage and uploadVideo instead write root nuggets/<key> and report through the
 * static listener fields, which callers set beforehand.
 */
package com.renrirel.knownuggetssdk.issues.helpers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.IssueSeverity;
import com.renrirel.knownuggetssdk.modelClasses.Location;
import com.renrirel.knownuggetssdk.modelClasses.Media;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.incidentreporting.IssuePrefetchData;
import com.renrirel.knownuggetssdk.modelClasses.incidentreporting.IssueType;
import com.renrirel.knownuggetssdk.utils.LocationClient;
import com.renrirel.knownuggetssdk.utils.ImageUtils;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.MediaFileUtils;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Utils methods supporting incident/issue reporting
 */
public class IssueReportHelper {

    static {
        new Handler();
    }

    /**
     * One slot per media kind, read when each storage event fires rather than captured when the
     * upload starts. Setting a new listener redirects the events of uploads already running, and
     * clearing one silences them. Only uploadAudio, uploadImage and uploadVideo read these fields;
     * the offline variants never do.
     */
    public static MediaUploadListener imageCallback, audioCallback, videoCallback;

    /**
     * Get all available incident issue types from database
     *
     * @param context activity context
     */
    public static Task<ArrayList<IssueType>> fetchIssueTypes(final Context context) {

        // Reads clientOrganizations/<org>/config/issues/types first. The root config/issues/types
        // node is read only when the org node's getValue() is null. Every branch ends the task exactly
        // once.
        final TaskCompletionSource<ArrayList<IssueType>> taskSource = new TaskCompletionSource<>();

        String organization = UserUtils.getPrimaryOrgId(context);

        DatabaseReference localOrgIssueTypesRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("clientOrganizations").child(organization).child("config").child("issues").child("types");
        // keepSynced(true) keeps this node mirrored in the local cache, so the one-time read below
        // can still be answered while the device is offline.
        localOrgIssueTypesRef.keepSynced(true);

        Logger.logError("IssueReportHelper", "DBRef - getSeverity()-orgLevelSeverityRef : " + localOrgIssueTypesRef.toString());
        // A single-value listener detaches after its first event. This matters because a second
        // setResult or setCancelled on the same TaskCompletionSource throws IllegalStateException.
        localOrgIssueTypesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Org data that is present but parses to an empty list does not fall back to the
                // root types. It ends in taskSource.setCancelled(), the same as a cancelled read.
                if (dataSnapshot.getValue() != null) {
                    ArrayList<IssueType> issueTypeArrayList = parseIssueTypes(dataSnapshot);
                    if (issueTypeArrayList != null && !issueTypeArrayList.isEmpty()) {
                        taskSource.setResult(issueTypeArrayList);
                    } else {
                        taskSource.setCancelled();
                    }
                } else {
                    // Reached only when the organization node is absent. The root node gets the
                    // same keepSynced call and one-time read. A missing or unparseable root node
                    // also ends cancelled, so callers see one cancelled state for no data, bad
                    // data and read errors alike.
                    DatabaseReference issueTypesRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("config").child("issues").child("types");
                    issueTypesRef.keepSynced(true);

                    Logger.logError("IssueReportHelper", "DBRef - getSeverity()-rootLevelSeverityRef : " + issueTypesRef.toString());

                    issueTypesRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getValue() != null) {
                                ArrayList<IssueType> issueTypeArrayList = parseIssueTypes(dataSnapshot);
                                if (issueTypeArrayList != null && !issueTypeArrayList.isEmpty()) {
                                    taskSource.setResult(issueTypeArrayList);
                                } else {
                                    taskSource.setCancelled();
                                }
                            } else {
                                taskSource.setCancelled();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            taskSource.setCancelled();
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A read error, such as denied permission, is reported as cancellation rather than
                // as a fault, so the DatabaseError never reaches callers.
                taskSource.setCancelled();
            }
        });

        return taskSource.getTask();
    }

    /**
     * Converts each child of the types node into an IssueType through Firebase's bean mapping. A
     * child whose conversion throws is skipped without a trace, so three children with one
     * malformed give a two-item list. If all are malformed the list is empty, which
     * fetchIssueTypes turns into cancellation. Children come in key order because the reference
     * has no query ordering.
     */
    private static ArrayList<IssueType> parseIssueTypes(DataSnapshot dataSnapshot) {
        ArrayList<IssueType> retVal = new ArrayList<>();
        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
            try {
                retVal.add(snapshot.getValue(IssueType.class));
            } catch (Exception e) {

            }
        }
        return retVal;
    }

    /**
     * Get all available severities from database
     *
     * @param context activity context
     */
    public static Task<IssuePrefetchData> fetchIssueSeverities(final Context context) {

        // Same two-level lookup as fetchIssueTypes. The org-level severity config is read first,
        // and root-level config/issues/severity is read only when the org node's getValue() is null.
        final TaskCompletionSource<IssuePrefetchData> taskSource = new TaskCompletionSource<>();

        String organization = UserUtils.getPrimaryOrgId(context);

        DatabaseReference localOrgSeverityRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("clientOrganizations").child(organization).child("config").child("issues").child("severity");
        localOrgSeverityRef.keepSynced(true);

        Logger.logError("IssueReportHelper", "DBRef - getSeverity()-orgLevelSeverityRef : " + localOrgSeverityRef.toString());
        localOrgSeverityRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Unlike fetchIssueTypes, a present node whose severity list parses to nothing
                // still succeeds here with an empty severity list. Only a node that lacks the list
                // key makes parseSeverityData return null, which ends in cancellation.
                if (dataSnapshot.getValue() != null) {
                    IssuePrefetchData issuePrefetchData = parseSeverityData(dataSnapshot);
                    if (issuePrefetchData != null) {
                        taskSource.setResult(issuePrefetchData);
                    } else {
                        taskSource.setCancelled();
                    }
                } else {
                    DatabaseReference localSeverityRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("config").child("issues").child("severity");
                    localSeverityRef.keepSynced(true);
                    Logger.logError("IssueReportHelper", "DBRef - getSeverity()-rootLevelSeverityRef : " + localSeverityRef.toString());

                    localSeverityRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.getValue() != null) {
                                IssuePrefetchData issuePrefetchData = parseSeverityData(dataSnapshot);
                                if (issuePrefetchData != null) {
                                    taskSource.setResult(issuePrefetchData);
                                } else {
                                    taskSource.setCancelled();
                                }
                            } else {
                                taskSource.setCancelled();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            taskSource.setCancelled();

                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                taskSource.setCancelled();
            }
        });

        return taskSource.getTask();
    }

    /**
     * Expects a map shaped like {default: <severity key>, list: {<key>: {name, order, color}}} and
     * returns null when the list key is absent. Otherwise it fills the default name and color from
     * the entry that default points to, then converts every list entry into an IssueSeverity.
     */
    private static IssuePrefetchData parseSeverityData(DataSnapshot dataSnapshot) {
        HashMap<String, Object> issueSeveritiesMap = (HashMap<String, Object>) dataSnapshot.getValue();
        if (issueSeveritiesMap != null) {
            if (issueSeveritiesMap.containsKey("list")) {
                HashMap<String, HashMap<String, Object>> severityList = (HashMap<String, HashMap<String, Object>>) issueSeveritiesMap.get("list");

                IssuePrefetchData prefetchData = new IssuePrefetchData();
                ArrayList<IssueSeverity> severities = new ArrayList<>();

                if (issueSeveritiesMap.containsKey("default")) {
                    // Worked example: default is s2 and list.s2 is {name: High, color: #d00}, so
                    // the name check passes and High becomes the default. If s2 is missing from
                    // list, or its name is null or empty, the fixed fallback Medium is used
                    // instead.
                    if (severityList != null && severityList.get(issueSeveritiesMap.get("default")) != null && severityList.get(issueSeveritiesMap.get("default")).get("name") != null && !((String) severityList.get(issueSeveritiesMap.get("default")).get("name")).isEmpty()) {
                        prefetchData.setDefaultSeverity((String) severityList.get(issueSeveritiesMap.get("default")).get("name"));
                    } else {
                        prefetchData.setDefaultSeverity("Medium");
                    }

                    // The color is resolved independently of the name. An entry with a name but no
                    // color therefore gives its own name paired with the fallback color string.
                    if (severityList != null && severityList.get(issueSeveritiesMap.get("default")) != null && severityList.get(issueSeveritiesMap.get("default")).get("color") != null && !((String) severityList.get(issueSeveritiesMap.get("default")).get("color")).isEmpty()) {
                        prefetchData.setDefaultSeverityColor((String) severityList.get(issueSeveritiesMap.get("default")).get("color"));
                    } else {
                        prefetchData.setDefaultSeverityColor("#56aa4f");
                    }
                } else {
                    // Without a default key both fixed fallbacks apply, even when list holds
                    // entries.
                    prefetchData.setDefaultSeverity("Medium");
                    prefetchData.setDefaultSeverityColor("#56aa4f");
                }

                // Each entry is copied together with its map key. Firebase returns whole numbers
                // as Long and fractional ones as Double, so an order of 2 is accepted. An order of
                // 2.5, or a string order, throws ClassCastException and drops just that entry. The
                // list follows HashMap iteration order, not the order field, and nothing sorts it
                // here.
                for (String key : severityList.keySet()) {
                    try {
                        HashMap<String, Object> severityObject = severityList.get(key);
                        if (severityObject != null) {
                            IssueSeverity severity = new IssueSeverity();
                            severity.setKey(key);
                            severity.setName((String) severityObject.get("name"));
                            severity.setOrder((Long) severityObject.get("order"));
                            severity.setColor((String) severityObject.get("color"));
                            severities.add(severity);
                        }
                    } catch (Exception e) {

                    }
                }
                prefetchData.setSeverityArrayList(severities);
                return prefetchData;
            }
        }
        return null;
    }

    /* Get user's incidents */
    public static Task<ArrayList<FeedListItem>> fetchMyIncidents(final Context context) {
        // Lists tasklist nuggets under the primary org whose "author" equals
        // Helper.getUser(context).getUid().
        String organization = UserUtils.getPrimaryOrgId(context);
        DatabaseReference nuggetRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("clientOrganizations").child(organization).child("nuggets").child("tasklist");

        Logger.logError("IssueReportHelper", "DBRef - getMyIncidents() : " + nuggetRef.toString());

        // equalTo on the author child lets the server return only nuggets written by this uid,
        // which matches the author field createIncidentNugget sets.
        final Query incidentsQuery = nuggetRef.orderByChild("author").equalTo(Helper.getUser(context).getUid());

        final TaskCompletionSource<ArrayList<FeedListItem>> taskSource = new TaskCompletionSource<>();

        incidentsQuery.keepSynced(true);
        // A persistent listener that removes itself on its first event acts as a one-time read.
        // The removal stops later changes to these nuggets from calling setResult again on an
        // already completed task.
        incidentsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                incidentsQuery.removeEventListener(this);
                ArrayList<FeedListItem> retVal = new ArrayList<>();
                if (dataSnapshot.getValue() != null)
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        if (snapshot.getValue() != null) {
                            // Only map-valued children are converted; a scalar child under
                            // tasklist is skipped rather than passed to the Nugget mapper.
                            if (snapshot.getValue().getClass() == HashMap.class) {
                                try {
                                    Nugget nugget = snapshot.getValue(Nugget.class);
                                    if (nugget != null) {
                                        nugget.setKey(snapshot.getKey());
                                        // Nuggets without a status are left out. Because the query
                                        // matched this user's uid, every item gets the current
                                        // user as author, taken from Helper.currentUser or else
                                        // from shared preferences. If both are null the author
                                        // stays unset.
                                        if (nugget.getStatus() != null) {
                                            FeedListItem item = new FeedListItem();
                                            item.setNugget(nugget);
                                            if (Helper.currentUser != null) {
                                                item.setAuthor(Helper.currentUser);
                                            } else if (Helper.getUserFromSharedPrefs(context) != null) {
                                                item.setAuthor(Helper.getUserFromSharedPrefs(context));
                                            }
                                            retVal.add(item);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                // Completes successfully in every data case, with an empty list when nothing
                // matched. Callers can tell failure apart from having no incidents only through
                // the error path below.
                taskSource.setResult(retVal);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // The try catches the IllegalStateException that setError throws when onDataChange
                // has already completed this task.
                try {
                    incidentsQuery.removeEventListener(this);
                    taskSource.setError(databaseError.toException());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
        return taskSource.getTask();
    }

    /**
     * The six set and clear methods only assign the static slots. A listener set after an upload
     * has started still receives that upload's later events, but not the ones already fired.
     */
    public static void setAudioCallback(MediaUploadListener callback) {
        IssueReportHelper.audioCallback = callback;
    }

    public static void clearAudioCallback() {
        IssueReportHelper.audioCallback = null;
    }

    public static void setImageCallback(MediaUploadListener callback) {
        IssueReportHelper.imageCallback = callback;
    }

    public static void clearImageCallback() {
        IssueReportHelper.imageCallback = null;
    }

    public static void setVideoCallback(MediaUploadListener callback) {
        IssueReportHelper.videoCallback = callback;
    }

    public static void clearVideoCallback() {
        IssueReportHelper.videoCallback = null;
    }

    /**
     * Decodes each Media URI into a bitmap through MediaStore and compresses it with
     * ImageUtils.compressToJpeg, all on the calling thread. Order follows HashMap key iteration,
     * not insertion order. An item whose read throws IOException is dropped, so four media with
     * one unreadable URI give three byte arrays. Null or empty input gives an empty list.
     */
    public static ArrayList<byte[]> convertMediaToBytes(final Context context, HashMap<String, Media> mediaList) {
        ArrayList<byte[]> fileBytes = new ArrayList<>();
        if (mediaList != null && !mediaList.isEmpty()) {
            for (String key : mediaList.keySet()) {
                Media media = mediaList.get(key);
                try {
                    byte[] imageBytes = ImageUtils.compressToJpeg(MediaStore.Images.Media.getBitmap(context.getContentResolver(), media.getUri()), 50);
                    fileBytes.add(imageBytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileBytes;
    }

    /**
     * Starts from an empty array and keeps it for a null path or when the read throws, so callers
     * cannot tell an empty file from a failed read. readUriBytes below returns null in the same
     * cases.
     */
    public static byte[] readFileBytes(String audioPath) {
        byte[] audioBytes = new byte[0];
        if (audioPath != null) {
            try {
                audioBytes = MediaFileUtils.readFileBytes(new File(audioPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return audioBytes;
    }

    /**
     * Returns null for a null URI or when MediaFileUtils.readBytesFromUri throws, unlike
     * readFileBytes, which returns an empty array.
     */
    public static byte[] readUriBytes(Context context, Uri audioUri) {
        byte[] audioBytes = null;
        if (audioUri != null) {
            try {
                audioBytes = MediaFileUtils.readBytesFromUri(context, audioUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return audioBytes;
    }

    /**
     * Uploads under <bucket>/<organization>/<nuggetKey>/. The name looks like
     * <uid>_image_2_1234.jpg for id 2 at millis 1234; the timestamp keeps repeated uploads of one
     * id from sharing a name. The task fails if the upload or URL step fails. With no user it
     * stays pending and continuations never run.
     */
    private static Task<HashMap<String, Object>> uploadIssueImage(final Context context, final String nuggetKey, final byte[] data, final int id) {
        // The user object supplies the organization segment of the storage path, while the uid
        // segment comes from Helper.getUser(context). Both must resolve for the path to be built.
        User user = Helper.currentUser;
        if (user == null) {
            user = Helper.getUserFromSharedPrefs(context);
        }
        final TaskCompletionSource<HashMap<String, Object>> taskSource = new TaskCompletionSource<>();
        if (user != null) {
            final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
            final StorageReference storageReference = FirebaseStorage
                    .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReferenceFromUrl("gs://" + options.getStorageBucket())
                    .child(user.getOrganization())
                    .child(nuggetKey)
                    .child(Helper.getUser(context).getUid() + "_image_" + Integer.toString(id) + "_" + System.currentTimeMillis()
                            + ".jpg");


            // onSuccessTask runs the download URL lookup only after the bytes are stored, so the
            // listeners below see one combined task.
            final UploadTask uploadTask = storageReference.putBytes(data);
            uploadTask.onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                @Override
                public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                    return storageReference.getDownloadUrl();
                }
            }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri downloadUrl) {
                    final String realUrl = downloadUrl.toString();
                    // The result map carries the bucket, the content type, the size in bytes and
                    // the download URL. uploadImages later adds type before the map is written to
                    // the database.
                    final HashMap<String, Object> dataMap = new HashMap<>();
                    dataMap.put("bucket", options.getStorageBucket());
                    dataMap.put("contentType", "image/jpeg");
                    dataMap.put("size", data.length);
                    dataMap.put("url", realUrl);

                    taskSource.setResult(dataMap);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    taskSource.setError(exception);
                }
            });
        }
        return taskSource.getTask();
    }

    public static void uploadImages(final Context context, final String nuggetKey, final ArrayList<byte[]> images) {

        // For one image, the uploaded map is written through uploadImageOffline and then through
        // appendMediaUpdate, a progress entry with a one-element payload. getResult() on a failed
        // Bolts task returns null, so a failed upload writes nothing and raises no error.
        if (images.size() == 1) {
            uploadIssueImage(context, nuggetKey, images.get(0), 0).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                @Override
                public Object then(Task<HashMap<String, Object>> task) {
                    if (task.getResult() != null) {
                        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
                        list.add(task.getResult());
                        uploadImageOffline(context, nuggetKey, list);
                        // type is added only after the map was handed to uploadImageOffline, so
                        // here it reaches the progress update. In the branch below it is set
                        // before both writes.
                        task.getResult().put("type", "image");
                        appendMediaUpdate(context, nuggetKey, task.getResult());
                    }
                    return null;
                }
            });
        } else {
            // Shared by all callbacks, with entries appended in completion order, not by index.
            // Once every upload has finished, the images that succeeded are written together. An
            // empty images list writes nothing.
            final ArrayList<HashMap<String, Object>> list = new ArrayList<>();
            // A one-element array lets the anonymous continuations change a counter captured as
            // final. It counts failures as well as successes, so the writes fire once, after the
            // last upload finishes. Example: with three images and the second failing, finished
            // reaches 3 holding two maps, and those two are written.
            final int[] finished = {0};
            for (int i = 0; i < images.size(); i++) {
                // The loop index becomes the id in the storage file name. Images therefore get ids
                // 0, 1, 2 in list order, even though their maps join the shared list in completion
                // order.
                uploadIssueImage(context, nuggetKey, images.get(i), i).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                    @Override
                    public Object then(Task<HashMap<String, Object>> task) {
                        finished[0]++;
                        if (task.getResult() != null) {
                            task.getResult().put("type", "image");
                            list.add(task.getResult());
                        }
                        if (finished[0] == images.size() && !list.isEmpty()) {
                            uploadImageOffline(context, nuggetKey, list);
                            appendIssueImageUpdate(context, nuggetKey, list);
                        }
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Merges the uploaded image maps into the tasklist nugget and marks it published with type
     * incident-image-text. The path uses the user's organization, whereas createIncidentNugget
     * uses UserUtils.getPrimaryOrgId. These must name the same organization for the update to
     * reach the created nugget.
     */
    private static void uploadImageOffline(final Context context, final String nuggetKey, final ArrayList<HashMap<String, Object>> imageUrlMapList) {
        User user = UserUtils.getCurrentUser(context);
        if (user != null) {
            DatabaseReference clientOrgRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("clientOrganizations").child(user.getOrganization());

            // add to issue images
            DatabaseReference issueNuggetRef = clientOrgRef.child("nuggets").child("tasklist").child(nuggetKey);

            ArrayList<HashMap<String, Object>> imageList = new ArrayList<>();

            // The copy keeps the order. The Realtime Database stores a Java list as children keyed
            // 0, 1, 2 and so on.
            for (int i = 0; i < imageUrlMapList.size(); i++) {
                imageList.add(i, imageUrlMapList.get(i));
            }

            HashMap<String, Object> nuggetPayload = new HashMap<>();
            nuggetPayload.put("images", imageList);

            // update incident nugget
            HashMap<String, Object> hashMapIssueImageNuggetUpdate = new HashMap<>();
            // updateChildren replaces each named child whole. Payload becomes exactly this images
            // list, replacing any audio or video already stored under payload, while the other
            // nugget fields stay.
            hashMapIssueImageNuggetUpdate.put("payload", nuggetPayload);
            hashMapIssueImageNuggetUpdate.put("published", true);
            hashMapIssueImageNuggetUpdate.put("type", "incident-image-text");

            Logger.logError("IssueReportHelper", "DBRef - uploadImageOffline() - after upload success : " + issueNuggetRef.toString());

            issueNuggetRef.updateChildren(hashMapIssueImageNuggetUpdate);
        }
    }

    /**
     * Pushes one progress entry that carries all images of a batch, unlike appendMediaUpdate,
     * which wraps a single map. It always sets userId, whereas appendMediaUpdate skips an empty
     * key.
     */
    private static void appendIssueImageUpdate(final Context context, final String nuggetKey, final ArrayList<HashMap<String, Object>> imageUrlMapList) {
        User user = UserUtils.getCurrentUser(context);
        if (user != null) {
            HashMap<String, Object> imageUpdate = new HashMap<>();

            // The display name is included only when a first name exists; the last name is
            // appended as it stands.
            if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
                imageUpdate.put("name", user.getFirstName() + " " + user.getLastName());
            }
            // ServerValue.TIMESTAMP is a placeholder the server replaces with its own clock, so
            // entries sort by server time even when device clocks disagree.
            imageUpdate.put("timestamp", ServerValue.TIMESTAMP);
            imageUpdate.put("type", "image");
            imageUpdate.put("userId", user.getKey());

            ArrayList<HashMap<String, Object>> imageList = new ArrayList<>();

            for (int i = 0; i < imageUrlMapList.size(); i++) {
                imageList.add(i, imageUrlMapList.get(i));
            }

            imageUpdate.put("payload", imageList);

            DatabaseReference mediaReportedUpdateRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("clientOrganizations").child(user.getOrganization()).child("issues").child("progress").child(nuggetKey).child("updates");

            Logger.logError("IssueReportHelper", "DBRef - updateIssueImageDetail() : " + mediaReportedUpdateRef.toString());

            // push() creates a child with a chronologically ordered unique key, so each call
            // appends an entry instead of overwriting earlier updates.
            mediaReportedUpdateRef.push().setValue(imageUpdate);
        }
    }

    /**
     * Does the same decoding and compression as convertMediaToBytes on the calling thread, then
     * wraps the list in a task that has already completed by the time it is returned.
     */
    public static Task<ArrayList<byte[]>> loadMediaImagesAsync(final Context context, HashMap<String, Media> mediaList) {
        final TaskCompletionSource<ArrayList<byte[]>> taskSource = new TaskCompletionSource<>();
        ArrayList<byte[]> fileBytes = new ArrayList<>();
        if (mediaList != null && !mediaList.isEmpty()) {
            for (String key : mediaList.keySet()) {
                Media media = mediaList.get(key);
                try {
                    byte[] imageBytes = ImageUtils.compressToJpeg(MediaStore.Images.Media.getBitmap(context.getContentResolver(), media.getUri()), 50);
                    fileBytes.add(imageBytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        taskSource.setResult(fileBytes);
        return taskSource.getTask();
    }

    /**
     * Reads the whole file on the calling thread and returns a completed task holding the bytes,
     * or an empty array for a null path or a failed read. The task never ends in error.
     */
    public static Task<byte[]> loadFileBytesAsync(final Context context, final String audioPath) {
        byte[] audioBytes = new byte[0];
        final TaskCompletionSource<byte[]> taskSource = new TaskCompletionSource<>();
        if (audioPath != null) {
            try {
                audioBytes = MediaFileUtils.readFileBytes(new File(audioPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        taskSource.setResult(audioBytes);
        return taskSource.getTask();
    }

    /**
     * Same as the overload above: the bytes are read before the method returns, and the task
     * always succeeds, holding an empty array when reading fails.
     */
    public static Task<byte[]> loadFileBytesAsync(final String audioPath) {
        byte[] audioBytes = new byte[0];
        final TaskCompletionSource<byte[]> taskSource = new TaskCompletionSource<>();
        if (audioPath != null) {
            try {
                audioBytes = MediaFileUtils.readFileBytes(new File(audioPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        taskSource.setResult(audioBytes);
        return taskSource.getTask();
    }

    /**
     * The storage name is fixed per user and nugget (<uid>_audio.m4a), so a second audio upload for
     * the same nugget replaces the stored object. Nothing is reported back. Nothing happens
     * without a user or on failure.
     */
    public static void uploadAudioOffline(final Context context, final String nuggetKey, final byte[] audioData, final long duration) {
        // Prefers the in-memory user and falls back to shared preferences without storing the
        // result back, unlike uploadAudio, which assigns Helper.currentUser.
        User user = Helper.currentUser;
        if (user == null) {
            user = Helper.getUserFromSharedPrefs(context);
        }
        if (user != null) {
            final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();

            final StorageReference storageReference = FirebaseStorage
                    .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReferenceFromUrl("gs://" + options.getStorageBucket())
                    .child(user.getOrganization())
                    .child(nuggetKey)
                    .child(Helper.getUser(context).getUid() + "_audio.m4a");

            // Only a success listener is attached. A failed upload or URL lookup therefore leaves
            // the nugget and progress entries untouched.
            final UploadTask uploadTask = storageReference.putBytes(audioData);
            uploadTask.onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                @Override
                public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                    return storageReference.getDownloadUrl();
                }
            }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri downloadUrl) {
                    final String realUrl = downloadUrl.toString();
                    final HashMap<String, Object> dataMap = new HashMap<>();
                    dataMap.put("bucket", options.getStorageBucket());
                    dataMap.put("contentType", "audio/x-m4a");
                    dataMap.put("length", duration);
                    dataMap.put("size", audioData.length);
                    dataMap.put("url", realUrl);

                    // The database side uses the primary org id, while the storage path above uses
                    // user.getOrganization(). The nugget written by createIncidentNugget sits
                    // under the primary org.
                    String organization = UserUtils.getPrimaryOrgId(context);
                    DatabaseReference clientOrgRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("clientOrganizations").child(organization);

                    // update issue nugget
                    DatabaseReference issueNuggetRef = clientOrgRef.child("nuggets").child("tasklist").child(nuggetKey);

                    // Audio always occupies key 0 of payload.audio, giving one audio slot per
                    // nugget to match the single storage object.
                    HashMap<String, Object> audioMap = new HashMap<>();
                    audioMap.put("0", dataMap);

                    HashMap<String, Object> payloadMap = new HashMap<>();
                    payloadMap.put("audio", audioMap);

                    // update incident nugget
                    HashMap<String, Object> hashMapIssueNuggetUpdate = new HashMap<>();
                    // Because payload is a key of updateChildren, this replaces the whole payload
                    // child and leaves only the audio entry there. The nugget type becomes
                    // incident-audio-only.
                    hashMapIssueNuggetUpdate.put("payload", payloadMap);
                    hashMapIssueNuggetUpdate.put("published", true);
                    hashMapIssueNuggetUpdate.put("type", "incident-audio-only");

                    Logger.logError("IssueReportHelper", "DBRef - uploadAudioOffline() - after upload success : " + issueNuggetRef.toString());

                    issueNuggetRef.updateChildren(hashMapIssueNuggetUpdate);

                    // setValue on transcribeRequest/<nuggetKey> replaces any earlier request for
                    // this nugget. createdAt is the device clock in epoch milliseconds, unlike the
                    // server timestamp used in progress entries.
                    HashMap<String, Object> transcribeRequest = new HashMap<>();
                    transcribeRequest.put("createdAt", new Date().getTime());
                    transcribeRequest.put("nuggetType", "tasklist");
                    transcribeRequest.put("organization", organization);

                    DatabaseReference transcribeRequestRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("transcribeRequest").child(nuggetKey);

                    transcribeRequestRef.setValue(transcribeRequest);

                    Logger.logError("IssueReportHelper", "DBRef - uploadAudioOffline() - transcribeRequestRef : " + transcribeRequestRef.toString());

                    // type is added for the progress entry, since appendMediaUpdate copies that
                    // entry's type field from this map.
                    dataMap.put("type", "audio");
                    appendMediaUpdate(context, nuggetKey, dataMap);
                }
            });
        }
    }

    /**
     * Unlike uploadAudioOffline, this writes to root nuggets/<nuggetKey> and stores the file at
     * <organization>/<uid>/<nuggetKey>_audio.m4a. It reports through audioCallback, and the
     * returned UploadTask lets the caller pause or cancel.
     */
    public static com.google.firebase.storage.UploadTask uploadAudio(final Context context, final String nuggetKey, final byte[] audioData, final long duration) {

        final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();

        // Fills the shared Helper.currentUser from shared preferences when it is empty, so later
        // code that reads that field sees the stored user.
        if (Helper.currentUser == null) {
            Helper.currentUser = Helper.getUserFromSharedPrefs(context);
        }

        // Stored as <organization>/<uid>/<nuggetKey>_audio.m4a, so repeating an upload for one
        // nugget replaces the same object.
        final StorageReference storageReference = FirebaseStorage
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReferenceFromUrl("gs://" + options.getStorageBucket())
                .child(Helper.currentUser.getOrganization())
                .child(Helper.getUser(context).getUid())
                .child(nuggetKey + "_audio.m4a");

        UploadTask uploadTask = storageReference.putBytes(audioData);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Skipping a zero total avoids dividing by it. Example: 512 of 2048 bytes
                // transferred reports 25.0.
                if (taskSnapshot.getTotalByteCount() > 0) {
                    if (audioCallback != null) {
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        IssueReportHelper.audioCallback.onMediaUploadProgress(progress);
                    }
                    Log.d("AUDIOPROGRESS", "Trans: " + taskSnapshot.getBytesTransferred() + " Total:" + taskSnapshot.getTotalByteCount());
                }
            }
        });
        // Cancelling the audio upload is reported through onMediaUploadError. In this method
        // onMediaUploadCancelled is tied to pausing instead.
        uploadTask.addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                if (audioCallback != null) {
                    audioCallback.onMediaUploadError();
                }
            }
        });

        // Pausing is treated as abandoning the report. removeNugget deletes the tasklist nugget
        // under the primary organization, not the root nuggets/<nuggetKey> node this method
        // writes, and the listener hears onMediaUploadCancelled.
        uploadTask.addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                removeNugget(context, nuggetKey);
                if (audioCallback != null) {
                    audioCallback.onMediaUploadCancelled();
                }
            }
        });

        // The failure listener is attached to the chained task, so it covers both a failed upload
        // and a failed download URL lookup.
        uploadTask.onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                return storageReference.getDownloadUrl();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                if (audioCallback != null) {
                    audioCallback.onMediaUploadError();
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri downloadUrl) {
                final String realUrl = downloadUrl.toString();
                final HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("bucket", options.getStorageBucket());
                dataMap.put("contentType", "audio/x-m4a");
                dataMap.put("length", duration);
                dataMap.put("size", audioData.length);
                dataMap.put("url", realUrl);
                // The completion listener runs whether or not databaseError is set. The transcribe
                // request, the published flag and onMediaUploaded therefore follow even after a
                // failed write of the audio entry.
                FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("nuggets").child(nuggetKey).child("payload").child("audio").child("0").setValue(dataMap, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        // start transcoding
                        Date date = new Date();
                        // Only createdAt is written here, unlike uploadAudioOffline, which also
                        // stores nuggetType and organization in the request.
                        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("transcribeRequest").child(nuggetKey).child("createdAt").setValue(date.getTime());
                        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("nuggets").child(nuggetKey).child("published").setValue(true);
                        if (audioCallback != null) {
                            audioCallback.onMediaUploaded(dataMap);
                        }
                    }
                });
            }
        });

        return uploadTask;
    }

    /**
     * Follows the pattern of uploadAudio with image content, except that it has no cancellation
     * listener and its success path checks isCanceled. The file name carries the id but no
     * timestamp, so re-uploading one id replaces the stored object.
     */
    public static com.google.firebase.storage.UploadTask uploadImage(final Context context, final String nuggetKey, final byte[] imageData, final int id) {
        final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();

        if (Helper.currentUser == null) {
            Helper.currentUser = Helper.getUserFromSharedPrefs(context);
        }

        final StorageReference storageReference = FirebaseStorage
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReferenceFromUrl("gs://" + options.getStorageBucket())
                .child(Helper.currentUser.getOrganization())
                .child(Helper.getUser(context).getUid())
                .child(nuggetKey + "_image_" + Integer.toString(id) + ".jpg");

        final UploadTask uploadTask = storageReference.putBytes(imageData);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                if (
                        imageCallback != null) {
                    // Example: 300 of 1200 bytes transferred reports 25.0.
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                    IssueReportHelper.imageCallback.onMediaUploadProgress(progress);
                }
                Log.d("AUDIOPROGRESS", "Trans: " + taskSnapshot.getBytesTransferred() + " Total:" + taskSnapshot.getTotalByteCount());
            }
        });

        // As in uploadAudio, a pause deletes the tasklist nugget through removeNugget and reports
        // onMediaUploadCancelled.
        uploadTask.addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                removeNugget(context, nuggetKey);
                if (imageCallback != null) {
                    imageCallback.onMediaUploadCancelled();
                }
            }
        });

        uploadTask.onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                return storageReference.getDownloadUrl();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                if (imageCallback != null) {
                    imageCallback.onMediaUploadError();
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri downloadUrl) {
                // The database writes run only when uploadTask.isCanceled() is false.
                if (!uploadTask.isCanceled()) {
                    final String realUrl = downloadUrl.toString();
                    final HashMap<String, Object> dataMap = new HashMap<>();
                    dataMap.put("bucket", options.getStorageBucket());
                    dataMap.put("contentType", "image/jpeg");
                    dataMap.put("size", imageData.length);
                    dataMap.put("url", realUrl);
                    // Each image goes to payload/images/<id>. With id 2 the map lands at
                    // nuggets/<nuggetKey>/payload/images/2, so the ids from one batch fill
                    // separate slots.
                    FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("nuggets").child(nuggetKey).child("payload").child("images").child(Integer.toString(id)).setValue(dataMap, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            // published is set once the image write completes, whatever
                            // databaseError holds, and only then does the listener receive the
                            // map.
                            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("nuggets").child(nuggetKey).child("published").setValue(true);
                            if (imageCallback != null) {
                                imageCallback.onMediaUploaded(dataMap);
                            }
                        }
                    });
                }
            }
        });

        return uploadTask;
    }

    /**
     * Uses the fixed name <uid>_video.mp4 per nugget and sends metadata built from "video/mp4" with
     * the bytes. Otherwise follows uploadAudioOffline, but queues videoProcessRequest instead of
     * transcribeRequest.
     */
    public static void uploadVideoOffline(final Context context, final String nuggetKey, final byte[] videoData, final int duration) {
        // Same user fallback as uploadAudioOffline; with no user, nothing is uploaded.
        User user = Helper.currentUser;
        if (user == null) {
            user = Helper.getUserFromSharedPrefs(context);
        }
        if (user != null) {
            final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();

            final StorageReference storageReference = FirebaseStorage
                    .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReferenceFromUrl("gs://" + options.getStorageBucket())
                    .child(user.getOrganization())
                    .child(nuggetKey)
                    .child(Helper.getUser(context).getUid() + "_video.mp4");

            StorageMetadata.Builder metaDataBuilder = new StorageMetadata.Builder();
            metaDataBuilder.setContentType("video/mp4");
            // The content type is set on the storage object itself, so the stored file is served
            // as video/mp4. The offline audio and image uploads send no such metadata.
            final UploadTask uploadTask = storageReference.putBytes(videoData, metaDataBuilder.build());
            uploadTask.onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                @Override
                public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                    return storageReference.getDownloadUrl();
                }
            }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri downloadUrl) {
                    final String realUrl = downloadUrl.toString();
                    final HashMap<String, Object> dataMap = new HashMap<>();
                    dataMap.put("bucket", options.getStorageBucket());
                    dataMap.put("contentType", "video/mp4");
                    dataMap.put("length", duration);
                    dataMap.put("size", videoData.length);
                    dataMap.put("url", realUrl);

                    String organization = UserUtils.getPrimaryOrgId(context);
                    DatabaseReference clientOrgRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("clientOrganizations").child(organization);

                    // update issue nugget
                    DatabaseReference issueNuggetRef = clientOrgRef.child("nuggets").child("tasklist").child(nuggetKey);
                    // Video takes the single slot 0 of payload.video. As with audio, the payload
                    // update replaces the whole payload child.
                    HashMap<String, Object> videoMap = new HashMap<>();
                    videoMap.put("0", dataMap);

                    HashMap<String, Object> payloadMap = new HashMap<>();
                    payloadMap.put("video", videoMap);

                    // update incident nugget
                    HashMap<String, Object> hashMapIssueNuggetUpdate = new HashMap<>();
                    hashMapIssueNuggetUpdate.put("payload", payloadMap);
                    hashMapIssueNuggetUpdate.put("published", true);
                    hashMapIssueNuggetUpdate.put("type", "incident-video-only");

                    Logger.logError("IssueReportHelper", "DBRef - uploadVideoOffline() - after upload success : " + issueNuggetRef.toString());

                    issueNuggetRef.updateChildren(hashMapIssueNuggetUpdate);

                    // start transcoding
                    HashMap<String, Object> videoProcessRequest = new HashMap<>();
                    videoProcessRequest.put("createdAt", new Date().getTime());
                    videoProcessRequest.put("nuggetType", "tasklist");
                    videoProcessRequest.put("organization", organization);

                    DatabaseReference videoProcessRequestRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("videoProcessRequest").child(nuggetKey);

                    videoProcessRequestRef.setValue(videoProcessRequest);

                    Logger.logError("IssueReportHelper", "DBRef - uploadVideoOffline() - videoProcessRequestRef : " + videoProcessRequestRef.toString());

                    // type video is added for appendMediaUpdate, which copies it into the progress
                    // entry.
                    dataMap.put("type", "video");
                    appendMediaUpdate(context, nuggetKey, dataMap);
                }
            });
        }
    }

    public static com.google.firebase.storage.UploadTask uploadVideo(final Context context, final String nuggetKey, final byte[] videoData, final int duration) {

        final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();

        // As in uploadAudio, the shared Helper.currentUser is filled from shared preferences when
        // it is empty.
        if (Helper.currentUser == null) {
            Helper.currentUser = Helper.getUserFromSharedPrefs(context);
        }

        // Stored as <organization>/<uid>/<nuggetKey>_video.mp4 in the user's folder, one object
        // per nugget.
        final StorageReference storageReference = FirebaseStorage
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReferenceFromUrl("gs://" + options.getStorageBucket())
                .child(Helper.currentUser.getOrganization())
                .child(Helper.getUser(context).getUid())
                .child(nuggetKey + "_video.mp4");

        StorageMetadata.Builder metaDataBuilder = new StorageMetadata.Builder();
        metaDataBuilder.setContentType("video/mp4");

        UploadTask uploadTask = storageReference.putBytes(videoData, metaDataBuilder.build());

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                if (videoCallback != null) {
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                    IssueReportHelper.videoCallback.onMediaUploadProgress(progress);
                }
                Log.d("AUDIOPROGRESS", "Trans: " + taskSnapshot.getBytesTransferred() + " Total:" + taskSnapshot.getTotalByteCount());
            }
        });

        uploadTask.addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                removeNugget(context, nuggetKey);
                if (videoCallback != null) {
                    videoCallback.onMediaUploadCancelled();
                }
            }
        });


        // The listeners hang off the chained task. Cancellation of the upload passes through
        // onSuccessTask and reports onMediaUploadCancelled, while a failed upload or URL lookup
        // reports onMediaUploadError.
        uploadTask.onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                return storageReference.getDownloadUrl();
            }
        }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                if (videoCallback != null) {
                    videoCallback.onMediaUploadCancelled();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                if (videoCallback != null) {
                    videoCallback.onMediaUploadError();
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri downloadUrl) {
                final String realUrl = downloadUrl.toString();
                final HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("bucket", options.getStorageBucket());
                dataMap.put("contentType", "video/mp4");
                dataMap.put("length", duration);
                dataMap.put("size", videoData.length);
                dataMap.put("url", realUrl);
                // As in uploadAudio, the completion listener runs even when the write fails. It
                // then queues the video processing request, sets published and reports
                // onMediaUploaded.
                FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("nuggets").child(nuggetKey).child("payload").child("video").child("0").setValue(dataMap, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        // start transcoding
                        Date date = new Date();
                        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("videoProcessRequest").child(nuggetKey).child("createdAt").setValue(date.getTime());
                        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("nuggets").child(nuggetKey).child("published").setValue(true);
                        if (videoCallback != null) {
                            videoCallback.onMediaUploaded(dataMap);
                        }
                    }
                });
            }
        });

        return uploadTask;
    }

    /**
     * Builds the incident record and pushes it under the primary organization's tasklist. The
     * returned task already holds the new key before the write is confirmed. The resolved user
     * must be non-null, since its name and organization are read directly.
     */
    public static Task<String> createIncidentNugget(final Context context, final String title, final String description, final String resolution, final boolean no_action_reqd, String incidentLocation, String incidentType, Location gpsLocation, String severity, String severityColor) {

        final User user = UserUtils.getCurrentUser(context);
        final TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();

        Date d = new Date();
        final HashMap<String, Object> nuggetData = new HashMap<>();

        HashMap<String, Object> preferenceData = new HashMap<>();

        HashMap<String, Object> gpsData;

        // location is written only when gpsLocation is given; otherwise the field is absent rather
        // than null.
        if (gpsLocation != null) {
            gpsData = new HashMap<>();
            gpsData.put("latitude", gpsLocation.getLatitude());
            gpsData.put("longitude", gpsLocation.getLongitude());
            gpsData.put("address", gpsLocation.getAddress());
            nuggetData.put("location", gpsData);
        }

        preferenceData.put("allowComments", false);
        nuggetData.put("author", Helper.getUser(context).getUid());
        // authorName joins the first and last names with a space.
        nuggetData.put("authorName", user.getFirstName() + " " + user.getLastName());
        nuggetData.put("createdAt", d.getTime());
        nuggetData.put("isReply", false);
        nuggetData.put("incidentLocation", incidentLocation);

        // The type picker's placeholder text counts as no selection. When incidentType equals the
        // select_issue_type string, ignoring case, the field is left out. incidentType must not be
        // null.
        if (!incidentType.equalsIgnoreCase(context.getString(StringResources.select_issue_type))) {
            nuggetData.put("incidentType", incidentType);
        }
        nuggetData.put("likes", 0);
        nuggetData.put("name", title);
        nuggetData.put("notes", description);
        nuggetData.put("type", "incident-text-only");
        // private takes the no-action-required flag, and status starts as open. fetchMyIncidents
        // lists only nuggets that have a status, so this field is what makes the incident appear
        // there.
        nuggetData.put("private", no_action_reqd);
        nuggetData.put("published", true);
        nuggetData.put("organization", user.getOrganization());
        nuggetData.put("status", "open");
        nuggetData.put("preferences", preferenceData);
        nuggetData.put("classificationType", "tasklist");

        // severity and severityColor are stored only when non-empty. Callers can pass the defaults
        // from fetchIssueSeverities, or nothing.
        if (severity != null && !severity.isEmpty()) {
            nuggetData.put("severity", severity);
        }

        if (severityColor != null && !severityColor.isEmpty()) {
            nuggetData.put("severityColor", severityColor);
        }

        String organization = UserUtils.getPrimaryOrgId(context);

        DatabaseReference dbRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("clientOrganizations").child(organization).child("nuggets").child("tasklist");
        // push() generates the key on the device, so the key is known at once and stays valid even
        // if the write is only queued while offline.
        DatabaseReference childRef = dbRef.push();

        Logger.logError("IssueReportHelper", "DBRef - createIncidentNuggetOffline() : " + childRef.toString());

        String nuggetKey = childRef.getKey();

        // setValue is not awaited. The local write is applied and queued, and this method never
        // sees any server-side failure.
        childRef.setValue(nuggetData);

        if (!taskSource.getTask().isCompleted()) {
            taskSource.setResult(nuggetKey);
        }
        return taskSource.getTask();
    }

    /**
     * Resolves with the location delivered to LocationClient's last-location callback. The
     * listener is installed before init and fetchLastLocation, so a callback during those calls is
     * not missed. A null location resolves the task with null rather than an error, so callers
     * must check the result.
     */
    public static Task<android.location.Location> getCurrentLocation(Context context) {
        final TaskCompletionSource<android.location.Location> taskSource = new TaskCompletionSource<>();
        LocationClient.getInstance().reset();
        LocationClient.getInstance().setLastLocationListener(new LocationClient.LastLocationListener() {
            @Override
            public void onLastLocation(android.location.Location location, boolean fromProvider) {
                if (location == null) {
                    taskSource.setResult((android.location.Location) null);
                } else {
                    taskSource.setResult(location);
                }
            }
        });
        LocationClient.getInstance().init(context);
        LocationClient.getInstance().fetchLastLocation();
        return taskSource.getTask();
    }

    public static void removeNugget(final Context context, String nuggetKey) {

        // Null or empty keys are ignored. The path is clientOrganizations/<primary
        // org>/nuggets/tasklist/<nuggetKey>, where createIncidentNugget writes the incident.
        if (nuggetKey != null && !nuggetKey.isEmpty()) {
            String organization = UserUtils.getPrimaryOrgId(context);
            // removeValue is not awaited, and its outcome is not reported.
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("clientOrganizations").child(organization).child("nuggets").child("tasklist").child(nuggetKey).removeValue();
        }
    }

    /**
     * Pushes one progress entry whose payload is a one-element list holding mediaMap and whose
     * type is copied from mediaMap's type key. userId is written only when the user key is
     * non-empty.
     */
    private static void appendMediaUpdate(final Context context, final String nuggetKey, HashMap<String, Object> mediaMap) {
        User user = UserUtils.getCurrentUser(context);
        if (user != null) {
            HashMap<String, Object> mediaUpdate = new HashMap<>();

            if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
                mediaUpdate.put("name", user.getFirstName() + " " + user.getLastName());
            }

            mediaUpdate.put("timestamp", ServerValue.TIMESTAMP);
            mediaUpdate.put("type", mediaMap.get("type"));
            if (!user.getKey().isEmpty()) {
                mediaUpdate.put("userId", user.getKey());
            }
            ArrayList<HashMap<String, Object>> mediaList = new ArrayList<>();

            mediaList.add(0, mediaMap);

            mediaUpdate.put("payload", mediaList);
            // The organization segment comes from the user, the same as in appendIssueImageUpdate,
            // so both kinds of entry share one updates list per nugget.
            DatabaseReference mediaReportedUpdateRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("clientOrganizations").child(user.getOrganization()).child("issues").child("progress").child(nuggetKey).child("updates");

            Logger.logError("IssueReportHelper", "DBRef - updateIssueMediaDetail() : " + mediaReportedUpdateRef.toString());

            mediaReportedUpdateRef.push().setValue(mediaUpdate);

        }
    }
}
