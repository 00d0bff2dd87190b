package com.quanoren.auto.commons.s3;

import com.quanoren.auto.commons.util.DataStreamer;

import java.util.Date;

/**
 * File part result of uploadPartCopy.
 * 
 * As opposed to the S3PartUploadResult, the result of an uploadPartCopy call will also contain
 * a last modified date.
 * 
 */
public class S3PartUploadCopyResult extends S3PartUploadResult {

	/**
	 * The last modified date reported by the copy.
	 */
	private final Date lastModified;
	
	public S3PartUploadCopyResult(int partNumber, String etag, String serverSideEncryption, DataStreamer dataStreamer, String uploadId,
			String bucketName, String fileName, byte[] clientSideBytes, Date lastModified) {
		super(partNumber, etag, serverSideEncryption, dataStreamer, uploadId, bucketName, fileName, clientSideBytes);
		// May be null if the copy response had no date.
		this.lastModified = lastModified;
	}

	/**
	 * Get the last modified date reported by the copy.
	 * @return the last modified date.
	 */
	public Date getLastModified() {
		return lastModified;
	}
}
