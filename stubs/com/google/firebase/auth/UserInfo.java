/*
 * Part of the Firebase Authentication stand-in: one account a user signed in with, and the user's id
 * there.
 */
package com.google.firebase.auth;

public class UserInfo {
    private final String providerId;
    private final String uid;

    public UserInfo(String providerId, String uid) {
        this.providerId = providerId;
        this.uid = uid;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getUid() {
        return uid;
    }
}
