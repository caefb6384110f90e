/*
 * Drives CountdownTimer with Robolectric's shadow clock. It checks that surplus time drains only
 * between start and pause and stops at zero. It also checks that reset restores the full time and
 * leaves the timer paused, and that timeout empties it for good.
 */
package com.torvomex.android.engine;

import static org.junit.Assert.*;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class CountdownTimerTest {
    private static void advance(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    }

    @Test
    public void countsDownOnlyWhileStarted() {
        CountdownTimer timer = new CountdownTimer(1000);
        advance(100);
        assertTrue(timer.paused());
        assertEquals(1000, timer.getSurplusMillis());
        timer.start();
        advance(300);
        timer.pause();
        advance(100);
        // Only the 300 ms between start and pause count, so 1000 - 300 = 700. The 100 ms before
        // the first start and the 100 ms after pause are ignored.
        assertEquals(700, timer.getSurplusMillis());
        timer.start();
        advance(200);
        assertEquals(500, timer.getSurplusMillis());
        advance(600);
        // Another 600 ms would give -100, but the surplus stays at zero.
        assertEquals(0, timer.getSurplusMillis());

        timer.reset();
        advance(100);
        assertTrue(timer.paused());
        assertEquals(1000, timer.getSurplusMillis());
        timer.timeout();
        assertEquals(0, timer.getSurplusMillis());
        timer.start();
        advance(100);
        assertEquals(0, timer.getSurplusMillis());
    }
}
