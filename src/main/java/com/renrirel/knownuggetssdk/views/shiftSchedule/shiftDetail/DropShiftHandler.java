/*
 * Releases the signed-in user's own shift inside a Firebase transaction. When the node's userId
 * matches the user, doTransaction sets userId back to "open-shift", clears the name and flags a
 * notification. Otherwise it writes the data back unchanged. The private dropped flag carries that
 * outcome to onComplete. onComplete shows a failure toast when the commit fails, or notifies the
 * listener and records the reason once a drop really happened. detailView, shiftRef and reason
 * must be set before the transaction starts.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.shiftDetail;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.StringResources;

import java.util.HashMap;

class DropShiftHandler implements Transaction.Handler {
    ShiftDetailView detailView;
    DatabaseReference shiftRef;
    String reason;
    /**
     * Set in doTransaction and read in onComplete, so it describes the last attempt only.
     */
    private boolean dropped;

    @Override
    public Transaction.Result doTransaction(MutableData mutableData) {
        // Reset on every run because Firebase can call doTransaction more than once; a stale true
        // from an earlier attempt must not survive.
        dropped = false;
        HashMap<String, Object> dataMap = (HashMap<String, Object>) mutableData.getValue();
        if (dataMap == null) {
            return Transaction.success(mutableData);
        }
        String uid = (String) dataMap.get("userId");
        // The owner match ignores case, as everywhere in the shift views.
        if (uid != null && uid.equalsIgnoreCase(Helper.getUser(detailView.getContext()).getUid())) {
            dataMap.put("userId", "open-shift");
            dataMap.put("userName", null);
            dataMap.put("raiseNotification", true);
            dropped = true;
        }
        // Another user's shift is written back as read, so the transaction still commits, but
        // dropped stays false and onComplete does nothing.
        mutableData.setValue(dataMap);
        return Transaction.success(mutableData);
    }

    @Override
    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
        if (!committed) {
            detailView.showToast(detailView.getContext().getString(StringResources.failed_to_drop_shift));
        } else if (dropped && detailView.listener != null) {
            // The drop reason is pushed under dropReasons only when a listener is set.
            detailView.listener.onMyShiftDrop();
            HashMap<String, Object> dropReason = new HashMap<>();
            dropReason.put("userId", Helper.getUser(detailView.getContext()).getUid());
            dropReason.put("reason", reason);
            // Each push creates a new child, so repeated drops keep every reason rather than
            // overwriting one.
            shiftRef.child("dropReasons").push().setValue(dropReason);
        }
    }
}
