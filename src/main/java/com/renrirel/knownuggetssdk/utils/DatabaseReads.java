/*
 * Wraps a single-value listener in a TaskCompletionSource, so callers can chain reads with bolts
 * continuations. value builds on snapshot and keeps its failure.
 */
package com.renrirel.knownuggetssdk.utils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * One read of a database location as a bolts Task, failing with the database's error.
 */
public final class DatabaseReads {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private DatabaseReads() {
    }

    public static Task<DataSnapshot> snapshot(Query query) {
        final TaskCompletionSource<DataSnapshot> source = new TaskCompletionSource<>();
        // A single-value listener fires once and is then removed, so the source is completed
        // exactly once.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                source.trySetResult(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // The DatabaseError becomes a DatabaseException, so the task faults instead of
                // returning a result.
                source.trySetError(error.toException());
            }
        });
        return source.getTask();
    }

    /** The value at the location, null when there is none. */
    public static Task<Object> value(Query query) {
        // onSuccess skips this step when the read failed, so the database error passes through to
        // the returned task unchanged.
        return snapshot(query).onSuccess(new Continuation<DataSnapshot, Object>() {
            @Override
            public Object then(Task<DataSnapshot> task) {
                return task.getResult().getValue();
            }
        });
    }
}
