// Stand-in for the Firebase Realtime Database client (com.google.firebase.database.FirebaseDatabase),
// whose server and library are not to be had: one in-memory JSON tree per FirebaseApp, with the
// listeners on it. A run or a test can start it with data from the JSON file named by the system
// property firebase.database.seed. Events and completions are delivered on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class FirebaseDatabase {
    /** The system property naming a JSON file that every new database starts with. */
    public static final String SEED_PROPERTY = "firebase.database.seed";

    /** One per FirebaseApp object: an app made anew (as each test does) starts afresh. */
    private static final Map<FirebaseApp, FirebaseDatabase> instances = new IdentityHashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;
    final String url;

    private FirebaseDatabase(String url) {
        this.url = url == null ? "" : url.replaceAll("/+$", "");
        String seed = System.getProperty(SEED_PROPERTY);
        if (seed != null && !seed.isEmpty()) {
            try (Reader reader = new FileReader(seed)) {
                root = Nodes.toNode(new Gson().fromJson(reader, Object.class));
            } catch (IOException e) {
                throw new DatabaseException("Cannot read " + SEED_PROPERTY + " file " + seed + ": " + e);
            }
        }
        // The backend functions that answer requests written to the tree run beside it.
        server.CustomTokenFunction.deploy(this);
        server.AdminAttendanceFunction.deploy(this);
        server.SearchFunction.deploy(this);
    }

    public static synchronized FirebaseDatabase getInstance(FirebaseApp app) {
        FirebaseDatabase db = instances.get(app);
        if (db == null) {
            db = new FirebaseDatabase(app.getOptions().getDatabaseUrl());
            instances.put(app, db);
        }
        return db;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Data lives in memory for the life of the process: there is nothing to persist. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    // ---- the tree ----

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Replaces the node at each path (null removes it), then tells the listeners once. */
    synchronized void write(Map<List<String>, Object> nodes) {
        for (Map.Entry<List<String>, Object> e : nodes.entrySet()) root = put(root, e.getKey(), 0, e.getValue());
        dispatch();
    }

    /** Copies the maps along the path, so that snapshots taken before stay as they were. */
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        HashMap<String, Object> map = node instanceof Map
                ? new HashMap<>((Map<String, Object>) node) : new HashMap<String, Object>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    // ---- listeners ----

    private static final class Registration {
        final Query query;
        final Object listener;
        final boolean once;
        Object last;

        Registration(Query query, Object listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    synchronized void addListener(Query query, Object listener, boolean once) {
        Registration r = new Registration(query, listener, once);
        registrations.add(r);
        deliver(r, null, query.view());
    }

    synchronized void removeListener(Query query, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && query.removes(r.query)) it.remove();
        }
    }

    private void dispatch() {
        for (Registration r : new ArrayList<>(registrations)) {
            Object now = r.query.view();
            if (!Objects.equals(now, r.last)) deliver(r, r.last, now);
        }
    }

    /** Posts the events that take a listener from the view before to the view now. */
    private void deliver(final Registration r, Object before, final Object now) {
        r.last = now;
        if (r.once) registrations.remove(r);
        if (r.listener instanceof ValueEventListener) {
            final ValueEventListener l = (ValueEventListener) r.listener;
            post(r, new Runnable() {
                @Override
                public void run() {
                    l.onDataChange(new DataSnapshot(r.query.ref(), now));
                }
            });
            return;
        }
        final ChildEventListener l = (ChildEventListener) r.listener;
        Map<String, Object> old = before instanceof Map ? (Map<String, Object>) before : new HashMap<String, Object>();
        Map<String, Object> cur = now instanceof Map ? (Map<String, Object>) now : new HashMap<String, Object>();
        for (final Map.Entry<String, Object> e : old.entrySet()) {
            if (!cur.containsKey(e.getKey())) {
                post(r, new Runnable() {
                    @Override
                    public void run() {
                        l.onChildRemoved(new DataSnapshot(r.query.ref().child(e.getKey()), e.getValue()));
                    }
                });
            }
        }
        String previous = null;
        for (final Map.Entry<String, Object> e : cur.entrySet()) {
            final String prev = previous;
            previous = e.getKey();
            if (Objects.equals(old.get(e.getKey()), e.getValue())) continue;
            final boolean added = !old.containsKey(e.getKey());
            post(r, new Runnable() {
                @Override
                public void run() {
                    DataSnapshot s = new DataSnapshot(r.query.ref().child(e.getKey()), e.getValue());
                    if (added) l.onChildAdded(s, prev);
                    else l.onChildChanged(s, prev);
                }
            });
        }
    }

    /** Runs the event on the main looper unless the listener was removed in between. */
    private void post(final Registration r, final Runnable event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!r.once && !registrations.contains(r)) return;
                }
                event.run();
            }
        });
    }

    void postCompletion(Runnable completion) {
        main.post(completion);
    }

    // ---- push ids: 8 characters of time, then 12 that keep ids of one millisecond in order ----

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    static synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        } else {
            lastPushTime = now;
            for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
        }
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--, now >>>= 6) id[i] = PUSH_CHARS.charAt((int) (now % 64));
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(id);
    }
}
