/*
 * Runs positive-path S3 object scenarios (put, get, head, copy and delete) against a gateway and
 * checks the results with JUnit assertions. Each test method takes a BasicS3GatewayInterface, and
 * usually an S3Protocol, from its caller, gets a user and buckets from the inherited
 * s3TestContext, then calls the gateway in a fixed order. The PutResult from the first put
 * supplies the file name and hashes that every later call and comparison in that method uses.
 * Where a method deletes, it confirms the deletion by heading the removed key and requiring an
 * AmazonServiceException with a 404 status. Two methods change gateway state that outlives a
 * single call: one retargets the gateway's IP and another switches a static MD5 flag on S3Gateway
 * and then restores it.
 */
package com.quanoren.auto.commons.s3.tests.object;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.util.DateUtils;
import com.quanoren.auto.commons.s3.BasicS3GatewayInterface;
import com.quanoren.auto.commons.s3.GetS3ObjectResult;
import com.quanoren.auto.commons.s3.HeadS3ObjectResult;
import com.quanoren.auto.commons.s3.S3Gateway;
import com.quanoren.auto.commons.s3.S3Protocol;
import com.quanoren.auto.commons.s3.S3UserInterface;
import com.quanoren.auto.commons.s3.tests.S3TestContext;
import com.quanoren.auto.commons.s3.tests.bucket.S3Tests;
import com.quanoren.auto.commons.util.DataStreamer;
import com.quanoren.auto.commons.util.GeneralUtils;
import com.quanoren.auto.commons.util.PutCopyResult;
import com.quanoren.auto.commons.util.PutResult;
import com.quanoren.auto.commons.util.http.HttpStatusCode;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Assert;

/**
 * Declares no fields of its own. Each method creates its own buckets and does not rely on another
 * method having run first, although several may share the user returned by getOrCreateS3TestUser.
 */
public class BasicS3ObjectPosTest extends S3Tests {

	/**
	 * The context goes only to the superclass constructor. The methods below use the inherited
	 * s3TestContext for users, buckets and generated file names.
	 */
	public BasicS3ObjectPosTest(S3TestContext s3TestContext){
		super(s3TestContext);
	}
	/**
	 *  
	 * 1. Create user
	 * 2. Create bucket
	 * 3. For all nodes within the cluster perform:-
	 *		3a. Put object
	 *		3b. Get object
	 *		3c. Head object
	 *		3d. Put Object Copy
	 *		3e. Delete object
	 * 
	 * @param s3Gateway the client used to perform s3 operations
	 * @param s3Protocol the protocol for this test to use
	 * @param feVIPs the IP addresses of the nodes to target
	 * @throws Exception 
	 */
	public void testBasicObjectCrudFromAllNodes(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol, List<String> feVIPs) throws Exception {
		ttsLog.summary("Verify we can Put, Get, Head, Put Copy and Delete object using the IP address of all nodes in the cluster.");
		ttsLog.procedure("Create a user.");
		// Uses getOrCreateS3TestUser rather than createNewS3User, so this user may already exist
		// from an earlier test. The bucket, though, is created fresh for this run.
		S3UserInterface user = s3TestContext.getOrCreateS3TestUser();
		
		ttsLog.procedure("Create a bucket.");
		Bucket bucket = s3TestContext.createS3BucketForUser(user, GeneralUtils.generateBucketName("testBasicObjectCrudFromAllNodes"));
		
		ttsLog.procedure("Create a second bucket.");
		// The destination bucket is created once, before the loop, so the copy made through every
		// node lands in the same bucket. It uses the protocol under test and the gateway's target
		// as it stands before any setTargetIp call.
		Bucket secondBucket = s3Gateway.createBucket(user, s3Protocol);
		
		ttsLog.procedure("Perform a Put object on a node in the cluster.");
		ttsLog.procedure("Perform a Get object on a node in the cluster.");
		ttsLog.procedure("Perform a Head object on a node in the cluster.");
		ttsLog.procedure("Perform a Put Object Copy from the first bucket to the second bucket on a node in the cluster.");
		ttsLog.procedure("Perform a Delete object on a node in the cluster.");
		
		ttsLog.procedure("Try all nodes in the cluster.");
		ttsLog.verification("Verify the user can Put, Get, Head, Put Copy, and Delete object by specifying IP address of single node in the clusters.");
		// If feVIPs is empty the body never runs: the user and both buckets are still created, but
		// the test passes without touching any object. The gateway keeps the last IP set here
		// after the loop, because nothing in this method resets it.
		for (String ip : feVIPs) {
			log.info("Setting the target ip to " + ip);
			// Every gateway call until the next pass goes to this IP, so each node handles a
			// complete put, get, head, copy and delete cycle of its own.
			s3Gateway.setTargetIp(ip);
			
			log.test("Performing a Put Object");
			// The file name in this PutResult is the key for every later call in this pass, and
			// its hashes are the reference values for the checks that follow.
			PutResult putResult = s3Gateway.putObject(bucket.getName(), user, s3Protocol);
			
			log.test("Performing a Get Object");
			GetS3ObjectResult getObjectResult = s3Gateway.getObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);
			
			log.test("Verifying the hash of the get result is correct");
			// Compares the two hashes carried by the same get result, so a mismatch means the
			// downloaded bytes do not agree with what the server reported for them.
			Assert.assertEquals("The hash of the get result is not what we expected.", getObjectResult.getClientSideHash(), getObjectResult.getServerSideHash());
			
			log.test("Performing a Head Object");
			HeadS3ObjectResult headResult = s3Gateway.headObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);
			
			log.test("Verifying the hash of the head result is correct");
			// Compares the hash recorded at put time with the one the head returns. This checks
			// that the stored object still matches the upload when it is read back through this
			// node.
			Assert.assertEquals("The hash of the head result is not what we expected.", putResult.getClientSideHash(), headResult.getServerSideHash());
			
			log.test("Performing a Put Object Copy from the first bucket to the second bucket.");
			PutCopyResult putCopyResult = s3Gateway.putObjectCopy(bucket.getName(), putResult, secondBucket.getName(), putResult.getFileName(), user, s3Protocol);
			
			log.test("Verify the Put Object Copy was successful");
			// The head result is discarded. The check passes as long as the call returns without
			// throwing for the copied key in the second bucket.
			s3Gateway.headObject(putCopyResult.getFileName(), secondBucket.getName(), user, s3Protocol);
			
			log.test("Verifying the copied object has the same hash as the source file.");
			// The copy's server hash must equal the original put's server hash. Comparing the copy
			// against its own result instead would not show that the data survived the copy.
			Assert.assertEquals("Copied file has a different hash than the original.", putResult.getServerSideHash(), putCopyResult.getServerSideHash());
			
			log.test("Performing a Delete Object");
			// Only the original in the first bucket is deleted; the copy in the second bucket
			// stays there after every pass.
			s3Gateway.deleteObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);
			
			log.test("Verifying the object was properly deleted.");
			
			// Assert.fail throws an AssertionError, which is an Error and not an
			// AmazonServiceException, so this catch cannot swallow a failed deletion. An
			// AmazonServiceException with any status other than 404 fails the assertion below.
			try {
				s3Gateway.headObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);
				Assert.fail("The object was not deleted.");
			} catch (AmazonServiceException e) {
				Assert.assertEquals("Did not receive the expected status code.", HttpStatusCode.NOT_FOUND.getCode(), e.getStatusCode());
			}
		}
	}
		
	
	/**
	 * Verifies the header responses of basic object operations.
	 * <br/><br/>
	 * 
	 * <ol>
	 *   <li>Put Object, test response</li>
	 *   <li>Head Object, test response</li>
	 *   <li>Get Object, test response</li>
	 *   <li>Put Object Copy, test response</li>
	 *   <li>Delete Object, test response</li>
	 * </ol>
	 * 
	 * 
	 * @throws Exception 
	 */
	public void testBasicObjectCrud(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol) throws Exception {
		
		// These three values are checked against both the head response and the get response. The
		// length is the SMALL size from DataStreamer, and the same size is passed to the put.
		String expectedContentType = "application/octet-stream";
		String expectedAcceptRanges = "bytes";
		Long expectedContentLength = DataStreamer.FileSize.SMALL.getSize();
		
		ttsLog.summary("Verify the header responses for S3 Put, Get, Head, Put Copy, and Delete object are correct.");
		ttsLog.procedure("Create a user.");
		S3UserInterface user = s3TestContext.getOrCreateS3TestUser();
		
		ttsLog.procedure("Create a bucket.");
		Bucket bucket = s3TestContext.createS3BucketForUser(user, GeneralUtils.generateBucketName("testBasicObjectCrud"));
		
		ttsLog.procedure("Perform a Put object on the bucket.");
		// put a small file into the bucket
		PutResult putResult = s3Gateway.putObject(expectedContentLength, bucket.getName(), user, s3Protocol);
		
		ttsLog.verification("Verify the header response for the Put Object is correct.");
		// test that the put occurred successfully
		ttsLog.verification("Verify the returned ETag header is correct.");
		// Checks the put's own two hashes against each other before anything is read back. A bad
		// upload then fails here instead of in a later head or get check.
		Assert.assertEquals("Did not receive the correct ETag header.", putResult.getServerSideHash(), putResult.getClientSideHash());
		
		ttsLog.procedure("Perform a Head on the object.");
		// head the file
		HeadS3ObjectResult headResult = s3Gateway.headObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);
		
		ttsLog.verification("Verify the header responses for the Head Object is correct.");
		// test the head response
		ttsLog.verification("Verify the returned ETag header is correct.");
		Assert.assertEquals("Did not receive the correct ETag header.", putResult.getClientSideHash(), headResult.getServerSideHash());
		
		ttsLog.verification("Verify the returned Content-Length header is correct.");
		// longValue() unboxes the expected Long so that it is compared as a number with the
		// reported length.
		Assert.assertEquals("Did not receive the correct Content-Length header", expectedContentLength.longValue(), headResult.getContentLength());
		
		ttsLog.verification("Verify the returned Content-Type header is correct.");
		// Uses contains rather than equals, so a Content-Type that carries extra parameters after
		// the media type still passes.
		Assert.assertTrue("Did not receive the correct Content-Type header",  headResult.getContentType().contains(expectedContentType));
		
		ttsLog.verification("Verify the returned Accept-Ranges header is correct.");
		Assert.assertEquals("Did not receive the correct Accept-Ranges header.", expectedAcceptRanges, headResult.getAcceptRanges());
		
		ttsLog.verification("Verify the Last-Modified Header is returned.");
		// Only the presence of Last-Modified is asserted. Its value is not compared with the time
		// of the put.
		Assert.assertNotNull("No Last-Modified Header was returned by the head object.", headResult.getLastModified());
		
		ttsLog.procedure("Perform a Get on the object.");
		
		GetS3ObjectResult getObjectResult = s3Gateway.getObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);
		
		ttsLog.verification("Verify the header responses for the Get Object is correct.");
		// test the get gateway response
		ttsLog.verification("Verify the returned ETag header is correct.");
		// The get is checked in the same way as the head: ETag, length, type, ranges and
		// Last-Modified. The only difference is that the ETag check compares the get result's two
		// hashes instead of the put hash.
		Assert.assertEquals("Did not receive the correct ETag header.", getObjectResult.getClientSideHash(), getObjectResult.getServerSideHash());
		
		ttsLog.verification("Verify the returned Content-Length header is correct.");
		Assert.assertEquals("Did not receive the correct Content-Length header", expectedContentLength.longValue(), getObjectResult.getContentLength());
		
		ttsLog.verification("Verify the returned Content-Type header is correct.");
		Assert.assertTrue("Did not receive the correct Content-Type header",  getObjectResult.getContentType().contains(expectedContentType));
		
		ttsLog.verification("Verify the returned Accept-Ranges header is correct.");
		Assert.assertEquals("Did not receive the correct Accept-Ranges header.", expectedAcceptRanges, getObjectResult.getAcceptRanges());
		
		ttsLog.verification("Verify the Last-Modified Header is returned.");
		Assert.assertNotNull("No Last-Modified Header was returned by the head object.", getObjectResult.getLastModified());
		
		ttsLog.procedure("Create a second bucket.");
		
		// This bucket gets a name chosen by the gateway, unlike the first one, which is named from
		// the test name.
		Bucket secondBucket = s3Gateway.createBucket(user, s3Protocol);
		
		ttsLog.procedure("Perform a Put Object Copy from the first bucket to the second bucket.");
		// The copy keeps the original file name and changes only the bucket, so source and
		// destination keys do not collide.
		PutCopyResult putCopyResult = s3Gateway.putObjectCopy(bucket.getName(), putResult, secondBucket.getName(), putResult.getFileName(), user, s3Protocol);
		
		// The Last-Modified assertion on the copy result is the only header checked for Put Object
		// Copy.
		ttsLog.verification("Verify the header response for the Put Object Copy is correct.");
		// test that the put copy returned a Last-Modified header
		Assert.assertNotNull("No Last-Modified Header was returned by the put object copy.", putCopyResult.getLastModified());
		
		ttsLog.verification("Verify the Put Object Copy was successful");
		// The head result is discarded. This step passes as long as the copied key can be headed
		// without an exception.
		s3Gateway.headObject(putCopyResult.getFileName(), secondBucket.getName(), user, s3Protocol);
		
		ttsLog.verification("Verify the copied object has the same hash as the source file.");
		// The original is deleted after the copy has been checked, so the hash comparison above
		// still refers to an object that exists.
		Assert.assertEquals("Copied file has a different hash than the original.", putResult.getServerSideHash(), putCopyResult.getServerSideHash());

		ttsLog.procedure("Perform a Delete on the original object.");
		// delete the object
		s3Gateway.deleteObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);
		
		ttsLog.procedure("Verify the content of the copied object is still valid.");
		
		// The copy is read back only after the original is gone. This ordering is what shows that
		// the copy holds its own data and does not depend on the source key.
		GetS3ObjectResult getCopyResult = s3Gateway.getObject(putCopyResult.getFileName(), secondBucket.getName(), user, s3Protocol); 

		// Compares the two hashes on the copy's get result, so the data read from the second
		// bucket must match what the server reports for it.
		Assert.assertEquals("The hash of the copied object was not correct.", getCopyResult.getServerSideHash(), getCopyResult.getClientSideHash());
		
		ttsLog.verification("Verify the header response for the Delete Object is correct.");
		
		ttsLog.verification("Verify the object was deleted properly.");
		// Same deletion check as the other tests: a successful head fails the test, and only an
		// AmazonServiceException carrying 404 passes.
		try {
			// test if we can still head the file (we shouldn't be able to).
			s3Gateway.headObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);			
			Assert.fail("The object was not deleted.");
		} catch (AmazonServiceException e) {
			Assert.assertEquals("Did not receive the expected status code.", HttpStatusCode.NOT_FOUND.getCode(),
					e.getStatusCode());
		}
		
	}
	
	/**
	 * Tests that basic object CRUD works on a bucket with a minimum length name. 
	 * 
	 * 1. Create user
	 * 2. Create bucket with a minimum length name
	 * 3. Put Object
	 * 4. Head Object
	 * 5. Get Object
	 * 6. Put Object Copy
	 * 7. Delete Object
	 *
	 * @throws Exception
	 */
	public void testBasicObjectCrudOnMinLengthNamedBucket(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol, int minBucketNameLen) throws Exception {

		String timeString = String.valueOf(System.currentTimeMillis());
		// Keeps the last minBucketNameLen digits of the millisecond clock. For example,
		// 1700000000123 with a length of 3 gives "123". The length must be between 0 and the
		// number of digits, or substring throws StringIndexOutOfBoundsException.
		String bucketName = timeString.substring(timeString.length() - minBucketNameLen);
		
		ttsLog.summary("Verify user can Put, Get, Head, Put Copy and Delete object on a bucket with a "+minBucketNameLen+" character long name.");
		ttsLog.procedure("Create a user.");

		// A new user is created each time instead of the shared test user. The bucket is created
		// straight through the gateway so that the exact short name is used as built.
		S3UserInterface user = s3TestContext.createNewS3User();
		
		ttsLog.procedure("Create a bucket with a "+minBucketNameLen+" character long name.");

		// A name this short comes from a few clock digits only, so two runs that land on the same
		// trailing digits ask for the same bucket name.
		Bucket bucket = s3Gateway.createBucket(bucketName, user, s3Protocol);

		ttsLog.procedure("Perform a Put Object.");

		//put a small file into the bucket
		PutResult putResult = s3Gateway.putObject(bucket.getName(), user, s3Protocol);

		ttsLog.verification("Verify user can Put object.");

		ttsLog.procedure("Perform a Head Object.");

		HeadS3ObjectResult headResult = s3Gateway.headObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);

		ttsLog.verification("Verify user can Head object.");

		// The head hash must match the hash computed at put time, so an object stored under the
		// short-named bucket reads back unchanged.
		Assert.assertEquals("The hash of the returned object is not what we expected.", putResult.getClientSideHash(), headResult.getServerSideHash());

		ttsLog.procedure("Perform a Get Object.");

		GetS3ObjectResult getObjectResult = s3Gateway.getObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);

		ttsLog.verification("Verify user can Get object.");

		// Compares the two hashes carried by the get result, in the same way as the other CRUD
		// tests.
		Assert.assertEquals("The hash of the returned object is not what we expected.", getObjectResult.getClientSideHash(), getObjectResult.getServerSideHash());

		ttsLog.procedure("Create a second bucket.");

		Bucket secondBucket = s3Gateway.createBucket(user, s3Protocol);

		ttsLog.procedure("Perform a Put Object Copy from the first bucket to the second bucket.");

		// The copy goes to a second bucket with a generated name, so only the source side of the
		// copy uses the short name.
		PutCopyResult putCopyResult = s3Gateway.putObjectCopy(bucket.getName(), putResult, secondBucket.getName(), putResult.getFileName(), user, s3Protocol);

		ttsLog.verification("Verify the Put Object Copy was successful");

		s3Gateway.headObject(putCopyResult.getFileName(), secondBucket.getName(), user, s3Protocol);

		ttsLog.verification("Verify the copied object has the same hash as the source file.");

		// Compares the copy with the original's server hash rather than with anything read from
		// the short-named bucket.
		Assert.assertEquals("Copied file has a different hash than the original.", putResult.getServerSideHash(), putCopyResult.getServerSideHash());

		ttsLog.procedure("Perform a Delete Object.");

		// After this delete, the head below must fail with 404. A successful head hits
		// Assert.fail, whose AssertionError is not caught here.
		s3Gateway.deleteObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);

		ttsLog.verification("Verify user can Delete object.");
		try {

			s3Gateway.headObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);			
			Assert.fail("The object was not deleted.");

		} catch (AmazonServiceException e) {

			Assert.assertEquals("Did not receive the expected status code.", HttpStatusCode.NOT_FOUND.getCode(), e.getStatusCode());
		}


	}
	
	/**
	 * Tests that basic object CRUD works on a bucket with a maximum length name. 
	 * 
	 * 1. Create user
	 * 2. Create bucket with a maximum length name
	 * 3. Put Object
	 * 4. Head Object
	 * 5. Get Object
	 * 6. Put Object Copy
	 * 7. Delete Object
	 *
	 * @throws Exception
	 */
	public void testBasicObjectCrudOnMaxLengthNamedBucket(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol, int maxBucketNameLen) throws Exception {
		
		//create a long bucket name.
		String bucketName = String.format("%0"+maxBucketNameLen+"d", System.currentTimeMillis());
		
		ttsLog.summary("Verify user can Put, Get, Head, Put Copy and Delete object on a bucket with a "+maxBucketNameLen+" character long name.");
		ttsLog.procedure("Create a user.");
		
		S3UserInterface user = s3TestContext.createNewS3User();
		
		ttsLog.procedure("Create a bucket with a "+maxBucketNameLen+" character long name.");
		
		// bucketName is the millisecond clock zero-padded on the left to maxBucketNameLen digits.
		// For example, a length of 63 with a 13-digit clock gives 50 zeros followed by those 13
		// digits. Width in %0Nd is a minimum, so a length below the digit count yields a longer
		// name than requested.
		Bucket bucket = s3Gateway.createBucket(bucketName, user, s3Protocol);
		
		ttsLog.procedure("Perform a Put Object.");
		
		//put a small file into the bucket
		PutResult putResult = s3Gateway.putObject(bucket.getName(), user, s3Protocol);
		
		ttsLog.verification("Verify user can Put Object.");
		
		ttsLog.procedure("Perform a Head Object.");
		
		HeadS3ObjectResult headResult = s3Gateway.headObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);
		
		ttsLog.verification("Verify user can Head Object.");
		
		// From here the steps match the minimum-length test, so any difference in outcome comes
		// from the long bucket name alone.
		Assert.assertEquals("The hash of the returned object is not what we expected.", putResult.getClientSideHash(), headResult.getServerSideHash());
		
		ttsLog.procedure("Perform a Get Object.");
		
		GetS3ObjectResult getObjectResult = s3Gateway.getObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);
		
		ttsLog.verification("Verify user can Get Object.");

		Assert.assertEquals("The hash of the returned object is not what we expected.", getObjectResult.getClientSideHash(), getObjectResult.getServerSideHash());
		
		ttsLog.procedure("Create a second bucket.");
		
		Bucket secondBucket = s3Gateway.createBucket(user, s3Protocol);

		ttsLog.procedure("Perform a Put Object Copy from the first bucket to the second bucket.");
		
		// The source bucket has the long name, while the destination bucket's name comes from the
		// gateway.
		PutCopyResult putCopyResult = s3Gateway.putObjectCopy(bucket.getName(), putResult, secondBucket.getName(), putResult.getFileName(), user, s3Protocol);
		
		ttsLog.verification("Verify the Put Object Copy was successful");
		
		s3Gateway.headObject(putCopyResult.getFileName(), secondBucket.getName(), user, s3Protocol);

		ttsLog.verification("Verify the copied object has the same hash as the source file.");
		
		// The copy's server hash is compared with the original put's server hash, so the copy out
		// of the long-named bucket must carry the same data.
		Assert.assertEquals("Copied file has a different hash than the original.", putResult.getServerSideHash(), putCopyResult.getServerSideHash());
		
		ttsLog.procedure("Perform a Delete Object.");
		
		s3Gateway.deleteObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);
		
		ttsLog.verification("Verify user can Delete Object.");
		
		// A successful head means the delete did not take effect; a 404 AmazonServiceException is
		// the only outcome that passes.
		try {
			
			s3Gateway.headObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);			
			Assert.fail("The object was not deleted.");
			
		} catch (AmazonServiceException e) {
			
			Assert.assertEquals("Did not receive the expected status code.", HttpStatusCode.NOT_FOUND.getCode(), e.getStatusCode());
		}
		
		
	}
	
	/**
	 * Tests that basic object CRUD works of the max legal object size.
	 *  
	 * 1. Create user
	 * 2. Create a bucket using the approved S3 naming protocol
	 * 3. Put Object with the max size object size
	 * 4. Head Object
	 * 5. Get Object
	 * 6. Put Object Copy
	 * 7. Delete Object
	 * 
	 * @throws Exception 
	 */
	public void testBasicObjectCrudWithMaxSizeObject(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol, long maxObjectSizeInBytes) throws Exception {
				
		// The byte count is converted to readable text only for the log. The gateway receives the
		// raw byte value.
		ttsLog.summary("Verify we can put an object of size " + GeneralUtils.convertBytesToHumanReadable(maxObjectSizeInBytes));
		ttsLog.procedure("Create a user.");
		
		S3UserInterface user = s3TestContext.createNewS3User();
		
		ttsLog.procedure("Create a bucket.");
		
		Bucket bucket = s3TestContext.createS3BucketForUser(user, GeneralUtils.generateBucketName("testBasicObjectCrudWithMaxSizeObject"));

		ttsLog.procedure("Perform a Put object with a file of size " + GeneralUtils.convertBytesToHumanReadable(maxObjectSizeInBytes));
		
		// The size passed in becomes the object size, so how long this test runs depends on the
		// caller's maxObjectSizeInBytes.
		PutResult putResult = s3Gateway.putObject(maxObjectSizeInBytes, bucket.getName(), user, s3Protocol);
		
		ttsLog.verification("Verify the put operation was successful.");
		
		// The put's client and server hashes must agree before the large object is read back.
		Assert.assertEquals("The serverside and clientside hashes are different.", putResult.getClientSideHash(), putResult.getServerSideHash());

		ttsLog.procedure("Perform a Head object operation on the object.");
		
		HeadS3ObjectResult headResult = s3Gateway.headObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);
		
		ttsLog.verification("Verify the head operation was successful.");
		// The head must report the same hash that was computed when the object was put.
		Assert.assertEquals("The serverside hash returned by the head object does not match what we calculated when we put the object.", putResult.getClientSideHash(), headResult.getServerSideHash());

		ttsLog.procedure("Perform a Get object operation on the object.");
		
		GetS3ObjectResult getS3ObjectResult = s3Gateway.getObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);
		
		ttsLog.verification("Verify the get operation was successful.");
		
		Assert.assertEquals("The serverside hash and clientside hashes are different.", getS3ObjectResult.getClientSideHash(), getS3ObjectResult.getServerSideHash());
		
		ttsLog.procedure("Perform a Put Copy on the object into the same bucket with a different name.");
		
		// The copy stays in the same bucket, and the "-copy" suffix keeps the destination key from
		// overwriting the source. For example, "abc" is copied to "abc-copy".
		PutCopyResult copyResult = s3Gateway.putObjectCopy(bucket.getName(), putResult, bucket.getName(), putResult.getFileName()+"-copy", user, s3Protocol);
		
		ttsLog.verification("Verify the copy operation was successful.");
		
		s3Gateway.headObject(copyResult.getFileName(), bucket.getName(), user, s3Protocol);

		// Unlike the other tests, this compares the copy result's own client and server hashes
		// rather than comparing it with the put's server hash.
		Assert.assertEquals("The serverside hash and clientside hashes are different.", copyResult.getClientSideHash(), copyResult.getServerSideHash());
		
		ttsLog.procedure("Perform a Delete object operation on the object.");
			
		// Only the source key is deleted; "-copy" remains in the bucket.
		s3Gateway.deleteObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);
		
		ttsLog.verification("Verify the delete operation was successful.");
		
		// Catches AmazonS3Exception, a subclass of AmazonServiceException, so any other exception
		// type escapes and fails the test.
		try {
			s3Gateway.headObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);
			Assert.fail("Head succeeded on a file which should have been deleted.");
		} catch (AmazonS3Exception e) {
			Assert.assertEquals("Did not receive the expected status code.", HttpStatusCode.NOT_FOUND.getCode(), e.getStatusCode());
		}
	
	}

	/**
	 * This will perform multiple object CRUD operations over multiple protocols.
	 * <br/><br/>
	 * 
	 * <ol>
	 *   <li>For all supported protocols:</li>
	 *     <ol>
	 *	   <li>Put Object</li>
	 *     <li>Get Object</li>
	 *     <li>Head Object</li>
	 *     <li>Put Object Copy</li>
	 *     <ul><li>Test that the copied object has the same hash as the source object</li></ul>
	 *     <li>Delete Object</li>
	 *     </ol>
	 * </ol>
	 * 
	 * 
	 * @throws Exception 
	 */
	public void testBasicObjectCrudOverAllProtocols(BasicS3GatewayInterface s3Gateway) throws Exception {
		
		ttsLog.summary("Verify can Put, Get, Head, Put Copy and Delete object over all available protocols");
		ttsLog.procedure("Create a user.");
		S3UserInterface user = s3TestContext.getOrCreateS3TestUser();
		
		ttsLog.procedure("Create a bucket.");
		Bucket bucket = s3TestContext.createS3BucketForUser(user, GeneralUtils.generateBucketName("testBasicObjectCrudOverAllProtocols"));
		
		ttsLog.procedure("Create a second bucket.");
		// The destination bucket is always created over HTTPS, whatever protocols the loop goes on
		// to use.
		Bucket secondBucket = s3Gateway.createBucket(user, S3Protocol.HTTPS);
		
		// Loop over all available protocols
		for (S3Protocol protocol : S3Protocol.getValues()) {
			// One full put, get, head, copy and delete cycle runs for each value in
			// S3Protocol.getValues(), and all cycles use the same two buckets.
			ttsLog.procedure("Perform a Put object over " + protocol + ".");					
			// put a small file into the bucket
			PutResult putResult = s3Gateway.putObject(bucket.getName(), user, protocol);
			
			ttsLog.verification("Verify user can Put Object over " + protocol + ".");
			ttsLog.procedure("Perform a Get object over " + protocol + ".");
					
			// The get uses the same protocol as the put in this pass, so each pass reads back only
			// what it wrote over that protocol.
			GetS3ObjectResult getObjectResult = s3Gateway.getObject(putResult.getFileName(), bucket.getName(), user, protocol);
			
			ttsLog.verification("Verify user can Get Object over " + protocol + ".");
			
			Assert.assertEquals("The hash of the get result is not what we expected.", getObjectResult.getClientSideHash(), getObjectResult.getServerSideHash());
			
			ttsLog.procedure("Perform a Head object over " + protocol + ".");
			
			HeadS3ObjectResult headResult = s3Gateway.headObject(putResult.getFileName(), bucket.getName(), user, protocol);
			
			ttsLog.verification("Verify user can Head Object over " + protocol + ".");
			
			Assert.assertEquals("The hash of the head result is not what we expected.", putResult.getClientSideHash(), headResult.getServerSideHash());
			
			ttsLog.procedure("Perform a Put Object Copy from the first bucket to the second bucket over " + protocol + ".");
			
			// The copy request goes out over the protocol of this pass, even though the
			// destination bucket was created over HTTPS.
			PutCopyResult putCopyResult = s3Gateway.putObjectCopy(bucket.getName(), putResult, secondBucket.getName(), putResult.getFileName(), user, protocol);
			
			ttsLog.verification("Verify the header response for the Put Object Copy is correct.");
			
			ttsLog.verification("Verify the Put Object Copy was successful over " + protocol + ".");
			// The copy is checked over HTTPS in every pass, so this head confirms the copy exists
			// but does not exercise the protocol under test.
			s3Gateway.headObject(putCopyResult.getFileName(), secondBucket.getName(), user, S3Protocol.HTTPS);
			
			ttsLog.verification("Verify the copied object has the same hash as the source file.");
			Assert.assertEquals("Copied file has a different hash than the original.", putResult.getServerSideHash(), putCopyResult.getServerSideHash());
			
			ttsLog.procedure("Perform a Delete object over " + protocol + ".");
			
			// delete the object
			s3Gateway.deleteObject(putResult.getFileName(), bucket.getName(), user, protocol);
			
			ttsLog.verification("Verify user can Delete Object over " + protocol + ".");
			
			try {
				
				// test if we can still head the file (we shouldn't be able to).
				s3Gateway.headObject(putResult.getFileName(), bucket.getName(), user, protocol);			
				// The deletion check runs over the protocol of this pass. Only a 404
				// AmazonServiceException passes.
				Assert.fail("The object was not deleted.");
				
			} catch (AmazonServiceException e) {
				
				Assert.assertEquals("Did not receive the expected status code.", HttpStatusCode.NOT_FOUND.getCode(), e.getStatusCode());
				
			}
		}
	}
	
	/**
	 * Tests that basic object CRUD works on zero length objects. 
	 * 
	 * 1. Create user
	 * 2. Create a bucket using the approved S3 naming protocol
	 * 3. Put Object with size zero bytes
	 * 4. Head Object
	 * 5. Get Object
	 * 6. Put Object Copy
	 * 7. Delete Object
	 * @throws Exception 
	 */
	public void testBasicObjectCrudWithZeroSizeObject(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol) throws Exception {
				
		// A size of zero bytes is passed to the put and is also the expected length of the object
		// returned by the get.
		long fileSize = 0; //bytes

		ttsLog.summary("Verify we can put an object of size "+fileSize);
		ttsLog.procedure("Create a user.");
		S3UserInterface user = s3TestContext.getOrCreateS3TestUser();
		
		ttsLog.procedure("Create a bucket.");
		Bucket bucket = s3TestContext.createS3BucketForUser(user, GeneralUtils.generateBucketName("testBasicObjectCrudWithZeroSizeObject"));
		
		ttsLog.procedure("Perform a Put object with a file of size "+fileSize);
		// Even for an empty object, the put's client and server hashes are still compared below.
		PutResult putResult = s3Gateway.putObject(fileSize, bucket.getName(), user, s3Protocol);
		
		ttsLog.verification("Verify the put operation was successful.");
		Assert.assertEquals("The serverside and clientside hashes are different.", putResult.getClientSideHash(), putResult.getServerSideHash());

		ttsLog.procedure("Perform a Head object operation on the object.");
		HeadS3ObjectResult headResult = s3Gateway.headObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);
		
		ttsLog.verification("Verify the head operation was successful.");
		Assert.assertEquals("The serverside hash returned by the head object does not match what we calculated when we put the object.", putResult.getClientSideHash(), headResult.getServerSideHash());

		ttsLog.procedure("Perform a Get object operation on the object.");
		GetS3ObjectResult getS3ObjectResult = s3Gateway.getObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);
		
		ttsLog.verification("Verify the get operation was successful.");
		Assert.assertEquals("The serverside hash and clientside hashes are different.", getS3ObjectResult.getClientSideHash(), getS3ObjectResult.getServerSideHash());
		ttsLog.verification("Verify that the size of the returned object is " + fileSize + " bytes.");
		// A zero-byte object must report a content length of exactly 0.
		Assert.assertEquals(getS3ObjectResult.getContentLength(), 0L);
		
		ttsLog.procedure("Perform a Put Copy on the object into the same bucket with a different name.");
		// The "-copy" suffix gives the destination key a distinct name in the same bucket, so the
		// empty source object is not overwritten.
		PutCopyResult copyResult = s3Gateway.putObjectCopy(bucket.getName(), putResult, bucket.getName(), putResult.getFileName()+"-copy", user, s3Protocol);
		
		ttsLog.verification("Verify the copy operation was successful.");
		s3Gateway.headObject(copyResult.getFileName(), bucket.getName(), user, s3Protocol);

		// Compares the copy result's own two hashes, as in the max-size test.
		Assert.assertEquals("The serverside hash and clientside hashes are different.", copyResult.getClientSideHash(), copyResult.getServerSideHash());
		
		ttsLog.procedure("Perform a Delete object operation on the object.");
		s3Gateway.deleteObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);
		
		ttsLog.verification("Verify the delete operation was successful.");
		// Same deletion check as the max-size test, and likewise limited to AmazonS3Exception.
		try {
			s3Gateway.headObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);
			Assert.fail("Head succeeded on a file which should have been deleted.");
		} catch (AmazonS3Exception e) {
			Assert.assertEquals("Did not receive the expected status code.", HttpStatusCode.NOT_FOUND.getCode(), e.getStatusCode());
		}
	

	}
	
	/**
	 * Tests that we get a 200 OK response after putting the same object to the same bucket twice. 
	 * 
	 * 1. Create user
	 * 2. Create a bucket using the approved S3 naming protocol
	 * 3. Put Object
	 * 4. Put Object with duplicate key and data to same bucket
	 * 5. Head Object
	 * 
	 * @throws Exception 
	 */
	public void testPutDuplicateObject(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol) throws Exception { 

		ttsLog.summary("Verify we get 200 OK when we Put the same object twice.");
		ttsLog.procedure("Create a user.");
		S3UserInterface user = s3TestContext.getOrCreateS3TestUser();
		
		ttsLog.procedure("Create a bucket.");
		Bucket bucket = s3TestContext.createS3BucketForUser(user, GeneralUtils.generateBucketName("testPutDuplicateObject"));
		
		ttsLog.procedure("Perform a Put object on the bucket.");
		// This first put generates the key and the data stream that the second put reuses.
		PutResult putResult = s3Gateway.putObject(bucket.getName(), user, s3Protocol);
		
		ttsLog.verification("Verify that the Put Object operation was successful.");
		// The first head confirms the object exists before the duplicate put, so a later failure
		// points to the second put.
		s3Gateway.headObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);
		
		ttsLog.procedure("Perform a Put object with the same object on the bucket.");
		// Sends the same key and the same data stream a second time. No status code is read here,
		// so this step passes as long as the call returns without throwing.
		s3Gateway.putObject(putResult.getFileName(), bucket.getName(), putResult.getDataStream(), user, s3Protocol);
	
		ttsLog.verification("Verify we get a 200 OK message.");
		ttsLog.verification("Verify that the Put Object operation was successful.");
		// A head that returns normally after the duplicate put shows the key is still readable.
		s3Gateway.headObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);

	}
	
	/**
	 * Tests sending a PUT Object request without the MD5 header set. 
	 * 
	 * 1. Create user
	 * 2. Create a bucket using the approved S3 naming protocol
	 * 3. Put Object without MD5 header
	 * 4. Head Object
	 * 
	 * @throws Exception 
	 */
	public void testPutObjectWithoutMD5Header(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol) throws Exception {  

		ttsLog.summary("Verify we get 200 OK when we Put an object without an MD5 Header");
		ttsLog.procedure("Create a user.");
		S3UserInterface user = s3TestContext.getOrCreateS3TestUser();
		
		ttsLog.procedure("Create a bucket.");
		Bucket bucket = s3TestContext.createS3BucketForUser(user, GeneralUtils.generateBucketName("testPutObjectWithoutMD5Header"));
		
		ttsLog.procedure("Perform a Put object without setting the MD5 Header.");
		// This sets a static flag on S3Gateway, so it is set back once this test is done.
		boolean shouldCalculateMD5Hash = S3Gateway.getShouldCalculateMD5Hash();
		// The current value is saved first so that the finally block can put it back. Until then,
		// every S3Gateway in the process sees false.
		S3Gateway.setShouldCalculateMD5Hash(false);
		// The try starts after the flag is switched off, so the finally restores it even if the
		// put or the head throws.
		try {
			PutResult putResult = s3Gateway.putObject(bucket.getName(), user, s3Protocol);

			ttsLog.verification("Verify we get a 200 OK message.");
			ttsLog.verification("Verify that the Put Object operation was successful.");
			s3Gateway.headObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);
		} finally {
			// Restores the saved value rather than true, which leaves the flag as it was found.
			S3Gateway.setShouldCalculateMD5Hash(shouldCalculateMD5Hash);
		}

	}	

	/**
	 * Tests sending a PUT Object Copy request with the origin and destination being the same and setting
	 * the replace header. 
	 * 
	 * 1. Create user
	 * 2. Create a bucket using the approved S3 naming protocol
	 * 3. Put Object
	 * 4. Perform Put Object Copy with origin and destination being the original object and replace 
	 * directive header set to replace 
	 * 5. Head Object
	 * 
	 * @throws Exception 
	 */
	public void testPutObjectCopyOnOriginalObjectWithReplaceHeader(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol) throws Exception { 
		
		// In S3, copying an object onto itself is normally refused unless the metadata directive
		// is REPLACE. These two strings appear only in log text; the header itself is set by
		// putObjectCopyWithReplaceHeader.
		String replaceHeader = "x-amz-metadata-directive";
		String replaceHeaderValue = "REPLACE";
		
		ttsLog.summary("Verify that the user can successfully perform an S3 Put Object copy onto the original object when setting the " + replaceHeader + " header to " + replaceHeaderValue + ".");
		ttsLog.procedure("Create a user.");
		S3UserInterface user = s3TestContext.getOrCreateS3TestUser();
		
		ttsLog.procedure("Create a bucket.");
		Bucket bucket = s3TestContext.createS3BucketForUser(user, GeneralUtils.generateBucketName("testPutObjectCopyOnOriginalObjectWithReplaceHeader"));
		
		ttsLog.procedure("Put an object into the bucket.");
		// The same PutResult describes both the source and the destination of the copy below.
		PutResult putResult = s3Gateway.putObject(bucket.getName(), user, s3Protocol);
		
		ttsLog.verification("Verify the object has been put into the object.");
		s3Gateway.headObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);
		
		ttsLog.procedure("Perform a Put Object Copy with the source and destination set to the location of the ingested object with the " + replaceHeader +" set to " + replaceHeaderValue + ".");
		// Source and destination are the same bucket and the same key, so the copy writes over the
		// object it reads.
		s3Gateway.putObjectCopyWithReplaceHeader(bucket.getName(), putResult, bucket.getName(), putResult.getFileName(), user, s3Protocol);		
				
		ttsLog.procedure("Verify the Put Object Copy was successful.");
		// A head that returns normally shows the key still exists after being copied onto itself.
		// No hash or metadata is compared.
		s3Gateway.headObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);

	}
	
	/**
	 * Tests performing a PUT Object Copy request from one object to another object with a different name inside the same bucket. 
	 * 
	 * 1. Create user
	 * 2. Create a bucket using the approved S3 naming protocol
	 * 3. Put Object
	 * 4. Put Object Copy with destination being a new file name but same bucket
	 * 5. Head copied object
	 * 
	 * @throws Exception 
	 */
	public void testPutObjectCopyToSameBucket(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol) throws Exception {
		
		ttsLog.summary("Verify that the user can successfully perform an S3 Put Object copy with a new file name in the same bucket.");
		ttsLog.procedure("Create a user.");
		S3UserInterface user = s3TestContext.getOrCreateS3TestUser();
		
		ttsLog.procedure("Create a bucket.");
		Bucket bucket = s3TestContext.createS3BucketForUser(user, GeneralUtils.generateBucketName("testPutObjectCopyToSameBucket"));
		
		ttsLog.procedure("Put an object into the bucket.");
		// The object put here is the copy source, and its key is left in place.
		PutResult putResult = s3Gateway.putObject(bucket.getName(), user, s3Protocol);
		
		ttsLog.verification("Verify the object has been put into the bucket.");
		s3Gateway.headObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);
		
		ttsLog.procedure("Perform a Put Object Copy with the destination as a new file name but " +
				" the same bucket as the ingested object.");
		
		// The destination key comes from s3TestContext.generateFileName() rather than from the
		// source name, so it differs from the source in the same bucket.
		PutCopyResult copyResult = s3Gateway.putObjectCopy(bucket.getName(), putResult, bucket.getName(), 
				s3TestContext.generateFileName(), user, s3Protocol);
		
		ttsLog.procedure("Verify the Put Object Copy was successful.");		
		// The head result is discarded. This step passes as long as the new key can be headed
		// without an exception.
		s3Gateway.headObject(copyResult.getFileName(), bucket.getName(), user, s3Protocol);

	}
	
	/**
	 * Tests performing PUT Object requests with an amz-date header slightly skewed from the current time.
	 * 
	 * 1. Create user
	 * 2. Create a bucket using the approved S3 naming protocol
	 * 3. For all valid skews:
	 *    a. Put Object with the skewed amz-date
	 *    b. Verify that the put is successful
	 * 
	 * @throws Exception 
	 */
	public void testPutObjectWithinMaxTimeSkew(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol) throws Exception {
		ttsLog.summary("Verify can put object if there is a slight time difference using the amz-date header");
		ttsLog.procedure("Create a user.");
		S3UserInterface user = s3TestContext.getOrCreateS3TestUser();
		
		ttsLog.procedure("Create a bucket.");
		Bucket bucket = s3TestContext.createS3BucketForUser(user, GeneralUtils.generateBucketName("testPutObjectWithinMaxTimeSkew"));
		
		ttsLog.procedure("Perform a Put Object operation where time skew < 90000");
		
		// Offsets in minutes from the current time. For example, -10 dates the request ten minutes
		// in the past and 0 sends the current time.
		int[] validMinuteSkews = { 10, -10, 0, -5, 5 };
		
		ttsLog.verification("Verify no errors were thrown for put requests within the max allowed time skew.");
		// One put and one head run per offset, so five objects are written to the bucket.
		for (int invalidSkew : validMinuteSkews) {
			// A new 1000-byte DataStreamer is built on each pass, so no put reuses another put's
			// stream.
			DataStreamer dataStream = new DataStreamer(1000L);
			
			log.info("Performing a Put Object with the valid time skew in minutes: '%d'", invalidSkew);
			// Starts from the current time in GMT. The formatted date is built from the Date
			// instant, so the offset is applied to real time whatever the local zone is.
			Calendar requestTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);
			// Adding a negative amount moves the time back. For example, 12:00 plus -5 minutes
			// gives 11:55.
			requestTime.add(Calendar.MINUTE, invalidSkew);
			// Formats the skewed time as an RFC 822 date string, which the gateway passes on as
			// the amz-date value.
			String amzDateString = DateUtils.formatRFC822Date(requestTime.getTime());
			
			// The skewed date goes only to this put. The head that follows uses the gateway's
			// normal request time.
			PutResult putResult = s3Gateway.putObjectWithAmzDate(bucket.getName(), user, s3Protocol, amzDateString, dataStream);
	
			// A head that returns normally confirms that the put with the skewed date actually
			// stored the object.
			s3Gateway.headObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);
		}
		
		
	}

}
