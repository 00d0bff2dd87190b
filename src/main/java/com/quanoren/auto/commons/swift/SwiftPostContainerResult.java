/*
 * Marks the reply to a container POST; it adds nothing to the shared reply fields.
 */
package com.quanoren.auto.commons.swift;

import java.util.Date;

public class SwiftPostContainerResult extends SwiftResult {

    public SwiftPostContainerResult(long contentLength, String contentType, String transId, Date date) {
        super(contentLength, contentType, transId, date);
    }
}
