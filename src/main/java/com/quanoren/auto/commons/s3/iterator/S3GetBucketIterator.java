/*
 * Pages through a bucket's object listing and returns one ObjectListing per call to next. The
 * first call sends a request through S3API.getBucket, built from the stored bucket name, prefix,
 * marker, delimiter and max-keys. Each later call passes the previous listing to the client's
 * listNextBatchOfObjects, so those stored fields shape only the first request. The last listing
 * returned is the only state kept, and hasNext reads its truncated flag to decide whether another
 * page exists.
 */
package com.quanoren.auto.commons.s3.iterator;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.ObjectListing;
import com.quanoren.auto.commons.s3.S3API;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This class is used to iterate over a bucket, listing out all the contents of a bucket.
 * <br/><b>NOTE:</b> This is NOT thread safe.
 */

public class S3GetBucketIterator implements Iterator<ObjectListing>{

    private final String bucketName;
    private final String prefix;
    private final String marker;
    private final String delimiter;
    private final Integer maxKeys;
    /** The S3 client used for the listing requests. */
    private final AmazonS3 endpointConnection;

    /**
     * Null until the first call to next. That null makes hasNext report true and makes next send
     * the initial request, so even an empty bucket yields one listing before the iterator ends.
     */
    private ObjectListing currentObjectListing;
    
    public S3GetBucketIterator(String bucketName,
                               String prefix,
                               String marker,
                               String delimiter,
                               Integer maxKeys,
                               AmazonS3 endpointConnection) {
        this.bucketName = bucketName;
        this.prefix = prefix;
        this.marker = marker;
        this.delimiter = delimiter;
        this.maxKeys = maxKeys;
        this.endpointConnection = endpointConnection;

        currentObjectListing = null;
    }

    @Override
    public boolean hasNext() {
        Boolean retVal = true;
        if (currentObjectListing != null) {
            retVal = currentObjectListing.isTruncated();
        }
        return retVal;
    }

    @Override
    public ObjectListing next() throws AmazonClientException,
                                       AmazonServiceException,
                                       NoSuchElementException {

        if (hasNext()) {
            if (currentObjectListing == null) {
                currentObjectListing = S3API.getBucket(endpointConnection, bucketName, prefix, marker, delimiter, maxKeys);
            } else {
                // Continues from where the previous page stopped, using the listing itself as the
                // cursor instead of the stored marker.
                currentObjectListing = endpointConnection.listNextBatchOfObjects(currentObjectListing);
            }
            return currentObjectListing;
        }

        throw new NoSuchElementException("There are no more object listings.");
    }

    @Override
    public void remove() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }
}
