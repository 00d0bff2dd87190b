/*
 * Extends PutResult with a required last-modified date. The parent's null checks run first; then a
 * null lastModified fails with a NullPointerException carrying the given message.
 */
package com.quanoren.auto.commons.util;

import com.google.common.base.Preconditions;

import java.util.Date;

public class PutCopyResult extends PutResult {
    private final Date lastModified;
    
    public PutCopyResult(String fileName, DataStreamer dataStream, String serverSideByteHash, byte[] clientSideByteHash, Date lastModified) {
        super(fileName, dataStream, serverSideByteHash, clientSideByteHash); 
        Preconditions.checkNotNull(lastModified, "lastModified cannot be null.");
        this.lastModified = lastModified;
    }
    
    public Date getLastModified() {
        return this.lastModified;
    }

}
