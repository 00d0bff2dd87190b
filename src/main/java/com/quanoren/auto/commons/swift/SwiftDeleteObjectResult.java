/*
 * Result of deleting an object, carrying only the base content length, content type, transaction
 * id and date.
 */
package com.quanoren.auto.commons.swift;

import java.util.Date;

public class SwiftDeleteObjectResult extends SwiftResult {

   public SwiftDeleteObjectResult(long contentLength, String contentType, String transId,
         Date date) {
      super(contentLength, contentType, transId, date);
   }

}
