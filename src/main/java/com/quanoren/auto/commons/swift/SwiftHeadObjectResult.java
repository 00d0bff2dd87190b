/*
 * Holds an object's HEAD reply, with last-modified text, ETag and user metadata, on top of the
 * shared reply fields; the download result extends it with the body.
 */
package com.quanoren.auto.commons.swift;

import java.util.Date;
import java.util.Map;

public class SwiftHeadObjectResult extends SwiftResult {
    private final String lastModified;
    private final String ETag;
    private final Map<String, Object> objectMetadata;

    public SwiftHeadObjectResult(long contentLength, String contentType, String transId, Date date,
                                 String lastModified, String ETag, Map<String, Object> objectMetadata) {
        super(contentLength, contentType, transId, date);

        this.lastModified = lastModified;
        this.ETag = ETag;
        this.objectMetadata = objectMetadata;
    }

    public String getLastModified() {
        return lastModified;
    }

    public String getETag() {
        return ETag;
    }

    public Map<String, Object> getObjectMetadata() {
        return objectMetadata;
    }

    @Override
    public String toString() {
        String value = super.toString() +
                "LastModified: " + lastModified + "\n" +
                "ETag: " + ETag + "\n";
        // Needs a non-null map whose values are all String or null, or this throws; each entry
        // prints as Object-Meta-key: value, in the map's iteration order.
        for (Map.Entry<String, Object> entry : objectMetadata.entrySet()) {
            value += "Object-Meta-" + entry.getKey() + ": " + (String) entry.getValue() + "\n";
        }
        return value;
    }
}
