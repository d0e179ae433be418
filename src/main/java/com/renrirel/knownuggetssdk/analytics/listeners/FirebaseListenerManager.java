/*
 * Holds, for the whole app, the child listeners attached to shared-task remark references, keyed
 * by reference so removeListeners can detach them all. addListener seeds a list of keys from the
 * remarks the screen already has. Because the database reports each existing child as added when a
 * listener attaches and then reports each new one, that list keeps remarks already shown from
 * being posted again. remark builds a HistoryRemark field by field from a child snapshot. Only
 * additions are acted on; changes, removals, moves and cancellation are ignored.
 */
package com.renrirel.knownuggetssdk.analytics.listeners;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.renrirel.knownuggetssdk.bus.events.SharedTaskNewRemarkEvent;
import com.renrirel.knownuggetssdk.bus.events.SharedTaskNewRemarkImageEvent;
import com.renrirel.knownuggetssdk.modelClasses.HistoryRemark;
import com.renrirel.knownuggetssdk.modelClasses.TaskImage;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the database listeners of the open shared task: each remark added to the task's history
 * that the screen does not hold yet is posted on the EventBus (SharedTaskNewRemarkEvent, and
 * SharedTaskNewRemarkImageEvent for its images).
 */
public class FirebaseListenerManager {

    private static FirebaseListenerManager instance;

    private final Map<DatabaseReference, ChildEventListener> listeners = new HashMap<>();

    /**
     * Created lazily on the first call; synchronised so concurrent first calls get the same
     * manager.
     */
    public static synchronized FirebaseListenerManager getInstance() {
        if (instance == null) instance = new FirebaseListenerManager();
        return instance;
    }

    /**
     * Listens for remarks under ref; those whose keys are among the known remarks are not
     * posted again.
     */
    public void addListener(DatabaseReference ref, List<HistoryRemark> known) {
        final List<String> knownKeys = new ArrayList<>();
        for (HistoryRemark remark : known) knownKeys.add(remark.getKey());
        ChildEventListener listener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                // A key seen before returns early; adding the new key stops this remark from being
                // posted twice by this listener.
                if (knownKeys.contains(snapshot.getKey())) return;
                knownKeys.add(snapshot.getKey());
                HistoryRemark remark = remark(snapshot);
                EventBus.getDefault().post(new SharedTaskNewRemarkEvent(remark));
                // Images get a second event, and each image takes the remark's createdAt, so a
                // remark with two image URLs posts two TaskImages with the same time.
                if (!remark.getImages().isEmpty()) {
                    List<TaskImage> images = new ArrayList<>();
                    for (String url : remark.getImages()) {
                        TaskImage image = new TaskImage();
                        image.setUrl(url);
                        image.setCreatedAt(remark.getCreatedAt());
                        images.add(image);
                    }
                    EventBus.getDefault().post(new SharedTaskNewRemarkImageEvent(remark, images));
                }
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        ref.addChildEventListener(listener);
        // Recorded after attaching, so removeListeners can detach it.
        listeners.put(ref, listener);
    }

    public void removeListeners() {
        for (Map.Entry<DatabaseReference, ChildEventListener> e : listeners.entrySet()) {
            e.getKey().removeEventListener(e.getValue());
        }
        // Cleared after detaching, so a repeated removeListeners does nothing and the next
        // addListener starts from an empty map.
        listeners.clear();
    }

    private static HistoryRemark remark(DataSnapshot snapshot) {
        HistoryRemark remark = new HistoryRemark();
        remark.setKey(snapshot.getKey());
        Object remarks = snapshot.child("remarks").getValue();
        // An absent remarks text becomes "", while absent progress and userID stay null.
        remark.setRemarks(remarks != null ? String.valueOf(remarks) : "");
        Object progress = snapshot.child("progress").getValue();
        remark.setProgress(progress != null ? String.valueOf(progress) : null);
        Object user = snapshot.child("userID").getValue();
        remark.setUserID(user != null ? String.valueOf(user) : null);
        Object createdAt = snapshot.child("createdAt").getValue();
        // createdAt is set only when it is stored as a number; otherwise the remark keeps its
        // default.
        if (createdAt instanceof Number) remark.setCreatedAt(((Number) createdAt).longValue());
        List<String> images = new ArrayList<>();
        for (DataSnapshot image : snapshot.child("images").getChildren()) images.add(String.valueOf(image.getValue()));
        remark.setImages(images);
        return remark;
    }
}
