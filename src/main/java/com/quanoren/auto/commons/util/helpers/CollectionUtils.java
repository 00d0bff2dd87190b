package com.quanoren.auto.commons.util.helpers;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import com.google.common.base.Joiner;

/**
 * Small helpers for arrays and lists.
 */
public class CollectionUtils {

    /**
     * Returns a random char of the given array.
     */
    public static char random(char[] chars) {
        // An empty array makes nextInt(0) throw IllegalArgumentException.
        return chars[ThreadLocalRandom.current().nextInt(chars.length)];
    }

    /**
     * Returns a random element of the given list.
     */
    public static <T> T random(List<T> list) {
        // An empty list makes nextInt(0) throw IllegalArgumentException.
        return list.get(ThreadLocalRandom.current().nextInt(list.size()));
    }

    /**
     * Returns the last element of the given list.
     */
    public static <T> T lastElement(List<T> list) {
        // An empty list throws IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }

    /**
     * Returns the elements of the given list, one a line.
     */
    public static String pretty(List<?> list) {
        // Joiner throws NullPointerException on a null element; an empty list gives "[\n\t\n]".
        return "[\n\t" + Joiner.on(",\n\t").join(list) + "\n]";
    }
}
