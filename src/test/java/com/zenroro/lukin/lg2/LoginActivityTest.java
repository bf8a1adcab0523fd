/*
 * Tests of where the app goes after sign-in. LoginActivity starts the AuthUI sign-in screen for a
 * result. On RESULT_OK it keeps the user in Base.user and finishes, going home only when
 * ID/<uid>/Profile/Verification_Status is "True"; a "False" status or no profile at all leads to
 * enrollment.
 */
package com.zenroro.lukin.lg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseUser;
import com.zenroro.lukin.lg2.Utils.Base;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class LoginActivityTest extends AppTest {
    /**
     * Signs in through the sign-in screen that LoginActivity starts, and returns where it goes.
     */
    private String signInAndRoute(String uid) {
        LoginActivity login = start(LoginActivity.class);
        ShadowActivity.IntentForResult signInScreen = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(AuthUI.ACTION_SIGN_IN, signInScreen.intent.getAction());
        FirebaseUser user = new FirebaseUser(uid, null, java.util.Collections.emptyList());
        // The result data comes from AuthUI.getInstance().signIn(user) and is handed back through
        // the shadow, as though the sign-in screen had returned it.
        shadowOf(login).receiveResult(signInScreen.intent, Activity.RESULT_OK, AuthUI.getInstance().signIn(user));
        idle();
        assertSame(user, Base.user);
        assertTrue(login.isFinishing());
        return next(login);
    }

    @Test
    public void verifiedUserGoesHome() {
        db("ID/u1/Profile/Verification_Status").setValue("True");
        assertEquals(".fragment.HomeActivity", signInAndRoute("u1"));
    }

    @Test
    public void unverifiedOrNewUserEnrolls() {
        db("ID/u2/Profile/Verification_Status").setValue("False");
        assertEquals(".EnrollActivity", signInAndRoute("u2"));
        // u3 has no profile entry at all, and it is routed the same way as an unverified user.
        assertEquals(".EnrollActivity", signInAndRoute("u3"));
    }
}
