package com.quanoren.auto.commons.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.CompleteMultipartUploadResult;
import com.amazonaws.services.s3.model.CopyObjectResult;
import com.amazonaws.services.s3.model.CopyPartResult;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.UploadPartResult;
import com.quanoren.auto.commons.s3.iterator.S3GetBucketIterator;
import com.quanoren.auto.commons.s3.iterator.S3GetMultiPartsIterator;
import com.quanoren.auto.commons.s3.iterator.S3GetUploadsInProgressIterator;
import com.quanoren.auto.commons.util.DataStreamer;
import com.quanoren.auto.commons.util.HashCalculator;
import com.quanoren.auto.commons.util.PutCopyResult;
import com.quanoren.auto.commons.util.PutResult;
import com.quanoren.auto.commons.util.logging.HDSLog;
import com.quanoren.commons.util.Base64Utils;

import java.io.IOException;
import java.security.DigestException;
import java.util.List;
import java.util.Map;

/**
 * 
 * S3-like class to abstract S3 form S3API
 * 
 */
public class S3Gateway {

	/**
	 * Property that should be set to true if all objects put
	 * using {@link #putObject} should have a client side hash calculated.
	 */
	private static boolean shouldCalculateMD5Hash = true;

	/**
	 * Lock used to ensure the object names
	 * are unique. Needed since the name is based on the current time
	 * in milliseconds, so we add the lock and sleep.
	 */
	private static final Object fileNameLock = new Object();
	
	/**
	 * Header used to indicate to Rhino that the content length in the put we 
	 * do may be unknown.
	 */
	public static final String RHINO_UNKNOWN_LENGTH_HEADER = "x-hcps-unknown-length";
	
	/**
	 * Value to use with the {@link #RHINO_UNKNOWN_LENGTH_HEADER} header.
	 */
	public static final String RHINO_UNKNOWN_LENGTH_HEADER_VALUE = "1.0.1";
	
	/**
	 * Private constructor to prevent instantiation.
	 */
	private S3Gateway() {

	}

	/**
	 * Put a new generated object to S3. Also calculate the client side hash of the object.
	 * The key used will be generate based on the current time
	 * 
	 * @param sizeInBytes size of the object we are putting
	 * @param bucketName Name of the bucket the object is stored in
	 * 
	 * @return The result of the put, including the file name of the object stored.
	 * 
	 * @throws AmazonServiceException If any errors are encountered in the server while processing
	 * the request.
	 * 
	 * @throws AmazonClientException If any errors are encountered in the client while making
	 * the request or handling the response.
	 */
	public static PutResult putObject(long sizeInBytes, String bucketName, AmazonS3 endpointConnection) 
			throws AmazonServiceException, AmazonClientException
	{
		// Assigned inside the lock below so each caller gets the name computed while it alone held
		// the lock.
		String fileName = null;
		
		// The lock plus the 1 ms sleep serialize name generation across threads, so the next
		// holder of the lock sees a later millisecond. Processes sharing a bucket are not covered
		// by this lock.
		synchronized (fileNameLock)
		{
			// The name is the current time in milliseconds plus ".file", for example
			// "1700000000000.file", so uniqueness rests on no two callers reading the same
			// millisecond.
			fileName = System.currentTimeMillis() + ".file";
			
			// Sleep for 1 ms so that two threads never generate the same file name.
			int timeToWait = 1;
			try
			{
				// The sleep happens while the lock is still held, so removing it or moving it
				// outside the synchronized block would let two threads read the same millisecond.
				Thread.sleep(timeToWait);
			}
			catch(InterruptedException e)
			{
				// An interrupt only logs a warning; the name is kept and the interrupt flag is not
				// restored, so a later read of the clock could repeat the millisecond.
				HDSLog.getActiveLogger().warning("Received InterruptedException while waiting " + timeToWait + " milliseconds before putting object.");
			}
		}	
		
		// The generated name is passed on as the object key and also returned in the PutResult,
		// which is the only way the caller learns it.
		return putObject(sizeInBytes, fileName, bucketName, endpointConnection);
	}


	/**
	 * Put a new generated object to S3. Also calculate the client side hash of the object.
	 * 
	 * @param sizeInBytes size of the object we are putting
	 * @param fileName Key of the object to store
	 * @param bucketName Name of the bucket the object is stored in
	 * 
	 * @return The result of the put, including the file name of the object stored.
	 * 
	 * @throws AmazonServiceException If any errors are encountered in the server while processing
	 * the request.
	 * 
	 * @throws AmazonClientException If any errors are encountered in the client while making
	 * the request or handling the response.
	 */
	public static PutResult putObject(long sizeInBytes, String fileName, String bucketName, AmazonS3 endpointConnection) 
			throws AmazonServiceException, AmazonClientException
	{
		// The streamer generates sizeInBytes bytes of data, so no caller-supplied content is
		// involved.
		DataStreamer dataStream = new DataStreamer(sizeInBytes);
		return putObject(fileName, bucketName, dataStream, endpointConnection);
	}


	/**
	 * Put a new object to S3. Also calculate the client side hash of the object.
	 * 
	 * @param fileName Key of the object to store
	 * @param bucketName Name of the bucket the object is stored in
	 * @param dataStream stream to the data to store.
	 * 
	 * @return The result of the put, including the file name of the object stored.
	 * 
	 * @throws AmazonServiceException If any errors are encountered in the server while processing
	 * the request.
	 * 
	 * @throws AmazonClientException If any errors are encountered in the client while making
	 * the request or handling the response.
	 */
	public static PutResult putObject(String fileName, String bucketName, DataStreamer dataStream, AmazonS3 endpointConnection) 
			throws AmazonServiceException, AmazonClientException
	{
		// A null metadata map means no user metadata is attached.
		return putObject(fileName, bucketName, null, dataStream, endpointConnection);
	}
	

	/**
	 * Put a new object to S3. Also calculate the client side hash of the object.
	 * 
	 * @param fileName Key of the object to store
	 * @param bucketName Name of the bucket the object is stored in
	 * @param dataStream stream to the data to store.
	 * @param userMetadata The user metadata to add to the put.
	 * 
	 * @return The result of the put, including the file name of the object stored.
	 * 
	 * @throws AmazonServiceException If any errors are encountered in the server while processing
	 * the request.
	 * 
	 * @throws AmazonClientException If any errors are encountered in the client while making
	 * the request or handling the response.
	 */
	public static PutResult putObject(String fileName, String bucketName, Map<String, String> userMetadata, DataStreamer dataStream, AmazonS3 endpointConnection) 
			throws AmazonClientException, AmazonServiceException
	{
		// A fresh metadata object per call, so headers set here never carry over between puts.
		ObjectMetadata objMetadata = new ObjectMetadata();
		
		// A null map is skipped, leaving the object with no user metadata rather than an empty
		// map.
		if(userMetadata != null)
		{
			objMetadata.setUserMetadata(userMetadata);
			
			HDSLog.getActiveLogger().fine("The user metadata map was added to object metadata.");
		}
		
		// Stays null when hashing is turned off, and the PutResult then carries no client side
		// hash.
		byte[] md5Bytes = null;
		// if we are calculating md5 hash, set the hash in the object metadata
		if(shouldCalculateMD5Hash)
		{
			try {
				// The digest is computed from the streamer before the upload, so the Content-MD5
				// header matches the bytes that are about to be sent.
				md5Bytes = dataStream.getMessageDigestArray();
				// Content-MD5 is sent Base64 encoded, unlike the hex form used for ETags
				// elsewhere.
				objMetadata.setContentMD5(Base64Utils.encode(md5Bytes));
			} catch (IOException|DigestException e) {
				// IOException and DigestException are checked exceptions, so they are wrapped as
				// unchecked to keep this method's signature limited to the Amazon exceptions.
				throw new IllegalStateException("Unexpected exception occurred while getting the client side data hash for object " + fileName, e);
			}
		}
		
		// A length of -1 is how the streamer reports that its length is unknown.
		if(dataStream.getLength() == -1)
		{
			// The header is added only when the streamer asks for it. Otherwise the unknown length
			// is passed to the put as-is.
			if(dataStream.useDirectWriteHeader())
			{
				// The client is uploading a stream of unknown length. Instead of a multipart 
				// upload, ask Rhino to write the data directly.
				HDSLog.getActiveLogger().info("Unknown stream length detected. Using direct write feature.");
				// This header tells Rhino the length may be unknown, so the data is written
				// directly instead of through a multipart upload.
				objMetadata.setHeader(RHINO_UNKNOWN_LENGTH_HEADER, RHINO_UNKNOWN_LENGTH_HEADER_VALUE);
			}
		}
		
		try
		{
			// The same streamer is passed both as the data source and, through getLength, as the
			// declared size, which may be -1.
			PutObjectResult result = S3API.putObject(endpointConnection, bucketName, fileName, objMetadata, dataStream, dataStream.getLength());
	
			// The PutResult keeps the streamer so the stored data can be checked against it later.
			return new PutResult(fileName, dataStream, result.getETag(), md5Bytes);
		}
		catch(AmazonClientException e)
		{
			// Log some extra info since a put exception occurred so tests that 
			// fail to put data have helpful information about the data it failed on
			HDSLog.getActiveLogger().severe("Received AmazonClientException. Msg: " + e.getMessage() + ". Stream info: \n" + dataStream.getInfo());
			
			// The exception is rethrown unchanged after logging, so callers still see the original
			// type and message.
			throw e;
		}
	}
	
	
	/**
	 * Put a new object to S3, but always try to pass the header for MD5 as a 'corrupted' hash.
	 * This is used to simulate data corruption in the network.
	 * 
	 * This method will always use {@link DataStreamer.FileSize#SMALL}, so this is should only be used 
	 * in unit test situation, to validate the system. 
	 * 
	 * @param fileName Key of the object to store
	 * @param bucketName Name of the bucket the object is stored in
	 * 
	 * @throws AmazonServiceException If any errors are encountered in the server while processing
	 * the request.
	 * 
	 * @throws AmazonClientException If any errors are encountered in the client while making
	 * the request or handling the response.
	 */
	public static void putObjectWithCorruptedHash(String fileName, String bucketName, AmazonS3 endpointConnection) 
			throws AmazonServiceException, AmazonClientException
	{
		// Always uses the SMALL size, so this call cannot be used to test corruption on larger
		// objects.
		DataStreamer dataStream = new DataStreamer(DataStreamer.FileSize.SMALL);
		
		ObjectMetadata objMetadata = new ObjectMetadata();
		
		byte[] md5Bytes = null;
		
		// always set the corrupted hash in the object metadata
		try {
			md5Bytes = dataStream.getMessageDigestArray();
			// The real digest is altered before it is sent, so the server should reject the put
			// because of the hash mismatch.
			objMetadata.setContentMD5(HashCalculator.corruptHash(md5Bytes));
		} catch (IOException|DigestException e) {
			throw new IllegalStateException("Unexpected exception occurred while getting the client side data hash.", e);
		}
		
		// Nothing is returned. The result of the rejected or accepted put is not reported back.
		S3API.putObject(endpointConnection, bucketName, fileName, objMetadata, dataStream, dataStream.getLength());
	}

	
	/**
	 * Put a new object to S3, but always try to pass the header for MD5 as an invalid hash.
	 *  
	 * @param fileName fileName of the object to store in HCP
	 * @param bucketName Name of the bucket the object is stored in
	 * 
	 * @throws AmazonServiceException If any errors are encountered in the server while processing
	 * the request.
	 * 
	 * @throws AmazonClientException If any errors are encountered in the client while making
	 * the request or handling the response.
	 */
	public static void putObjectWithInvalidHash(String fileName, String bucketName, AmazonS3 endpointConnection, String invalidHash, DataStreamer dataStream) 
			throws AmazonServiceException, AmazonClientException
	{
		// Unlike putObject, hashing is not controlled by shouldCalculateMD5Hash here, and no user
		// metadata or unknown-length header is added.
		ObjectMetadata objMetadata = new ObjectMetadata();
		
		// always set the given invalid hash in the object metadata
		objMetadata.setContentMD5(invalidHash);

		// Whatever the server does with the given hash comes back only as an exception from this
		// call.
		S3API.putObject(endpointConnection, bucketName, fileName, objMetadata, dataStream, dataStream.getLength());
	}


	/**
	 * Delete an object from S3.
	 *  
	 * @param fileName fileName of the object to delete from HCP
	 * @param bucketName Name of the bucket the object is stored in.
	 * @throws AmazonServiceException If any errors are encountered in the server while processing
	 * the request.
	 * 
	 * @throws AmazonClientException If any errors are encountered in the client while making
	 * the request or handling the response.
	 */
	public static void deleteObject(String fileName, String bucketName, AmazonS3 endpointConnection) 
			throws AmazonServiceException, AmazonClientException
	{
		// Passes straight through to S3API.
		S3API.deleteObject(endpointConnection, bucketName, fileName);
	}


	/**
	 * Do a head call on the given object name and bucketName.
	 * 
	 * @param fileName file name of the object to use for the head request
	 * @param bucketName Name of the bucket the object is stored in
	 * @return The result of the head request.
	 * @throws AmazonClientException If any errors are encountered in the client while making
	 * the request or handling the response.
	 * 
	 * @throws AmazonServiceException If any errors are encountered in the server while processing
	 * the request.
	 */
	public static HeadS3ObjectResult headObject(String fileName, String bucketName, AmazonS3 endpointConnection) 
			throws AmazonClientException, AmazonServiceException
	{
		// Only metadata is fetched; no object content is read.
		ObjectMetadata metadata = S3API.headObject(endpointConnection, bucketName, fileName);
		return new HeadS3ObjectResult(metadata);
	}

	/**
	 * Get a count of the number Objects in the bucket.
	 * @param bucketName Name of the Bucket
	 * @return the number of objects in the Bucket
	 * @throws AmazonClientException If any errors are encountered in the client while making the request or handling the response.
	 * @throws AmazonServiceException If any errors are encountered in the server while processing the request.
	 */
	public static long getNumberOfObjects(String bucketName, AmazonS3 endpointConnection) throws AmazonClientException, AmazonServiceException{
		// Null filters mean the whole bucket is counted.
		return getNumberOfObjects(bucketName, null, null, null, null, endpointConnection);
	}
	
	/**
	 * Get a count of the number Objects in the bucket.
	 * @param bucketName Name of the Bucket
	 * @param prefix Only objects with this prefix will be returned
	 * @param marker The marker to use when listing objects. Results will be returned starting with the first object AFTER the one specified by marker
	 * @param delimiter Character to use to denote high levels of hierarchy
	 * @param maxKeys The number of keys to return in the get bucket response. This will limit the number of common prefixes and contents returned. 
	 * 			If common prefixes exist, then the delimiting object will not be returned as it does not actually exist 
	 * @return the number of objects
	 * @throws AmazonClientException If any errors are encountered in the client while making the request or handling the response.
	 * @throws AmazonServiceException If any errors are encountered in the server while processing the request.
	 */
	public static long getNumberOfObjects(String bucketName, String prefix, String marker, String delimiter, Integer maxKeys, AmazonS3 endpointConnection) 
			throws AmazonClientException, AmazonServiceException{
		
		long totalNumberOfObjects = 0;
		// The iterator handles paging, so every page is counted, not just the first response.
		S3GetBucketIterator bucketIteratorS3 = getBucket(bucketName, prefix, marker, delimiter, maxKeys, endpointConnection);
		while( bucketIteratorS3.hasNext() ) {
			ObjectListing objectListing = bucketIteratorS3.next();
			// Only object summaries are counted. Common prefixes returned when a delimiter is used
			// are not included, so a delimiter can make the count smaller than the number of keys.
			totalNumberOfObjects += objectListing.getObjectSummaries().size();
		}
		
		
		return totalNumberOfObjects;
	}
	
	/**
	 * Get an object from S3.
	 * 
	 * @param bucketName Name of the bucket the object is stored in.
	 * @param fileName key of the object to get.
	 * 
	 * @return The object metadata and the client side hash if {@link #getShouldCalculateMD5Hash()} is true. Otherwise the hash will be 
	 * set to null.
	 * 
	 * @throws AmazonClientException If any errors are encountered in the client while making
	 * the request or handling the response.
	 * 
	 * @throws AmazonServiceException If any errors are encountered in the server while processing
	 * the request.
	 */
	public static GetS3ObjectResult getObject(String fileName, String bucketName, AmazonS3 endpointConnection) 
			throws AmazonClientException, AmazonServiceException
	{
		// The content stream is open from here on and must be closed even when hashing is turned
		// off.
		S3Object result = S3API.getObject(endpointConnection, bucketName, fileName);
		
		byte[] clientSideHashBytes = null;
		if(shouldCalculateMD5Hash)
		{
			try {
				// Hashing reads the whole object content, so the stream is used up after this and
				// cannot be read again by the caller.
				clientSideHashBytes = HashCalculator.calculateMD5Hash(result.getObjectContent());
			} catch (IOException e) {
				throw new IllegalStateException("Unexpected exception occurred while getting the client side data hash for object " + fileName, e);
			}
		}

		try {
			// The object is closed before its metadata is read below; the metadata was already
			// received with the response.
			result.close();
		} catch (IOException e) {
			// A failure to close is only logged, so the get still succeeds.
			HDSLog.getActiveLogger().exception(e);
		}

		GetS3ObjectResult getObjectResult = new GetS3ObjectResult(fileName,
				bucketName, 
				result.getObjectMetadata(),
				clientSideHashBytes);

		return getObjectResult;
	}
	
	/**
	 * Return an iterator to iterator over the bucket.
	 * 
	 * @param bucketName Name of the bucket to grab
	 * @return S3 Iterator object.
	 */
	public static S3GetBucketIterator getBucket(String bucketName, AmazonS3 endpointConnection)
	{
		// All filters are null, so the whole bucket is listed with the server's default page size.
		return getBucket(bucketName, null, null, null, null, endpointConnection);
	}
	
	/**
	 * Return an iterator to iterator over the bucket.
	 * 
	 * @param bucketName Name of the bucket to grab
	 * @param prefix The prefix to limit the bucket contents we return.
	 * @param marker The marker that indicates the start of the page
	 * @param delimiter The UTF-8 character to use to separate keys into groups.
	 * @param maxKeys limit the number of items to list per request.
	 * @return S3 Iterator object.
	 */
	public static S3GetBucketIterator getBucket(String bucketName, String prefix, String marker, String delimiter, Integer maxKeys, AmazonS3 endpointConnection)
	{
		// The iterator is created lazily; no request is made here.
		return new S3GetBucketIterator(bucketName, prefix, marker, delimiter, maxKeys, endpointConnection);
	}
	

	/**
	 * Put a copy of the object in S3.
	 * 
	 * @param srcBucketName The bucket where the source object belongs
	 * @param srcObject The source object to copy
	 * @param destBucketName The destination to place the copy
	 * @param destFileName The name of the destination object
	 * @return The result of the copy.
	 * 
	 * @throws AmazonClientException If any errors are encountered in the client while making
	 * the request or handling the response.
	 * 
	 * @throws AmazonServiceException If any errors are encountered in the server while processing
	 * the request.
	 */
	public static PutCopyResult putObjectCopy(String srcBucketName, PutResult srcObject, String destBucketName, String destFileName, AmazonS3 endpointConnection) 
			throws AmazonServiceException, AmazonClientException
	{
		// Null metadata keeps the source object's metadata on the copy.
		return putObjectCopy(srcBucketName, srcObject, destBucketName, destFileName, endpointConnection, null);
	}

	
	/**
	 * Passing an empty, non-null metadata object replaces the source metadata instead of copying
	 * it, which is what the name refers to.
	 */
	public static PutCopyResult putObjectCopyWithReplaceHeader(String srcBucketName, PutResult srcObject, String destBucketName, String destFileName, AmazonS3 endpointConnection) 
			throws AmazonServiceException, AmazonClientException
	{
		// Left empty on purpose, so the copy ends up with no user metadata.
		ObjectMetadata metadata = new ObjectMetadata();
		
		return putObjectCopy(srcBucketName, srcObject, destBucketName, destFileName, endpointConnection, metadata);
	}
	
	/**
	 * The server copies the data, but the client side hash is taken from the source's streamer, so
	 * it describes the source's expected content.
	 */
	private static PutCopyResult putObjectCopy(String srcBucketName, PutResult srcObject, String destBucketName, String destFileName, AmazonS3 endpointConnection, ObjectMetadata metadata) {
		
		// Requires a PutResult whose streamer is set, since a hash is requested from it whenever
		// hashing is on.
		DataStreamer dataStream = srcObject.getDataStream();
		byte[] md5Bytes = null;
		if(shouldCalculateMD5Hash)
		{
			try {
				md5Bytes = dataStream.getMessageDigestArray();
			} catch (IOException|DigestException e) {
				throw new IllegalStateException("Unexpected exception occurred while getting the client side data hash.", e);
			}
		}
		
		// A null metadata means copy the metadata as-is. A non-null one replaces it.
		CopyObjectResult result = S3API.putObjectCopy(endpointConnection, srcBucketName, srcObject.getFileName(), destBucketName, destFileName, metadata);
		
		return new PutCopyResult(destFileName, dataStream, result.getETag(), md5Bytes, result.getLastModifiedDate());
	}

	/**
	 * Initiate a multipart upload call with S3
	 * to get an upload ID.
	 * 
	 * @param fileName The fileName of the object to upload
	 * @param bucketName The bucketName where the object will be placed
	 * @return InitiateMultipartUploadResult result of the initiate multipart upload.
	 * 
	 * @throws AmazonServiceException If any errors are encountered in the server while processing
	 * the request.
	 */
	public static InitiateMultipartUploadResult initiateMultipartUpload(String fileName, String bucketName, AmazonS3 endpoint) {

		// The returned result holds the upload ID that every later part, complete or abort call
		// needs.
		return S3API.initiateMultipartUpload(endpoint, bucketName, fileName);
	}
	
	/**
	 * The metadata is attached at initiate time, since that is when a multipart object's metadata
	 * is set.
	 */
	public static InitiateMultipartUploadResult initiateMultipartUpload(String fileName, String bucketName, AmazonS3 endpoint, ObjectMetadata objectMetadata) {

		return S3API.initiateMultipartUpload(endpoint, bucketName, fileName, objectMetadata);
	}
	
	/**
	 * Upload a new part using multipart upload by copying data from another S3 object.
	 * 
	 * @param srcBucketName The bucketName that contains the source object
	 * @param srcFileName The fileName of the object that will be copied from
	 * @param destBucketName The bucketName where the object will be placed
	 * @param destFileName The fileName of the object that will be place
	 * @param uploadId The upload ID returned by a multipart upload request
	 * @param partNumber The part number of part that is being added
	 * @param firstByte The bytes start of the source object to use for this part
	 * @param lastByte The byte end of the source object to use for this part
	 * @return The S3 result of uploading a part
	 * 
	 * @throws AmazonServiceException If any errors are encountered in the server while processing
	 * the request.
	 */
	public static S3PartUploadCopyResult uploadPartCopy(String srcBucketName, String srcFileName, String destBucketName, String destFileName, String uploadId, int partNumber, Long firstByte, Long lastByte, AmazonS3 endpoint) {
		// The four trailing nulls leave the optional copy conditions unset, so the copy is done
		// unconditionally.
		CopyPartResult result = S3API.copyPart(endpoint, srcBucketName, srcFileName, destBucketName, destFileName, uploadId, partNumber, firstByte, lastByte, null, null, null, null);

		// No streamer and no client side hash are available for a server side copy, so both are
		// passed as null.
		return new S3PartUploadCopyResult(result.getPartNumber(), result.getETag(), result.getServerSideEncryption(), null, uploadId, destBucketName, destFileName, null, result.getLastModifiedDate());
	}
	
	/**
	 * Upload a new part using multipart upload.
	 * 
	 * @param fileName The fileName of the object that will be placed
	 * @param bucketName The bucketName where the object will be placed
	 * @param uploadId The upload ID returned by a multipart upload request
	 * @param dataStream the part specific stream
	 * @param partNumber The part number of part that is being added
	 * @return The S3 result of uploading a part
	 * 
	 * @throws AmazonServiceException If any errors are encountered in the server while processing
	 * the request.
	 */
	public static S3PartUploadResult uploadPart(String fileName, String bucketName, String uploadId, DataStreamer dataStream, Integer partNumber, AmazonS3 endpointConnection) {

		byte[] md5Bytes = null;
		String md5Hash = null;
		// When hashing is off, md5Hash stays null and the part is sent without a Content-MD5
		// header.
		if(shouldCalculateMD5Hash)
		{
			try {
				md5Bytes = dataStream.getMessageDigestArray();
				md5Hash = Base64Utils.encode(md5Bytes);
			} catch (IOException|DigestException e) {
				throw new IllegalStateException("Unexpected exception occurred while getting the client side data hash.", e);
			}
		}

		// The part length comes from the streamer. A length of -1 is passed through unchanged.
		UploadPartResult result = S3API.uploadPart(endpointConnection, bucketName, fileName, uploadId, partNumber, dataStream, md5Hash, dataStream.getLength());

		// Keeps the streamer and hash so the part can be checked after the parts are assembled.
		return new S3PartUploadResult(result.getPartNumber(), result.getETag(), result.getServerSideEncryption(), dataStream, uploadId, bucketName, fileName, md5Bytes);
	}

	/**
	 * Complete the multipart upload by assembling the given parts together.
	 * 
	 * @param fileName The name of the object being uploaded.
	 * @param bucketName The name of the bucket the part belongs to
	 * @param uploadId The id of the multipart upload which will be completed
	 * @param s3PartsAndEtags A list of the S3 parts and their respective etags to complete the multipart upload with.
	 * @return The S3 result of completing a multipart upload
	 *  
	 * @throws AmazonServiceException If any errors are encountered in the server while processing
	 * the request.
	 */
	public static CompleteMultipartUploadResult completeMultipartUpload(String fileName, String bucketName, String uploadId, List<PartETag> s3PartsAndEtags, AmazonS3 endpointConnection) {

		// Parts must be given in ascending part number order. Sorting S3PartUploadResult objects
		// gives that order.
		return S3API.completeMultipartUpload(endpointConnection, bucketName, fileName, uploadId, s3PartsAndEtags);
	}


	/**
	 * Abort the multipart upload.
	 * 
	 * @param fileName The name of the object being uploaded.
	 * @param bucketName The name of the bucket the part belongs to
	 * @param uploadId The id of the multipart upload which will be aborted
	 *  
	 * @throws AmazonServiceException If any errors are encountered in the server while processing
	 * the request.
	 */
	public static void abortMultipartUpload(String fileName, String bucketName, String uploadId, AmazonS3 endpointConnection) {

		// After this call the upload ID can no longer be used.
		S3API.abortMultipartUpload(endpointConnection, bucketName, fileName, uploadId);
	}

	/**
	 * Get all multipart uploads in progress based on the given parameters.
	 * 
	 * This method will return an iterator that takes care of paging for
	 * the user.  
	 * 
	 * @param bucketName the name of the bucket that holds the uploads.
	 * @param prefix Only uploads of objects with this prefix will be returned
	 * @param keyMarker The key to start the listing after
	 * @param uploadIdMarker The upload id to start the listing after
	 * @param delimiter Character to use to denote high levels of hierarchy
	 * @param maxUploads The maximum number of uploads returned per request
	 * 
	 * @return An iterator over the uploads in progress.
	 */
	public static S3GetUploadsInProgressIterator getMultipartUploadsInProgress(String bucketName, String prefix, String keyMarker, String uploadIdMarker, String delimiter, 
			Integer maxUploads, AmazonS3 endpointConnection) 
	{
		// The iterator handles paging using both key and upload ID markers.
		return new S3GetUploadsInProgressIterator(bucketName, prefix, keyMarker, uploadIdMarker, delimiter, maxUploads, endpointConnection);
	}


	/**
	 * Puts an object and adds the given amz date header.
	 * 
	 * @param fileName fileName of the object in HCP
	 * @param bucketName Name of the bucket the object is stored in
	 * @param endpointConnection The connection to the endpoint to put the object
	 * @param amzDateString the string to use for the amz_date header
	 * @param dataStream object that has the content encapsulated in it.
	 * @return The result of the put, without a client side hash.
	 * @throws AmazonServiceException If any errors are encountered in the server while processing
	 * the request.
	 * 
	 * @throws AmazonClientException If any errors are encountered in the client while making
	 * the request or handling the response.
	 */
	public static PutResult putObjectWithAmzDateHeader(String fileName, String bucketName,
			AmazonS3 endpointConnection, String amzDateString, DataStreamer dataStream) 
					throws AmazonServiceException, AmazonClientException
	{
		ObjectMetadata objMetadata = new ObjectMetadata();
		// Only sets the header. Whether the date is accepted is up to the server and how the
		// client signs the request.
		objMetadata.setHeader("x-amz-date", amzDateString);

		PutObjectResult result = S3API.putObject(endpointConnection, bucketName, fileName, objMetadata, dataStream, dataStream.getLength());

		// No hash is computed here, no matter what shouldCalculateMD5Hash is set to.
		return new PutResult(fileName, dataStream, result.getETag(), null);
	}

	/**
	 * Lists all parts associated with the given fileName and uploadId.
	 * 
	 * @param fileName The file name of the object that is being completed from multipart upload
	 * @param bucketName The bucket where the object name will belong
	 * @param uploadId The uploadId of the multipart upload that corresponds to the given object name above.
	 * @param partNumberMarker The number of the part that will serve as the marker to start the listing of parts
	 * @param maxParts The maximum number of parts allowed in this part list. 
	 * 			In other words, how many results should be returned by each call to listParts.
	 * @param endpoint The endpoint on which to use the connection
	 * @return An iterator over all part information corresponding to the above params
	 */
	public static S3GetMultiPartsIterator listParts(String fileName, String bucketName,
			String uploadId, Integer partNumberMarker, Integer maxParts, AmazonS3 endpoint) {
		
		// A null marker starts the listing from the first part.
		return new S3GetMultiPartsIterator(fileName, bucketName, uploadId, partNumberMarker, maxParts, endpoint);
	}


	/**
	 * @return the shouldCalculateMD5Hash
	 */
	public static boolean getShouldCalculateMD5Hash() {
		return shouldCalculateMD5Hash;
	}


	/**
	 * @param shouldCalculateMD5Hash the shouldCalculateMD5Hash to set
	 */
	public static void setShouldCalculateMD5Hash(boolean shouldCalculateMD5Hash) {
		HDSLog.getActiveLogger().info("Setting value for shouldCalculateMD5Hash to: " + shouldCalculateMD5Hash);
		// A static field shared by every caller and thread, with no synchronization. Changing it
		// affects all later puts, gets, copies and part uploads.
		S3Gateway.shouldCalculateMD5Hash = shouldCalculateMD5Hash;
	}
}
