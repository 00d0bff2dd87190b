package com.quanoren.auto.commons.s3;

import com.amazonaws.services.s3.model.PartETag;
import com.google.common.base.Preconditions;
import com.quanoren.auto.commons.util.DataStreamer;

import javax.xml.bind.annotation.adapters.HexBinaryAdapter;

/**
 * Object used to represent a file part. This class is used so we can
 * store and then verify the part data after the parts make up a full 
 * object after multipart upload has complete.
 * 
 */
public class S3PartUploadResult implements Comparable<S3PartUploadResult> {


	/**
	 * The data streamer used for this part. May be null.
	 */
	private final DataStreamer dataStreamer;
	
	/**
	 * The part number of this part in the 
	 * total multi part object
	 */
	private final int partNumber;
	
	/**
	 * non-null.
	 */
	private final String uploadId;
	
	/**
	 * non-null.
	 */
	private final String bucketName;
	
	/**
	 * non-null.
	 */
	private final String fileName;
	
	/**
	 * The only field that is not final, though nothing in the class changes it after construction.
	 */
	private String serverSideEncryption;
	
	/**
	 * Nullable.
	 */
	private final String clientSideHash;
	
	/**
	 * non-null.
	 */
	private final String serverSideHash;
	
	

	/**
	 * @param partNumber
	 * 			The number of the part that was uploaded
	 * @param etag
	 * 			The md5 hash in ETag's form of the data in hex
	 * @param dataStreamer
	 * 			Encapsulates the data for the given part
	 * @param uploadId
	 * 			The id of the upload that this part belongs to, non-null
	 * @param bucketName
	 * 			The name of the bucket that this part belongs to, non-null
	 * @param fileName
	 * 			The file name of the object that this part belongs to, non-null
	 * @param clientSideBytes
	 * 			The client side hash bytes. May be null.
	 */
	public S3PartUploadResult(int partNumber, String etag, String serverSideEncryption, DataStreamer dataStreamer,
			String uploadId,
			String bucketName, String fileName, byte[] clientSideBytes) {
		super();
		this.partNumber = partNumber;
		// uploadId, bucketName, fileName and etag throw NullPointerException when null, so a
		// result cannot exist without them.
		this.uploadId = Preconditions.checkNotNull(uploadId, "uploadId == null is not allowed.");
		this.bucketName = Preconditions.checkNotNull(bucketName, "bucketName == null is not allowed.");
		this.fileName = Preconditions.checkNotNull(fileName, "fileName == null is not allowed.");
		
		this.dataStreamer = dataStreamer;
		this.serverSideHash = Preconditions.checkNotNull(etag, "The serverSideHash in the result was null.");
		this.serverSideEncryption = serverSideEncryption;
		
		String clientSideHashString = null;
		if(clientSideBytes != null)
		{
			// Stored as lowercase hex so it can be compared directly with the ETag, for example
			// bytes 0xAB 0x01 become "ab01".
			clientSideHashString = new HexBinaryAdapter().marshal(clientSideBytes).toLowerCase();
		}
		this.clientSideHash = clientSideHashString;
	}


	/**
	 * Get a new instance of the {@link PartETag} that corresponds to the
	 * S3PartUploadResult.
	 * 
	 * @return new instance of the {@link PartETag} that contains all info in this class.
	 */
	public PartETag getS3PartETag() {
		// Creates the entry used by completeMultipartUpload. The ETag must be the one returned
		// when the part was uploaded.
		return new PartETag(partNumber, serverSideHash);
	}

	/**
	 * Convenience method to get a copy of the data streamer.
	 *  
	 * @return cloned stream
	 */
	public DataStreamer getDataStreamer()
	{
		// Copy results are built with a null streamer, and give null.
		return dataStreamer == null ? null : dataStreamer.copy();
	}
	
	
	/**
	 * Returns the part number that was set for this part during upload.
	 * 
	 * @return the number of the part that was uploaded.
	 */
	public int getPartNumber() {
		return partNumber;
	}



	/**
	 * @return the uploadId
	 */
	public String getUploadId() {
		return uploadId;
	}


	/**
	 * @return the bucketName
	 */
	public String getBucketName() {
		return bucketName;
	}


	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	public String getServerSideEncryption() {
		return serverSideEncryption;
	}
	
	
	/**
	 * @return the clientSideHash, may be null.
	 */
	public String getClientSideHash() {
		return clientSideHash;
	}

	/**
	 * @return the serverSideHash
	 */
	public String getServerSideHash() {
		return serverSideHash;
	}

	@Override
	public int compareTo(S3PartUploadResult o) {
		// Compares only part numbers, so two parts with the same number from different uploads
		// compare as equal. This does not match equals, which is not overridden.
		int retVal = 0;
		
		if(this.partNumber < o.partNumber)
		{
			retVal = -1;
		}
		else if(this.partNumber > o.partNumber)
		{
			retVal = 1;
		}
		
		return retVal;
	}
}
