/*
 * Extends the account head result with the list of containers. toString appends one block per
 * container after the inherited text. For example, a container "logs" with 3 objects and 120 bytes
 * adds a "Container" line followed by its name, count and bytes lines. A null list makes toString
 * throw NullPointerException.
 */
package com.quanoren.auto.commons.swift;

import java.util.Date;
import java.util.List;

public class SwiftGetAccountResult extends SwiftHeadAccountResult {

   private final List<SwiftContainer> containers;

   public SwiftGetAccountResult(long contentLength, String contentType, String transId, Date date,
         int accountObjectCount, long accountBytesUsed, int accountContainerCount,
         List<SwiftContainer> containers) {
      super(contentLength, contentType, transId, date, accountObjectCount, accountBytesUsed,
            accountContainerCount);
      this.containers = containers;
   }

   public List<SwiftContainer> getContainers() {
      return containers;
   }

   @Override
   public String toString() {
      String result = super.toString();

      for (SwiftContainer container : containers) {
         result += "Container\n";
         result += "\tName: " + container.getName() + "\n";
         result += "\tCount: " + container.getCount() + "\n";
         result += "\tBytes: " + container.getBytes() + "\n";

      }

      return result;
   }

}
