/*
 * Part of the Firebase Authentication stand-in: a signed-in user.
 */
package com.google.firebase.auth;

import android.net.Uri;

import java.util.List;

public class FirebaseUser {
    private final String uid;
    private final Uri photoUrl;
    private final List<UserInfo> providerData;

    public FirebaseUser(String uid, Uri photoUrl, List<UserInfo> providerData) {
        this.uid = uid;
        this.photoUrl = photoUrl;
        this.providerData = providerData;
    }

    public String getUid() {
        return uid;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /**
     * The accounts the user signed in with, such as facebook.com or google.com.
     */
    public List<UserInfo> getProviderData() {
        return providerData;
    }
}
