package com.zenroro.lukin.lg2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Not a test: the README's start command runs this to start the app under Robolectric, its host
 * here, from its launcher WelcomeActivity with the stand-ins of stubs/, on to the sign-in screen.
 */
public class StartApp extends AppTest {
    @Test
    public void start() {
        WelcomeActivity splash = start(WelcomeActivity.class);
        System.out.println("WelcomeActivity is up, fading its logo");
        idleFor(2000);
        Intent login = shadowOf(splash).getNextStartedActivity();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        System.out.println("LoginActivity is up and asks the sign-in stand-in for a user: "
                + shadowOf(screen).getNextStartedActivityForResult().intent);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
