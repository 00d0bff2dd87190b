/*
 * Marks the reply to an object POST, holding only the shared reply fields.
 */
package com.quanoren.auto.commons.swift;

import java.util.Date;

public class SwiftPostObjectResult extends SwiftResult {

    public SwiftPostObjectResult(long contentLength, String contentType, String transId, Date date) {
        super(contentLength, contentType, transId, date);
    }
}
