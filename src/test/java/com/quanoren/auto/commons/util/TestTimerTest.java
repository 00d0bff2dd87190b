/*
 * Walks one TestTimer through its life: asking before it starts throws, and a reset while running
 * restarts the 1000 ms budget. Once it has expired, a reset is refused, and a copy keeps the
 * budget but not the started state.
 */
package com.quanoren.auto.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TestTimerTest {

    @Test
    public void timerExpiresAfterItsBudgetAndResetsOnlyWhileRunning() throws Exception {
        TestTimer timer = TestTimer.create(1000, TimeUnit.MILLISECONDS, TimeUnit.MILLISECONDS);
        try {
            timer.hasTimeExpired();
            fail("not started");
        } catch (IllegalStateException expected) {
        }

        timer.startTimer();
        assertTrue(timer.isStarted());
        assertFalse(timer.hasTimeExpired());
        // 600 ms pass, then the reset; after another 600 ms, 1200 ms have passed in total but only
        // 600 since the reset, so the timer must not have expired.
        Thread.sleep(600);
        timer.resetTimer();
        Thread.sleep(600);
        assertFalse(timer.hasTimeExpired());
        // 500 ms more makes 1100 ms since the reset, past the 1000 ms budget.
        Thread.sleep(500);
        assertTrue(timer.hasTimeExpired());
        try {
            timer.resetTimer();
            fail("expired");
        } catch (IllegalStateException expected) {
        }

        TestTimer copy = timer.copy();
        assertFalse(copy.isStarted());
        assertEquals(TimeUnit.MILLISECONDS.toNanos(1000), copy.getTotalTimeInNanos());
        // 150 seconds is 2.5 minutes, reported as 2, so the minute value drops the fraction.
        assertEquals(2, TestTimer.create(150, TimeUnit.SECONDS).getTotalTimeMinutes());
    }
}
