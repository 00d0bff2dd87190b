package com.quanoren.auto.commons.util.sorting;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Compares 2 IP addresses. Addresses are passed in as Strings, where each
 * address can be deliminated using periods ('.'), and have a value that is an
 * integer (or representable as an integer).
 *
 * @see Comparator
 */
public class IPAddressComparator implements Comparator<String> {

    /**
     * Compares two IP addresses, which are strings represented as octets
     * deliminated by periods (.).
     *
     * @param ip1 The 1st IP address
     * @param ip2 The 2nd IP address
     *
     * @return 0 if the two addresses are the same value, negative value if the
     *         1st address is less than the 2nd address, or a positive value if
     *         the 1st address is greater than the 2nd address.
     */
    @Override
    public int compare(String ip1, String ip2) {
        // split takes a regex, so the period must be escaped; an unescaped "." would match every
        // character and leave no octets.
        String[] octets1 = ip1.split("\\.");
        String[] octets2 = ip2.split("\\.");
        // The loop runs over the first address's octets only, so the second must have at least as
        // many or indexing throws; extra trailing octets in the second are ignored and still
        // compare equal.
        for (int i = 0; i < octets1.length; i++) {
            // Integer.valueOf throws NumberFormatException on a non-numeric octet, such as an IPv6
            // group.
            int octet1 = Integer.valueOf(octets1[i]);
            int octet2 = Integer.valueOf(octets2[i]);
            if (octet1 != octet2)
                return octet1 - octet2;
        }
        return 0;
    }

    public static void main(String...args) {
        List<String> addresses = Arrays.asList("172.20.55.62", "172.20.55.61", "172.20.55.63", "172.20.55.69",
                "172.20.55.60", "172.20.55.64", "172.20.55.68", "172.20.55.67", "172.20.55.66", "172.20.54.65",
                "172.21.55.61", "170.20.55.61", "173.20.55.61", "172.19.55.61", "172.20.56.61");
        Collections.sort(addresses, new IPAddressComparator());
        System.out.println( addresses );
    }
}
