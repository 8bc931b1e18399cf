// Stand-in for Firebase Realtime Database's DataSnapshot: an immutable view of one subtree of the
// in-memory tree as it was when the event was raised, with its children in the query's order.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;   // never modified: the tree's maps are copied on write
    private final List<String> order; // child keys in query order, or null for key order

    DataSnapshot(DatabaseReference ref, Object value, List<String> order) {
        this.ref = ref;
        this.value = value;
        this.order = order;
    }

    public String getKey() { return ref.getKey(); }

    public DatabaseReference getRef() { return ref; }

    public DataSnapshot child(String path) {
        DatabaseReference r = ref.child(path);
        return new DataSnapshot(r, FirebaseDatabase.get(value, r.path.substring(ref.path.length())), null);
    }

    public boolean hasChild(String path) { return child(path).value != null; }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        if (value instanceof Map) {
            for (String k : order != null ? order : ((Map<String, Object>) value).keySet()) list.add(child(k));
        }
        return list;
    }

    /** String, Long, Double, Boolean, a Map (a fresh copy) for a node, or null where nothing is. */
    public Object getValue() { return copy(value); }

    /** The value as the given type; a node is mapped onto a model's fields by name. */
    public <T> T getValue(Class<T> type) { return convert(value, type); }

    @SuppressWarnings("unchecked")
    private static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) m.put(e.getKey(), copy(e.getValue()));
        return m;
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(Object v, Class<T> type) {
        if (v == null) return null;
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
            return (T) toScalar(v, type);
        }
        if (type == String.class || type.isInstance(v) || Map.class.isAssignableFrom(type)) {
            return (T) (type == String.class && !(v instanceof Map) ? String.valueOf(v) : copy(v));
        }
        if (!(v instanceof Map)) throw new IllegalArgumentException("Can't convert " + v + " to " + type.getName());
        try {
            Constructor<T> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            T model = c.newInstance();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                Field f = findField(type, e.getKey());
                if (f == null) continue;
                f.setAccessible(true);
                try {
                    Object fv = convert(e.getValue(), f.getType());
                    if (fv != null) f.set(model, fv);
                } catch (RuntimeException ignored) {
                    // a value of another type than the field's is left out, as an unknown key is
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't map onto " + type.getName(), e);
        }
    }

    private static Object toScalar(Object v, Class<?> t) {
        if (t == boolean.class || t == Boolean.class) return v instanceof Boolean ? v : Boolean.valueOf(String.valueOf(v));
        Number n = v instanceof Number ? (Number) v : Double.valueOf(String.valueOf(v));
        if (t == int.class || t == Integer.class) return n.intValue();
        if (t == long.class || t == Long.class) return n.longValue();
        if (t == double.class || t == Double.class) return n.doubleValue();
        if (t == float.class || t == Float.class) return n.floatValue();
        if (t == short.class || t == Short.class) return n.shortValue();
        return t == byte.class || t == Byte.class ? n.byteValue() : n;
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())) return f;
            }
        }
        return null;
    }
}
