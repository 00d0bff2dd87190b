package com.quanoren.auto.commons.util;

import com.quanoren.auto.commons.exceptions.RetriesExceededException;
import com.quanoren.auto.commons.exceptions.StopRetryingException;
import com.quanoren.auto.commons.util.logging.HDSLog;

import java.util.logging.Level;

/**
 * Provide a way to run a given action repeatedly according to some specified
 * criteria.
 */
public abstract class Retrier {
    /**
     * Subclasses set this during action() when they cannot tell whether the attempt took effect;
     * for write operations it stops further retries.
     */
    protected boolean undeterminedResult;
    private int totalRetryMSec;
    private int perRetryMSec;

    private boolean isWriteOperation;

    @Override
    public String toString() {
        return this.description();
    }

    /**
     * Define the do-able action
     */
    public abstract Object action() throws StopRetryingException, RetriesExceededException;

    /**
     * Define what action-succeeded is
     */
    public abstract boolean actionSucceeded();

    /**
     * A description of what we're trying to do, to use in logging
     */
    public abstract String description();

    /**
     * Try to run the {@code action()} method repeatedly, until {@code actionSucceeded()}
     * returns true. Will always run at least once.
     *
     * @return output of the action
     * @throws RetriesExceededException Retries exceeded, check if exception.result is null
     */
    public Object run() throws RetriesExceededException {
        Object output = null;
        boolean success = false;
        int tries = 0;
        long totalWaitTimeSoFar = 0;
        long sleepTimeMs = 1000;

        // These zero checks only catch perRetryMSec, since the constructor already rejects a
        // totalRetryMSec of 0 or less.
        if (this.perRetryMSec == 0) {
            HDSLog.getActiveLogger().warning("retryTime is zero, defaulting to safer 2 seconds. ");
            this.perRetryMSec = 2000;
        }

        if (this.totalRetryMSec == 0) {
            HDSLog.getActiveLogger().warning("totalRetryTime is zero, defaulting to safer 2 seconds.");
            this.totalRetryMSec = 2000;
        }
        
        undeterminedResult = false;
        try {
            boolean retry;
            do {
                tries++;

                // Sleep starts at 2000 ms and doubles each try, capped at perRetryMSec; with a cap
                // of 5000 the sleeps are 2000, 4000, 5000, 5000.
                sleepTimeMs = Math.min(sleepTimeMs*2, this.perRetryMSec);
                
                // Wait time is *at most* the remaining retry time.
                sleepTimeMs = Math.min(sleepTimeMs, this.totalRetryMSec - totalWaitTimeSoFar);

                output = this.action();
                success = this.actionSucceeded();
                // Retries only while waiting time remains. A write with an undetermined result is
                // never repeated, since it may already have taken effect.
                retry = !success && totalWaitTimeSoFar < this.totalRetryMSec && !(this.isWriteOperation && undeterminedResult);

                if (retry) {
                    try {
                        HDSLog.getActiveLogger().fine(String.format("%s: Try %s failed, will retry after %s ms sleep", this, tries, sleepTimeMs));
                        // Counts the planned sleep even when it is interrupted, so the total stays
                        // bounded.
                        totalWaitTimeSoFar += sleepTimeMs;
                        Thread.sleep(sleepTimeMs);

                    } catch (InterruptedException e) {
                        HDSLog.getActiveLogger().fine(String.format("%s: Caught InterruptedException while waiting for retry:", this));
                        HDSLog.getActiveLogger().exception(e, Level.FINE);
                    }
                }

            }
            while (retry);
        } catch (StopRetryingException stopRetrying) {
            assert(false);
        }

        if (!success) {
            HDSLog.getActiveLogger().fine(String.format("%s: Giving up after %s tries and %s msec of waiting: %s", this, tries, totalWaitTimeSoFar, this.description()));
            // output holds the result of the last attempt so the caller can inspect it.
            throw this.getRetriesException(output, tries);
        }

        return output;
    }

    /**
     * Defines custom retries exceptions by default it throws a generic exception, but can be customized by overriding this method.
     * @param output the raw output.
     * @param tries the number of retries.
     * @return the retriesExceededException
     */
    protected RetriesExceededException getRetriesException(Object output, int tries) {
        return new RetriesExceededException(this.description(), output, tries);
    }

    /**
     * Ctor. Creates an instance that will repeatedly run an operation for at most
     * totalRetryMSec of waiting, sleeping at most perRetryMSec before each retry.
     *
     * @param totalRetryMSec       maximum time spent retrying followup attempts.
     * @param perRetryMSec         msec to wait before retrying the operation.
     * @param isWriteOperation If true will not retry if result is undetermined.
     * @throws IllegalArgumentException if any of the provided arguments are invalid.
     */
    public Retrier(int totalRetryMSec, int perRetryMSec, boolean isWriteOperation) throws IllegalArgumentException {
        // A positive total is required here, so the 2-second default in run() never applies to it.
        if (totalRetryMSec <= 0) {
            throw new IllegalArgumentException("Retrier maxTries argument must be a positive number. Value supplied: " + totalRetryMSec);
        }

        if (perRetryMSec < 0) {
            throw new IllegalArgumentException("Retrier msecBeforeRetry argument must be a non-negative number. Value supplied: " + perRetryMSec);
        }

        this.totalRetryMSec = totalRetryMSec;
        this.perRetryMSec = perRetryMSec;
        this.isWriteOperation = isWriteOperation;
    }

    /**
     * Ctor. Creates an instance that will repeatedly run an operation for at most
     * totalRetryMSec of waiting, sleeping at most perRetryMSec before each retry.
     *
     * @param totalRetryMSec    maximum time spent retrying followup attempts.
     * @param perRetryMSec      msec to wait before retrying the operation.
     * @throws IllegalArgumentException if any of the provided arguments are invalid.
     */
    public Retrier(int totalRetryMSec, int perRetryMSec) throws IllegalArgumentException {
        this(totalRetryMSec, perRetryMSec, false);
    }
}
