/*
 * Part of the Firebase Storage stand-in: the uploads' result type.
 */
package com.google.firebase.storage;

public class UploadTask {
    /**
     * What a finished upload reports; the app reads nothing of it.
     */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
