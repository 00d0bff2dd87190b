/*
 * Calls a reflected method a number of times on a fixed thread pool and gathers the return values.
 * The builder fixes the target, method and thread cap, and buildWithRunCount adds the arguments
 * and run count. start then submits every call, waits for each future in submission order and
 * shuts the pool down. Every call receives the same args array.
 */
package com.quanoren.auto.commons.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Calls one method of an object a number of times on a pool of threads and collects the results.
 *
 * @param <T> the method's return type
 */
public class ThreadUtility<T> {

    private final Object target;
    private final Method method;
    private final Object[] args;
    private final int runCount;
    private final int numberOfThreads;

    private ThreadUtility(Object target, Method method, Object[] args, int runCount, int maxThreads) {
        this.target = target;
        this.method = method;
        this.args = args;
        this.runCount = runCount;
        // Clamps the pool size to between 1 and runCount. For example, maxThreads 8 with runCount
        // 3 gives 3 threads, and a runCount or maxThreads of 0 still gives 1, since
        // newFixedThreadPool rejects a size below 1.
        this.numberOfThreads = Math.max(1, Math.min(maxThreads, runCount));
    }

    /**
     * Runs the method runCount times on at most maxThreads threads.
     *
     * @return every call's result, in the order the calls were submitted
     * @throws ExecutionException whose cause is the exception the method itself threw
     */
    @SuppressWarnings("unchecked")
    public List<T> start() throws ExecutionException {
        ExecutorService exec = Executors.newFixedThreadPool(numberOfThreads);
        List<Future<T>> futures = new ArrayList<>();
        try {
            for (int i = 0; i < runCount; i++) {
                futures.add(exec.submit(new Callable<T>() {
                    @Override
                    public T call() throws Exception {
                        try {
                            // The cast to T is unchecked and erased, so a result of another type
                            // only fails where a caller uses that list element.
                            return (T) method.invoke(target, args);
                        } catch (InvocationTargetException e) {
                            // Unwrapping makes the future's ExecutionException carry the method's
                            // own exception as its cause. An Error cause is not an Exception, so
                            // in that case the InvocationTargetException itself is rethrown.
                            if (e.getCause() instanceof Exception) {
                                throw (Exception) e.getCause();
                            }
                            throw e;
                        }
                    }
                }));
            }
            List<T> results = new ArrayList<>();
            for (Future<T> future : futures) {
                // get blocks on each call in turn. The first failed call ends collection with its
                // ExecutionException, and results not yet collected are dropped.
                results.add(future.get());
            }
            return results;
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException cleared, then reports
            // the interruption through the declared ExecutionException.
            Thread.currentThread().interrupt();
            throw new ExecutionException(e);
        } finally {
            // Runs on success and failure alike. shutdownNow also interrupts calls still running
            // after an early exit.
            exec.shutdownNow();
        }
    }

    public int getNumberOfThreadsUsed() {
        return numberOfThreads;
    }

    public static class ThreadUtilityBuilder {
        private final Object target;
        private final Method method;
        private final int maxThreads;

        public ThreadUtilityBuilder(Object target, Method method, int maxThreads) {
            this.target = target;
            this.method = method;
            this.maxThreads = maxThreads;
        }

        @SuppressWarnings("rawtypes")
        public ThreadUtility buildWithRunCount(Object[] args, int runCount) {
            // Returns a raw ThreadUtility of Object, so callers choose the result type by an
            // unchecked assignment.
            return new ThreadUtility<Object>(target, method, args, runCount, maxThreads);
        }
    }
}
