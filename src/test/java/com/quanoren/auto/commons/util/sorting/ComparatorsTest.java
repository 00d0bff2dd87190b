/*
 * Checks that the IPv4 comparator orders addresses octet by octet as numbers and throws
 * NumberFormatException on IPv6 text, while the IPv6 comparator orders addresses as plain strings.
 */
package com.quanoren.auto.commons.util.sorting;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ComparatorsTest {

    @Test
    public void ipv4AddressesSortByOctetValue() {
        List<String> ips = Arrays.asList("10.0.0.100", "10.0.0.2", "10.0.0.20", "9.255.0.1", "10.0.0.11");
        Collections.sort(ips, Comparators.ipAddress());
        assertEquals(Arrays.asList("9.255.0.1", "10.0.0.2", "10.0.0.11", "10.0.0.20", "10.0.0.100"), ips);
    }

    @Test(expected = NumberFormatException.class)
    public void ipv4ComparatorRefusesIpv6() {
        new IPAddressComparator().compare("fe80::1", "fe80::2");
    }

    @Test
    public void ipv6AddressesSortAsText() {
        List<String> ips = Arrays.asList("fe80::9", "fe80::10", "::1");
        Collections.sort(ips, new IPv6AddressComparator());
        // Text order puts "fe80::10" before "fe80::9" because '1' sorts before '9'.
        assertEquals(Arrays.asList("::1", "fe80::10", "fe80::9"), ips);
    }
}
