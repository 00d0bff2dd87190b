/*
 * Records the outcome of a put: the file name, the data streamer, the server hash string and an
 * optional client hash. At construction the client hash is turned from raw bytes into lowercase
 * hex.
 */
package com.quanoren.auto.commons.util;

import com.google.common.base.Preconditions;

import javax.xml.bind.annotation.adapters.HexBinaryAdapter;

public class PutResult {

    private final String fileName;
    private final DataStreamer dataStream;
    private final String clientSide;
    private final String serverSide;

    public PutResult(String fileName, DataStreamer dataStream, String serverSideByteHash, byte[] clientSideByteHash) {
        super();
        // Preconditions.checkNotNull throws NullPointerException with the message, and otherwise
        // returns its argument, so each field is checked and assigned in one step.
        this.fileName = Preconditions.checkNotNull(fileName, "fileName == null not allowed.");
        this.dataStream = Preconditions.checkNotNull(dataStream, "dataStream == null not allowed.");
        this.serverSide = Preconditions.checkNotNull(serverSideByteHash, "serverSide == null not allowed.");
        String clientSideHashString = null;
        
        if (clientSideByteHash != null) {
            // HexBinaryAdapter emits upper-case hex, which is lowered here; e.g. bytes {0x0A,
            // 0xFF} become "0aff". A null array leaves the hash null.
            clientSideHashString = new HexBinaryAdapter().marshal(clientSideByteHash).toLowerCase();
        }
        
        this.clientSide = clientSideHashString;
    }

    public String getFileName() {
        return fileName;
    }

    public DataStreamer getDataStream() {
        // Returns the result of copy() on each call rather than the stored streamer itself.
        return dataStream.copy();
    }

    public String getClientSideHash() {
        return clientSide;
    }

    public String getServerSideHash() {
        return serverSide;
    }
}
