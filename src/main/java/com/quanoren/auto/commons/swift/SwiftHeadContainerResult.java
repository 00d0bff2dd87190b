/*
 * Holds a container's HEAD reply, with object count, bytes used, quota and the read, write and
 * Accept-Ranges values, on top of the shared reply fields. The only constructor takes values
 * already parsed, so the inherited return code is -1. toString lists each field as a header-style
 * line after the parent's lines.
 */
package com.quanoren.auto.commons.swift;

import java.util.Date;

public class SwiftHeadContainerResult extends SwiftResult {
    private final int containerObjectCount;
    private final long containerBytesUsed;
    /**
     * Kept as a long, the same range as containerBytesUsed, so the two can be compared without
     * narrowing.
     */
    private final long containerMetaQuotaBytes;
    /**
     * Held as the raw header text; nothing here splits or checks the entries in it.
     */
    private final String containerReadPermissions;
    private final String containerWritePermissions;
    private final String containerAcceptRanges;

    public SwiftHeadContainerResult(long contentLength, String contentType, String transId, Date date,
                                    int containerObjectCount, long containerBytesUsed, long containerMetaQuotaBytes,
                                    String containerReadPermissions, String containerWritePermissions, String containerAcceptRanges) {
        super(contentLength, contentType, transId, date);

        this.containerObjectCount = containerObjectCount;
        this.containerMetaQuotaBytes = containerMetaQuotaBytes;
        this.containerBytesUsed = containerBytesUsed;
        this.containerReadPermissions = containerReadPermissions;
        this.containerWritePermissions = containerWritePermissions;
        this.containerAcceptRanges = containerAcceptRanges;
    }

    public int getContainerObjectCount() {
        return containerObjectCount;
    }

    public long getContainerBytesUsed() {
        return containerBytesUsed;
    }

    public long getContainerMetaQuotaBytes() {
        return containerMetaQuotaBytes;
    }

    public String getContainerReadPermissions() {
        return containerReadPermissions;
    }

    public String getContainerWritePermissions() {
        return containerWritePermissions;
    }

    public String getContainerAcceptRanges() {
        return containerAcceptRanges;
    }

    @Override
    public String toString() {
        // Labels drop the X- prefix that the matching constants carry, as in Container-Read for
        // X-Container-Read, so this text is for reading, not for sending back as headers.
        return super.toString() +
                "Container-Object-Count: " + containerObjectCount + "\n" +
                "Container-Bytes-Used: " + containerBytesUsed + "\n" +
                "Container-Meta-Quota-Bytes: " + containerMetaQuotaBytes + "\n" +
                "Container-Read: " + containerReadPermissions + "\n" +
                "Container-Write: " + containerWritePermissions + "\n" +
                "Container-Accept-Ranges: " + containerAcceptRanges + "\n";
    }
}
