/*
 * Part of the Firebase Realtime Database stand-in: the reason a read was refused. The in-memory tree
 * refuses none, so nothing makes one.
 */
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
