// Stand-in for Firebase Realtime Database's entry point: one in-memory tree for the whole process,
// shared like one server by every screen. The tree is immutable (each write copies the maps on its
// path), so a snapshot is just the subtree taken at the time of the write.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final String CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long lastPush;

    /** Firebase key order: keys that are 32-bit integers first, by value, then the rest as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    static final class Registration {
        final Query query;
        final ValueEventListener listener;
        volatile boolean live = true;
        Registration(Query query, ValueEventListener listener) { this.query = query; this.listener = listener; }
    }

    public static FirebaseDatabase getInstance() { return INSTANCE; }

    public DatabaseReference getReference() { return new DatabaseReference(""); }

    private static Integer asInt(String s) {
        if (!s.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long v = Long.parseLong(s);
        return v == (int) v ? (int) v : null;
    }

    static String[] split(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    @SuppressWarnings("unchecked")
    static Object get(Object node, String path) {
        for (String k : path.split("/")) {
            if (!k.isEmpty()) node = node instanceof Map ? ((Map<String, Object>) node).get(k) : null;
        }
        return node;
    }

    /** Returns a copy of node with value (already normalized) at path; empty maps become null. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] path, int i, Object value) {
        if (i == path.length) return value;
        TreeMap<String, Object> m = new TreeMap<>(KEYS);
        if (node instanceof Map) m.putAll((Map<String, Object>) node);
        Object child = put(m.get(path[i]), path, i + 1, value);
        if (child == null) m.remove(path[i]); else m.put(path[i], child);
        return m.isEmpty() ? null : m;
    }

    /** Turns a value written by the app into the tree's form: String, Boolean, Long, Double, TreeMap or null. */
    @SuppressWarnings("unchecked")
    static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (ServerValue.TIMESTAMP.equals(v)) return System.currentTimeMillis();
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            return (v instanceof Double || v instanceof Float) && d != Math.rint(d) ? (Object) d : (Object) ((Number) v).longValue();
        }
        if (v instanceof Map) {
            TreeMap<String, Object> m = new TreeMap<>(KEYS);
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) v).entrySet()) {
                Object c = normalize(e.getValue());
                if (c != null) m.put(String.valueOf(e.getKey()), c);
            }
            return m.isEmpty() ? null : m;
        }
        throw new IllegalArgumentException("Unsupported value type: " + v.getClass().getName());
    }

    synchronized void write(String path, Object value) {
        Object old = root;
        root = put(root, split(path), 0, normalize(value));
        for (Registration r : registrations) {
            if (!Objects.equals(get(old, r.query.path), get(root, r.query.path))) deliver(r, r.query.snapshot(root));
        }
    }

    synchronized void listen(Registration r, boolean once) {
        if (!once) registrations.add(r);
        deliver(r, r.query.snapshot(root));
    }

    synchronized void unlisten(Query q, ValueEventListener l) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.listener == l && r.query.path.equals(q.path)) { r.live = false; registrations.remove(r); }
        }
    }

    /** Calls the listener later on the main thread, unless it has been removed by then. */
    private static void deliver(Registration r, DataSnapshot s) {
        new Handler(Looper.getMainLooper()).post(() -> { if (r.live) r.listener.onDataChange(s); });
    }

    /** A 20-character key that sorts after every key pushed before it in this process. */
    static synchronized String pushKey() {
        lastPush = Math.max(System.currentTimeMillis() * 1000, lastPush + 1);
        char[] c = new char[20];
        long t = lastPush;
        for (int i = 9; i >= 0; i--, t >>>= 6) c[i] = CHARS.charAt((int) (t & 63));
        for (int i = 10; i < 20; i++) c[i] = CHARS.charAt(RANDOM.nextInt(64));
        return new String(c);
    }
}
