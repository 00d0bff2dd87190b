/*
 * Result of deleting a container, carrying only the base content length, content type, transaction
 * id and date.
 */
package com.quanoren.auto.commons.swift;

import java.util.Date;

public class SwiftDeleteContainerResult extends SwiftResult {

   public SwiftDeleteContainerResult(long contentLength, String contentType, String transId,
         Date date) {
      super(contentLength, contentType, transId, date);
   }

}
