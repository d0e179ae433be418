// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): the JSON tree's nodes.
// A node is null, a String, Long, Double, Boolean or a HashMap of non-empty nodes, as the server
// stores them: lists become maps keyed "0", "1"..., whole numbers are Longs, empty maps and nulls
// vanish, ServerValue.TIMESTAMP becomes the time of the write, and objects go through Mapper.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Nodes {
    private Nodes() {
    }

    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (value instanceof Double || value instanceof Float) {
                double d = n.doubleValue();
                return d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15 ? (Object) (long) d : (Object) d;
            }
            return n.longValue();
        }
        if (value instanceof Character || value instanceof Enum) return value.toString();
        if (value instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) value;
            if (ServerValue.TIMESTAMP.equals(in)) return System.currentTimeMillis();
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : in.entrySet()) {
                String key = String.valueOf(e.getKey());
                if (key.contains("/")) {
                    throw new DatabaseException("Invalid key: " + key + ". Keys must not contain '/'");
                }
                Object child = toNode(e.getValue());
                if (child != null) map.put(key, child);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Collection || value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            if (value instanceof Collection) list.addAll((Collection<?>) value);
            else for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) list.add(java.lang.reflect.Array.get(value, i));
            HashMap<String, Object> map = new HashMap<>();
            for (int i = 0; i < list.size(); i++) map.put(String.valueOf(i), list.get(i));
            return toNode(map);
        }
        return toNode(Mapper.toMap(value));
    }

    /** A fresh copy of a node as the client hands it out: HashMaps, and ArrayLists for array-like maps. */
    static Object toValue(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = (Map<String, Object>) node;
        int max = -1;
        for (String key : map.keySet()) {
            Integer index = index(key);
            // only keys written as the index itself ("-0" and "+1" are names)
            if (index == null || index < 0 || !String.valueOf(index).equals(key)) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, index);
        }
        if (max < 2 * map.size()) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toValue(map.get(String.valueOf(i))));
            return list;
        }
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) copy.put(e.getKey(), toValue(e.getValue()));
        return copy;
    }

    static Integer index(String key) {
        if (key.isEmpty() || key.length() > 10 || (key.length() > 1 && key.charAt(0) == '0')) return null;
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Keys that are 32-bit integers first, in numeric order, then the others as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = index(a), ib = index(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    /** null, false, true, numbers, strings, then objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (Boolean.FALSE.equals(v)) return 1;
        if (Boolean.TRUE.equals(v)) return 2;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            if (key.contains(".") || key.contains("#") || key.contains("$") || key.contains("[") || key.contains("]")) {
                throw new DatabaseException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
            keys.add(key);
        }
        return keys;
    }
}
