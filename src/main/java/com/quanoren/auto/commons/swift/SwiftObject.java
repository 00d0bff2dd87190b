/*
 * Holds an object's name, path, hash, size in bytes, last-modified text and content type, all
 * fixed at construction and taken as given, with no checks or parsing.
 */
package com.quanoren.auto.commons.swift;

public class SwiftObject {
    private final String name;
    private final String path;
    private final String hash;
    private final long bytes;
    /**
     * Kept as the text received, not a Date, unlike the reply date in SwiftResult.
     */
    private final String lastModified;
    private final String contentType;

    public SwiftObject(String name, String path, String hash, long bytes, String lastModified, String contentType) {
        this.name = name;
        this.path = path;
        this.hash = hash;
        this.bytes = bytes;
        this.lastModified = lastModified;
        this.contentType = contentType;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getHash() {
        return hash;
    }

    public long getBytes() {
        return bytes;
    }

    public String getLastModified() {
        return lastModified;
    }

    public String getContentType() {
        return contentType;
    }
}
