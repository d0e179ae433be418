// Stand-in for the Firebase Realtime Database client (com.google.firebase.database.DatabaseReference):
// a location in the in-memory tree of FirebaseDatabase, with writes that tell the listeners and
// complete on the main looper.
package com.google.firebase.database;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        List<String> p = new ArrayList<>(path);
        p.addAll(Nodes.split(pathString));
        return new DatabaseReference(db, p);
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.nextPushId());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Unlike the client, which calls doTransaction on a background thread and may call it again
     * with fresher data, this stub calls it exactly once, on the caller's thread, while holding
     * the database lock.
     */
    public Task<Void> setValue(Object value) {
        return write(value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        write(value, listener);
    }

    public Task<Void> removeValue() {
        return write(null, null);
    }

    /** Writes each entry at its path under this location (a key may be a deep path "a/b/c"). */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> nodes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            List<String> p = new ArrayList<>(path);
            p.addAll(Nodes.split(e.getKey()));
            nodes.put(p, Nodes.toNode(e.getValue()));
        }
        db.write(nodes);
        return complete(null);
    }

    public void runTransaction(final Transaction.Handler handler) {
        final DataSnapshot snapshot;
        final boolean committed;
        synchronized (db) {
            MutableData data = new MutableData(Nodes.toValue(db.read(path)));
            Transaction.Result result = handler.doTransaction(data);
            committed = result != null && result.success;
            if (committed) db.write(Collections.singletonMap(path, Nodes.toNode(data.getValue())));
            snapshot = new DataSnapshot(this, db.read(path));
        }
        db.postCompletion(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(null, committed, snapshot);
            }
        });
    }

    private Task<Void> write(Object value, CompletionListener listener) {
        db.write(Collections.singletonMap(path, Nodes.toNode(value)));
        return complete(listener);
    }

    /**
     * Every write here succeeds with a null error, whereas the client can fail a write, for
     * example when security rules deny it.
     */
    private Task<Void> complete(final CompletionListener listener) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        db.postCompletion(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
                if (listener != null) listener.onComplete(null, DatabaseReference.this);
            }
        });
        return source.getTask();
    }

    /** The location's URL: the app's database URL and the path. */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(db.url);
        for (String key : path) s.append('/').append(Uri.encode(key));
        return s.toString();
    }
}
