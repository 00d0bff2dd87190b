/*
 * Marks the reply to a container PUT, holding only the shared reply fields.
 */
package com.quanoren.auto.commons.swift;

import java.util.Date;

public class SwiftPutContainerResult extends SwiftResult {

    public SwiftPutContainerResult(long contentLength, String contentType, String transId, Date date) {
        super(contentLength, contentType, transId, date);
    }
}
