/*
 * Wraps the ObjectMetadata that the S3 client returns for a HEAD or GET of an object, and exposes
 * selected fields through plain getters. Each getter reads the wrapped metadata on every call, so
 * nothing is copied or cached here.
 */
package com.quanoren.auto.commons.s3;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.google.common.base.Preconditions;

import java.util.Date;
import java.util.Map;

/**
 * The metadata that a HEAD (or GET) of an S3 object returns.
 */
public class HeadS3ObjectResult {

    private final ObjectMetadata metadata;

    public HeadS3ObjectResult(ObjectMetadata metadata) throws NullPointerException {
        // Rejecting null here lets every getter dereference metadata without a check of its own. A
        // null argument throws NullPointerException with this message.
        this.metadata = Preconditions.checkNotNull(metadata, "metadata == null not allowed.");
    }

    public Date getLastModified() {
        return metadata.getLastModified();
    }

    public Date getHttpExpirationDate() {
        return metadata.getHttpExpiresDate();
    }

    public long getContentLength() {
        return metadata.getContentLength();
    }

    /**
     * The ETag, in lower-case hex like the client-side hash it is compared with.
     */
    public String getServerSideHash() {
        String eTag = metadata.getETag();
        // A missing ETag passes through as null, because calling toLowerCase on it would throw.
        return eTag == null ? null : eTag.toLowerCase();
    }

    public String getContentType() {
        return metadata.getContentType();
    }

    public String getCacheControl() {
        return metadata.getCacheControl();
    }

    public String getContentDisposition() {
        return metadata.getContentDisposition();
    }

    public String getContentEncoding() {
        return metadata.getContentEncoding();
    }

    /**
     * The raw Accept-Ranges header, or null.
     */
    public String getAcceptRanges() {
        // Raw metadata values are held as Object, so toString turns the stored value into text.
        // The null check comes first so that an absent header doesn't throw.
        Object acceptRanges = metadata.getRawMetadataValue("Accept-Ranges");
        return acceptRanges == null ? null : acceptRanges.toString();
    }

    public Map<String, String> getUserMetadata() {
        return metadata.getUserMetadata();
    }
}
