/*
 * Holds what a GET of one S3 object returns: its file and bucket names, a client-side hash as
 * lowercase hex, and the response metadata wrapped in a HeadS3ObjectResult, to which every
 * metadata getter delegates.
 */
package com.quanoren.auto.commons.s3;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.google.common.base.Preconditions;

import java.util.Date;
import java.util.Map;

import javax.xml.bind.annotation.adapters.HexBinaryAdapter;

public class GetS3ObjectResult {

    private final String fileName;
    private final String bucketName;
    private final HeadS3ObjectResult s3ResponseMetadata;
    private final String clientSide;

    /**
     * fileName, bucketName and metadata must be non-null, else Preconditions throws
     * NullPointerException with the given message; a null clientSide is allowed and stored as an
     * empty string.
     */
    public GetS3ObjectResult(String fileName, String bucketName, ObjectMetadata metadata, byte[] clientSide) throws NullPointerException {
        this.fileName = Preconditions.checkNotNull(fileName, "fileName == null not allowed.");
        this.bucketName = Preconditions.checkNotNull(bucketName, "bucketName == null not allowed.");
        Preconditions.checkNotNull(metadata, "metadata == null not allowed.");
        this.s3ResponseMetadata = new HeadS3ObjectResult(metadata);
        String clientSideHashString = "";
        if (clientSide != null) {
            // HexBinaryAdapter prints uppercase hex, so the bytes 0x0A, 0xFF give "0AFF", stored
            // as "0aff".
            clientSideHashString = new HexBinaryAdapter().marshal(clientSide).toLowerCase();
        }
        this.clientSide = clientSideHashString;
    }

    public String getFileName() {
        return fileName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getClientSideHash() {
        return clientSide;
    }

    public Date getLastModified() {
        return s3ResponseMetadata.getLastModified();
    }

    public Date getExpirationDate() {
        return s3ResponseMetadata.getHttpExpirationDate();
    }

    public long getContentLength() {
        return s3ResponseMetadata.getContentLength();
    }

    public String getServerSideHash() {
        // The server hash comes from the metadata, while getClientSideHash comes from the bytes
        // passed at construction.
        return s3ResponseMetadata.getServerSideHash();
    }

    public String getContentType() {
        return s3ResponseMetadata.getContentType();
    }

    public String getCacheControl() {
        return s3ResponseMetadata.getCacheControl();
    }

    public String getContentDisposition() {
        return s3ResponseMetadata.getContentDisposition();
    }

    public String getContentEncoding() {
        return s3ResponseMetadata.getContentEncoding();
    }

    public String getAcceptRanges() {
        return s3ResponseMetadata.getAcceptRanges();
    }

    public Map<String, String> getUserMetadata() {
        return s3ResponseMetadata.getUserMetadata();
    }
}
