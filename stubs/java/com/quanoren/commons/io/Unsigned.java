/*
 * Stand-in: a small replacement for the unsigned-number helper of the maker's separate library,
 * which can't be had. It holds only the members this project calls.
 */
package com.quanoren.commons.io;

public class Unsigned {

    /**
     * The unsigned value (0-255) of a byte.
     */
    public static short fromOctet(byte octet) {
        return (short) (octet & 0xFF);
    }

    /**
     * The byte that holds the low eight bits of the value.
     */
    public static byte toOctet(int value) {
        return (byte) value;
    }

    /**
     * The unsigned value (0-4294967295) of an int.
     */
    public static long fromInt(int value) {
        return value & 0xFFFFFFFFL;
    }
}
