// Stand-in for Firebase Realtime Database's Query: a location in the in-memory tree plus an
// optional order (orderByChild), bounds (startAt, endAt) and count (limitToFirst).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final String path;
    private final String orderBy;
    private final Object start, end;
    private final int limit;

    Query(String path, String orderBy, Object start, Object end, int limit) {
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
        this.limit = limit;
    }

    /**
     * A second orderByChild call here replaces the first order, whereas Firebase throws
     * IllegalArgumentException when orderBy calls are combined on one query.
     */
    public Query orderByChild(String key) { return new Query(path, key, start, end, limit); }

    /**
     * A repeated startAt call just replaces the earlier bound, whereas Firebase throws
     * IllegalArgumentException when startAt is called twice.
     */
    public Query startAt(String value) { return new Query(path, orderBy, value, end, limit); }

    public Query endAt(String value) { return new Query(path, orderBy, start, value, limit); }

    /**
     * A limit of zero or less is kept and treated as no limit by snapshot, whereas Firebase's
     * limitToFirst throws IllegalArgumentException for a limit that is not positive.
     */
    public Query limitToFirst(int n) { return new Query(path, orderBy, start, end, n); }

    public DatabaseReference getRef() { return new DatabaseReference(path); }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(new FirebaseDatabase.Registration(this, listener), false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(new FirebaseDatabase.Registration(this, listener), true);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().unlisten(this, listener);
    }

    /** Ranks values as Firebase orders them: missing, false, true, numbers, strings, objects. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ra == 4 ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        return v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    private Object sortValue(Object child) {
        return orderBy == null ? null : FirebaseDatabase.get(child, orderBy);
    }

    /** The snapshot this query sees in the given tree: its children ordered, filtered and cut. */
    @SuppressWarnings("unchecked")
    DataSnapshot snapshot(Object root) {
        Object node = FirebaseDatabase.get(root, path);
        if (!(node instanceof Map) || (orderBy == null && start == null && end == null && limit <= 0)) {
            return new DataSnapshot(getRef(), node, null);
        }
        Map<String, Object> all = (Map<String, Object>) node;
        List<String> keys = new ArrayList<>();
        for (String k : all.keySet()) {
            Object v = sortValue(all.get(k));
            if ((start == null || compareValues(v, start) >= 0) && (end == null || compareValues(v, end) <= 0)) keys.add(k);
        }
        keys.sort((a, b) -> {
            int c = compareValues(sortValue(all.get(a)), sortValue(all.get(b)));
            return c != 0 ? c : FirebaseDatabase.KEYS.compare(a, b);
        });
        if (limit > 0 && keys.size() > limit) keys = new ArrayList<>(keys.subList(0, limit));
        TreeMap<String, Object> kept = new TreeMap<>(FirebaseDatabase.KEYS);
        for (String k : keys) kept.put(k, all.get(k));
        return new DataSnapshot(getRef(), kept.isEmpty() ? null : kept, keys);
    }
}
