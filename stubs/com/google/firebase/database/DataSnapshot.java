/*
 * Part of the Firebase Realtime Database stand-in: the data at a path as it was when read.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    final Object value;
    /**
     * The children in a query's order; null for key order.
     */
    private final List<DataSnapshot> ordered;

    DataSnapshot(String key, Object value, List<DataSnapshot> ordered) {
        this.key = key;
        this.value = value;
        this.ordered = ordered;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    /**
     * A String, Long, Double, Boolean, or a map of the children's values; null when absent.
     */
    public Object getValue() {
        return value instanceof Map ? Collections.unmodifiableMap((Map<?, ?>) value) : value;
    }

    public <T> T getValue(Class<T> type) {
        return Tree.convert(value, type);
    }

    public DataSnapshot child(String path) {
        List<String> keys = Tree.split(path);
        return new DataSnapshot(keys.get(keys.size() - 1), Tree.get(value, keys), null);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public Iterable<DataSnapshot> getChildren() {
        if (ordered != null) {
            return ordered;
        }
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) child.getKey(), child.getValue(), null));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
