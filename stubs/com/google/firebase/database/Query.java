// Stand-in for the Firebase Realtime Database client (com.google.firebase.database.Query): listeners
// and the ordering, range and limit queries the app uses, over the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Each order, range and limit method returns a copy of the query, and a later call replaces the
 * earlier setting; the Firebase client instead throws when an order, a start or end bound, or a
 * limit is set a second time on one query.
 */
public class Query {
    private static final int BY_KEY = 0, BY_CHILD = 1, BY_VALUE = 2;
    private static final Object UNSET = new Object();

    final FirebaseDatabase db;
    final List<String> path;
    private int orderBy = BY_KEY;
    private List<String> childPath;
    private Object start = UNSET, end = UNSET;
    private int limit;

    Query(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.orderBy = orderBy;
        q.childPath = childPath;
        q.start = start;
        q.end = end;
        q.limit = limit;
        return q;
    }

    DatabaseReference ref() {
        return new DatabaseReference(db, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.addListener(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.addListener(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.removeListener(this, listener);
    }

    /** The whole tree is in memory, so every location is always in sync. */
    public void keepSynced(boolean keepSynced) {
    }

    public Query orderByChild(String path) {
        Query q = copy();
        q.orderBy = BY_CHILD;
        q.childPath = Nodes.split(path);
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.orderBy = BY_KEY;
        return q;
    }

    public Query orderByValue() {
        Query q = copy();
        q.orderBy = BY_VALUE;
        return q;
    }

    public Query startAt(String value) {
        return range(value, UNSET);
    }

    public Query startAt(double value) {
        return range(value, UNSET);
    }

    public Query endAt(String value) {
        return range(UNSET, value);
    }

    public Query endAt(double value) {
        return range(UNSET, value);
    }

    public Query equalTo(String value) {
        return range(value, value);
    }

    public Query equalTo(boolean value) {
        return range(value, value);
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        Query q = copy();
        q.limit = limit;
        return q;
    }

    private Query range(Object from, Object to) {
        Query q = copy();
        if (from != UNSET) q.start = from;
        if (to != UNSET) q.end = to;
        return q;
    }

    boolean sameSpec(Query o) {
        return db == o.db && path.equals(o.path) && orderBy == o.orderBy && Objects.equals(childPath, o.childPath)
                && Objects.equals(start, o.start) && Objects.equals(end, o.end) && limit == o.limit;
    }

    /** A removal through the plain location (no order, range or limit) reaches every query of it. */
    boolean removes(Query registered) {
        boolean plain = orderBy == BY_KEY && start == UNSET && end == UNSET && limit == 0;
        return plain ? db == registered.db && path.equals(registered.path) : sameSpec(registered);
    }

    /** What this query sees now: a leaf, or the matching children in query order (null when none). */
    Object view() {
        Object node = db.read(path);
        if (!(node instanceof Map)) return start == UNSET && end == UNSET ? node : null;
        final Map<String, Object> children = (Map<String, Object>) node;
        List<String> keys = new ArrayList<>(children.keySet());
        Comparator<String> order = new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int c = orderBy == BY_KEY ? 0 : Nodes.compareValues(orderValue(children.get(a)), orderValue(children.get(b)));
                return c != 0 ? c : Nodes.KEY_ORDER.compare(a, b);
            }
        };
        Collections.sort(keys, order);
        List<String> kept = new ArrayList<>();
        for (String key : keys) {
            if (start != UNSET && compareBound(key, children.get(key), start) < 0) continue;
            if (end != UNSET && compareBound(key, children.get(key), end) > 0) continue;
            kept.add(key);
        }
        if (limit > 0 && kept.size() > limit) {
            kept = kept.subList(kept.size() - limit, kept.size());
        }
        if (kept.isEmpty()) return null;
        LinkedHashMap<String, Object> view = new LinkedHashMap<>();
        for (String key : kept) view.put(key, children.get(key));
        return view;
    }

    private int compareBound(String key, Object child, Object bound) {
        // The Firebase client throws when orderByKey is combined with a number bound; here a
        // number bound is turned into its string and compared as a key.
        if (orderBy == BY_KEY) return Nodes.KEY_ORDER.compare(key, String.valueOf(bound));
        return Nodes.compareValues(orderValue(child), bound);
    }

    private Object orderValue(Object child) {
        if (orderBy == BY_VALUE) return child;
        for (String key : childPath) {
            child = child instanceof Map ? ((Map<?, ?>) child).get(key) : null;
        }
        return child;
    }
}
