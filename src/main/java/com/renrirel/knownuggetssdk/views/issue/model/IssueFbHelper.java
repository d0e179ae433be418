/*
 * Writes an issue's records to the Firebase Realtime Database, watches some of them, and uploads
 * issue media to Firebase Storage. Most paths start at
 * clientOrganizations/<org>/issues/progress/<issueKey> or nuggets/tasklist/<issueKey>. Each media
 * upload stores the bytes under org/uid/<issueKey>_<kind>_<millis>, fetches the download URL, then
 * pushes an "updates" entry or gives a payload map to a MediaUploadListener. initFbInstance and
 * setNewIssueUpdateListener attach stored query and listener pairs that forward changes to
 * issueListener, and the remove methods detach them. Callbacks read the listener fields when they
 * fire, not when the work starts.
 */
package com.renrirel.knownuggetssdk.views.issue.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.ChildEventListener;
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
import com.renrirel.knownuggetssdk.issues.helpers.MediaUploadListener;
import com.renrirel.knownuggetssdk.modelClasses.IssueSeverity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.GamificationUtils;
import com.renrirel.knownuggetssdk.utils.ImageUtils;
import com.renrirel.knownuggetssdk.utils.Logger;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * An instance carries listener slots and the live queries it attached, so the same instance that
 * attached the observers must be the one that removes them; getIssueMembers is static and touches
 * none of this state.
 */
public class IssueFbHelper {
    /**
     * Read inside each audio upload callback at the moment it fires, so replacing or clearing it
     * while an upload runs redirects or silences the remaining progress, error and done events.
     */
    private MediaUploadListener audioListener;
    private MediaUploadListener imageListener;
    /**
     * Sole target of every observer callback below; each callback checks it for null, so clearing
     * it mutes the events while the database listeners stay attached until removeIssueListeners
     * detaches them.
     */
    private IssueLiveListener issueListener;
    /**
     * Only uploadPDF's callbacks read this slot, each checking it for null before use.
     */
    private MediaUploadListener pdfListener;
    private MediaUploadListener videoListener;

    /**
     * Each Query or DatabaseReference here is stored together with its listener field below, so
     * that the exact listener instance added to it can later be passed to removeEventListener.
     */
    private Query issueStatusRef;
    private Query userStatusRef;
    /**
     * Holds the updates query ordered by key and started at a given update key; it is assigned
     * only by setNewIssueUpdateListener.
     */
    private Query newUpdateRef;
    private DatabaseReference severityRef;


    /**
     * Assigned together with its reference by the observe and add methods; a listener field stays
     * null if its reference was never set, which the remove methods check for.
     */
    private ValueEventListener issueStatusListener;
    private ValueEventListener userStatusListener;
    private ChildEventListener newUpdateListener;
    private ValueEventListener severityListener;


    /**
     * Receiver for the live issue observers; each method gets the latest value of one node,
     * delivered again on every change while the observer is attached.
     */
    public interface IssueLiveListener {
        /**
         * Receives null when the issue_severity node is absent or its value cannot be mapped to
         * IssueSeverity.
         */
        void onIssueSeverityChanged(IssueSeverity severity);

        /**
         * Receives the literal "NA" when the issue_status node is absent.
         */
        void onIssueStatusChanged(String newStatus);

        /**
         * Called once for each update entry at or after the start key given to
         * setNewIssueUpdateListener, existing ones first, then any added later.
         */
        void onNewIssueUpdateAdded(UserIssue newIssueUpdate);

        /**
         * Receives the current user's user_status record as a raw map, or null when that record is
         * absent.
         */
        void onUserStatusChanged(HashMap<String, Object> newUserStatus);
    }

    /**
     * Reads shareLogs/<nuggetKey> under the primary org once and turns each child map into a User,
     * so the task resolves to the members the issue was shared with; a missing node resolves to an
     * empty list rather than an error.
     */
    public static Task<ArrayList<User>> getIssueMembers(final Context context, String nuggetKey) {
        final TaskCompletionSource<ArrayList<User>> taskCompletionSource = new TaskCompletionSource<>();
        final ArrayList<User> contributionDataModelsList = new ArrayList<>();

        String primaryOrgId = UserUtils.getPrimaryOrgId(context);

        final DatabaseReference mDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(primaryOrgId)
                .child("issues")
                .child("shareLogs")
                .child(nuggetKey);

        // Keeps this node cached and synced locally, which lets later reads answer from the cache;
        // nothing in this method turns syncing off again.
        mDatabase.keepSynced(true);

        // A persistent listener is used but detached at the end of its first onDataChange, so in
        // practice it handles one snapshot and then stops.
        mDatabase.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A null value means no share log exists for this key; the loop is skipped and the
                // empty list is delivered.
                if (dataSnapshot.getValue() != null) {
                    // The node must be a map keyed by child id whose values are themselves maps;
                    // each child becomes at most one User.
                    HashMap<String, Object> userMap = (HashMap<String, Object>) dataSnapshot.getValue();
                    for (String key : userMap.keySet()) {
                        HashMap<String, Object> map = (HashMap<String, Object>) userMap.get(key);
                        if (map != null) {
                            User item = new User();

                            // Each field falls back to "" when it is missing or not a String; for
                            // example, a numeric firstName of 42 yields "" rather than "42".
                            item.setFirstName((map.get("firstName") != null && map.get("firstName") instanceof String) ? (String) map.get("firstName") : "");
                            item.setLastName((map.get("lastName") != null && map.get("lastName") instanceof String) ? (String) map.get("lastName") : "");
                            item.setAvatar((map.get("avatar") != null && map.get("avatar") instanceof String) ? (String) map.get("avatar") : "");
                            item.setKey((map.get("userId") != null && map.get("userId") instanceof String) ? (String) map.get("userId") : "");
                            // Every member gets a single space as designation, since the share log
                            // holds no designation field.
                            item.setDesignation(" ");
                            // Duplicate filtering relies on User.equals, so two children
                            // describing the same user are collapsed only as far as that equality
                            // says they match.
                            if (!contributionDataModelsList.contains(item)) {
                                contributionDataModelsList.add(item);
                            }
                        }
                    }
                }
                // Bolts setResult throws if the task already has a result, so this guard keeps a
                // second snapshot arriving before removal from throwing.
                if (!taskCompletionSource.getTask().isCompleted()) {
                    taskCompletionSource.setResult(contributionDataModelsList);
                }
                // Detaching here turns the value listener into a one-shot read; without it, each
                // later change to the share log would run this body again.
                mDatabase.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read, for example denied by database rules, completes the task with
                // the database error as an exception.
                taskCompletionSource.setError(databaseError.toException());
            }
        });

        return taskCompletionSource.getTask();
    }

    /**
     * Only one audio listener is held; each call replaces the previous one rather than adding to
     * it.
     */
    public void addAudioListener(MediaUploadListener audioListener) {
        this.audioListener = audioListener;
    }

    public void addImageListener(MediaUploadListener imageListener) {
        this.imageListener = imageListener;
    }

    /**
     * Set before or after initFbInstance: the observers read this field when they fire, so events
     * that come earlier are dropped.
     */
    public void addIssueUpdateListener(final IssueLiveListener issueListener) {
        this.issueListener = issueListener;
    }

    /**
     * Pushes a "remark" entry under the issue's updates, with the remark as the text value of
     * payload item "0", the author's id and a server timestamp; no completion is observed, so
     * write errors are not reported.
     */
    public void addRemark(Context context, String issueKey, String remark) {
        User currentUser = UserUtils.getCurrentUser(context);
        final DatabaseReference dbIssueUpdateRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(currentUser.getOrganization())
                .child("issues")
                .child("progress")
                .child(issueKey).child("updates");

        HashMap<String, Object> uiMap = new HashMap<>();
        // The "name" field is written only when the first name is non-empty, so entries by users
        // without a first name carry no name at all.
        if (currentUser.getFirstName() != null && !currentUser.getFirstName().isEmpty()) {
            uiMap.put("name", currentUser.getFirstName() + " " + currentUser.getLastName());
        }
        uiMap.put("type", "remark");

        HashMap<String, Object> textLogMap = new HashMap<>();
        textLogMap.put("type", "text");
        textLogMap.put("value", remark);

        HashMap<String, Object> payloadMap = new HashMap<>();
        // The payload is a map keyed "0" rather than a list; the database stores lists as
        // index-keyed children, so this has the same stored shape as the one-item lists written
        // elsewhere.
        payloadMap.put("0", textLogMap);

        uiMap.put("payload", payloadMap);
        // ServerValue.TIMESTAMP is a placeholder that the server replaces with its own epoch
        // milliseconds at write time, so entries are timed by the server clock, not the device's.
        uiMap.put("timestamp", ServerValue.TIMESTAMP);
        uiMap.put("userId", currentUser.getKey());

        // push() makes a fresh, time-ordered key, so the getLatestUpdates and getOldUpdates key
        // ordering returns entries in the order they were pushed.
        dbIssueUpdateRef.push().setValue(uiMap);
    }

    public void addVideoListener(MediaUploadListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Decodes each Uri into a bitmap and compresses it to JPEG bytes; a Uri whose read throws
     * IOException is skipped, so the result can be shorter than the input and its indices need not
     * match the input's. A null or empty list yields an empty list.
     */
    public ArrayList<byte[]> getArrayOfByteArray(Context context, List<Uri> uri) {
        ArrayList<byte[]> byteArray = new ArrayList<>();
        if (uri != null && !uri.isEmpty()) {
            for (Uri u : uri) {
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), u);
                    // The 50 is passed through to ImageUtils.compressToJpeg unchanged.
                    byte[] b = ImageUtils.compressToJpeg(bitmap, 50);
                    byteArray.add(b);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return byteArray;
    }

    /**
     * Reads the newest page of update entries once: ordering by key and keeping the last limit
     * gives the most recent pushes, returned oldest first; for example, limit 20 over 35 entries
     * yields entries 16 to 35.
     */
    public Task<ArrayList<UserIssue>> getLatestUpdates(final Context context, int limit, String issueKey) {
        User currentUser = UserUtils.getCurrentUser(context);

        Query query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(currentUser.getOrganization())
                .child("issues")
                .child("progress")
                .child(issueKey).child("updates").orderByKey()
                .limitToLast(limit);

        // Syncing stays on after this read, unlike getOldUpdates, so the latest page remains
        // cached for later calls.
        query.keepSynced(true);

        final TaskCompletionSource<ArrayList<UserIssue>> userIssueCompletionSource = new TaskCompletionSource<>();

        final ArrayList<UserIssue> nuggetList = new ArrayList<>();

        // A single-value read fires once with the whole page and then detaches by itself, so
        // nothing needs removing afterwards.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        // Each child is mapped inside its own try, so one entry that cannot map to
                        // UserIssue is skipped while the rest of the page is still returned.
                        try {
                            UserIssue nugget = snapshot.getValue(UserIssue.class);
                            if (nugget != null) {
                                // The push key is copied into the model, which lets a caller pass
                                // the oldest key back to getOldUpdates as the page anchor.
                                nugget.setKey(snapshot.getKey());
                                nuggetList.add(nugget);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Completes with the list even when the node is empty, so an issue without updates
                // yields an empty page rather than an error.
                userIssueCompletionSource.setResult(nuggetList);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                userIssueCompletionSource.setError(databaseError.toException());
            }
        });
        return userIssueCompletionSource.getTask();
    }

    /**
     * Loads the page older than lastIssueKey. endAt is inclusive, so limit + 1 entries are
     * fetched, the anchor among them, and the anchor is then dropped: with limit 10 and anchor K,
     * up to 11 entries ending at K come back and up to 10 entries before K are returned.
     */
    public Task<ArrayList<UserIssue>> getOldUpdates(final Context context, int limit, final String lastIssueKey, String issueKey) {
        User currentUser = UserUtils.getCurrentUser(context);
        final Query query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(currentUser.getOrganization())
                .child("issues")
                .child("progress")
                .child(issueKey)
                .child("updates").orderByKey().endAt(lastIssueKey).limitToLast(limit + 1);
        // Syncing is turned on only for this read and switched off again in both callbacks, so
        // older pages are not kept synced afterwards.
        query.keepSynced(true);

        final TaskCompletionSource<ArrayList<UserIssue>> userIssueCompletionSource = new TaskCompletionSource<>();

        final ArrayList<UserIssue> nuggetList = new ArrayList<>();

        query.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        UserIssue nugget = snapshot.getValue(UserIssue.class);
                        if (nugget != null) {
                            nugget.setKey(snapshot.getKey());
                            // When lastIssueKey itself is no longer in the node, no child matches
                            // it, so all fetched entries are kept and the page can hold limit + 1
                            // entries.
                            if (!lastIssueKey.equals(nugget.getKey())) {
                                nuggetList.add(nugget);
                            }
                        }
                    }
                }
                // Switching syncing off before completing the task means a caller that reacts to
                // the result never sees this query still synced.
                query.keepSynced(false);
                userIssueCompletionSource.setResult(nuggetList);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                query.keepSynced(false);
                userIssueCompletionSource.setError(databaseError.toException());
            }
        });
        return userIssueCompletionSource.getTask();
    }

    /**
     * Attaches the status, user status and severity observers for one issue; call
     * removeIssueListeners before calling this again, because each call overwrites the stored
     * references that removeIssueListeners later detaches.
     */
    public void initFbInstance(String issueKey, Context context) {
        observeIssueStatus(issueKey, context);
        observeUserStatus(issueKey, context);
        observeIssueSeverity(issueKey, context);
    }

    /**
     * Pushes a change request under the root statusChangeRequests node, outside any organization,
     * so the organization id is carried as a field of the request itself.
     */
    public void raiseIssueNotificationRequest(Context context, String issueKey, String type) {
        User currentUser = UserUtils.getCurrentUser(context);
        HashMap<String, Object> uiMap = new HashMap<>();
        uiMap.put("type", "issue");
        uiMap.put("status", type);
        uiMap.put("userId", currentUser.getKey());
        uiMap.put("nuggetId", issueKey);
        // Uses the getFirstName(false) and getLastName(false) overloads, unlike the other writers
        // here, which call the no-argument getters.
        uiMap.put("userName", currentUser.getFirstName(false) + " " + currentUser.getLastName(false));
        uiMap.put("organization", currentUser.getOrganization());

        // The completion listener only logs, whether the write succeeded or failed, so callers are
        // never told whether the request landed.
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("statusChangeRequests")
                .push()
                .setValue(uiMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                        Log.d("Notification request", "raised request");
                    }
                });
    }

    /**
     * updateChildren merges, so only reopenedComment and status change on the tasklist nugget and
     * all its other fields, including any resolved data, are left as they were.
     */
    public void recordReopened(Context context, Nugget nugget, String value) {
        User currentUser = UserUtils.getCurrentUser(context);
        DatabaseReference dbNuggetRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(currentUser.getOrganization())
                .child("nuggets").child("tasklist").child(nugget.getKey());
        HashMap<String, Object> uiMap = new HashMap<>();

        uiMap.put("reopenedComment", value);
        // Writes the lower-case "open", while recordResolved writes "Closed" with a capital C.
        uiMap.put("status", "open");
        dbNuggetRef.updateChildren(uiMap);
    }

    /**
     * Merges the resolver's id, name, server timestamp, comment and the status "Closed" into the
     * tasklist nugget; department and designation are added only when they are not the empty
     * string.
     */
    public void recordResolved(Context context, Nugget nugget, String value) {
        User currentUser = UserUtils.getCurrentUser(context);
        DatabaseReference dbNuggetRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(currentUser.getOrganization())
                .child("nuggets").child("tasklist").child(nugget.getKey());
        HashMap<String, Object> uiMap = new HashMap<>();
        uiMap.put("resolvedBy", currentUser.getKey());
        uiMap.put("resolvedAt", ServerValue.TIMESTAMP);
        uiMap.put("resolvedByUserName", currentUser.getFirstName() + " " + currentUser.getLastName());
        // Calls equals on the department and designation, so both must be non-null for this to
        // run.
        if (!currentUser.getDepartment().equals(""))
            uiMap.put("resolvedByUserDepartment", currentUser.getDepartment());
        if (!currentUser.getDesignation().equals(""))
            uiMap.put("resolvedByUserDesignation", currentUser.getDesignation());

        uiMap.put("comment", value);
        uiMap.put("status", "Closed");
        dbNuggetRef.updateChildren(uiMap);
    }

    public void removeAudioListener() {
        this.audioListener = null;
    }

    public void removeImageListener() {
        this.imageListener = null;
    }

    /**
     * Clears issueListener first, so a callback already queued but not yet run finds it null and
     * does nothing; each pair is then detached only when both its reference and its listener are
     * set. The new-update observer is not touched here.
     */
    public void removeIssueListeners() {
        this.issueListener = null;
        if (this.issueStatusRef != null && this.issueStatusListener != null)
            this.issueStatusRef.removeEventListener(issueStatusListener);
        if (this.userStatusRef != null && this.userStatusListener != null)
            this.userStatusRef.removeEventListener(userStatusListener);
        if (this.severityRef != null && this.severityListener != null)
            this.severityRef.removeEventListener(severityListener);
    }

    /**
     * Detaches only the child listener; newUpdateListener is assigned whenever newUpdateRef is,
     * through setNewIssueUpdateListener and addNewUpdateListener.
     */
    public void removeNewIssueUpdateChildListener() {
        if (this.newUpdateRef != null)
            this.newUpdateRef.removeEventListener(this.newUpdateListener);

    }

    public void removeVideoListener() {
        this.videoListener = null;
    }

    /**
     * Watches the updates from updateKey onwards. startAt is inclusive, and a child listener first
     * reports every existing match, so the entry keyed updateKey and every later entry reach
     * onNewIssueUpdateAdded before any new pushes do.
     */
    public void setNewIssueUpdateListener(Context context, String issueKey, String updateKey) {
        User currentUser = UserUtils.getCurrentUser(context);
        newUpdateRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(currentUser.getOrganization())
                .child("issues")
                .child("progress")
                .child(issueKey).child("updates").orderByKey().startAt(updateKey);

        // Syncing is enabled for this query and is not turned off when the listener is removed.
        newUpdateRef.keepSynced(true);
        // newUpdateRef must be assigned before this call, since addNewUpdateListener does nothing
        // while it is null.
        addNewUpdateListener();
    }

    public void showGamificationPopup(Context context, Nugget nugget) {
        // The popup is shown in "toast" style with the issue-update string and "updated" as the
        // action; its OK callback does nothing.
        GamificationUtils.showGamificationFeedback(context, nugget, "toast", context.getString(StringResources.gam_issue_update), "updated", new GamificationUtils.OkCallback() {

            @Override
            public void onOkClicked() {

            }
        });
    }

    /**
     * Pushes a "details" entry whose payload is a real one-item list holding only the title,
     * description and location taken from details; any other keys in details are ignored.
     */
    public void updateIssueDetail(Context context, String issueKey, HashMap<String, Object> details) {
        User currentUser = UserUtils.getCurrentUser(context);
        HashMap<String, Object> issueUpdateDataModel = new HashMap<>();

        if (currentUser.getFirstName() != null && !currentUser.getFirstName().isEmpty()) {
            issueUpdateDataModel.put("name", (currentUser.getFirstName() + " " + currentUser.getLastName()));
        }
        issueUpdateDataModel.put("timestamp", ServerValue.TIMESTAMP);
        issueUpdateDataModel.put("type", "details");
        issueUpdateDataModel.put("userId", currentUser.getKey());

        HashMap<String, Object> payloadDataModel = new HashMap<>();
        // A key missing from details puts null in the payload map, and the database leaves null
        // children unwritten, so that field is simply absent.
        payloadDataModel.put("title", details.get("title"));
        payloadDataModel.put("description", details.get("description"));
        payloadDataModel.put("location", details.get("location"));


        // payload data model
        ArrayList<HashMap> listPayloadMap = new ArrayList<>();
        listPayloadMap.add(0, payloadDataModel);

        issueUpdateDataModel.put("payload", listPayloadMap);

        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(currentUser.getOrganization())
                .child("issues")
                .child("progress")
                .child(issueKey).child("updates")
                .push().setValue(issueUpdateDataModel);
    }

    /**
     * Delegates with reopened set to false.
     */
    public void updateIssueImageDetail(Context context, String issueKey, ArrayList<HashMap<String, Object>> images, boolean resolved) {
        updateIssueImageDetail(context, issueKey, images, resolved, false);
    }

    /**
     * Pushes one "image" entry carrying all given image maps in list order, then copies them into
     * the tasklist nugget's resolved images, or else its reopened images; when both flags are
     * true, resolved wins and nothing goes to reopened.
     */
    public void updateIssueImageDetail(Context context, String issueKey, ArrayList<HashMap<String, Object>> images, boolean resolved, boolean reopened) {
        User currentUser = UserUtils.getCurrentUser(context);
        HashMap<String, Object> issueUpdateDataModel = new HashMap<>();

        if (currentUser.getFirstName() != null && !currentUser.getFirstName().isEmpty()) {
            issueUpdateDataModel.put("name", (currentUser.getFirstName() + " " + currentUser.getLastName()));
        }
        issueUpdateDataModel.put("timestamp", ServerValue.TIMESTAMP);
        issueUpdateDataModel.put("type", "image");
        issueUpdateDataModel.put("userId", currentUser.getKey());

        ArrayList<HashMap<String, Object>> listPayloadMap = new ArrayList<>();
        // Builds a new list holding the same map objects in the same order; when the maps come
        // from uploadImages, that order is the order in which the uploads finished.
        for (int i = 0; i < images.size(); i++) {
            listPayloadMap.add(i, images.get(i));
        }
        issueUpdateDataModel.put("payload", listPayloadMap);

        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(currentUser.getOrganization())
                .child("issues")
                .child("progress")
                .child(issueKey).child("updates")
                .push().setValue(issueUpdateDataModel);

        // This copy uses the primary org id, while the entry above uses the current user's
        // organization.
        if (resolved) {
            recordResolvedImages(context, issueKey, listPayloadMap);
        } else if (reopened) {
            recordReopenedImages(context, issueKey, listPayloadMap);
        }
    }

    /**
     * Delegates with reopened set to false.
     */
    public void updateIssueMediaDetail(Context context, String issueKey, HashMap<String, Object> media, boolean resolved) {
        updateIssueMediaDetail(context, issueKey, media, resolved, false);
    }

    /**
     * Pushes a single-item entry whose type is taken from the media map's own "type"; when there
     * is no current user, nothing is written at all.
     */
    public void updateIssueMediaDetail(Context context, String issueKey, HashMap<String, Object> media, boolean resolved, boolean reopened) {
        User currentUser = UserUtils.getCurrentUser(context);
        if (currentUser != null) {
            HashMap<String, Object> issueUpdateDataModel = new HashMap<>();

            if (currentUser.getFirstName() != null && !currentUser.getFirstName().isEmpty()) {
                issueUpdateDataModel.put("name", (currentUser.getFirstName() + " " + currentUser.getLastName()));
            }
            issueUpdateDataModel.put("timestamp", ServerValue.TIMESTAMP);
            // The entry's type mirrors media's "type", so audio, video or image entries pushed
            // here look like those written by the direct upload methods.
            issueUpdateDataModel.put("type", media.get("type"));
            issueUpdateDataModel.put("userId", currentUser.getKey());


            // payload data model
            ArrayList<HashMap<String, Object>> listPayloadMap = new ArrayList<>();
            // The payload is a real list with one element, the media map itself, so the same map
            // is also the object copied into the nugget below.
            listPayloadMap.add(0, media);

            issueUpdateDataModel.put("payload", listPayloadMap);

            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                    .child("clientOrganizations")
                    .child(currentUser.getOrganization())
                    .child("issues")
                    .child("progress")
                    .child(issueKey).child("updates")
                    .push().setValue(issueUpdateDataModel);
            // Only media typed as image, in any letter case such as "Image", is copied into the
            // nugget as a one-item images list; audio and video never are, even when resolved or
            // reopened is true.
            if (media.get("type") != null && media.get("type") instanceof String && !((String) media.get("type")).isEmpty() && ((String) media.get("type")).equalsIgnoreCase("image")) {
                if (resolved) {
                    ArrayList<HashMap<String, Object>> images = new ArrayList<>();
                    images.add(media);
                    recordResolvedImages(context, issueKey, images);
                } else if (reopened) {
                    ArrayList<HashMap<String, Object>> images = new ArrayList<>();
                    images.add(media);
                    recordReopenedImages(context, issueKey, images);
                }
            }
        }
    }

    /**
     * setValue replaces issue_remark with the given string, so only the most recent remark is kept
     * there, unlike addRemark, which appends to updates.
     */
    public void updateIssueRemark(Context context, String key, String value) {
        User currentUser = UserUtils.getCurrentUser(context);
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(currentUser.getOrganization())
                .child("issues")
                .child("progress")
                .child(key)
                .child("issue_remark")
                .setValue(value);
    }

    /**
     * Writes severity under the issue's progress node in the primary org. The system path merges
     * the map into the node (updateChildren) and the user path replaces the node (setValue).
     */
    public void updateIssueSeverityUnderIssueProgressRootNode(Context context, String issueKey, HashMap<String, Object> valuesObj, boolean ischangedBySystem) {
        // Uses the primary org id, while observeIssueSeverity watches the same node under the
        // current user's organization, so the observer sees these writes only when the two ids are
        // the same.
        String primaryOrgId = UserUtils.getPrimaryOrgId(context);

        DatabaseReference mDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(primaryOrgId)
                .child("issues")
                .child("progress")
                .child(issueKey)
                .child("issue_severity");

        // For example, with {level: "high", color: "red"} stored, merging {level: "low"} keeps
        // color, while the replacing path would leave only level.
        if (ischangedBySystem) {
            mDatabase.updateChildren(valuesObj);
        } else {
            mDatabase.setValue(valuesObj);
        }
        // Logged through Logger.logError on every call, success or not, with the reference's path.
        Logger.logError("IssueFbHelper", "DBRef - updateIssueSeverityUnderIssueProgressRootNode() : " + mDatabase.toString());
    }

    /**
     * Three separate writes, not one atomic update: the issue_status value, then a pushed "status"
     * log entry, then the current user's user_status record. Observers of issue_status can
     * therefore fire before the other two writes exist.
     */
    public void updateIssueStatus(Context context, String issueKey, String value, String remark) {
        User currentUser = UserUtils.getCurrentUser(context);
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(currentUser.getOrganization())
                .child("issues")
                .child("progress")
                .child(issueKey)
                .child("issue_status")
                .setValue(value);
        // The remark passed here is stored only when value is "completed" or "reopened"; in every
        // other case it is dropped.
        recordStatusUpdate(context, issueKey, value, remark);
        recordUserStatus(context, issueKey, value, remark);
    }

    /**
     * Pushes a "severity" log entry and merges severity and severityColor into the tasklist
     * nugget; it leaves the issue_severity node that observeIssueSeverity watches unchanged.
     */
    public void updateSeverity(Context context, String issueKey, String severityLevel, String color) {
        User currentUser = UserUtils.getCurrentUser(context);
        final DatabaseReference dbIssueUpdateRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(currentUser.getOrganization())
                .child("issues")
                .child("progress")
                .child(issueKey).child("updates");

        HashMap<String, Object> uiMap = new HashMap<>();
        if (currentUser.getFirstName() != null && !currentUser.getFirstName().isEmpty()) {
            uiMap.put("name", currentUser.getFirstName() + " " + currentUser.getLastName());
        }
        uiMap.put("type", "severity");

        HashMap<String, Object> severityLogMap = new HashMap<>();
        severityLogMap.put("type", "text");
        severityLogMap.put("value", severityLevel);
        severityLogMap.put("color", color);

        HashMap<String, Object> payloadMap = new HashMap<>();
        // Same index-keyed map shape as addRemark, with the color kept next to the level in item
        // "0".
        payloadMap.put("0", severityLogMap);

        uiMap.put("payload", payloadMap);
        uiMap.put("timestamp", ServerValue.TIMESTAMP);
        uiMap.put("userId", currentUser.getKey());

        dbIssueUpdateRef.push().setValue(uiMap);

        // A merge, so any other nugget fields stay as they are; only the two severity fields are
        // replaced.
        final DatabaseReference dbNuggetRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(currentUser.getOrganization())
                .child("nuggets").child("tasklist").child(issueKey);
        HashMap<String, Object> uiMap2 = new HashMap<>();

        uiMap2.put("severity", severityLevel);
        uiMap2.put("severityColor", color);
        dbNuggetRef.updateChildren(uiMap2);
    }

    /**
     * Uploads audio bytes and, once the download URL is known, pushes an "audio" entry whose
     * payload item "0" describes the file. The returned task lets the caller pause or cancel the
     * upload.
     */
    public UploadTask uploadAudio(final Context context, final String issueKey, byte[] audioBytes, final long duration) {
        final FirebaseOptions firebaseOptions = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final User currentUser = UserUtils.getCurrentUser(context);
        // The object path is org/uid/<issueKey>_audio_<epochMillis>.m4a inside the app's default
        // bucket, so each call writes a new object.
        final StorageReference audioRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + firebaseOptions.getStorageBucket())
                .child(currentUser.getOrganization())
                .child(Helper.getUser(context).getUid())
                .child(issueKey + "_audio_" + new Date().getTime() + ".m4a");

        UploadTask uploadTask = audioRef.putBytes(audioBytes);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Progress is sent as a percentage: 512 of 2048 bytes gives 25.0. When the total
                // byte count is 0, the division yields NaN.
                if (audioListener != null)
                    audioListener.onMediaUploadProgress(taskSnapshot.getBytesTransferred() * 100.0 / taskSnapshot.getTotalByteCount());
            }
        });

        uploadTask.addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                // A pause is reported to the listener as a cancellation; the listener has no
                // separate pause event.
                if (audioListener != null) audioListener.onMediaUploadCancelled();
            }
        });

        // This failure listener watches the upload itself. The chained task below fails with the
        // same exception, so an upload failure can call onMediaUploadError twice.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (audioListener != null) audioListener.onMediaUploadError();
            }
        });

        uploadTask.addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                if (audioListener != null) audioListener.onMediaUploadCancelled();
            }
        });

        // The chained task runs only after the upload succeeds, asking the storage object for its
        // download URL; a failure of that request alone reaches only the next failure listener.
        uploadTask.onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                return audioRef.getDownloadUrl();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (audioListener != null) audioListener.onMediaUploadError();
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                String downloadUrl = uri.toString();
                // This map is both the stored payload item and what onMediaUploaded receives, so
                // the listener sees the same fields as the database entry: length is the given
                // duration and size is the byte count.
                final HashMap<String, Object> uiMap = new HashMap<>();
                uiMap.put("bucket", firebaseOptions.getStorageBucket());
                uiMap.put("contentType", "audio/x-m4a");
                uiMap.put("length", duration);
                uiMap.put("size", audioBytes.length);
                uiMap.put("url", downloadUrl);
                uiMap.put("type", "audio");

                final DatabaseReference mDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                        .child("clientOrganizations")
                        .child(currentUser.getOrganization())
                        .child("issues")
                        .child("progress")
                        .child(issueKey)
                        .child("updates");

                HashMap<String, Object> uiMap2 = new HashMap<>();
                HashMap<String, Object> payloadMap = new HashMap<>();

                payloadMap.put("0", uiMap);

                if (currentUser.getFirstName() != null && !currentUser.getFirstName().isEmpty()) {
                    uiMap2.put("name", currentUser.getFirstName() + " " + currentUser.getLastName());
                }
                uiMap2.put("type", "audio");
                uiMap2.put("payload", payloadMap);
                uiMap2.put("timestamp", ServerValue.TIMESTAMP);
                uiMap2.put("userId", currentUser.getKey());

                // The completion listener fires after the server accepts or rejects the write, so
                // onMediaUploaded means the entry is stored, not just that the file is uploaded.
                mDatabase.push().setValue(uiMap2, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (audioListener != null) {
                            if (databaseError != null) audioListener.onMediaUploadError();
                            else audioListener.onMediaUploaded(uiMap);
                        }
                    }
                });
            }
        });
        return uploadTask;
    }

    /**
     * Same upload as uploadAudio but without progress or failure callbacks; on success it writes
     * the entry through updateIssueMediaDetail, raises an "updated" request and, only when
     * isGamEnabled is false, shows the gamification popup.
     */
    public UploadTask uploadAudioOffline(final Context context, final String issueKey, byte[] audioBytes, final long duration, boolean isGamEnabled) {
        final FirebaseOptions firebaseOptions = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final User currentUser = UserUtils.getCurrentUser(context);
        final StorageReference audioRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + firebaseOptions.getStorageBucket())
                .child(currentUser.getOrganization())
                .child(Helper.getUser(context).getUid())
                .child(issueKey + "_audio_" + new Date().getTime() + ".m4a");

        // Nobody is told of a failure or cancellation here; only the success path does anything.
        UploadTask uploadTask = audioRef.putBytes(audioBytes);

        uploadTask.onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                return audioRef.getDownloadUrl();
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                String downloadUrl = uri.toString();
                final HashMap<String, Object> uiMap = new HashMap<>();
                uiMap.put("bucket", firebaseOptions.getStorageBucket());
                uiMap.put("contentType", "audio/x-m4a");
                uiMap.put("length", duration);
                uiMap.put("size", audioBytes.length);
                uiMap.put("url", downloadUrl);
                uiMap.put("type", "audio");

                // Passing resolved false, and reopened defaulting to false, means audio sent this
                // way never touches the nugget's resolved or reopened payload.
                updateIssueMediaDetail(context, issueKey, uiMap, false);
                raiseIssueNotificationRequest(context, issueKey, "updated");
                if (!isGamEnabled) {
                    Nugget nugget = new Nugget();
                    nugget.setKey(issueKey);
                    nugget.setClassificationType("tasklist");
                    // The nugget passed to the popup exists only in memory, carrying the key, the
                    // "tasklist" classification and an audio-only type; it is not saved.
                    nugget.setType("incident-audio-only");
                    showGamificationPopup(context, nugget);
                }
            }
        });
        return uploadTask;
    }

    /**
     * Uploads one JPEG to org/uid/<issueKey>_image_<millis>.jpg and pushes an "image" entry once
     * the download URL is known; count does not enter this path.
     */
    public UploadTask uploadImage(final Context context, final String issueKey, final byte[] imageBytes, final int count) {
        final FirebaseOptions firebaseOptions = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final User currentUser = UserUtils.getCurrentUser(context);
        final StorageReference audioRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + firebaseOptions.getStorageBucket())
                .child(currentUser.getOrganization())
                .child(Helper.getUser(context).getUid())
                .child(issueKey + "_image_" + new Date().getTime() + ".jpg");
        // Kept final because the success callback checks its cancel state after the download URL
        // arrives.
        final UploadTask uploadTask = audioRef.putBytes(imageBytes);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Same percentage reporting as uploadAudio, sent to imageListener.
                if (imageListener != null)
                    imageListener.onMediaUploadProgress(taskSnapshot.getBytesTransferred() * 100.0 / taskSnapshot.getTotalByteCount());
            }
        });

        uploadTask.addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                // A pause is reported to imageListener as a cancellation.
                if (imageListener != null) imageListener.onMediaUploadCancelled();
            }
        });

        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (imageListener != null) imageListener.onMediaUploadError();
            }
        });

        uploadTask.addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                if (imageListener != null) imageListener.onMediaUploadCancelled();
            }
        });

        uploadTask.onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                return audioRef.getDownloadUrl();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (imageListener != null) imageListener.onMediaUploadError();
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                // No entry is written and the listener is not told when uploadTask.isCanceled() is
                // true at this point.
                if (!uploadTask.isCanceled()) {
                    String downloadUrl = uri.toString();
                    final HashMap<String, Object> uiMap = new HashMap<>();
                    uiMap.put("bucket", firebaseOptions.getStorageBucket());
                    // The fields mirror the image maps built by uploadImageTask and
                    // uploadMultipleImage, so entries look the same whichever path wrote them.
                    uiMap.put("contentType", "image/jpeg");
                    uiMap.put("size", imageBytes.length);
                    uiMap.put("url", downloadUrl);
                    uiMap.put("type", "image");

                    final DatabaseReference mDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                            .child("clientOrganizations")
                            .child(currentUser.getOrganization())
                            .child("issues")
                            .child("progress")
                            .child(issueKey).child("updates");

                    HashMap<String, Object> uiMap2 = new HashMap<>();
                    HashMap<String, Object> payloadMap = new HashMap<>();

                    payloadMap.put("0", uiMap);

                    if (currentUser.getFirstName() != null && !currentUser.getFirstName().isEmpty()) {
                        uiMap2.put("name", currentUser.getFirstName() + " " + currentUser.getLastName());
                    }
                    uiMap2.put("type", "image");
                    uiMap2.put("payload", payloadMap);
                    uiMap2.put("timestamp", ServerValue.TIMESTAMP);
                    uiMap2.put("userId", currentUser.getKey());

                    // onMediaUploaded fires only after the server confirms the pushed entry; a
                    // rejected write calls onMediaUploadError instead.
                    mDatabase.push().setValue(uiMap2, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (imageListener != null) {
                                if (databaseError != null) imageListener.onMediaUploadError();
                                else imageListener.onMediaUploaded(uiMap);
                            }
                        }
                    });
                }
            }
        });
        return uploadTask;
    }

    /**
     * Delegates with reopened set to false.
     */
    public void uploadImages(final Context context, final String issueKey, final ArrayList<byte[]> imageBytes, final boolean resolved) {
        uploadImages(context, issueKey, imageBytes, resolved, false);
    }

    /**
     * With exactly one image the result goes through updateIssueMediaDetail as a one-item entry;
     * otherwise every image is uploaded at once and a single combined entry is written when all
     * have finished. An empty list starts no uploads and writes nothing.
     */
    public void uploadImages(final Context context, final String issueKey, final ArrayList<byte[]> imageBytes, final boolean resolved, final boolean reopened) {
        if (imageBytes.size() == 1) {
            // Bolts continueWith runs the continuation even for a failed task, and getResult is
            // then null, so a failed single upload writes no entry and raises no request.
            uploadImageTask(context, issueKey, imageBytes.get(0), 0).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                @Override
                public Object then(Task<HashMap<String, Object>> task) {
                    if (task.getResult() != null) {
                        updateIssueMediaDetail(context, issueKey, task.getResult(), resolved, reopened);
                        raiseIssueNotificationRequest(context, issueKey, "updated");
                        // The popup is shown when the update is not a resolution, so reopened and
                        // plain updates both show it.
                        if (!resolved) showIncidentImagePopup(context, issueKey);
                    }
                    return null;
                }
            });
        } else {
            // Shared by every continuation below; each continuation runs on the thread that
            // completed its upload task, which is where the storage success listener ran.
            final ArrayList<HashMap<String, Object>> imageMaps = new ArrayList<>();
            for (int i = 0; i < imageBytes.size(); i++) {
                // The loop index goes into each object path, so parallel uploads started in the
                // same millisecond still get distinct names.
                uploadImageTask(context, issueKey, imageBytes.get(i), i).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                    @Override
                    public Object then(Task<HashMap<String, Object>> task) {
                        if (task.getResult() != null) {
                            // Results are appended in finishing order, not input order: with three
                            // images where the second finishes first, the payload starts with the
                            // second image.
                            imageMaps.add(task.getResult());
                            // The combined entry is written only once every upload has produced a
                            // map; if one of three uploads fails, the list stops at two and this
                            // branch never runs.
                            if (imageMaps.size() == imageBytes.size()) {
                                updateIssueImageDetail(context, issueKey, imageMaps, resolved, reopened);
                                raiseIssueNotificationRequest(context, issueKey, "updated");
                                if (!resolved) showIncidentImagePopup(context, issueKey);
                            }
                        }
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Uploads one image to a path that includes count and gives the payload map to imageListener;
     * no database entry is written, so storing the map is left to whoever receives
     * onMediaUploaded.
     */
    public UploadTask uploadMultipleImage(final Context context, final String issueKey, final byte[] imageBytes, final int count) {
        final FirebaseOptions firebaseOptions = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final User currentUser = UserUtils.getCurrentUser(context);
        final StorageReference audioRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + firebaseOptions.getStorageBucket())
                .child(currentUser.getOrganization())
                .child(Helper.getUser(context).getUid())
                .child(issueKey + "_image_" + count + "_" + new Date().getTime() + ".jpg");
        final UploadTask uploadTask = audioRef.putBytes(imageBytes);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                if (imageListener != null)
                    imageListener.onMediaUploadProgress(taskSnapshot.getBytesTransferred() * 100.0 / taskSnapshot.getTotalByteCount());
            }
        });

        uploadTask.addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                if (imageListener != null) imageListener.onMediaUploadCancelled();
            }
        });

        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (imageListener != null) imageListener.onMediaUploadError();
            }
        });

        uploadTask.addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                if (imageListener != null) imageListener.onMediaUploadCancelled();
            }
        });

        uploadTask.onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                return audioRef.getDownloadUrl();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (imageListener != null) imageListener.onMediaUploadError();
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                // Delivery needs both that the upload was not cancelled and that a listener is set
                // at this moment; otherwise the uploaded file's URL is dropped.
                if (!uploadTask.isCanceled() && imageListener != null) {
                    String downloadUrl = uri.toString();
                    final HashMap<String, Object> uiMap = new HashMap<>();
                    uiMap.put("bucket", firebaseOptions.getStorageBucket());
                    uiMap.put("contentType", "image/jpeg");
                    uiMap.put("size", imageBytes.length);
                    uiMap.put("url", downloadUrl);
                    uiMap.put("type", "image");
                    imageListener.onMediaUploaded(uiMap);
                }
            }
        });
        return uploadTask;
    }

    /**
     * Uploads a PDF file by Uri and pushes a "pdf" entry with its title; the stored size comes
     * from pdfSize, while the storage metadata's size comes from the local file.
     */
    public UploadTask uploadPDF(final Context context, final String issueKey, Uri uri, final String pdfTitle, final long pdfSize) {
        final FirebaseOptions firebaseOptions = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final User currentUser = UserUtils.getCurrentUser(context);

        // The File is used only to read its length; File.length returns 0 when the path does not
        // name an existing local file, so the metadata size can be "0".
        File file = new File(uri.getPath());

        // These go in as custom metadata strings, not as the object's real content type, which
        // putFile sets on its own.
        StorageMetadata.Builder builder = new StorageMetadata.Builder();
        builder.setCustomMetadata("bucket", firebaseOptions.getStorageBucket());
        builder.setCustomMetadata("contentType", "application/pdf");
        builder.setCustomMetadata("size", "" + file.length());
        final StorageMetadata metadata = builder.build();

        final StorageReference pdfRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + firebaseOptions.getStorageBucket())
                .child(currentUser.getOrganization())
                .child(Helper.getUser(context).getUid())
                .child(issueKey + "_pdf_" + new Date().getTime() + ".pdf");

        // putFile streams from the Uri instead of holding the whole document in memory as the
        // byte-array uploads do.
        final UploadTask uploadTask = pdfRef.putFile(uri, metadata);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                if (pdfListener != null)
                    pdfListener.onMediaUploadProgress(taskSnapshot.getBytesTransferred() * 100.0 / taskSnapshot.getTotalByteCount());
            }
        });

        uploadTask.addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                if (pdfListener != null) pdfListener.onMediaUploadCancelled();
            }
        });

        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (pdfListener != null) pdfListener.onMediaUploadError();
            }
        });

        uploadTask.addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                if (pdfListener != null) pdfListener.onMediaUploadCancelled();
            }
        });

        uploadTask.onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                return pdfRef.getDownloadUrl();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (pdfListener != null) pdfListener.onMediaUploadError();
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                // As in uploadImage, no entry is written and the listener is not told when the
                // upload was cancelled by now.
                if (!uploadTask.isCanceled()) {
                    String downloadUrl = uri.toString();
                    final HashMap<String, Object> uiMap = new HashMap<>();
                    uiMap.put("bucket", firebaseOptions.getStorageBucket());
                    uiMap.put("contentType", "application/pdf");
                    uiMap.put("size", pdfSize);
                    uiMap.put("url", downloadUrl);
                    uiMap.put("type", "pdf");
                    // pdfTitle is stored as given; a null title leaves the field unwritten.
                    uiMap.put("pdfTitle", pdfTitle);

                    final DatabaseReference mDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                            .child("clientOrganizations")
                            .child(currentUser.getOrganization())
                            .child("issues")
                            .child("progress")
                            .child(issueKey).child("updates");

                    HashMap<String, Object> uiMap2 = new HashMap<>();
                    HashMap<String, Object> payloadMap = new HashMap<>();

                    payloadMap.put("0", uiMap);

                    if (currentUser.getFirstName() != null && !currentUser.getFirstName().isEmpty()) {
                        uiMap2.put("name", currentUser.getFirstName() + " " + currentUser.getLastName());
                    }
                    uiMap2.put("type", "pdf");
                    uiMap2.put("payload", payloadMap);
                    uiMap2.put("timestamp", ServerValue.TIMESTAMP);
                    uiMap2.put("userId", currentUser.getKey());

                    mDatabase.push().setValue(uiMap2, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (pdfListener != null) {
                                if (databaseError != null) pdfListener.onMediaUploadError();
                                else pdfListener.onMediaUploaded(uiMap);
                            }
                        }
                    });
                }
            }
        });
        return uploadTask;

    }

    /**
     * Uploads video to <issueKey>_video_<millis>.mp4 under the org and uid folders and appends a
     * "video" entry once the download URL is known.
     */
    public UploadTask uploadVideo(final Context context, final String issueKey, final byte[] videoBytes) {
        // Same flow as uploadAudio, reporting to videoListener, with the object's content type set
        // explicitly.
        final FirebaseOptions firebaseOptions = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final User currentUser = UserUtils.getCurrentUser(context);

        final StorageReference videoRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + firebaseOptions.getStorageBucket())
                .child(currentUser.getOrganization())
                .child(Helper.getUser(context).getUid())
                .child(issueKey + "_video_" + new Date().getTime() + ".mp4");

        // Unlike the audio and image uploads, the stored object itself gets video/mp4 as its
        // content type, which downloads then carry.
        StorageMetadata.Builder builder = new StorageMetadata.Builder();
        builder.setContentType("video/mp4");
        StorageMetadata metadata = builder.build();
        UploadTask uploadTask = videoRef.putBytes(videoBytes, metadata);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                if (videoListener != null)
                    videoListener.onMediaUploadProgress(taskSnapshot.getBytesTransferred() * 100.0 / taskSnapshot.getTotalByteCount());
            }
        });

        uploadTask.addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                if (videoListener != null) videoListener.onMediaUploadCancelled();
            }
        });

        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (videoListener != null) videoListener.onMediaUploadError();
            }
        });

        uploadTask.addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                if (videoListener != null) videoListener.onMediaUploadCancelled();
            }
        });

        uploadTask.onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                return videoRef.getDownloadUrl();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (videoListener != null) videoListener.onMediaUploadError();
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                String downloadUrl = uri.toString();
                final HashMap<String, Object> uiMap = new HashMap<>();
                uiMap.put("bucket", firebaseOptions.getStorageBucket());
                uiMap.put("contentType", "video/mp4");
                uiMap.put("size", videoBytes.length);
                uiMap.put("url", downloadUrl);
                uiMap.put("type", "video");

                final DatabaseReference mDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                        .child("clientOrganizations")
                        .child(currentUser.getOrganization())
                        .child("issues")
                        .child("progress")
                        .child(issueKey).child("updates");

                HashMap<String, Object> uiMap2 = new HashMap<>();
                HashMap<String, Object> payloadMap = new HashMap<>();

                payloadMap.put("0", uiMap);

                if (currentUser.getFirstName() != null && !currentUser.getFirstName().isEmpty()) {
                    uiMap2.put("name", currentUser.getFirstName() + " " + currentUser.getLastName());
                }
                uiMap2.put("type", "video");
                uiMap2.put("payload", payloadMap);
                uiMap2.put("timestamp", ServerValue.TIMESTAMP);
                uiMap2.put("userId", currentUser.getKey());

                // The pushed entry's payload item "0" is the same map that onMediaUploaded
                // receives once the server confirms.
                mDatabase.push().setValue(uiMap2, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (videoListener != null) {
                            if (databaseError != null) videoListener.onMediaUploadError();
                            else videoListener.onMediaUploaded(uiMap);
                        }
                    }
                });
            }
        });

        return uploadTask;
    }

    /**
     * Returns nothing, so the caller cannot pause, cancel or watch this upload; success writes
     * through updateIssueMediaDetail, raises an "updated" request, and shows the popup only when
     * isGamEnabled is false.
     */
    public void uploadVideoOffline(final Context context, final String issueKey, final byte[] videoBytes, boolean isGamEnabled) {
        final FirebaseOptions firebaseOptions = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final User currentUser = UserUtils.getCurrentUser(context);

        final StorageReference videoRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + firebaseOptions.getStorageBucket())
                .child(currentUser.getOrganization())
                .child(Helper.getUser(context).getUid())
                .child(issueKey + "_video_" + new Date().getTime() + ".mp4");

        StorageMetadata.Builder builder = new StorageMetadata.Builder();
        builder.setContentType("video/mp4");
        StorageMetadata metadata = builder.build();
        UploadTask uploadTask = videoRef.putBytes(videoBytes, metadata);

        uploadTask.onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                return videoRef.getDownloadUrl();
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                String downloadUrl = uri.toString();
                final HashMap<String, Object> uiMap = new HashMap<>();
                uiMap.put("bucket", firebaseOptions.getStorageBucket());
                uiMap.put("contentType", "video/mp4");
                uiMap.put("size", videoBytes.length);
                uiMap.put("url", downloadUrl);
                uiMap.put("type", "video");

                // Goes through updateIssueMediaDetail, so a missing current user at this point
                // means no entry is written even though the file was uploaded.
                updateIssueMediaDetail(context, issueKey, uiMap, false);
                raiseIssueNotificationRequest(context, issueKey, "updated");

                if (!isGamEnabled) {
                    Nugget nugget = new Nugget();
                    nugget.setKey(issueKey);
                    nugget.setClassificationType("tasklist");
                    nugget.setType("incident-video-only");
                    showGamificationPopup(context, nugget);
                }
            }
        });
    }

    /**
     * Uploads one image and completes the Bolts task with its payload map, or with the error of a
     * failed upload, which imageListener also hears. count goes into the file name so parallel
     * uploads get distinct paths.
     */
    private Task<HashMap<String, Object>> uploadImageTask(final Context context, final String issueKey, final byte[] imageBytes, final int count) {
        // Used only by uploadImages; unlike uploadMultipleImage it reports through a Bolts task
        // instead of imageListener's success event.
        final FirebaseOptions firebaseOptions = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final User currentUser = UserUtils.getCurrentUser(context);

        // The returned task completes only through the two listeners below, with a map on success
        // or an exception on failure.
        final TaskCompletionSource<HashMap<String, Object>> taskCompletionSource = new TaskCompletionSource<>();

        final StorageReference imageRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://" + firebaseOptions.getStorageBucket())
                .child(currentUser.getOrganization())
                .child(Helper.getUser(context).getUid())
                .child(issueKey + "_image_" + count + "_" + new Date().getTime() + ".jpg");
        UploadTask uploadTask = imageRef.putBytes(imageBytes);
        // A failure of either the upload or the download-URL request reaches the single failure
        // listener below, since the chained task fails in both cases.
        uploadTask.onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                return imageRef.getDownloadUrl();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The task error is set before imageListener is told, so continuations in
                // uploadImages see the failure no later than the listener does.
                taskCompletionSource.setError(e);
                if (imageListener != null) imageListener.onMediaUploadError();
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                String downloadUrl = uri.toString();
                HashMap<String, Object> uiMap = new HashMap<>();
                uiMap.put("bucket", firebaseOptions.getStorageBucket());
                uiMap.put("contentType", "image/jpeg");
                uiMap.put("size", imageBytes.length);
                uiMap.put("url", downloadUrl);
                uiMap.put("type", "image");
                // This map becomes one payload item in uploadImages, either alone through
                // updateIssueMediaDetail or in the combined list.
                taskCompletionSource.setResult(uiMap);
            }
        });

        return taskCompletionSource.getTask();
    }

    /**
     * Attaches a value listener to issueStatusRef that forwards each status string; it does
     * nothing while the reference is unset, so observeIssueStatus must assign it first.
     */
    private void addIssueStatusListener() {
        if (issueStatusRef != null) {
            issueStatusListener = new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (issueListener != null) {
                        if (dataSnapshot.getValue() != null) {
                            // The status node must hold a string; the value is cast directly.
                            issueListener.onIssueStatusChanged((String) dataSnapshot.getValue());
                        } else {
                            issueListener.onIssueStatusChanged("NA");
                        }
                    }
                }

                // Errors end this listener silently; issueListener is not told.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            issueStatusRef.addValueEventListener(issueStatusListener);
        }
    }


    // Shows the gamification popup for an incident image update
    private void showIncidentImagePopup(Context context, String issueKey) {
        Nugget nugget = new Nugget();
        nugget.setKey(issueKey);
        nugget.setClassificationType("tasklist");
        // The popup gets an in-memory nugget typed for image and text updates; it is not saved.
        nugget.setType("incident-image-text");
        showGamificationPopup(context, nugget);
    }



    /**
     * Pushes a "status" log entry with the new value as payload item "0" text; value must be
     * non-null, since equals is called on it.
     */
    private void recordStatusUpdate(Context context, String key, String value, String remark) {
        User currentUser = UserUtils.getCurrentUser(context);
        final DatabaseReference dbIssueUpdateRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(currentUser.getOrganization())
                .child("issues")
                .child("progress")
                .child(key).child("updates");

        HashMap<String, Object> uiMap = new HashMap<>();
        if (currentUser.getFirstName() != null && !currentUser.getFirstName().isEmpty()) {
            uiMap.put("name", currentUser.getFirstName() + " " + currentUser.getLastName());
        }
        uiMap.put("type", "status");

        HashMap<String, Object> statusLogMap = new HashMap<>();
        statusLogMap.put("type", "text");
        statusLogMap.put("value", value);
        // The remark is kept only for "completed" and "reopened"; for example, "in-progress" with
        // a remark stores the value alone.
        if (value.equals("completed") || value.equals("reopened")) {
            statusLogMap.put("remark", remark);
        }

        HashMap<String, Object> payloadMap = new HashMap<>();
        payloadMap.put("0", statusLogMap);

        uiMap.put("payload", payloadMap);
        uiMap.put("timestamp", ServerValue.TIMESTAMP);
        uiMap.put("userId", currentUser.getKey());

        dbIssueUpdateRef.push().setValue(uiMap);
    }

    /**
     * The key contains a slash, which updateChildren reads as a path, so only
     * resolvedPayload/images is replaced and any sibling fields under resolvedPayload stay as they
     * were.
     */
    private void recordResolvedImages(Context context, String issueKey, ArrayList<HashMap<String, Object>> images) {
        String primaryOrgId = UserUtils.getPrimaryOrgId(context);
        DatabaseReference dbNuggetRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(primaryOrgId)
                .child("nuggets")
                .child("tasklist")
                .child(issueKey);
        HashMap<String, Object> uiMap = new HashMap<>();
        // The whole images list replaces the previous one; a second resolution with one image
        // leaves only that image.
        uiMap.put("resolvedPayload/images", images);
        dbNuggetRef.updateChildren(uiMap);
    }

    /**
     * Builds and stores issueStatusRef before adding the listener, because addIssueStatusListener
     * reads the field and does nothing while it is null.
     */
    private void observeIssueStatus(final String issueKey, final Context context) {
        User currentUser = UserUtils.getCurrentUser(context);
        issueStatusRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(currentUser.getOrganization())
                .child("issues")
                .child("progress")
                .child(issueKey).child("issue_status");
        // Keeps the status node synced so the listener gets a cached value first and server
        // changes after.
        issueStatusRef.keepSynced(true);
        addIssueStatusListener();
    }

    /**
     * Attaches the user-status listener, forwarding each record as a raw map, or null when the
     * record is absent.
     */
    private void addUserStatusListener() {
        if (userStatusRef != null) {
            userStatusListener = new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (issueListener != null) {
                        if (dataSnapshot.getValue() != null) {
                            // The record must be a map; the database returns a map for any node
                            // with named children, such as the status, timestamp, name and remark
                            // written by recordUserStatus.
                            HashMap<String, Object> map = (HashMap<String, Object>) dataSnapshot.getValue();
                            issueListener.onUserStatusChanged(map);
                        } else {
                            issueListener.onUserStatusChanged(null);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            userStatusRef.addValueEventListener(userStatusListener);
        }
    }

    /**
     * setValue replaces the user's whole record, so a remark from a "completed" update is gone
     * after a later "open" update, which writes no remark.
     */
    private void recordUserStatus(Context context, String key, String value, String remark) {
        User currentUser = UserUtils.getCurrentUser(context);
        DatabaseReference dbUserIssueRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(currentUser.getOrganization())
                .child("issues")
                .child("progress")
                .child(key).child("user_status").child(currentUser.getKey());

        HashMap<String, Object> uiMap = new HashMap<>();
        if (currentUser.getFirstName() != null && !currentUser.getFirstName().isEmpty()) {
            uiMap.put("name", currentUser.getFirstName() + " " + currentUser.getLastName());
        }
        if (value.equals("completed") || value.equals("reopened")) {
            uiMap.put("remark", remark);
        }
        uiMap.put("status", value);
        // The server fills in the timestamp, so the stored time reflects when the write reached
        // the server.
        uiMap.put("timestamp", ServerValue.TIMESTAMP);

        dbUserIssueRef.setValue(uiMap);
    }

    /**
     * Same slash-path merge as recordResolvedImages, but under reopenedPayload, so the resolved
     * images stay in place.
     */
    private void recordReopenedImages(Context context, String issueKey, ArrayList<HashMap<String, Object>> images) {
        String primaryOrgId = UserUtils.getPrimaryOrgId(context);
        DatabaseReference dbNuggetRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(primaryOrgId)
                .child("nuggets")
                .child("tasklist")
                .child(issueKey);
        HashMap<String, Object> uiMap = new HashMap<>();
        uiMap.put("reopenedPayload/images", images);
        dbNuggetRef.updateChildren(uiMap);
    }

    /**
     * Watches only the current user's child of user_status, so other users' status changes never
     * reach onUserStatusChanged.
     */
    private void observeUserStatus(final String key, final Context context) {
        User currentUser = UserUtils.getCurrentUser(context);
        userStatusRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(currentUser.getOrganization())
                .child("issues")
                .child("progress")
                .child(key).child("user_status").child(currentUser.getKey());
        // Syncing keeps the record cached, which lets the listener report the last known status
        // while offline.
        userStatusRef.keepSynced(true);
        addUserStatusListener();
    }

    /**
     * Attaches a child listener that acts only on added children; edits, removals and moves of
     * update entries are ignored, and so are errors.
     */
    private void addNewUpdateListener() {
        if (newUpdateRef != null) {
            newUpdateListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    // Nothing is parsed while issueListener is null, so entries that arrive before
                    // a listener is set are not replayed later.
                    if (issueListener != null && dataSnapshot.getValue() != null) {
                        try {
                            // An entry that cannot map to UserIssue is skipped through the catch,
                            // so one bad entry does not stop later ones.
                            UserIssue issueUpdate = dataSnapshot.getValue(UserIssue.class);
                            if (issueUpdate != null) {
                                issueUpdate.setKey(dataSnapshot.getKey());
                                issueListener.onNewIssueUpdateAdded(issueUpdate);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
            newUpdateRef.addChildEventListener(newUpdateListener);
        }
    }

    /**
     * Observes issue_severity under the current user's organization and sends each value to
     * issueListener as IssueSeverity, with null for an absent or unmappable node; unlike the other
     * observers, the listener is built and attached here directly.
     */
    private void observeIssueSeverity(String issueKey, Context context) {
        User currentUser = UserUtils.getCurrentUser(context);

        severityRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(currentUser.getOrganization())
                .child("issues")
                .child("progress")
                .child(issueKey).child("issue_severity");
        // Syncing keeps the severity cached so a value comes back at once when the listener is
        // attached.
        severityRef.keepSynced(true);
        severityListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    try {
                        // The null check runs inside the try, so a missing listener returns early
                        // before any mapping.
                        if (issueListener == null) return;
                        IssueSeverity data = dataSnapshot.getValue(IssueSeverity.class);
                        issueListener.onIssueSeverityChanged(data);
                    } catch (Exception ex) {
                        if (issueListener == null) return;
                        issueListener.onIssueSeverityChanged(null);
                    }
                } else {
                    if (issueListener == null) return;
                    issueListener.onIssueSeverityChanged(null);
                }
            }

            // Errors end the severity observer silently; issueListener is not told.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        severityRef.addValueEventListener(severityListener);

    }

}
