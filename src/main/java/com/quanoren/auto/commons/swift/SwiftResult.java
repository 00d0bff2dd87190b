package com.quanoren.auto.commons.swift;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of all Swift results; it is built either from curl header output or from values given
 * directly.
 */
public abstract class SwiftResult {
    private final int returnCode;
    private final long contentLength;
    private final String contentType;
    private final String transId;
    private final Date date;

    public SwiftResult(String curlOutput) throws ParseException {
        // Splitting on runs of CR and LF removes blank lines, and each header ends up on its own
        // line.
        String[] outputLines = curlOutput.split("[\\r\\n]+");
        // Reads the status code as the second space-separated word of the first line starting with
        // HTTP, e.g. "HTTP/1.1 201 Created" gives 201.
        this.returnCode = Integer.valueOf(getMatchingString("HTTP", outputLines).split(" ")[1].trim());
        // Each header must be present, or getMatchingString returns null and the split throws
        // NullPointerException.
        this.contentLength = Long.valueOf(getMatchingString("Content-Length", outputLines).split(":")[1].trim());
        this.contentType = getMatchingString("Content-Type", outputLines).split(":")[1].trim();
        this.transId = getMatchingString("X-Trans-Id", outputLines).split(":")[1].trim();
        // The pattern expects RFC 1123 dates, whose day and month names are English whatever the
        // default locale.
        this.date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).
                parse(getMatchingString("Date", outputLines).replace("Date: ", "").trim());
    }

    public SwiftResult(long contentLength, String contentType, String transId, Date date) {
        this.contentLength = contentLength;
        this.contentType = contentType;
        this.transId = transId;
        this.date = date;

        // -1 marks a result that was built without a parsed status line.
        this.returnCode = -1;
    }

    /**
     * Matches by a prefix in any letter case, as header names have none, and returns the first
     * match, so a key that begins another header's name can pick the wrong line.
     */
    protected String getMatchingString(String key, String[] strList) {
        for (String str : strList) {
            if (str.regionMatches(true, 0, key, 0, key.length())) {
                return str;
            }
        }
        return null;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public long getContentLength() {
        return contentLength;
    }

    public String getContentType() {
        return contentType;
    }

    public String getTransId() {
        return transId;
    }

    public Date getDate() {
        return date;
    }

    /**
     * date.toString() throws when the date is null.
     */
    @Override
    public String toString() {
        return "Return Code: " + returnCode + "\n" +
                "Content-Type: " + contentType + "\n" +
                "Content-Length: " + contentLength + "\n" +
                "Trans-Id: " + transId + "\n" +
                "Date: " + date.toString() + "\n";
    }
}
