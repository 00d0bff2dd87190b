/*
 * Holds two values with value equality. equals compares both elements null-safely against any
 * Pair, and hashCode combines the same two elements, so equal pairs hash alike.
 */
package com.quanoren.auto.commons.util;

import java.util.Objects;

public class Pair<E1, E2> {

    private final E1 elem1;
    private final E2 elem2;

    public Pair(E1 elem1, E2 elem2) {
        this.elem1 = elem1;
        this.elem2 = elem2;
    }

    public E1 getFirst() {
        return elem1;
    }

    public E2 getSecond() {
        return elem2;
    }

    @Override
    public boolean equals(Object other) {
        boolean equal = false;

        if (other instanceof Pair) {
            Pair o = (Pair) other;
            equal = Objects.equals(elem1, o.getFirst()) && Objects.equals(elem2, o.getSecond());
        }

        return equal;
    }

    @Override
    public int hashCode() {
        return com.google.common.base.Objects.hashCode(elem1, elem2);
    }
}
