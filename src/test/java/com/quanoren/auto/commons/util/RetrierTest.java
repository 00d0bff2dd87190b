/*
 * Checks the retry loop in Retrier using a subclass that counts its tries and reports success only
 * on one chosen try. Most tests build a retrier with a total time budget, a per-try pause and a
 * write flag, then call run. They then check either the returned action result or the
 * RetriesExceededException it throws, including its message, try count and last result. The cases
 * are success within the budget, running out of time, a write whose result is undetermined, a stop
 * thrown from inside the action, and a budget below one being refused.
 */
package com.quanoren.auto.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.quanoren.auto.commons.exceptions.RetriesExceededException;
import com.quanoren.auto.commons.exceptions.StopRetryingException;

public class RetrierTest {

    /**
     * Succeeds on the given try, counting its tries.
     */
    private static class CountingRetrier extends Retrier {
        /**
         * Raised by action on each call, so after run it holds how many times the loop tried; the
         * tests read it directly.
         */
        int tries;
        final int succeedOn;

        CountingRetrier(int totalMSec, int perMSec, boolean write, int succeedOn) {
            super(totalMSec, perMSec, write);
            this.succeedOn = succeedOn;
        }

        @Override
        public Object action() throws StopRetryingException, RetriesExceededException {
            tries++;
            // Marks every try's outcome as undetermined; with the write flag on, the third test
            // expects run to stop after one try instead of repeating it.
            undeterminedResult = true;
            return "try " + tries;
        }

        @Override
        public boolean actionSucceeded() {
            // Success needs exact equality, so a succeedOn the loop can't reach within its budget,
            // such as 1000, makes every try fail.
            return tries == succeedOn;
        }

        @Override
        public String description() {
            return "counting";
        }
    }

    @Test
    public void retriesUntilTheActionSucceeds() throws Exception {
        CountingRetrier retrier = new CountingRetrier(5000, 10, false, 3);

        assertEquals("try 3", retrier.run());
        assertEquals(3, retrier.tries);
    }

    @Test
    public void givesUpWithTheLastResultWhenTheTimeRunsOut() throws Exception {
        // A 50 ms budget with 10 ms pauses leaves room for about five tries.
        CountingRetrier retrier = new CountingRetrier(50, 10, false, 1000);
        try {
            retrier.run();
            fail("expected RetriesExceededException");
        } catch (RetriesExceededException e) {
            assertEquals("counting", e.getMessage());
            assertEquals(retrier.tries, e.getTries());
            assertEquals("try " + retrier.tries, e.getActionResult());
            // The range 5 to 7 allows for timing slack around the expected five tries.
            assertEquals(true, retrier.tries >= 5 && retrier.tries <= 7);
        }
    }

    @Test
    public void aWriteWithAnUndeterminedResultIsNotRepeated() throws Exception {
        // Same settings as the first test but with the write flag on: success would come on try 3,
        // yet the exception reports a single try.
        CountingRetrier retrier = new CountingRetrier(5000, 10, true, 3);
        try {
            retrier.run();
            fail("expected RetriesExceededException");
        } catch (RetriesExceededException e) {
            assertEquals(1, e.getTries());
        }
    }

    @Test
    public void aStopFromInsideEndsTheRetriesAtOnce() throws Exception {
        final int[] tries = new int[1];
        Retrier retrier = new Retrier(5000, 10) {
            @Override
            public Object action() throws StopRetryingException {
                tries[0]++;
                throw new StopRetryingException("stop");
            }

            @Override
            public boolean actionSucceeded() {
                return false;
            }

            @Override
            public String description() {
                return "stopping";
            }
        };
        try {
            retrier.run();
            fail("expected RetriesExceededException");
        } catch (RetriesExceededException e) {
            // The stop is reported as RetriesExceededException, and both the local counter and the
            // exception's count show the action ran once.
            assertEquals(1, tries[0]);
            assertEquals(1, e.getTries());
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void aTotalRetryTimeBelowOneIsRefused() {
        // A total of 0 must be refused when the object is constructed, before run is ever called.
        new CountingRetrier(0, 10, false, 1);
    }
}
