package com.zenroro.lukin.lg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

public class WelcomeActivityTest extends AppTest {
    @Test
    public void splashOpensLoginAfterTwoSeconds() {
        // Frames run only as the test moves the clock, so the fade can't move it on by itself.
        ShadowChoreographer.setPaused(true);
        WelcomeActivity splash = start(WelcomeActivity.class);
        idleFor(1900);
        assertNull(next(splash));
        assertFalse(splash.isFinishing());
        idleFor(100);
        assertEquals(".LoginActivity", next(splash));
        assertTrue(splash.isFinishing());
    }
}
