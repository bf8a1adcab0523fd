/*
 * Part of the FirebaseUI sign-in stand-in: the result of a sign-in, carried in its result data.
 */
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private static final String EXTRA_PROVIDER = "com.firebase.ui.auth.PROVIDER";
    private final String providerType;

    IdpResponse(String providerType) {
        this.providerType = providerType;
    }

    /**
     * The response in a sign-in's result data, or null when there is none (the user backed out).
     */
    public static IdpResponse fromResultIntent(Intent data) {
        return data == null || !data.hasExtra(EXTRA_PROVIDER) ? null : new IdpResponse(data.getStringExtra(EXTRA_PROVIDER));
    }

    Intent toIntent() {
        return new Intent().putExtra(EXTRA_PROVIDER, providerType);
    }
}
