/*
 * Part of the Firebase Realtime Database stand-in: a path in the tree, to read, listen to and write.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, null, null, null);
    }

    public DatabaseReference child(String path) {
        List<String> child = new ArrayList<>(this.path);
        child.addAll(Tree.split(path));
        return new DatabaseReference(db, child);
    }

    /**
     * A new child whose key sorts after every key pushed before.
     */
    public DatabaseReference push() {
        return child(db.nextPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(db, path.subList(0, path.size() - 1));
    }

    /**
     * Writes a String, number, Boolean, list, map or object with getters here; null removes.
     */
    public void setValue(Object value) {
        db.write(path, value);
    }

    public void removeValue() {
        setValue(null);
    }
}
