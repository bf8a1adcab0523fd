/*
 * Stand-in for the Firebase Realtime Database client, which no registry here serves: one in-memory
 * tree per process, shared by every getInstance(), holding nothing but what was written to it.
 * Listeners are first called on the main thread, after the call that adds them returns; a write
 * changes the tree at once and calls every listener whose data it changed.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /**
     * The tree (see Tree): replaced on every write and never changed in place, so that snapshots
     * can keep the part they show.
     */
    Object root;
    final List<Query.Listening> listenings = new ArrayList<>();
    private long lastPush;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * For tests: forgets the tree and every listener, as a new process would start.
     */
    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.root = null;
            INSTANCE.listenings.clear();
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /**
     * A key that sorts after every key pushed before it.
     */
    synchronized String nextPushKey() {
        lastPush = Math.max(lastPush + 1, System.currentTimeMillis());
        return String.format("-%015d", lastPush);
    }

    synchronized void write(List<String> path, Object value) {
        root = Tree.put(root, path, 0, Tree.normalize(value));
        for (Query.Listening listening : new ArrayList<>(listenings)) {
            listening.update();
        }
    }

    void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
