/*
 * Holds the reply to an object download: the object headers kept by the parent, plus the
 * Accept-Ranges value and the body bytes, with toString adding both to the parent's text.
 */
package com.quanoren.auto.commons.swift;

import com.quanoren.auto.commons.util.StringUtils;

import java.util.Date;
import java.util.Map;

public class SwiftGetObjectResult extends SwiftHeadObjectResult {
    private final String acceptRanges;
    /**
     * Stored and returned as the very array passed in, not a copy, so writes through either
     * reference show in both.
     */
    private final byte[] content;

    public SwiftGetObjectResult(long contentLength, String contentType, String transId, Date date, String lastModified,
                                String ETag, Map<String, Object> objectMetadata, String acceptRanges, byte[] content) {
        super(contentLength, contentType, transId, date, lastModified, ETag, objectMetadata);

        this.acceptRanges = acceptRanges;
        this.content = content;
    }

    public String getAcceptRanges() {
        return acceptRanges;
    }

    public byte[] getContent() {
        return content;
    }

    @Override
    public String toString() {
        return super.toString() +
                "Accept-Ranges: " + acceptRanges + "\n" +
                "Content: " + StringUtils.getDefaultEncodedString(content) + "\n";
    }
}
