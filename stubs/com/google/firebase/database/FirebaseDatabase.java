// Stand-in for Firebase Realtime Database (not served here): a small working replacement that
// keeps one process-wide in-memory tree of values.
package com.google.firebase.database;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    final Map<String, Object> root = new HashMap<>();
    boolean readsDenied;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Collections.<String>emptyList()).child(path);
    }

    /** Values already live in memory for the whole process; there is nothing more to keep. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    /** The server's rules: while denied, every read is cancelled with a permission error. */
    public synchronized void setReadsDenied(boolean denied) {
        readsDenied = denied;
    }

    /** Copy of the value stored at path, or null where nothing is stored. */
    synchronized Object read(List<String> path) {
        return copy(at(root, path));
    }

    /** The value under node at path, or null where nothing is stored. */
    static Object at(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        Map<String, Object> parent = root;
        for (String key : path.subList(0, path.size() - 1)) {
            Object node = parent.get(key);
            if (!(node instanceof Map)) {
                node = new HashMap<String, Object>();
                parent.put(key, node);
            }
            parent = (Map<String, Object>) node;
        }
        String last = path.get(path.size() - 1);
        // An empty map is stored as a node here, where the real database treats it as null and
        // removes it.
        if (value == null) {
            parent.remove(last);
        } else {
            // Stores lists and custom objects as given, where the real database turns objects into
            // maps of their properties.
            parent.put(last, copy(value));
        }
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
        }
        return copy;
    }

    static List<String> split(String path) {
        return Arrays.asList(path.replaceAll("^/+|/+$", "").split("/+"));
    }
}
