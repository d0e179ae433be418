/*
 * Writes one history remark entry to the Firebase Realtime Database, run as a Bolts continuation
 * whose incoming task holds a list of image strings. The context, nugget, position, progress and
 * remarks captured at construction set both the database path and the entry's fields. On a
 * successful write, HistorySaveSuccessListener reuses this object's fields to update shared task
 * progress. A failed write is only logged.
 */
package com.renrirel.knownuggetssdk;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import bolts.Continuation;
import bolts.Task;

final class SaveRemarksContinuation implements Continuation {
    final Context context;
    final Nugget nugget;
    final int position;
    final String progress;
    final String remarks;

    SaveRemarksContinuation(Context context, Nugget nugget, int position, String progress, String remarks) {
        this.context = context;
        this.nugget = nugget;
        this.position = position;
        this.progress = progress;
        this.remarks = remarks;
    }

    // Writes a history remark entry holding the image list from the given task
    public Task<Void> saveHistoryRemarks(Task<List<String>> task) {
        // An empty image list skips the whole write, including any progress or remarks; a null
        // result throws NullPointerException.
        if (!task.getResult().isEmpty()) {
            String orgId = UserUtils.getPrimaryOrgId(this.context);
            // push() adds a child under a generated key, so each call appends a new entry instead
            // of overwriting; position 3 becomes the child "3".
            DatabaseReference historyRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(this.context)).getReference().child("clientOrganizations").child(orgId).child("sharedTaskProgress").child(this.nugget.getKey()).child(Integer.toString(this.position)).child("historyRemarks").push();
            HashMap entry = new HashMap();
            if (this.progress != null) {
                entry.put("progress", this.progress);
            }

            // remarks must be non-null; an empty value leaves the key out of the entry.
            if (!this.remarks.isEmpty()) {
                entry.put("remarks", this.remarks);
            }

            // Milliseconds since the epoch, taken when the entry is built rather than when the
            // write completes.
            entry.put("createdAt", (new Date()).getTime());
            entry.put("userID", Helper.getUser(this.context).getUid());
            entry.put("images", task.getResult());
            historyRef.setValue(entry).addOnSuccessListener(new HistorySaveSuccessListener(this)).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.e("SaveRemarksContinuation", "Failed to save history remarks", e);
                }
            });
        }

        // The write finishes through the listeners, not the returned task, so a following
        // continuation cannot wait on it.
        return null;
    }

    @Override
    public Object then(Task task) {
        // The raw task's result is used as a List; any other result type throws ClassCastException
        // in saveHistoryRemarks.
        return saveHistoryRemarks(task);
    }
}
