/*
 * Provides static helpers for one-to-one chat between members of an organization on Firebase.
 * Uploads go to Firebase Storage under the bucket, the user's organization and uid. Once a
 * download URL is ready, a send method pushes a message under
 * clientOrganizations/<org>/chat/messages/<pair key>, rewrites both users' recentContacts entries,
 * and for images, PDFs and videos adds a mediaCenter record keyed by the same push key. A request
 * under chatNotificationRequests follows each send. Other methods read pages of messages and mark
 * messages, previews or media records as deleted, and they share the organization and pair-key
 * paths with the senders. Every call needs a signed-in user from Helper.getUser(context).
 */
package com.renrirel.knownuggetssdk.views.chat;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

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
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.ImageUtils;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no fields, so nothing is cached between calls; each method reads the user, the
 * organization id and the Firebase app again through KnowNuggetsSDK, Helper and UserUtils.
 */
public class ChatHelper {

    /**
     * Uploads one JPEG and resolves with an asset map holding bucket, contentType, size, url and
     * type. The task fails if the upload or the download URL request fails.
     */
    private static Task<HashMap<String, Object>> uploadChatImageBytes(final Context context, final byte[] bytes, int index) {
        final FirebaseOptions firebaseOptions = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        // The in-memory user is preferred and the shared-preferences copy is a fallback; only its
        // organization is read here, while the uid in the path comes from Helper.getUser(context).
        User user = Helper.currentUser;

        if (user == null) {
            user = Helper.getUserFromSharedPrefs(context);
        }

        // Custom metadata values must be strings, so the byte count is concatenated into text; a
        // 48213-byte image gives "48213" here but the integer 48213 in the asset map.
        StorageMetadata.Builder builder = new StorageMetadata.Builder();
        builder.setCustomMetadata("bucket", firebaseOptions.getStorageBucket());
        builder.setCustomMetadata("contentType", "image/jpeg");
        builder.setCustomMetadata("size", bytes.length + "");

        StorageMetadata metadata = builder.build();

        // Bridges the Play Services task chain into a Bolts Task, which uploadChatImages chains
        // with continueWith.
        final TaskCompletionSource<HashMap<String, Object>> tcs = new TaskCompletionSource<>();

        // Builds a path such as <organization>/<uid>/chat_image_2_<millis>.jpg; the index keeps
        // names distinct when several images of one batch start in the same millisecond.
        final StorageReference ref = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReferenceFromUrl("gs://" + firebaseOptions.getStorageBucket())
                .child(user.getOrganization())
                .child(Helper.getUser(context).getUid())
                .child("chat_image_" + index + "_" + new Date().getTime() + ".jpg");

        // onSuccessTask asks for the download URL only after the upload succeeds; a failure in
        // either step reaches the failure listener below and faults the returned task.
        ref.putBytes(bytes, metadata)
                .onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                    @Override
                    public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                        return ref.getDownloadUrl();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        String downloadUrl = uri.toString();
                        // The asset is built only after the URL exists, so a resolved task always
                        // carries a usable "url" entry.
                        HashMap<String, Object> asset = new HashMap<>();
                        asset.put("bucket", firebaseOptions.getStorageBucket());
                        asset.put("contentType", "image/jpeg");
                        asset.put("size", bytes.length);
                        asset.put("url", downloadUrl);
                        asset.put("type", "image");

                        tcs.setResult(asset);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        tcs.setError(e);
                    }
                });

        // Returns at once while the upload runs; callers must wait on the task before reading the
        // asset.
        return tcs.getTask();

    }

    /**
     * Indexes a sent image under mediaCenter/<pair key>/media/<messageId>; messageId is the chat
     * message's push key, so markMediaCenterAsDelete with type "media" and that key removes the
     * same record.
     */
    private static void saveMediaCenterImage(Context context, String imageURL, String toUid, String messageId) {

        HashMap<String, Object> hashMap = new HashMap<>();
        String organizationId = UserUtils.getPrimaryOrgId(context);

        hashMap.put("from", Helper.getUser(context).getUid());
        hashMap.put("to", toUid);
        hashMap.put("imageURL", imageURL);
        hashMap.put("type", "image");
        // ServerValue.TIMESTAMP is a placeholder that the database server replaces with its own
        // time in milliseconds when the write is applied.
        hashMap.put("timestamp", ServerValue.TIMESTAMP);

        // setValue replaces any existing record at this key; the write is not awaited and its
        // failure is not reported.
        FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("chat")
                .child("mediaCenter")
                .child(UserUtils.makeOrderedKey(Helper.getUser(context).getUid(), toUid))
                .child("media")
                .child(messageId)
                .setValue(hashMap);
    }

    /**
     * Indexes a sent PDF under the "docs" child of the pair's media center, keyed by the message's
     * push key, with the title and the caller-supplied size.
     */
    private static void saveMediaCenterPdf(Context context, String pdfURL, String toUid, String pdfTitle, long pdfSize, String messageId) {

        HashMap<String, Object> hashMap = new HashMap<>();
        String organizationId = UserUtils.getPrimaryOrgId(context);

        hashMap.put("from", Helper.getUser(context).getUid());
        hashMap.put("to", toUid);
        hashMap.put("pdfURL", pdfURL);
        hashMap.put("type", "pdf");
        hashMap.put("size", pdfSize);
        hashMap.put("pdfTitle", pdfTitle);
        hashMap.put("timestamp", ServerValue.TIMESTAMP);

        FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("chat")
                .child("mediaCenter")
                .child(UserUtils.makeOrderedKey(Helper.getUser(context).getUid(), toUid))
                .child("docs")
                .child(messageId)
                .setValue(hashMap);

    }

    /**
     * Indexes a sent video under the "video" child of the pair's media center, storing both the
     * video URL and its thumbnail URL so a list can show previews without loading the video.
     */
    private static void saveMediaCenterVideo(Context context, String videoURL, String imgURL, String toUid, long videoSize, String messageId) {

        HashMap<String, Object> hashMap = new HashMap<>();
        String organizationId = UserUtils.getPrimaryOrgId(context);

        hashMap.put("from", Helper.getUser(context).getUid());
        hashMap.put("to", toUid);
        hashMap.put("videoURL", videoURL);
        hashMap.put("imgURL", imgURL);
        hashMap.put("type", "video");
        hashMap.put("size", videoSize);
        hashMap.put("timestamp", ServerValue.TIMESTAMP);

        FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("chat")
                .child("mediaCenter")
                .child(UserUtils.makeOrderedKey(Helper.getUser(context).getUid(), toUid))
                .child("video")
                .child(messageId)
                .setValue(hashMap);

    }

    /**
     * Decodes each content URI to a bitmap and compresses it through ImageUtils.compressToJpeg
     * with the argument 50, running on the calling thread.
     */
    public static ArrayList<byte[]> getArrayOfBytes(Context context, List<Uri> imageUriArrayList) {
        ArrayList<byte[]> bytesList = new ArrayList<>();

        if (imageUriArrayList != null && !imageUriArrayList.isEmpty()) {

            for (Uri currentUri : imageUriArrayList) {
                try {
                    // A URI that throws IOException is skipped, so the output can be shorter than
                    // the input and positions no longer line up; with three URIs where the second
                    // fails, the result holds two arrays from the first and third.
                    bytesList.add(ImageUtils.compressToJpeg(MediaStore.Images.Media.getBitmap(context.getContentResolver(), currentUri), 50));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        // A null or empty list gives an empty, non-null list.
        return bytesList;
    }

    /**
     * Does the same decoding as getArrayOfBytes on the caller's thread and wraps the list in a
     * task that is already complete when it returns; it never faults, because IOExceptions are
     * skipped per URI.
     */
    public static Task<ArrayList<byte[]>> getArrayOfBytesTask(Context context, List<Uri> imageUriArrayList) {
        final TaskCompletionSource<ArrayList<byte[]>> tcs = new TaskCompletionSource<>();
        ArrayList<byte[]> bytesList = new ArrayList<>();

        if (imageUriArrayList != null && !imageUriArrayList.isEmpty()) {

            for (Uri currentUri : imageUriArrayList) {
                try {
                    bytesList.add(ImageUtils.compressToJpeg(MediaStore.Images.Media.getBitmap(context.getContentResolver(), currentUri), 50));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        // The result is set before the task is returned, so any continuation runs as soon as it is
        // attached.
        tcs.setResult(bytesList);

        return tcs.getTask();
    }

    /**
     * Loads the newest `limit` messages of the conversation with toUserId once, in ascending key
     * order, and resolves with an empty list if none exist.
     */
    public static Task<ArrayList<ChatMessage>> getLatestMessages(final Context context, String toUserId, int limit) {

        final TaskCompletionSource<ArrayList<ChatMessage>> tcs = new TaskCompletionSource<>();

        final ArrayList<ChatMessage> messages = new ArrayList<>();
        String organizationId = UserUtils.getPrimaryOrgId(context);
        // Push keys sort by creation time, so orderByKey with limitToLast picks the newest
        // messages; with 35 stored and a limit of 20, messages 16 to 35 come back, oldest first.
        Query query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("chat")
                .child("messages")
                .child(UserUtils.makeOrderedKey(Helper.getUser(context).getUid(), toUserId))
                .orderByKey()
                .limitToLast(limit);

        // keepSynced keeps this query's data mirrored in the local cache so later reads of the
        // conversation can be answered from it.
        query.keepSynced(true);

        // A single-value listener fires once and detaches itself, so the task completes exactly
        // once with either a result or an error.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing conversation node gives a null value, which falls through to resolving
                // with the empty list.
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        ChatMessage chatMessage = data.getValue(ChatMessage.class);

                        // Children that cannot be mapped to ChatMessage give null and are dropped.
                        if (chatMessage != null) {
                            // The push key is not part of the stored value, so it is copied onto
                            // the message; callers need it for markMessageAsDelete and as lastKey
                            // for getOldMessages.
                            chatMessage.setKey(data.getKey());
                            messages.add(chatMessage);
                        }

                    }
                }

                tcs.setResult(messages);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read, such as one refused by database rules, faults the task with
                // the converted exception.
                tcs.setError(databaseError.toException());
            }
        });

        return tcs.getTask();
    }

    /**
     * Fetches the page of messages older than lastKey for upward scrolling; lastKey must be
     * non-null because it is compared with equals in the callback.
     */
    public static Task<ArrayList<ChatMessage>> getOldMessages(final Context context, String toUserId, final String lastKey, int limit, final ArrayList<ChatMessage> existingMessages) {

        final TaskCompletionSource<ArrayList<ChatMessage>> tcs = new TaskCompletionSource<>();

        final ArrayList<ChatMessage> messages = new ArrayList<>();
        String organizationId = UserUtils.getPrimaryOrgId(context);
        // endAt includes lastKey itself, so one extra item is requested and then filtered out;
        // with a limit of 20 the query returns up to 21 keys ending at lastKey, and up to 20 older
        // ones remain.
        Query query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("chat")
                .child("messages")
                .child(UserUtils.makeOrderedKey(Helper.getUser(context).getUid(), toUserId))
                .orderByKey()
                .endAt(lastKey)
                .limitToLast(limit + 1);

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        ChatMessage chatMessage = data.getValue(ChatMessage.class);

                        if (chatMessage != null) {
                            chatMessage.setKey(data.getKey());

                            // Drops the boundary message, which the caller already shows, and any
                            // message already present in existingMessages according to
                            // ChatMessage.equals.
                            if (!lastKey.equals(chatMessage.getKey()) && !existingMessages.contains(chatMessage)) {
                                messages.add(chatMessage);
                            }

                        }

                    }
                }

                // The page stays in ascending key order, so callers prepend it above the existing
                // list; an empty list means no older messages.
                tcs.setResult(messages);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                tcs.setError(databaseError.toException());
            }
        });

        return tcs.getTask();
    }

    /**
     * Blanks the preview text on both recentContacts entries for the pair, leaving each entry's
     * createdAt and status untouched.
     */
    public static void markLastMessageAsDeleted(Context context, String with) {

        String first = Helper.getUser(context).getUid();
        String second = with;
        String organizationId = UserUtils.getPrimaryOrgId(context);

        DatabaseReference reference = FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("chat")
                .child("recentContacts")
                .child(first)
                .child(second);

        // updateChildren changes only "message"; setValue would erase the other fields of the
        // entry.
        HashMap<String, Object> messageMap = new HashMap<>();
        messageMap.put("message", "");
        reference.updateChildren(messageMap);

        DatabaseReference reference1 = FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("chat")
                .child("recentContacts")
                .child(second)
                .child(first);

        // The mirror entry owned by the other user receives the same change, so both conversation
        // lists stop showing the old preview.
        HashMap<String, Object> messageMap1 = new HashMap<>();
        messageMap1.put("message", "");
        reference1.updateChildren(messageMap1);

    }

    /**
     * Returns without doing anything if any argument is null or empty, so callers get no signal
     * that nothing was removed.
     */
    public static void markMediaCenterAsDelete(Context context, String with, String messageId, String type) {

        if (context == null || with == null || with.isEmpty() || messageId == null || messageId.isEmpty() || type == null || type.isEmpty()) {
            return;
        }

        String first = Helper.getUser(context).getUid();
        String second = with;
        String organizationId = UserUtils.getPrimaryOrgId(context);

        // type is used directly as a path segment, so only "media", "docs" or "video" (the
        // children written by the save methods) match an existing record.
        DatabaseReference reference = FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("chat")
                .child("mediaCenter")
                .child(UserUtils.makeOrderedKey(first, second))
                .child(type)
                .child(messageId);

        // Removes the record outright; unlike markMessageAsDelete, nothing is kept.
        reference.removeValue();

    }

    /**
     * Soft-deletes one message: the node stays and gains deleted=true, and deleteMode 0 also adds
     * propagate=true, while any other mode writes only the deleted flag.
     */
    public static void markMessageAsDelete(Context context, String with, String messageKey, int deleteMode) {

        if (context == null || with == null || with.isEmpty() || messageKey == null || messageKey.isEmpty()) {
            return;
        }

        HashMap<String, Object> messageMap = new HashMap<>();
        String organizationId = UserUtils.getPrimaryOrgId(context);

        // The flags are merged with updateChildren below, so the message's content fields stay in
        // the database.
        messageMap.put("deleted", true);

        if (deleteMode == 0) {
            messageMap.put("propagate", true);
        }

        // messageKey must be the push key that getLatestMessages or getOldMessages copies onto
        // each ChatMessage with setKey.
        FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("chat")
                .child("messages")
                .child(UserUtils.makeOrderedKey(Helper.getUser(context).getUid(), with))
                .child(messageKey)
                .updateChildren(messageMap);

    }

    /**
     * Writes an audio message, then both recentContacts previews; unlike the image, PDF and video
     * senders, it writes no mediaCenter record.
     */
    public static void sendChatAudio(Context context, String toUserId, String audioURL, long length, long size) {

        HashMap<String, Object> messageMap = new HashMap<>();
        String organizationId = UserUtils.getPrimaryOrgId(context);
        String fromUid = Helper.getUser(context).getUid();

        messageMap.put("from", fromUid);
        messageMap.put("to", toUserId);
        messageMap.put("audioURL", audioURL);
        messageMap.put("length", length);
        messageMap.put("size", size);
        messageMap.put("type", "audio");
        messageMap.put("timestamp", ServerValue.TIMESTAMP);

        DatabaseReference myRef = FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("chat")
                .child("messages")
                .child(UserUtils.makeOrderedKey(Helper.getUser(context).getUid(), toUserId));

        // push().getKey() only generates a time-ordered unique key on the client; nothing is
        // written until the setValue on the next line.
        String pushedKey = myRef.push().getKey();
        myRef.child(pushedKey).setValue(messageMap);

        // write detail in user status

        DatabaseReference myChatStatusRef = FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("chat")
                .child("recentContacts")
                .child(fromUid)
                .child(toUserId);

        // Sender's side of the preview: setValue replaces the whole entry, and status "seen"
        // because the sender wrote the message.
        HashMap<String, Object> myChatStatusMap = new HashMap<>();
        myChatStatusMap.put("createdAt", ServerValue.TIMESTAMP);
        myChatStatusMap.put("message", "\uD83C\uDF99");
        myChatStatusMap.put("status", "seen");

        // The message and preview writes are issued separately and not awaited, so a reader can
        // briefly see one without the other.
        myChatStatusRef.setValue(myChatStatusMap);

        // The recipient's entry is stored under their own uid, keyed by the sender, with status
        // "unseen" until writeToUserStatus marks it seen.
        DatabaseReference chatStatusRef = FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("chat")
                .child("recentContacts")
                .child(toUserId)
                .child(fromUid);

        HashMap<String, Object> chatStatusMap = new HashMap<>();
        chatStatusMap.put("createdAt", ServerValue.TIMESTAMP);
        chatStatusMap.put("message", "\uD83C\uDF99");
        chatStatusMap.put("status", "unseen");
        chatStatusRef.setValue(chatStatusMap);

    }

    /**
     * Writes an image message with from, to, imageURL and timestamp, updates both previews with a
     * camera symbol, and records the image in the media center.
     */
    public static void sendChatImage(Context context, String toUserId, String imageURL) {
        HashMap<String, Object> messageMap = new HashMap<>();
        String organizationId = UserUtils.getPrimaryOrgId(context);
        String fromUid = Helper.getUser(context).getUid();

        messageMap.put("from", fromUid);
        messageMap.put("to", toUserId);
        messageMap.put("imageURL", imageURL);
        messageMap.put("timestamp", ServerValue.TIMESTAMP);

        DatabaseReference myRef = FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("chat")
                .child("messages")
                .child(UserUtils.makeOrderedKey(Helper.getUser(context).getUid(), toUserId));

        // The key is kept so the media center record shares it and can later be removed by message
        // key.
        String pushedKey = myRef.push().getKey();
        myRef.child(pushedKey).setValue(messageMap);

        // write detail in user status

        DatabaseReference myChatStatusRef = FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("chat")
                .child("recentContacts")
                .child(fromUid)
                .child(toUserId);

        // The preview shows a symbol rather than the URL because the conversation list displays
        // the message text.
        HashMap<String, Object> myChatStatusMap = new HashMap<>();
        myChatStatusMap.put("createdAt", ServerValue.TIMESTAMP);
        myChatStatusMap.put("message", "📷");
        myChatStatusMap.put("status", "seen");

        myChatStatusRef.setValue(myChatStatusMap);

        DatabaseReference chatStatusRef = FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("chat")
                .child("recentContacts")
                .child(toUserId)
                .child(fromUid);

        // Same preview content as the sender's entry but with status "unseen", so the recipient's
        // list flags the conversation.
        HashMap<String, Object> chatStatusMap = new HashMap<>();
        chatStatusMap.put("createdAt", ServerValue.TIMESTAMP);
        chatStatusMap.put("message", "📷");
        chatStatusMap.put("status", "unseen");
        chatStatusRef.setValue(chatStatusMap);

        // Runs last and reuses pushedKey, which links the media record to the message just
        // written.
        saveMediaCenterImage(context, imageURL, toUserId, pushedKey);

    }

    /**
     * Queues a push-notification request; the database record is the only output, and whatever
     * delivers the notification is outside this class.
     */
    public static void sendChatNotificationToUser(Context context, String toUserId, String message) {

        HashMap<String, Object> map = new HashMap<>();

        map.put("from", Helper.getUser(context).getUid());
        map.put("to", toUserId);
        map.put("type", "direct");
        map.put("message", message);
        // The organization travels inside the record because the request node is top-level rather
        // than under clientOrganizations.
        map.put("organization", UserUtils.getPrimaryOrgId(context));
        map.put("time", ServerValue.TIMESTAMP);

        // push() gives each request its own child, so two quick messages create two separate
        // requests instead of overwriting one.
        FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("chatNotificationRequests")
                .push().setValue(map);

    }

    /**
     * Writes a PDF message with its URL, title and size, updates both previews, and records the
     * file under the media center's "docs" child.
     */
    public static void sendChatPdf(Context context, String toUserId, String pdfURL, String pdfTitle, long pdfSize) {

        HashMap<String, Object> messageMap = new HashMap<>();
        String organizationId = UserUtils.getPrimaryOrgId(context);
        String fromUid = Helper.getUser(context).getUid();

        messageMap.put("from", fromUid);
        messageMap.put("to", toUserId);
        messageMap.put("pdfURL", pdfURL);
        messageMap.put("pdfTitle", pdfTitle);
        messageMap.put("size", pdfSize);
        messageMap.put("timestamp", ServerValue.TIMESTAMP);

        DatabaseReference myRef = FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("chat")
                .child("messages")
                .child(UserUtils.makeOrderedKey(Helper.getUser(context).getUid(), toUserId));

        // The same key identifies the message and its media center record.
        String pushedKey = myRef.push().getKey();
        myRef.child(pushedKey).setValue(messageMap);

        // write detail in user status

        DatabaseReference myChatStatusRef = FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("chat")
                .child("recentContacts")
                .child(fromUid)
                .child(toUserId);

        HashMap<String, Object> myChatStatusMap = new HashMap<>();
        myChatStatusMap.put("createdAt", ServerValue.TIMESTAMP);
        myChatStatusMap.put("message", "📄");
        myChatStatusMap.put("status", "seen");

        myChatStatusRef.setValue(myChatStatusMap);

        DatabaseReference chatStatusRef = FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("chat")
                .child("recentContacts")
                .child(toUserId)
                .child(fromUid);

        HashMap<String, Object> chatStatusMap = new HashMap<>();
        chatStatusMap.put("createdAt", ServerValue.TIMESTAMP);
        chatStatusMap.put("message", "📄");
        chatStatusMap.put("status", "unseen");
        chatStatusRef.setValue(chatStatusMap);

        // pdfSize is the caller's value, so the message and the media record agree on size even
        // when the uploaded file's length differs.
        saveMediaCenterPdf(context, pdfURL, toUserId, pdfTitle, pdfSize, pushedKey);

    }

    /**
     * Writes a video message carrying both the video URL and the thumbnail URL, updates both
     * previews, and records the pair under the media center's "video" child.
     */
    public static void sendChatVideo(Context context, String toUserId, String videoURL, String imgURL, long videoSize) {

        HashMap<String, Object> messageMap = new HashMap<>();
        String organizationId = UserUtils.getPrimaryOrgId(context);
        String fromUid = Helper.getUser(context).getUid();

        messageMap.put("from", fromUid);
        messageMap.put("to", toUserId);
        messageMap.put("videoURL", videoURL);
        messageMap.put("size", videoSize);
        messageMap.put("type", "video");
        messageMap.put("imgURL", imgURL);
        messageMap.put("timestamp", ServerValue.TIMESTAMP);

        DatabaseReference myRef = FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("chat")
                .child("messages")
                .child(UserUtils.makeOrderedKey(Helper.getUser(context).getUid(), toUserId));

        // The generated key links this message to the media center record written at the end of
        // the method.
        String pushedKey = myRef.push().getKey();

        myRef.child(pushedKey).setValue(messageMap);

        // write detail in user status

        DatabaseReference myChatStatusRef = FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("chat")
                .child("recentContacts")
                .child(fromUid)
                .child(toUserId);

        HashMap<String, Object> myChatStatusMap = new HashMap<>();
        myChatStatusMap.put("createdAt", ServerValue.TIMESTAMP);
        myChatStatusMap.put("message", "📹");
        myChatStatusMap.put("status", "seen");

        myChatStatusRef.setValue(myChatStatusMap);

        DatabaseReference chatStatusRef = FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("chat")
                .child("recentContacts")
                .child(toUserId)
                .child(fromUid);

        HashMap<String, Object> chatStatusMap = new HashMap<>();
        chatStatusMap.put("createdAt", ServerValue.TIMESTAMP);
        chatStatusMap.put("message", "📹");
        chatStatusMap.put("status", "unseen");
        chatStatusRef.setValue(chatStatusMap);

        // videoSize is the byte count that uploadVideo passes in, so the record matches the
        // uploaded data.
        saveMediaCenterVideo(context, videoURL, imgURL, toUserId, videoSize, pushedKey);

    }

    /**
     * Sends a text message; the text itself becomes the preview on both recentContacts entries.
     */
    public static void sendMessage(final Context context, String toUserId, String message) {

        HashMap<String, Object> messageMap = new HashMap<>();
        String fromUid = Helper.getUser(context).getUid();
        String organizationId = UserUtils.getPrimaryOrgId(context);

        messageMap.put("from", fromUid);
        messageMap.put("to", toUserId);
        messageMap.put("message", message);
        messageMap.put("timestamp", ServerValue.TIMESTAMP);

        // The key is not needed later because text messages get no media center record, so push()
        // and setValue are chained directly.
        FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("chat")
                .child("messages")
                .child(UserUtils.makeOrderedKey(Helper.getUser(context).getUid(), toUserId))
                .push()
                .setValue(messageMap);

        // write detail in user status

        DatabaseReference myChatStatusRef = FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("chat")
                .child("recentContacts")
                .child(fromUid)
                .child(toUserId);

        HashMap<String, Object> myChatStatusMap = new HashMap<>();
        myChatStatusMap.put("createdAt", ServerValue.TIMESTAMP);
        // The full text is stored as the preview; a long message is copied in full into both
        // recentContacts entries.
        myChatStatusMap.put("message", message);
        myChatStatusMap.put("status", "seen");
        myChatStatusRef.setValue(myChatStatusMap);

        DatabaseReference chatStatusRef = FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organizationId)
                .child("chat")
                .child("recentContacts")
                .child(toUserId)
                .child(fromUid);

        // Recipient's entry marked "unseen" so their conversation list can show the new message.
        HashMap<String, Object> chatStatusMap = new HashMap<>();
        chatStatusMap.put("createdAt", ServerValue.TIMESTAMP);
        chatStatusMap.put("message", message);
        chatStatusMap.put("status", "unseen");
        chatStatusRef.setValue(chatStatusMap);

    }

    /**
     * Uploads recorded audio bytes and, once the download URL is known, sends the audio message
     * and a notification; the UploadTask is returned so the caller can follow progress or cancel.
     */
    public static UploadTask uploadAudioOffline(final Context context, final byte[] bytes, final long length, final String chatUserId) {
        final FirebaseOptions firebaseOptions = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        // Unlike the image and PDF uploads, the user here comes from UserUtils.getCurrentUser; its
        // organization becomes the first folder of the path.
        final User user = UserUtils.getCurrentUser(context);

        final StorageReference ref = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReferenceFromUrl("gs://" + firebaseOptions.getStorageBucket())
                .child(user.getOrganization())
                .child(Helper.getUser(context).getUid())
                .child("chat_audio_" + new Date().getTime() + ".m4a");

        // No metadata is passed, so the object gets no bucket or size entries, unlike the image,
        // PDF and video uploads.
        UploadTask uploadTask = ref.putBytes(bytes);

        // The download URL is requested only after the upload succeeds; the message is sent from
        // inside that callback, so nothing is written to the database for a failed upload.
        uploadTask
                .onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                    @Override
                    public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                        return ref.getDownloadUrl();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        String downloadUrl = uri.toString();
                        HashMap<String, Object> asset = new HashMap<>();
                        asset.put("bucket", firebaseOptions.getStorageBucket());
                        asset.put("contentType", "audio/x-m4a");
                        asset.put("length", length);
                        asset.put("size", bytes.length);
                        asset.put("url", downloadUrl);
                        asset.put("type", "audio");
                        // length is passed through unchanged from the caller, and the size is the
                        // actual byte count uploaded.
                        sendChatAudio(context, chatUserId, downloadUrl, length, bytes.length);
                        sendChatNotificationToUser(context, chatUserId, "🎙 Audio");
                    }
                });

        // The caller receives the raw upload task, which completes before the URL request and the
        // message write in the success chain.
        return uploadTask;

    }

    /**
     * Uploads each compressed image and sends one chat message plus one notification per image;
     * the returned task completes when every upload has produced an asset or faults on a failure.
     */
    public static Task<Void> uploadChatImages(final Context context, final String chatUserId, final ArrayList<byte[]> allImages) {
        final TaskCompletionSource<Void> tcs = new TaskCompletionSource<>();

        // A single image uses a separate branch whose only difference is that the task fails with
        // setError instead of trySetError.
        if (allImages.size() == 1) {
            byte[] bytes = allImages.get(0);
            uploadChatImageBytes(context, bytes, 0)
                    .continueWith(new Continuation<HashMap<String, Object>, Object>() {
                        @Override
                        public Object then(Task<HashMap<String, Object>> task) {
                            if (task.isFaulted()) {
                                tcs.setError(task.getError());
                                return null;
                            }
                            if (task.getResult() != null) {
                                // The "url" entry is always present in a resolved asset, which
                                // uploadChatImageBytes fills in before setting its result.
                                sendChatImage(context, chatUserId, (String) task.getResult().get("url"));
                                sendChatNotificationToUser(context, chatUserId, "📷 image");
                                // The message write and the notification request are issued just
                                // before the task resolves but are not awaited, so callers can
                                // resume while those writes are still in flight.
                                tcs.setResult(null);
                            }
                            return null;
                        }
                    });
        } else {

            // Collects the successful assets only to count them; completion is detected by
            // comparing this count with the input size.
            final ArrayList<HashMap<String, Object>> assetsList = new ArrayList<>();

            // An empty list resolves the task at once, and the loop below then does nothing.
            if (allImages.isEmpty()) {
                tcs.setResult(null);
            }

            // All uploads start together without waiting for each other, so messages are sent in
            // the order the uploads finish, not in list order.
            for (int index = 0; index < allImages.size(); index++) {

                byte[] bytes = allImages.get(index);

                // Each upload gets its own index, so files of the same batch get distinct names
                // even within one millisecond.
                uploadChatImageBytes(context, bytes, index)
                        .continueWith(new Continuation<HashMap<String, Object>, Object>() {
                            @Override
                            public Object then(Task<HashMap<String, Object>> task) {
                                if (task.isFaulted()) {
                                    // trySetError is used because several uploads can fail; only
                                    // the first error is kept and later ones do not throw on an
                                    // already faulted source.
                                    tcs.trySetError(task.getError());
                                    return null;
                                }
                                if (task.getResult() != null) {
                                    assetsList.add(task.getResult());
                                    // Resolves when the last asset arrives; with three images the
                                    // task completes on the third success, whatever order they
                                    // finish in.
                                    if (assetsList.size() == allImages.size()) {
                                        tcs.setResult(null);
                                    }
                                    // Each successful image is sent as its own message as soon as
                                    // its URL is known, independent of the other uploads.
                                    sendChatImage(context, chatUserId, (String) task.getResult().get("url"));
                                    sendChatNotificationToUser(context, chatUserId, "📷 image");
                                }

                                return null;
                            }
                        });

            }

        }

        return tcs.getTask();
    }

    /**
     * Uploads a local PDF, then sends the PDF message and a notification, and resolves with the
     * asset map; the task faults if the upload or the URL request fails.
     */
    public static Task<HashMap<String, Object>> uploadPdfFile(final Context context, final String chatUserId, final Uri uri, final String pdfTitle, final long pdfSize) {

        final FirebaseOptions firebaseOptions = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        User user = Helper.currentUser;

        if (user == null) {
            user = Helper.getUserFromSharedPrefs(context);
        }

        // uri.getPath() is read as a filesystem path, so the size in the metadata is the local
        // file's length as seen through that path.
        final File file = new File(uri.getPath());

        StorageMetadata.Builder builder = new StorageMetadata.Builder();
        builder.setCustomMetadata("bucket", firebaseOptions.getStorageBucket());
        builder.setCustomMetadata("contentType", "application/pdf");
        // File.length() returns 0 for a path that does not exist, so the metadata can read "0"
        // while the message uses pdfSize.
        builder.setCustomMetadata("size", file.length() + "");

        StorageMetadata metadata = builder.build();

        final TaskCompletionSource<HashMap<String, Object>> tcs = new TaskCompletionSource<>();

        // Builds a name such as chat_pdf__<millis>.pdf, since the literal underscore is joined to
        // the prefix's own trailing underscore.
        final StorageReference ref = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReferenceFromUrl("gs://" + firebaseOptions.getStorageBucket())
                .child(user.getOrganization())
                .child(Helper.getUser(context).getUid())
                .child("chat_pdf_" + "_" + new Date().getTime() + ".pdf");

        // putFile streams from the URI instead of loading the whole document into memory as the
        // byte-array uploads do.
        ref.putFile(uri, metadata)
                .onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                    @Override
                    public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                        return ref.getDownloadUrl();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri1) {
                        File file = new File(uri.getPath());
                        String downloadUrl = uri1.toString();
                        HashMap<String, Object> asset = new HashMap<>();
                        asset.put("bucket", firebaseOptions.getStorageBucket());
                        asset.put("contentType", "application/pdf");
                        // pdfSize is the caller's value, the same one passed to sendChatPdf, not
                        // the length measured from the file.
                        asset.put("size", pdfSize);
                        asset.put("url", downloadUrl);
                        asset.put("type", "pdf");

                        // The message and notification are sent before the task resolves, so a
                        // resolved task means both writes have already been issued.
                        sendChatPdf(context, chatUserId, downloadUrl, pdfTitle, pdfSize);
                        sendChatNotificationToUser(context, chatUserId, "📄 PDF");

                        tcs.setResult(asset);

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Also catches a failed download-URL request, because onSuccessTask passes
                        // the earlier failure along to this listener.
                        tcs.setError(e);
                    }
                });

        return tcs.getTask();

    }

    /**
     * Uploads a video and its JPEG thumbnail in parallel; after both download URLs are known it
     * sends the video message and a notification, and it returns the video's UploadTask for
     * progress tracking.
     */
    public static UploadTask uploadVideo(final Context context, final byte[] video, final byte[] thumbnail, final String chatUserId) {
        final FirebaseOptions firebaseOptions = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        // The user's organization is the first folder for both objects, so the video and its
        // thumbnail land in the same folder.
        final User user = UserUtils.getCurrentUser(context);

        // The video and thumbnail names each call new Date().getTime() separately, so their
        // millisecond suffixes can differ and cannot be used to pair the files.
        final StorageReference storageVideoRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReferenceFromUrl("gs://" + firebaseOptions.getStorageBucket())
                .child(user.getOrganization())
                .child(Helper.getUser(context).getUid())
                .child("chat_video_" + new Date().getTime() + ".mp4");

        StorageMetadata.Builder builder = new StorageMetadata.Builder();
        builder.setContentType("video/mp4");
        builder.setCustomMetadata("bucket", firebaseOptions.getStorageBucket());
        builder.setCustomMetadata("size", video.length + "");

        StorageMetadata metadata = builder.build();

        // putBytes starts the upload right away, so the video transfers while the thumbnail
        // uploads below.
        final UploadTask uploadTaskVideo = storageVideoRef.putBytes(video, metadata);

        final StorageReference storageThumbRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReferenceFromUrl("gs://" + firebaseOptions.getStorageBucket())
                .child(user.getOrganization())
                .child(Helper.getUser(context).getUid())
                .child("chat_video_thumbnail_" + new Date().getTime() + ".jpg");

        StorageMetadata.Builder builder1 = new StorageMetadata.Builder();
        builder1.setContentType("image/jpeg");
        builder1.setCustomMetadata("bucket", firebaseOptions.getStorageBucket());
        builder1.setCustomMetadata("size", thumbnail.length + "");

        StorageMetadata metadata1 = builder1.build();

        // The thumbnail chain runs first because the video message needs the thumbnail URL; if the
        // thumbnail upload or its URL fails, no video message is sent even if the video upload
        // succeeds.
        storageThumbRef.putBytes(thumbnail, metadata1)
                .onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                    @Override
                    public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                        return storageThumbRef.getDownloadUrl();
                    }
                }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                final String downloadUrlThumbs = uri.toString();
                // Listeners added to a task that has already finished still fire, so this works
                // whether the video upload ends before or after the thumbnail.
                uploadTaskVideo
                        .onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                            @Override
                            public com.google.android.gms.tasks.Task<Uri> then(UploadTask.TaskSnapshot taskSnapshot) {
                                return storageVideoRef.getDownloadUrl();
                            }
                        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        String downloadUrl = uri.toString();
                        HashMap<String, Object> asset = new HashMap<>();
                        asset.put("bucket", firebaseOptions.getStorageBucket());
                        asset.put("contentType", "video/mp4");
                        asset.put("size", video.length);
                        asset.put("url", downloadUrl);
                        asset.put("type", "video");
                        // video.length is passed as the size and stored on both the message and
                        // the media center record.
                        sendChatVideo(context, chatUserId, downloadUrl, downloadUrlThumbs, video.length);
                        sendChatNotificationToUser(context, chatUserId, "📹 Video");
                    }
                });
            }
        });

        // The returned task reports only the video transfer; the thumbnail and the message write
        // complete independently of it.
        return uploadTaskVideo;

    }

    /**
     * Marks the current user's recentContacts entry for chatUser as "seen", the status that the
     * send methods set to "unseen" on the recipient's side.
     */
    public static void writeToUserStatus(Context context, ChatMessage chatMessage, User chatUser) {

        // Uses the context-free Helper.getUser() for the uid and chatUser.getKey() as the contact
        // key, so chatUser must carry the other user's uid as its key.
        DatabaseReference userStatusRef = FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(UserUtils.getPrimaryOrgId(context))
                .child("chat")
                .child("recentContacts")
                .child(Helper.getUser().getUid())
                .child(chatUser.getKey());

        HashMap<String, Object> userMap = new HashMap<>();
        userMap.put("status", "seen");
        // updateChildren changes only status, keeping the preview text and createdAt that the
        // sender wrote.
        userStatusRef.updateChildren(userMap);

    }

}
