/*
 * Holds an account's usage figures from a HEAD reply on top of the shared reply fields; the only
 * constructor takes values already parsed, so the inherited return code stays -1.
 */
package com.quanoren.auto.commons.swift;

import java.util.Date;

public class SwiftHeadAccountResult extends SwiftResult {
    private final int accountObjectCount;
    /**
     * A long, unlike the two counts, so byte totals above Integer.MAX_VALUE (about 2.1 GB) fit
     * without overflow.
     */
    private final long accountBytesUsed;
    private final int accountContainerCount;

    public SwiftHeadAccountResult(long contentLength, String contentType, String transId, Date date,
                                  int accountObjectCount, long accountBytesUsed, int accountContainerCount) {
        super(contentLength, contentType, transId, date);

        this.accountObjectCount = accountObjectCount;
        this.accountBytesUsed = accountBytesUsed;
        this.accountContainerCount = accountContainerCount;
    }

    public int getAccountObjectCount() {
        return accountObjectCount;
    }

    public long getAccountBytesUsed() {
        return accountBytesUsed;
    }

    public int getAccountContainerCount() {
        return accountContainerCount;
    }

    @Override
    public String toString() {
        // Appends one Header-Name: value line per figure after the parent's lines, each ending in
        // a newline.
        return super.toString() +
                "Account-Object-Count: " + accountObjectCount + "\n" +
                "Account-Bytes-Used: " + accountBytesUsed + "\n" +
                "Account-Container-Count: " + accountContainerCount + "\n";
    }
}
