/*
 * Stand-in: a small replacement for the Base64 helper of the maker's separate library, which
 * can't be had. It holds only the members this project calls and hands on to commons-codec.
 */
package com.quanoren.commons.util;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;

public class Base64Utils {

    /**
     * The standard Base64 string of the bytes.
     */
    public static String encode(byte[] bytes) {
        return Base64.encodeBase64String(bytes);
    }

    /**
     * The standard Base64 string of the bytes.
     */
    public static String encodeAsString(byte[] bytes) {
        return encode(bytes);
    }

    /**
     * The UTF-8 text of a Base64 string, standard or URL-safe.
     */
    public static String decodeForUI(String encoded) {
        return new String(Base64.decodeBase64(encoded), StandardCharsets.UTF_8);
    }
}
