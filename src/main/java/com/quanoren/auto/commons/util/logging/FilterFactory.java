package com.quanoren.auto.commons.util.logging;

import java.nio.file.Path;
import java.util.logging.Filter;

/**
 * 
 * The FilterFactory interface allows the user to customize filters used for
 * redirecting logs
 * 
 */
public interface FilterFactory {

    /**
     * 
     * Get a thread filter to be used for redirecting logs
     * 
     * @param prefix
     *        the prefix of the thread name to redirect logging from
     * @return the filter which matches the provided thread prefix
     */
    public Filter getThreadFilter(final String prefix);

    /**
     * 
     * Get a path filter to be used for redirecting logs
     * 
     * @param path
     *        the path of the inner logger to redirect logging from
     * @return the filter which matches the provided source path
     */
    public Filter getPathFilter(final Path path);

}
