/*
 * Part of the Firebase Realtime Database stand-in: reads of a path, in key order or ordered by a
 * child, optionally cut at an end value (and key) and to the last n children, and the listeners on
 * them.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy;
    private final Double end;
    /**
     * Among children whose value equals end, the last key kept; null keeps them all.
     */
    private final String endKey;
    private final Integer limit;

    Query(FirebaseDatabase db, List<String> path, String orderBy, Double end, String endKey, Integer limit) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.end = end;
        this.endKey = endKey;
        this.limit = limit;
    }

    public Query orderByChild(String key) {
        return new Query(db, path, key, end, endKey, limit);
    }

    public Query endAt(double value) {
        return endAt(value, null);
    }

    public Query endAt(double value, String key) {
        return new Query(db, path, orderBy, value, key, limit);
    }

    public Query limitToLast(int n) {
        return new Query(db, path, orderBy, end, endKey, n);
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

    public void removeEventListener(ValueEventListener listener) {
        stop(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        stop(listener);
    }

    /**
     * Ends the listener's calls from every query of this path.
     */
    private void stop(Object listener) {
        synchronized (db) {
            for (Iterator<Listening> i = db.listenings.iterator(); i.hasNext(); ) {
                if (i.next().hears(path, listener)) {
                    i.remove();
                }
            }
        }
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
        DataSnapshot whole = new DataSnapshot(key, node, null);
        if (!(node instanceof Map)) {
            return whole;
        }
        List<DataSnapshot> children = new ArrayList<>();
        for (DataSnapshot snapshot : whole.getChildren()) {
            int past = end == null ? -1 : Tree.compareValues(orderValue(snapshot), end);
            if (past < 0 || past == 0 && (endKey == null || Tree.KEY_ORDER.compare(snapshot.getKey(), endKey) <= 0)) {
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

        boolean hears(List<String> at, Object listener) {
            return path.equals(at) && (valueListener == listener || childListener == listener);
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
