/*
 * Extends the container head result with the objects from a container listing. The constructor
 * takes accept-ranges before the read and write permissions but passes them to the superclass as
 * read, write, accept-ranges, so callers must follow this class's own order. toString appends, for
 * each object, lines with its name, hash, bytes, last-modified time and content type after the
 * inherited text. An empty list adds nothing.
 */
package com.quanoren.auto.commons.swift;

import java.util.Date;
import java.util.List;

public class SwiftGetContainerResult extends SwiftHeadContainerResult {

   private final List<SwiftObject> objects;

   public SwiftGetContainerResult(long contentLength, String contentType, String transId,
         Date date, int containerObjectCount, long containerBytesUsed,
         long containerMetaQuotaBytes, String containerAcceptRanges,
         String containerReadPermissions, String containerWritePermissions,
         List<SwiftObject> objects) {
      super(contentLength, contentType, transId, date, containerObjectCount, containerBytesUsed,
            containerMetaQuotaBytes, containerReadPermissions, containerWritePermissions,
            containerAcceptRanges);
      this.objects = objects;
   }

   public List<SwiftObject> getObjects() {
      return objects;
   }

   @Override
   public String toString() {
      String result = super.toString();

      for (SwiftObject object : objects) {
         result += "Container\n";
         result += "\tName: " + object.getName() + "\n";
         result += "\tHash: " + object.getHash() + "\n";
         result += "\tBytes: " + object.getBytes() + "\n";
         result += "\tLast Modified: " + object.getLastModified() + "\n";
         result += "\tContent-Type: " + object.getContentType() + "\n";

      }

      return result;
   }

}
