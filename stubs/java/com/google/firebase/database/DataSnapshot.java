/* Stand-in for the Firebase Realtime Database SDK: an immutable copy of the value at a path. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * A deep copy of a stored node. Children come in the database's key order (integer keys first, by
     * value, then the rest as text), and a node whose keys are all small integers comes back as a List.
     */
    static Object export(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> sorted = new TreeMap<>(DataSnapshot::compareKeys);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            sorted.put((String) entry.getKey(), export(entry.getValue()));
        }
        long max = -1;
        for (String key : sorted.keySet()) {
            Long index = asIndex(key);
            if (index == null) return new LinkedHashMap<>(sorted);
            max = Math.max(max, index);
        }
        if (max >= 2L * sorted.size()) return new LinkedHashMap<>(sorted);
        List<Object> list = new ArrayList<>();
        for (int i = 0; i <= max; i++) list.add(sorted.get(Integer.toString(i)));
        return list;
    }

    private static Long asIndex(String key) {
        if (!key.matches("0|[1-9][0-9]{0,9}")) return null;
        long value = Long.parseLong(key);
        return value <= Integer.MAX_VALUE ? value : null;
    }

    private static int compareKeys(String a, String b) {
        Long x = asIndex(a), y = asIndex(b);
        if (x != null && y != null) return Long.compare(x, y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    }
}
