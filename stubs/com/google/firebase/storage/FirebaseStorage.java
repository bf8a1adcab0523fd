/*
 * Stand-in for Firebase Storage, which no registry here serves: keeps the bytes of uploaded files in
 * memory, per process, under their paths, and serves them at their download URLs through
 * standin.StorageServer.
 */
package com.google.firebase.storage;

import java.util.Map;

import standin.StorageServer;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    final Map<String, byte[]> objects = StorageServer.objects();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
