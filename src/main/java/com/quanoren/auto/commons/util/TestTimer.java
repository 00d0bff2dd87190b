package com.quanoren.auto.commons.util;

import com.quanoren.auto.commons.util.logging.HDSLog;

import java.security.InvalidParameterException;
import java.util.concurrent.TimeUnit;

/**
 *
 * A class that provides for the global timing functionality required for our acceptance tests to
 * run against them and ensure it is not going over its allocated time.
 *
 *
 */
public class TestTimer {
  /**
   * The total is fixed at creation; reset only restarts the start time, never the budget.
   */
  private final long totalTimeInNanos;
  private long startTimeNanos;
  /** Boolean to indicate if the timer has been started */
  private boolean timerStarted = false;
  private final Object startLock = new Object();
  private final Object expiredLock = new Object();
  private boolean shouldLogTimePassed;
  private TimeUnit unitToLogElapsedTimeIn = TimeUnit.SECONDS;

  private TestTimer(long timeInNanos) {
    totalTimeInNanos = timeInNanos;
    shouldLogTimePassed = false;
  }

  private TestTimer(long timeInNanos, TimeUnit unitToLogElapsedTimeIn) {
    totalTimeInNanos = timeInNanos;
    shouldLogTimePassed = true;
    this.unitToLogElapsedTimeIn = unitToLogElapsedTimeIn;
  }

  public void setShouldLogTimePassed(boolean shouldLogTimePassed) {
    this.shouldLogTimePassed = shouldLogTimePassed;
  }

  /**
   * The time is converted to nanoseconds, saturating at Long.MAX_VALUE for huge values.
   */
  public static TestTimer create(long timeValue, TimeUnit timeUnit) {
    return new TestTimer(timeUnit.toNanos(timeValue));
  }

  public static TestTimer create(long timeValue, TimeUnit timeUnit, TimeUnit unitToLogElapsedTimeIn) {
    return new TestTimer(timeUnit.toNanos(timeValue), unitToLogElapsedTimeIn);
  }

  /**
   * The copy keeps only the budget: it is unstarted and does not log elapsed time.
   */
  public TestTimer copy() {
    return new TestTimer(totalTimeInNanos);
  }
  public long getTotalTimeInNanos() {
    return totalTimeInNanos;
  }

  public long getTotalTimeSeconds() {
    return TimeUnit.SECONDS.convert(totalTimeInNanos, TimeUnit.NANOSECONDS);
  }

  public long getTotalTimeMinutes() {
    return TimeUnit.MINUTES.convert(totalTimeInNanos, TimeUnit.NANOSECONDS);
  }

  /**
   * Method to start the timer based on the constructor values.
   */
  public void startTimer() {
    // A second start is ignored, so the first start time is kept.
    synchronized (startLock) {
      if (!timerStarted) {
        startTimeNanos = System.nanoTime();
        timerStarted = true;
      }
    }
  }

  /**
   * Method to get the elapsed time since the timer has been started.
   *
   * @return <code>long</code> representing elapsed time in nanoseconds.
   */
  public long getElapsedTime() {
    long elapsedNanos = 0L;
    long elapsedTime = 0L;
    synchronized (expiredLock) {
      // Before the timer starts, startTimeNanos is 0, so this result has no meaning.
      elapsedNanos = System.nanoTime() - startTimeNanos;
      // Logging is only a side effect; the return value is always nanoseconds, whatever unit is
      // logged.
      if (shouldLogTimePassed) {
        switch(unitToLogElapsedTimeIn) {
          case NANOSECONDS:
            elapsedTime = elapsedNanos;
            break;
          case MICROSECONDS:
            elapsedTime = TimeUnit.NANOSECONDS.toMicros(elapsedNanos);
            break;
          case MILLISECONDS:
            elapsedTime = TimeUnit.NANOSECONDS.toMillis(elapsedNanos);
            break;
          case SECONDS:
            elapsedTime = TimeUnit.NANOSECONDS.toSeconds(elapsedNanos);
            break;
          case MINUTES:
            elapsedTime = TimeUnit.NANOSECONDS.toMinutes(elapsedNanos);
            break;
          case HOURS:
            elapsedTime = TimeUnit.NANOSECONDS.toHours(elapsedNanos);
            break;
          case DAYS:
            elapsedTime = TimeUnit.NANOSECONDS.toDays(elapsedNanos);
            break;
          default:
            throw new InvalidParameterException(
              "Time unit " + unitToLogElapsedTimeIn.toString().toLowerCase() + " is not recognized."
            );
        }
        HDSLog.getActiveLogger().info(
          "Time elapsed for timer : " + elapsedTime + " " + unitToLogElapsedTimeIn.toString().toLowerCase()
        );

      }
    }
    return elapsedNanos;
  }

  /**
   * Method to reset the timer so a test can re-run. Note that this method can only be used if the
   * timer was started already and it has not expired yet.
   *
   * @throws IllegalStateException
   *           if the timer was never started or has expired already and cannot be reused.
   */
  public void resetTimer() {
    synchronized (expiredLock) {
      // Computed first so that an unstarted timer throws the same message from hasTimeExpired.
      final boolean timerExpired = hasTimeExpired();
      if (!timerStarted) {
        throw new IllegalStateException(
          "TestTimer was never started. Need to start before using this method."
        );
      } else if (timerExpired) {
        throw new IllegalStateException(
          "TestTimer time has expired. Cannot reset an expired timer."
        );
      }
      // Reset elapsed time
      startTimeNanos = System.nanoTime();
    }
  }

  /**
   * Method to verify how much time has elapsed and if we can continue running the test.
   *
   * @return <code>true</code> if there is no more time left, <code>false</code> otherwise
   * @throws IllegalStateException
   *           if the timer was never started.
   */
  public boolean hasTimeExpired() throws IllegalStateException {
    boolean retVal = false;
    // Java locks are reentrant, so resetTimer can call this while already holding expiredLock.
    synchronized (expiredLock) {
      if (!timerStarted) {
        throw new IllegalStateException(
          "TestTimer was never started. Need to start before using this method."
        );
      }
      // Every expiry check also logs the elapsed time when logging is on.
      final long elapsedNanos = getElapsedTime();
      if (elapsedNanos >= totalTimeInNanos) {
        retVal = true;
      }
    }

    return retVal;
  }

  public boolean isStarted() {
    return timerStarted;
  }

}
