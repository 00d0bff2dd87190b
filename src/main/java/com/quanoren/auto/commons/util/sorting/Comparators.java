package com.quanoren.auto.commons.util.sorting;

import java.util.Comparator;

/**
 * Sort-related utilities.
 */
public final class Comparators {

    /**
     * Compares IPv4 octet-based strings, where each comparison value is the
     * Integer value of each octet between the leftmost period (.) and the next
     * period (.) encountered going right. <br/>
     * <b>Example: </b> 10.0.0.1, 10.0.0.2, 10.0.0.20, 10.0.0.11, 10.0.0.100 is
     * sorted in the following way: <code> 
     * <ul>
     *   <li>10.0.0.1</li>
     *   <li>10.0.0.2</li>
     *   <li>10.0.0.11</li>
     *   <li>10.0.0.20</li>
     *   <li>10.0.0.100</li>
     * </ul></code>
     * <i>No error checking is done! The String must be in IPv4 string format
     * (i.e. "10.0.0.1").</i>
     *
     * @return IP Address comparison function
     */
    public static final Comparator<String> ipAddress() {
        // A new comparator is returned on every call; it keeps no state, so instances can be
        // shared or discarded freely.
        return new IPAddressComparator();
    }
}
