/*
 * Orders address strings by plain character comparison, so groups are never compared as numbers.
 */
package com.quanoren.auto.commons.util.sorting;

import java.util.Comparator;

public class IPv6AddressComparator implements Comparator<String>
{

    @Override
    public int compare(String ip1, String ip2) {
        return ip1.compareTo(ip2);
    }

}
