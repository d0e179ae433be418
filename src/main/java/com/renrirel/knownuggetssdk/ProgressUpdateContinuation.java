/*
 * Ends the progress-update chain: it ignores its constructor argument and the task's Boolean
 * result, and returns null.
 */
package com.renrirel.knownuggetssdk;

import bolts.Continuation;
import bolts.Task;

class ProgressUpdateContinuation implements Continuation<Boolean, Object> {
    ProgressUpdateContinuation(HistorySaveSuccessListener historySaveSuccessListener) {
    }

    @Override
    public Object then(Task<Boolean> task) {
        return null;
    }
}
