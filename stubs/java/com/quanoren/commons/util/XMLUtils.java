/*
 * Stand-in: a small replacement for the XML helper of the maker's separate library, which can't
 * be had. It holds only the member this project calls.
 */
package com.quanoren.commons.util;

public class XMLUtils {

    /**
     * Escapes the characters that can't stand as they are in XML text: the ampersand and the
     * less-than sign. Callers add the other entities they need.
     */
    public static String escape(String string) {
        return string.replace("&", "&amp;").replace("<", "&lt;");
    }
}
