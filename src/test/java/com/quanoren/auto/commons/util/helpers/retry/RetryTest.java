/*
 * Covers three retry helpers. Retry.retry with a count runs a false-returning action that many
 * times, then throws RetryableException carrying the Retry's message. CountRetryable returns the
 * first result that doesn't throw. Retry.timeout keeps trying until its time budget is used up.
 */
package com.quanoren.auto.commons.util.helpers.retry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class RetryTest {

	@Test
	public void retryGivesUpWithRetryableExceptionAfterTheCount() {
		final AtomicInteger runs = new AtomicInteger();
		try {
			Retry.retry(new Retry("never true") {
				@Override
				public boolean run() {
					runs.incrementAndGet();
					return false;
				}
			}, 3, 0);
			fail("expected RetryableException");
		} catch (RetryableException e) {
			assertEquals("never true", e.getMessage());
		}
		assertEquals(3, runs.get());
	}

	@Test
	public void retryableReturnsOnceTheActionStopsThrowing() {
		final AtomicInteger runs = new AtomicInteger();
		String result = new CountRetryable<String>(3, 0) {
			@Override
			protected String retry() throws Exception {
				// The first two calls throw and the third returns, so three tries are just enough
				// and the result is "done".
				if (runs.incrementAndGet() < 3) {
					throw new java.io.IOException("not yet");
				}
				return "done";
			}
		}.logFullStack().run();

		assertEquals("done", result);
		assertEquals(3, runs.get());
	}

	@Test
	public void timeoutGivesUpWithRetryableException() {
		long start = System.currentTimeMillis();
		try {
			Retry.timeout(new Retry() {
				@Override
				public boolean run() {
					return false;
				}
			}, 1, 0);
			fail("expected RetryableException");
		} catch (RetryableException e) {
			assertEquals("Retry failed", e.getMessage());
		}
		long took = System.currentTimeMillis() - start;
		assertEquals(true, took >= 1000 && took < 10000);
	}
}
