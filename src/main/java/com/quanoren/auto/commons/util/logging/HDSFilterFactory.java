package com.quanoren.auto.commons.util.logging;

import java.nio.file.Path;
import java.util.logging.Filter;
import java.util.logging.LogRecord;

/**
 * 
 * Default implementation of {@link FilterFactory Filter Factory}
 *
 */
public class HDSFilterFactory implements FilterFactory {

    /**
     * 
     * 
     * The AnywherePathFilter class searches for the provided path anywhere in a
     * log record's source class name.
     *
     */
    private class AnywherePathFilter implements Filter {
        
        private Path path;

        /**
         * 
         * Create a Filter capable of matching logs to the provided path.
         * 
         * @param path
         *        the path to match to the log's source class name
         */
        public AnywherePathFilter(final Path path) {
            this.path = path;
        }
        
        /**
         * 
         * @param record the LogRecord to check
         * 
         * {@inheritDoc}
         */
        @Override
        public boolean isLoggable(final LogRecord record) {
            // Plain substring match against the class name, which uses dots, so a path with '/'
            // separators never matches. Throws NullPointerException when the record has no source
            // class name.
            return record.getSourceClassName().contains(path.toString());
        }
        
    }
    
    /**
     * 
     * 
     * 
     * The AnywhereThreadFilter matches when the current thread's name starts
     * with the provided thread prefix.
     * 
     * 
     */
    private class AnywhereThreadFilter implements Filter {
        
        private String threadPrefix;

        /**
         * 
         * Create a Filter capable of matching logs to the provided thread
         * prefix.
         * 
         * @param threadPrefix
         *        the thread name prefix to match with the current thread's name
         */
        public AnywhereThreadFilter(final String threadPrefix) {
            this.threadPrefix = threadPrefix;
        }

        /**
         * Check whether this LogRecord should be published for the current
         * thread.
         * 
         * @param record
         *        the LogRecord to check
         * @return {@code true} if the current thread name starts with
         *         {@code threadPrefix}, {@code false} otherwise
         */
        @Override
        public boolean isLoggable(final LogRecord record) {
            // Checks the thread that is publishing, not the one that created the record; this
            // matters only if records are handed to another thread.
            return (Thread.currentThread().getName().startsWith(threadPrefix));
        }
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Filter getThreadFilter(final String prefix) {
        return new AnywhereThreadFilter(prefix);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Filter getPathFilter(final Path path) {
        return new AnywherePathFilter(path);
    }
    
}
