/*
 * Stand-in for the Firebase Realtime Database SDK (not served by any registry here).
 * Every instance URL opens the same in-process JSON tree, loaded at first use from the JSON files in
 * stubs/seed/database (system property standin.seed overrides the folder). Values are Strings, Longs,
 * Doubles, Booleans and maps, as the real SDK stores them; listeners are called on the main looper.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    static final Object LOCK = new Object();
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static Map<String, Object> root;
    private static final List<Registration> registrations = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public static FirebaseDatabase getInstance(String url) {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<>());
    }

    /**
     * Does nothing here, while the real SDK reconnects to its server with it.
     */
    public void goOnline() {
    }

    /**
     * Does nothing here; in the real SDK it drops the server connection, and writes then stay
     * local until goOnline.
     */
    public void goOffline() {
    }

    /** Drops every listener and loads the seed data again. */
    public static void reset() {
        synchronized (LOCK) {
            registrations.clear();
            root = new LinkedHashMap<>();
            File[] files = new File(System.getProperty("standin.seed", "stubs/seed"), "database").listFiles();
            if (files == null) return;
            Arrays.sort(files);
            try {
                for (File file : files) {
                    if (file.getName().endsWith(".json")) {
                        merge(root, fromJson(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Bad seed data", e);
            }
        }
    }

    /** The value at a '/'-separated path, as getValue() gives it; for the backend stand-in. */
    public static Object valueAt(String path) {
        synchronized (LOCK) {
            return DataSnapshot.export(node(split(path)));
        }
    }

    /** Writes a value at a '/'-separated path and tells the listeners; for the backend stand-in. */
    public static void setValueAt(String path, Object value) {
        write(split(path), value);
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    static Object node(List<String> path) {
        if (root == null) reset();
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    static void write(List<String> path, Object value) {
        Object stored = toStored(value);
        synchronized (LOCK) {
            if (root == null) reset();
            if (path.isEmpty()) {
                // A value that is not a map empties the whole tree here, while the real database
                // can hold a single primitive value at its root.
                root = stored instanceof Map ? (Map<String, Object>) stored : new LinkedHashMap<>();
            } else {
                List<Map<String, Object>> parents = new ArrayList<>();
                Map<String, Object> node = root;
                for (String key : path.subList(0, path.size() - 1)) {
                    parents.add(node);
                    Object child = node.get(key);
                    if (!(child instanceof Map)) {
                        if (stored == null) return;
                        child = new LinkedHashMap<String, Object>();
                        node.put(key, child);
                    }
                    node = (Map<String, Object>) child;
                }
                String last = path.get(path.size() - 1);
                if (stored == null) {
                    node.remove(last);
                    // Like the real database, a node left without children no longer exists.
                    for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                        parents.get(i).remove(path.get(i));
                        node = parents.get(i);
                    }
                } else {
                    node.put(last, stored);
                }
            }
            for (Registration registration : new ArrayList<>(registrations)) {
                if (related(registration.path, path)) registration.deliverIfChanged();
            }
        }
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    static void listen(List<String> path, ValueEventListener listener, boolean persistent) {
        synchronized (LOCK) {
            Registration registration = new Registration(path, listener, persistent);
            if (persistent) registrations.add(registration);
            registration.post();
        }
    }

    static void unlisten(ValueEventListener listener) {
        synchronized (LOCK) {
            registrations.removeIf(registration -> registration.listener == listener);
        }
    }

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;
        final boolean persistent;
        Object lastValue;
        boolean delivered, pending;

        Registration(List<String> path, ValueEventListener listener, boolean persistent) {
            this.path = path;
            this.listener = listener;
            this.persistent = persistent;
        }

        void post() {
            pending = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                Object value;
                synchronized (LOCK) {
                    pending = false;
                    if (persistent && !registrations.contains(this)) return;
                    value = DataSnapshot.export(node(path));
                    lastValue = value;
                    delivered = true;
                }
                listener.onDataChange(new DataSnapshot(value));
            });
        }

        void deliverIfChanged() {
            // A delivery still waiting reads the value when it runs.
            if (pending || delivered && Objects.equals(lastValue, DataSnapshot.export(node(path)))) return;
            post();
        }
    }

    /** Converts what setValue is given into the stored form: maps, Strings, Longs, Doubles, Booleans. */
    private static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toStored(entry.getValue());
                // A key that is not a String is stored under its String form here, while the real
                // SDK throws DatabaseException for such a map.
                if (child != null) map.put(String.valueOf(entry.getKey()), child);
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = toStored(list.get(i));
                if (child != null) map.put(Integer.toString(i), child);
            }
        } else {
            throw new DatabaseException("Serializing values of type " + value.getClass().getName() + " is not supported");
        }
        return map.isEmpty() ? null : map;
    }

    private static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(fromJson(((JSONArray) json).get(i)));
            return toStored(list);
        }
        return toStored(json);
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Object from) {
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) from).entrySet()) {
            Object old = into.get(entry.getKey());
            if (old instanceof Map && entry.getValue() instanceof Map) {
                merge((Map<String, Object>) old, entry.getValue());
            } else {
                into.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
