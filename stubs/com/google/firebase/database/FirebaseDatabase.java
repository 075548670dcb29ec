// Stand-in for Firebase Realtime Database's FirebaseDatabase: one JSON tree from the file in firebase.database.file.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

// The tree is read from the file named by the system property firebase.database.file (unset: an empty tree in memory)
// and written back there on every write; events reach listeners on the main looper.
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    // Firebase's key order: keys that are 32-bit integers first, by value, then the others as strings.
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    private static final class Registration {
        final String path;
        final Object listener;
        final boolean single;

        Registration(String path, Object listener, boolean single) {
            this.path = path;
            this.listener = listener;
            this.single = single;
        }
    }

    private final String file;
    // Never changed in place: a write puts new maps along its path, so snapshots can share old nodes.
    private Object root;
    private final List<Registration> attached = new ArrayList<>();
    private final List<Registration> pending = new ArrayList<>();

    private FirebaseDatabase(String file) {
        this.file = file;
        try {
            if (file != null && new File(file).exists()) {
                root = tree(new JSONObject(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8)));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    // A new tree (and no listeners) whenever the property names another file than the last instance's.
    public static synchronized FirebaseDatabase getInstance() {
        String file = System.getProperty("firebase.database.file");
        if (instance == null || !Objects.equals(instance.file, file)) {
            instance = new FirebaseDatabase(file);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    // The first attach of a main-looper turn posts one delivery for all listeners attached in that turn: per path,
    // every child listener gets the existing children, then every value listener the node.
    synchronized void attach(String path, Object listener, boolean single) {
        pending.add(new Registration(path, listener, single));
        if (pending.size() == 1) {
            post(this::deliverPending);
        }
    }

    // A removed listener gets no further events, not even a first delivery still pending.
    synchronized void detach(Object listener) {
        attached.removeIf(r -> r.listener == listener);
        pending.removeIf(r -> r.listener == listener);
    }

    private void deliverPending() {
        Map<String, List<Registration>> byPath = new LinkedHashMap<>();
        synchronized (this) {
            for (Registration r : pending) {
                byPath.computeIfAbsent(r.path, k -> new ArrayList<>()).add(r);
                if (!r.single) {
                    attached.add(r);
                }
            }
            pending.clear();
        }
        for (List<Registration> group : byPath.values()) {
            Object value = valueAt(root, group.get(0).path);
            List<Runnable> events = new ArrayList<>();
            for (Registration r : group) {
                if (r.listener instanceof ChildEventListener) {
                    childEvents((ChildEventListener) r.listener, null, value, events);
                }
            }
            for (Registration r : group) {
                if (r.listener instanceof ValueEventListener) {
                    valueEvent((ValueEventListener) r.listener, value, events);
                }
            }
            for (Runnable event : events) {
                event.run();
            }
        }
    }

    // Listeners on the written path, above or below it get what changed at their own path: child events first, then
    // value events, in one post.
    synchronized void write(String path, Object value) {
        Object before = root;
        root = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, tree(value));
        if (file != null) {
            try {
                Files.write(new File(file).toPath(), new JSONObject(children(root)).toString(2).getBytes(StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Cannot write " + file, e);
            }
        }
        List<Registration> reached = new ArrayList<>();
        for (Registration r : attached) {
            if (r.path.isEmpty() || path.isEmpty() || r.path.equals(path) || path.startsWith(r.path + "/") || r.path.startsWith(path + "/")) {
                reached.add(r);
            }
        }
        List<Runnable> events = new ArrayList<>();
        for (Registration r : reached) {
            if (r.listener instanceof ChildEventListener) {
                childEvents((ChildEventListener) r.listener, valueAt(before, r.path), valueAt(root, r.path), events);
            }
        }
        for (Registration r : reached) {
            if (r.listener instanceof ValueEventListener && !Objects.equals(valueAt(before, r.path), valueAt(root, r.path))) {
                valueEvent((ValueEventListener) r.listener, valueAt(root, r.path), events);
            }
        }
        if (!events.isEmpty()) {
            post(() -> {
                for (Runnable event : events) {
                    event.run();
                }
            });
        }
    }

    // The child events that tell how a node's children went from old to now.
    private static void childEvents(ChildEventListener listener, Object old, Object now, List<Runnable> out) {
        SortedMap<String, Object> before = children(old), after = children(now);
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (!after.containsKey(e.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(e.getValue());
                out.add(() -> listener.onChildRemoved(snapshot));
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> e : after.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(e.getValue());
            String previousKey = previous;
            if (!before.containsKey(e.getKey())) {
                out.add(() -> listener.onChildAdded(snapshot, previousKey));
            } else if (!before.get(e.getKey()).equals(e.getValue())) {
                out.add(() -> listener.onChildChanged(snapshot, previousKey));
            }
            previous = e.getKey();
        }
    }

    private static void valueEvent(ValueEventListener listener, Object now, List<Runnable> out) {
        DataSnapshot snapshot = new DataSnapshot(now);
        out.add(() -> listener.onDataChange(snapshot));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        map.putAll(children(node));
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    static Object valueAt(Object node, String path) {
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                node = children(node).get(key);
            }
        }
        return node;
    }

    // A node's children by key; a list's are keyed by index.
    static SortedMap<String, Object> children(Object node) {
        if (node instanceof Map) {
            @SuppressWarnings("unchecked")
            SortedMap<String, Object> map = (SortedMap<String, Object>) node;
            return map;
        }
        SortedMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof List) {
            List<?> list = (List<?>) node;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    map.put(String.valueOf(i), list.get(i));
                }
            }
        }
        return Collections.unmodifiableSortedMap(map);
    }

    // A detached copy in the API's value types: Map (in key order), List, String, Long, Double, Boolean; an empty
    // node is null.
    static Object tree(Object value) {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, ((JSONObject) value).opt(key));
            }
            value = map;
        } else if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(((JSONArray) value).opt(i));
            }
            value = list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = tree(e.getValue());
                if (child != null) {
                    map.put(String.valueOf(e.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(tree(item));
            }
            return list.isEmpty() ? null : list;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }
}
