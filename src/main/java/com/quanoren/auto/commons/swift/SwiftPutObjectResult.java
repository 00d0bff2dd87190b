/*
 * Holds an upload reply's ETag, parsed from raw curl header text or passed in directly.
 */
package com.quanoren.auto.commons.swift;

import java.text.ParseException;
import java.util.Date;

public class SwiftPutObjectResult extends SwiftResult {
    private final String ETag;

    public SwiftPutObjectResult(String curlOutput) throws ParseException {
        super(curlOutput);

        // Takes the first line starting with ETag in any letter case and keeps the text between
        // its first and any second colon, so ETag: abc1 gives abc1; with no such line this throws
        // NullPointerException.
        this.ETag = getMatchingString("ETag", curlOutput.split("[\\r\\n]+")).split(":")[1].trim();
    }

    public SwiftPutObjectResult(long contentLength, String contentType, String transId, Date date, String ETag) {
        super(contentLength, contentType, transId, date);

        this.ETag = ETag;
    }

    public String getETag() {
        return ETag;
    }

    @Override
    public String toString() {
        return super.toString() + "ETag: " + ETag + "\n";
    }
}
