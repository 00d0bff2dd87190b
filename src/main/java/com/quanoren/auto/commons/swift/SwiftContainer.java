package com.quanoren.auto.commons.swift;

/**
 * One entry of an account listing: container name, object count and bytes used.
 */
public class SwiftContainer {
    private final String name;
    private final int count;
    private final long bytes;

    /**
     * Immutable value; the object count is an int, the byte total a long.
     */
    public SwiftContainer(String name, int count, long bytes) {
        this.name = name;
        this.count = count;
        this.bytes = bytes;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public long getBytes() {
        return bytes;
    }
}
