/*
 * Handles a successful write of one history remark entry by passing the progress value onward
 * through Helper.updateSharedTaskProgress. It reads the context, nugget, position and progress
 * from the SaveRemarksContinuation that created it.
 */
package com.renrirel.knownuggetssdk;

import com.google.android.gms.tasks.OnSuccessListener;

class HistorySaveSuccessListener implements OnSuccessListener {
    final SaveRemarksContinuation saveRemarksContinuation;

    HistorySaveSuccessListener(SaveRemarksContinuation saveRemarksContinuation) {
        this.saveRemarksContinuation = saveRemarksContinuation;
    }

    public void onRemarksSaved(Void result) {
        // Only a positive progress value is pushed to the shared task progress
        if (this.saveRemarksContinuation.progress != null && Integer.valueOf(this.saveRemarksContinuation.progress) > 0) {
            // The update's Boolean outcome goes to ProgressUpdateContinuation, which discards it.
            Helper.updateSharedTaskProgress(saveRemarksContinuation.context, saveRemarksContinuation.nugget, saveRemarksContinuation.position, saveRemarksContinuation.progress).continueWith(new ProgressUpdateContinuation(this));
        }

    }

    @Override
    public void onSuccess(Object result) {
        // Casts the untyped result from the listener interface and delegates.
        this.onRemarksSaved((Void) result);
    }
}
