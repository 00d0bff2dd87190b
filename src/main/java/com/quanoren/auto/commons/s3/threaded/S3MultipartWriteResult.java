package com.quanoren.auto.commons.s3.threaded;

import com.amazonaws.services.s3.model.CompleteMultipartUploadResult;
import com.google.common.base.Preconditions;

/**
 * This class holds result information from a multipart write.
 *
 * The method that creates objects of this type is S3MultipartWriter.start().
 */
public class S3MultipartWriteResult {

    /**
     * Never null after construction, so every getter that reads from it can call it without a
     * check.
     */
    private final CompleteMultipartUploadResult awsResult;
    private final String totalHash;
    private final int numberOfThreadsUsed;

    /**
     * Constructor.
     *
     * @param awsResultObject The AWS result object for the completed multipart upload.
     * @param totalHash The TOTAL data hash that should be returned from the AWS result (ETag) {@link #getServerSideFileHash()}.
     * @param numberOfThreadsUsed The number of threads that completed the writes.
     */
    S3MultipartWriteResult(CompleteMultipartUploadResult awsResultObject, String totalHash, int numberOfThreadsUsed) {
        // All three checks run before any field is set, so a rejected argument leaves no object
        // behind.
        Preconditions.checkArgument(awsResultObject != null, "awsResultObject == null not allowed.");
        Preconditions.checkArgument(totalHash != null, "totalHash == null not allowed.");
        // Zero threads is rejected because a completed upload implies at least one thread wrote a
        // part.
        Preconditions.checkArgument(numberOfThreadsUsed > 0, "numberOfThreadsUsed < 1 not allowed.");

        this.awsResult = awsResultObject;
        this.totalHash = totalHash;
        this.numberOfThreadsUsed = numberOfThreadsUsed;
    }

    /**
     * Get the server side (AWS S3 Server) file hash returned from Amazon's end.
     *
     * This can be checked against the client side file hash to validate the data was not modified in any way.
     *
     * @return The String of the server side file hash.
     */
    public String getServerSideFileHash() {
        // Read from the AWS result on each call, not cached, so it reflects whatever that object
        // holds.
        return this.awsResult.getETag();
    }

    /**
     * Get the client side file hash that was calculated here.
     *
     * This can be checked against the server side file hash to validate the data was not modified in any way.
     *
     * @return The String of the client side file hash.
     */
    public String getClientSideFileHash() {
        // Computed locally by the writer as an MD5 of the concatenated part hashes in lower case
        // hex; it may differ in format from the ETag, so compare with that in mind.
        return this.totalHash;
    }

    /**
     * Get just the file name that makes up the S3 object.  This is just the file name, no path or bucket info.
     *
     * @return The String for the file name.
     */
    public String getFileName() {
        return this.awsResult.getKey();
    }

    /**
     * Get the bucket name that the S3 object resides in.
     *
     * @return The String of the bucket name.
     */
    public String getBucketName() {
        return this.awsResult.getBucketName();
    }

    /**
     * Get the actual number of threads used in the multipart write operation.
     *
     * @return The int count of threads used.
     */
    public int getNumberOfThreadsUsed() {
        return this.numberOfThreadsUsed;
    }
}
