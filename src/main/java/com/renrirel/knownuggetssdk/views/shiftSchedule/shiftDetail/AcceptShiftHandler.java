/*
 * Claims an open shift for the signed-in user inside a Firebase transaction. doTransaction reads
 * the shift node as a map and treats a missing, empty or "open-shift" userId as open. In that case
 * it writes the user's id and full name; for any other owner it aborts. onComplete then notifies
 * the detail view's listener or shows a failure toast. detailView must be set before the
 * transaction runs, because both callbacks read it.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.shiftDetail;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.utils.UserUtils;

import java.util.HashMap;

class AcceptShiftHandler implements Transaction.Handler {
    ShiftDetailView detailView;

    @Override
    public Transaction.Result doTransaction(MutableData mutableData) {
        HashMap<String, Object> dataMap = (HashMap<String, Object>) mutableData.getValue();
        // A null node commits unchanged, so onComplete reports success and notifies the listener.
        if (dataMap == null) return Transaction.success(mutableData);
        String uid = (String) dataMap.get("userId");
        if (uid == null || uid.isEmpty()) uid = "open-shift";
        if (uid.equalsIgnoreCase("open-shift")) { //only open shifts can be accepted, no swapping or adding shifts
            // The id and the name come from two different helpers, called on the view's context.
            dataMap.put("userId", Helper.getUser(detailView.getContext()).getUid());
            dataMap.put("userName", UserUtils.getCurrentUser(detailView.getContext()).getFirstName(false)
                    + " " + UserUtils.getCurrentUser(detailView.getContext()).getLastName(false));
        } else {
            return Transaction.abort();
        }
        // A shift that is already owned aborts the transaction, so onComplete reports failure for it.
        mutableData.setValue(dataMap);
        return Transaction.success(mutableData);
    }

    @Override
    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
        if (committed) {
            // With no listener, a successful claim shows nothing.
            if (detailView.listener != null)
                detailView.listener.onOpenShiftAccept();
        } else {
            detailView.showToast(detailView.getContext().getString(StringResources.failed_to_accept_shift));
        }
    }
}
