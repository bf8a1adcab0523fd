/*
 * Part of the Firebase Realtime Database stand-in: reads of a path, in key order or ordered by a
 * child, optionally cut at an end value and to the last n children, and the listeners on them.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy;
    private final Double end;
    private final Integer limit;

    Query(FirebaseDatabase db, List<String> path, String orderBy, Double end, Integer limit) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.end = end;
        this.limit = limit;
    }

    public Query orderByChild(String key) {
        return new Query(db, path, key, end, limit);
    }

    public Query endAt(double value) {
        return new Query(db, path, orderBy, value, limit);
    }

    public Query limitToLast(int n) {
        return new Query(db, path, orderBy, end, n);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        db.onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot());
            }
        });
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listen(new Listening(listener, null));
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        listen(new Listening(null, listener));
        return listener;
    }

    private void listen(final Listening listening) {
        db.onMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (db) {
                    db.listenings.add(listening);
                    listening.update();
                }
            }
        });
    }

    /**
     * The data at this path now, with the children that the query keeps, in its order.
     */
    DataSnapshot snapshot() {
        Object node;
        synchronized (db) {
            node = Tree.get(db.root, path);
        }
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        if (!(node instanceof Map)) {
            return new DataSnapshot(key, node, null);
        }
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
            DataSnapshot snapshot = new DataSnapshot((String) child.getKey(), child.getValue(), null);
            if (end == null || Tree.compareValues(orderValue(snapshot), end) <= 0) {
                children.add(snapshot);
            }
        }
        if (orderBy != null) {
            // A stable sort, so equal values keep their key order.
            children.sort(new Comparator<DataSnapshot>() {
                @Override
                public int compare(DataSnapshot a, DataSnapshot b) {
                    return Tree.compareValues(orderValue(a), orderValue(b));
                }
            });
        }
        if (limit != null && children.size() > limit) {
            children = children.subList(children.size() - limit, children.size());
        }
        TreeMap<String, Object> kept = new TreeMap<>(Tree.KEY_ORDER);
        for (DataSnapshot child : children) {
            kept.put(child.getKey(), child.value);
        }
        return new DataSnapshot(key, kept.isEmpty() ? null : kept, children);
    }

    private Object orderValue(DataSnapshot child) {
        return orderBy == null ? null : child.child(orderBy).value;
    }

    /**
     * A listener that stays on this query and hears of every change to what it reads.
     */
    final class Listening {
        private final ValueEventListener valueListener;
        private final ChildEventListener childListener;
        private DataSnapshot last;

        Listening(ValueEventListener valueListener, ChildEventListener childListener) {
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        /**
         * Tells the listener what changed since it last heard; called with the database locked.
         */
        void update() {
            DataSnapshot before = last;
            DataSnapshot now = last = snapshot();
            if (valueListener != null) {
                if (before == null || !Objects.equals(before.value, now.value)) {
                    valueListener.onDataChange(now);
                }
                return;
            }
            Map<String, DataSnapshot> old = new HashMap<>();
            if (before != null) {
                for (DataSnapshot child : before.getChildren()) {
                    old.put(child.getKey(), child);
                    // now holds just the children that the query keeps.
                    if (!now.hasChild(child.getKey())) {
                        childListener.onChildRemoved(child);
                    }
                }
            }
            String previous = null;
            for (DataSnapshot child : now.getChildren()) {
                DataSnapshot was = old.get(child.getKey());
                if (was == null) {
                    childListener.onChildAdded(child, previous);
                } else if (!Objects.equals(was.value, child.value)) {
                    childListener.onChildChanged(child, previous);
                }
                previous = child.getKey();
            }
        }
    }
}
