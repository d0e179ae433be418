// Stand-in for the Firebase Realtime Database client (com.google.firebase.database.DataSnapshot): an
// unchanging copy of one location of the in-memory tree, read as raw values or mapped onto classes.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    /** null, String, Long, Double, Boolean, HashMap&lt;String, Object&gt; or ArrayList&lt;Object&gt;. */
    public Object getValue() {
        return Nodes.toValue(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return (T) Mapper.convert(Nodes.toValue(node), valueType);
    }

    public String getKey() {
        return ref.getKey();
    }

    public DataSnapshot child(String path) {
        Object child = node;
        for (String key : Nodes.split(path)) child = child instanceof Map ? ((Map<?, ?>) child).get(key) : null;
        return new DataSnapshot(ref.child(path), child);
    }

    public boolean exists() {
        return node != null;
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    /** The children in query order (key order when read without a query). */
    public Iterable<DataSnapshot> getChildren() {
        if (!(node instanceof Map)) return Collections.emptyList();
        Map<String, Object> map = (Map<String, Object>) node;
        List<String> keys = new ArrayList<>(map.keySet());
        if (!(map instanceof LinkedHashMap)) Collections.sort(keys, Nodes.KEY_ORDER);
        List<DataSnapshot> children = new ArrayList<>();
        for (String key : keys) children.add(new DataSnapshot(ref.child(key), map.get(key)));
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
