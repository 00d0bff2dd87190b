/*
 * Pages through the multipart uploads still in progress in a bucket and returns one
 * MultipartUploadListing per call to next. Each page is requested through
 * S3API.listMultipartUploadsInProgress, using the stored prefix, delimiter and max-uploads
 * together with the current key and upload-id markers. Both markers are then replaced from the
 * response, so the next request resumes where this one ended. Before the first page hasNext is
 * true; after it, hasNext mirrors the truncated flag of the last listing.
 */
package com.quanoren.auto.commons.s3.iterator;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.MultipartUploadListing;
import com.quanoren.auto.commons.s3.S3API;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This class is used to iterate over the multipart uploads in progress in a bucket.
 * <br/><b>NOTE:</b> This is NOT thread safe.
 */

public class S3GetUploadsInProgressIterator implements Iterator<MultipartUploadListing>{

    private final String bucketName;
    private final String prefix;
    /**
     * The key and upload-id markers change together after each page. One key can have several
     * uploads in progress, so it takes the pair to locate the resume point.
     */
    private String keyMarker;
    private String uploadIdMarker;
    private final String delimiter;
    private final Integer maxUploads;
    private final AmazonS3 endpointConnection;

    private MultipartUploadListing currentUploadListing;
    
    public S3GetUploadsInProgressIterator(String bucketName,
                                          String prefix,
                                          String keyMarker,
                                          String uploadIdMarker,
                                          String delimiter,
                                          Integer maxUploads,
                                          AmazonS3 endpointConnection) {
        this.bucketName = bucketName;
        this.prefix = prefix;
        this.keyMarker = keyMarker;
        this.uploadIdMarker = uploadIdMarker;
        this.delimiter = delimiter;
        this.maxUploads = maxUploads;
        this.endpointConnection = endpointConnection;

        currentUploadListing = null;
    }

    @Override
    public boolean hasNext() {
        Boolean retVal = true;
        if (currentUploadListing != null) {
            retVal = currentUploadListing.isTruncated();
        }
        return retVal;
    }

    @Override
    public MultipartUploadListing next() throws AmazonClientException,
                                       AmazonServiceException,
                                       NoSuchElementException {

        if (hasNext()) {
            currentUploadListing = S3API.listMultipartUploadsInProgress(endpointConnection, bucketName, prefix, keyMarker, uploadIdMarker, delimiter, maxUploads);
            // Both markers come from the same response, so the next request starts after the last
            // key and upload id of this page.
            keyMarker = currentUploadListing.getNextKeyMarker();
            uploadIdMarker = currentUploadListing.getNextUploadIdMarker();
            return currentUploadListing;
        }

        throw new NoSuchElementException("There are no more object listings.");
    }

    @Override
    public void remove() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }
}
