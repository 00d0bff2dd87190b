/*
 * Pages through the parts uploaded so far for one multipart upload and returns one PartListing per
 * call to next. Unlike the bucket iterator, every page goes through S3API.listParts with the
 * stored part-number marker. That marker is advanced from each response, so the next request
 * resumes after the last part returned. hasNext is true before the first page and afterwards
 * follows the truncated flag of the most recent listing.
 */
package com.quanoren.auto.commons.s3.iterator;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.PartListing;
import com.quanoren.auto.commons.s3.S3API;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This class is used to iterate over a multipart upload, listing all parts that have been uploaded so far for the upload.
 * <br/><b>NOTE:</b> This is NOT thread safe.
 */

public class S3GetMultiPartsIterator implements Iterator<PartListing>{

    private final String  fileName;
	
    private final String bucketName;
    private final String uploadId;
    /**
     * Not final, because next overwrites it with the marker reported by each page.
     */
    private Integer partNumberMarker;
    private final Integer maxParts;
    private final AmazonS3 endpointConnection;

    private PartListing currentUploadListing;
    
    public S3GetMultiPartsIterator(String fileName,
    		                       String bucketName,
                                   String uploadId,
                                   Integer partNumberMarker,
                                   Integer maxParts,
                                   AmazonS3 endpointConnection) {
    	this.fileName = fileName;
        this.bucketName = bucketName;
        this.uploadId = uploadId;
        this.partNumberMarker = partNumberMarker;
        this.maxParts = maxParts;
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
    public PartListing next() throws AmazonClientException,
                                       AmazonServiceException,
                                       NoSuchElementException {

        if (hasNext()) {
            currentUploadListing = S3API.listParts(endpointConnection, bucketName, fileName, uploadId, partNumberMarker, maxParts);
            // Must run after every fetch. If a page ends at part 2 and reports 2 as its next
            // marker, the following call asks for parts after 2; without this step the same page
            // would be requested again.
            partNumberMarker = currentUploadListing.getNextPartNumberMarker();
            return currentUploadListing;
        }

        throw new NoSuchElementException("There are no more object listings.");
    }

    @Override
    public void remove() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }
}
