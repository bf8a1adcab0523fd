/*
 * Checks, on a paused frame clock, that the splash screen opens the login screen at 2000 ms and
 * finishes, and that leaving and coming back still opens it just once.
 */
package com.zenroro.lukin.lg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

public class WelcomeActivityTest extends AppTest {
    @Test
    public void splashOpensLoginAfterTwoSeconds() {
        // Frames run only as the test moves the clock, so the fade can't move it on by itself.
        ShadowChoreographer.setPaused(true);
        WelcomeActivity splash = start(WelcomeActivity.class);
        // At 1900 ms nothing has started; the next 100 ms reach the 2000 ms mark.
        idleFor(1900);
        assertNull(next(splash));
        assertFalse(splash.isFinishing());
        idleFor(100);
        assertEquals(".LoginActivity", next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingAndComingBackOpensLoginOnce() {
        ShadowChoreographer.setPaused(true);
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        idleFor(1000);
        splash.pause().stop().restart().resume();
        // A timer from the first start would fire within this 1900 ms, so nothing started shows
        // leaving stopped it; the final null shows login opened once.
        idleFor(1900);
        assertNull(next(splash.get()));
        idleFor(1100);
        assertEquals(".LoginActivity", next(splash.get()));
        assertNull(next(splash.get()));
    }
}
