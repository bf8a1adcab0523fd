/*
 * Stand-in for Firebase Authentication, which no registry here serves. No sign-in service is
 * rebuilt: the current user is the one that a run or a test signed in through the sign-in stand-in
 * (com.firebase.ui.auth.AuthUI.signIn), until AuthUI.signOut.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Used by the sign-in stand-in.
     */
    public void setCurrentUser(FirebaseUser user) {
        currentUser = user;
    }
}
