/*
 * Tracks live like and comment counts for a nugget through Firebase Realtime Database listeners,
 * and records likes and unlikes for the signed-in user. attachListeners points two references at
 * the nugget's likes and comments counters under the primary client organization and registers the
 * two value listeners. Those listeners forward each new count to the CountListener as a Double,
 * reporting 0 when the value is missing, is not a Long, or the read is cancelled. removeListeners
 * detaches both and drops the callback. The static methods read or write per-user like entries and
 * queue request records without waiting for the writes.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;

import bolts.TaskCompletionSource;

import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;

import java.util.Date;
import java.util.HashMap;

public class NuggetCountTracker {

    /**
     * May be null, so every callback checks it first. Set it before attachListeners or the first
     * snapshots are dropped.
     */
    private CountListener listener;

    /**
     * Kept so removeListeners can detach from the exact references the listeners were added to.
     */
    private com.google.firebase.database.DatabaseReference likesRef;
    private com.google.firebase.database.DatabaseReference commentsRef;

    private com.google.firebase.database.ValueEventListener likeListener = new com.google.firebase.database.ValueEventListener() {
        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            if (listener != null)
                listener.onLikeCountChanged(0d);
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null) {
                try {
                    // Whole numbers arrive from Firebase as Long; any other type, such as a Double
                    // or a String, fails this cast and is reported as 0.
                    Long count = (Long) dataSnapshot.getValue();
                    if (listener != null)
                        listener.onLikeCountChanged(count.doubleValue());
                } catch (Exception e) {
                    if (listener != null)
                        listener.onLikeCountChanged(0d);
                }
            } else {
                // A missing node is reported as zero likes.
                if (listener != null)
                    listener.onLikeCountChanged(0d);
            }
        }
    };


    private com.google.firebase.database.ValueEventListener commentListener = new com.google.firebase.database.ValueEventListener() {
        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            if (listener != null)
                listener.onCommentCountChanged(0d);
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null) {
                try {
                    Long count = (Long) dataSnapshot.getValue();
                    if (listener != null)
                        listener.onCommentCountChanged(count.doubleValue());
                } catch (Exception e) {
                    if (listener != null)
                        listener.onCommentCountChanged(0d);
                }
            } else {
                if (listener != null)
                    listener.onCommentCountChanged(0d);
            }
        }
    };

    public static bolts.Task<Boolean> isNuggetLiked(Context context, Nugget currentNugget) {
        final TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        // Reads likes/{nugget key}/{user uid}; any value present there counts as liked.
        com.google.firebase.database.Query likeQuery = com.google.firebase.database.FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("likes")
                .child(currentNugget.getKey()).child(Helper.getUser(context).getUid());
        // Keeps this location mirrored in the local cache so later reads can be answered offline.
        likeQuery.keepSynced(true);
        likeQuery.addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
                // A cancelled read resolves to not liked instead of failing the task.
                source.setResult(false);
            }

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                source.setResult(dataSnapshot.getValue() != null);
            }
        });

        return source.getTask();
    }

    public static void unlikeNugget(Context context, Nugget currentNugget) {
        com.google.firebase.database.DatabaseReference reference = com.google.firebase.database.FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
        String org = UserUtils.getPrimaryOrgId(context);
        HashMap<String, Object> unlikeRequestData = new HashMap<>();
        Date date = new Date();
        unlikeRequestData.put("nuggetId", currentNugget.getKey());
        unlikeRequestData.put("userId", Helper.getUser(context).getUid());
        unlikeRequestData.put("createdAt", date.getTime());
        unlikeRequestData.put("organization", org);
        unlikeRequestData.put("nuggetType", currentNugget.getClassificationType());
        // Removes the user's like entry and also pushes an unlikeRequest record under a
        // push-generated unique key; neither write is awaited.
        reference.child("likes").child(currentNugget.getKey())
                .child(Helper.getUser(context).getUid()).removeValue();
        reference.child("unlikeRequest").push().setValue(unlikeRequestData);
    }

    public static void likeNugget(Context context, Nugget currentNugget) {
        com.google.firebase.database.DatabaseReference reference = com.google.firebase.database.FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference();
        String org = UserUtils.getPrimaryOrgId(context);
        HashMap<String, Object> likeRequestData = new HashMap<>();
        Date date = new Date();
        likeRequestData.put("nuggetId", currentNugget.getKey());
        likeRequestData.put("userId", Helper.getUser(context).getUid());
        likeRequestData.put("createdAt", date.getTime());
        likeRequestData.put("organization", org);
        likeRequestData.put("nuggetType", currentNugget.getClassificationType());
        // Uses the same timestamp as the request record, so the like entry and the likeRequest
        // carry one creation time.
        reference.child("likes").child(currentNugget.getKey())
                .child(Helper.getUser(context).getUid()).child("createdAt").setValue(Long.valueOf(date.getTime()));
        reference.child("likeRequest").push().setValue(likeRequestData);
    }


    public interface CountListener {
        void onLikeCountChanged(Double count);

        void onCommentCountChanged(Double count);
    }

    public void removeListeners() {
        if (likesRef != null && likeListener != null)
            likesRef.removeEventListener(likeListener);

        if (commentsRef != null && commentListener != null)
            commentsRef.removeEventListener(commentListener);

        // Clearing the callback also silences any snapshot that still arrives after detaching.
        listener = null;
    }

    /**
     * currentNugget is the nugget's key. Each call overwrites the stored references, so call
     * removeListeners before attaching to another nugget; only the latest pair can be detached.
     */
    public void attachListeners(Context context, String organization, String currentNugget) {


        // Counters sit under the primary client organization and then the nugget's own
        // organization: clientOrganizations/{client}/nuggets/{organization}/{nugget}/likes or
        // comments.
        String clientKey = UserUtils.getPrimaryOrgId(context);
        likesRef = com.google.firebase.database.FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(clientKey)
                .child("nuggets")
                .child(organization)
                .child(currentNugget)
                .child("likes");
        likesRef.keepSynced(true);
        commentsRef = com.google.firebase.database.FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations")
                .child(clientKey)
                .child("nuggets")
                .child(organization)
                .child(currentNugget)
                .child("comments");
        commentsRef.keepSynced(true);


        // A value listener fires once with the current data and again on each change, so the
        // callback gets an initial count right away.
        likesRef.addValueEventListener(likeListener);
        commentsRef.addValueEventListener(commentListener);
    }

    public void setListener(CountListener listener) {
        this.listener = listener;
    }
}
