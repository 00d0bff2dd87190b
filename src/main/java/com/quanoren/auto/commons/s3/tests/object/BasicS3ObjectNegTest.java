/*
 * Negative S3 object tests: each public method sets up the users and buckets it needs through the
 * shared test context, drives object operations through the supplied gateway and protocol, and
 * expects each of them to fail. Failures are caught as AmazonServiceException, or as its subclass
 * AmazonS3Exception in one case. The private handleException overloads then compare the HTTP
 * status or the S3 error code with the expected value, optionally recording a verification step in
 * ttsLog first. Every attempt follows the same pattern: call, Assert.fail if the call returns,
 * assert in the catch. The max-size test temporarily changes the static MD5 setting on S3Gateway
 * and restores it afterwards.
 */
package com.quanoren.auto.commons.s3.tests.object;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.util.DateUtils;
import com.quanoren.auto.commons.s3.BasicS3GatewayInterface;
import com.quanoren.auto.commons.s3.S3Gateway;
import com.quanoren.auto.commons.s3.S3Protocol;
import com.quanoren.auto.commons.s3.S3TestingUtils;
import com.quanoren.auto.commons.s3.S3UserInterface;
import com.quanoren.auto.commons.s3.tests.S3TestContext;
import com.quanoren.auto.commons.s3.tests.bucket.S3Tests;
import com.quanoren.auto.commons.util.DataStreamer;
import com.quanoren.auto.commons.util.DataStreamer.FileSize;
import com.quanoren.auto.commons.util.GeneralUtils;
import com.quanoren.auto.commons.util.PutResult;
import com.quanoren.auto.commons.util.http.HttpStatusCode;
import com.quanoren.commons.http.HttpResult;
import com.quanoren.commons.util.Base64Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;

/**
 * Holds no state of its own; the test context, ttsLog and log come through S3Tests, and each test
 * takes the gateway and protocol as arguments, so one instance can run every scenario against
 * different gateways and protocols.
 */
public class BasicS3ObjectNegTest extends S3Tests {

	/**
	 * The context passed here is what supplies users, buckets and generated file names to every
	 * test below.
	 */
	public BasicS3ObjectNegTest(S3TestContext s3TestContext) {
		super(s3TestContext);
	}

	/**
	 * Assertion handler for exceptions.
	 * @param actualStatusCode The actual exception's status code returned.
	 * @param expectedStatusCode The expected status code.
	 * @param operationName A string representation of the operation name for logging purposes.
	 * @param shouldTTSLog A boolean indicating if TTS Logging should be performed.
	 */
	private void handleException(int actualStatusCode, int expectedStatusCode, String operationName, boolean shouldTTSLog) {
		// The verification line is optional so that loop-based tests can log one verification for
		// a whole batch instead of one per case.
		if (shouldTTSLog) {
			ttsLog.verification("Verify the " + operationName + " operation failed with a " + expectedStatusCode + " status code.");
		}
		// Expected goes before actual so JUnit labels the two values correctly in its message; a
		// mismatch throws AssertionError and ends the test.
		Assert.assertEquals(
				"Did not receive the expected status code.",
				expectedStatusCode,
				actualStatusCode);
	}

	/**
	 * Assertion handler for exceptions.
	 * @param actualErrorCode The actual exception's error code returned.
	 * @param expectedErrorCode The expected error code.
	 * @param operationName A string representation of the operation name for logging purposes.
	 * @param shouldTTSLog A boolean indicating if TTS Logging should be performed.
	 */
	private void handleException(String actualErrorCode, String expectedErrorCode, String operationName, boolean shouldTTSLog) {
		if (shouldTTSLog) {
			ttsLog.verification("Verify the " + operationName + " operation failed with a " + expectedErrorCode + " error code.");
		}
		// If the exception carries a null error code, this fails against any non-null expected
		// code rather than throwing a NullPointerException.
		Assert.assertEquals(
				"Did not receive the expected error code.",
				expectedErrorCode,
				actualErrorCode);
	}

	/**
	 * Tests Create/Read/Update/Delete against non-existing buckets.
	 *
	 * @param s3Gateway
	 * @throws Exception
	 */
	public void testBasicObjectCrudAgainstNonExistentBucket(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol) throws Exception {

		// Constants
		int expectedStatusCode = HttpStatusCode.NOT_FOUND.getCode();
		// The name is generated but no bucket is ever created with it, so every operation here
		// that targets it expects 404.
		String nonExistentBucketName = GeneralUtils.generateBucketName("basicObjectCrudAgainstNonExistentBucket");
		// This file name is never uploaded, so Head, Get and Delete all refer to a key that was
		// never put.
		String nonExistentFileName = s3TestContext.generateFileName();
		ttsLog.summary(
				"Verify we receive a " + expectedStatusCode + " status code when performing an S3 Put, Get, Head, Put Copy and Delete Object non-existent bucket.");

		ttsLog.procedure("Create a user.");
		S3UserInterface user = s3TestContext.getOrCreateS3TestUser();

		ttsLog.procedure("Perform a Put Object on a bucket that does not exist.");
		// If the put returns normally, Assert.fail throws an AssertionError, which this
		// AmazonServiceException catch does not intercept, so an unexpected success fails the
		// test.
		try {
			s3Gateway.putObject(nonExistentBucketName, user, s3Protocol);
			Assert.fail("The put object succeeded against a nonexistent bucket");
		} catch (AmazonServiceException e) {
			handleException(e.getStatusCode(), expectedStatusCode, "Put Object", true);
		}

		ttsLog.procedure("Perform a Head Object on a bucket that does not exist.");
		try {
			s3Gateway.headObject(nonExistentFileName, nonExistentBucketName, user, s3Protocol);
			Assert.fail("The head object succeeded against a nonexistent bucket");
		} catch (AmazonServiceException e) {
			handleException(e.getStatusCode(), expectedStatusCode, "Head Object", true);
		}

		ttsLog.procedure("Perform a Get Object on a bucket that does not exist.");
		try {
			s3Gateway.getObject(nonExistentFileName, nonExistentBucketName, user, s3Protocol);
			Assert.fail("The get object succeeded against a nonexistent bucket");
		} catch (AmazonServiceException e) {
			handleException(e.getStatusCode(), expectedStatusCode, "Get Object", true);
		}

		// A real bucket is made only after the checks that need no object, because the copy cases
		// below need an existing source object.
		ttsLog.procedure("Create a bucket.");
		Bucket bucket = s3TestContext.createS3BucketForUser(
				user,
				GeneralUtils.generateBucketName("testBasicObjectCrudAgainstNonExistentBucket"));

		// Use the bucket we created to ingest an object we can use in multiple tests
		ttsLog.procedure("Put an object into the bucket.");
		// The returned PutResult supplies the file name that serves as both the copy source key
		// and the destination key below.
		PutResult putResult = s3Gateway.putObject(FileSize.SMALL, bucket.getName(), user, s3Protocol);

		ttsLog.procedure("Perform a Put Object Copy on the ingested object to a bucket that does not exist.");
		try {
			// The source bucket and object exist here and only the destination bucket is missing,
			// so the 404 concerns the destination side.
			s3Gateway.putObjectCopy(bucket.getName(), putResult, nonExistentBucketName, putResult.getFileName(), user, s3Protocol);
			Assert.fail("Put Object Copy succeeded when destination bucket did not exist.");
		} catch (AmazonServiceException e) {
			handleException(e.getStatusCode(), expectedStatusCode, "Put Object Copy", true);
		}

		ttsLog.procedure("Perform a Put Object Copy from a bucket which doesn't exist to a bucket which does.");
		try {
			// Roles are reversed: putResult still describes a real object, but the named source
			// bucket is the missing one, so the expected 404 concerns the source side.
			s3Gateway.putObjectCopy(nonExistentBucketName, putResult, bucket.getName(), putResult.getFileName(), user, s3Protocol);
			Assert.fail("Put Object Copy succeeded when source bucket did not exist.");
		} catch (AmazonServiceException e) {
			handleException(e.getStatusCode(), expectedStatusCode, "Put Object Copy", true);
		}

		ttsLog.procedure("Perform a Delete Object on a bucket that does not exist.");
		try {
			// Delete against a missing bucket expects 404, unlike a delete of a missing key in an
			// existing bucket, which the next test expects to return 204.
			s3Gateway.deleteObject(nonExistentFileName, nonExistentBucketName, user, s3Protocol);
			Assert.fail("The delete object succeeded against a nonexistent bucket");
		} catch (AmazonServiceException e) {
			handleException(e.getStatusCode(), expectedStatusCode, "Delete Object", true);
		}
	}

	/**
	 * Tests CRUD against a non-existent object. Head, Get and Put Copy should
	 * fail with a 404, while Delete should return a 204.
	 *
	 * @param s3Gateway
	 * @param s3Protocol
	 * @throws Exception
	 */
	public void testBasicObjectCrudNonExistentObject(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol) throws Exception {

		// Constants
		int expectedStatusCode = HttpStatusCode.NOT_FOUND.getCode();
		String nonExistentFileName = s3TestContext.generateFileName();
		ttsLog.summary(
				"Verify we receive the appropriate status code when performing an S3 Get, Head, Put Copy, and Delete Object on an Object that does not exist.");

		ttsLog.procedure("Create a user.");
		S3UserInterface user = s3TestContext.getOrCreateS3TestUser();

		// Unlike the previous test the bucket exists, so each 404 expected below concerns the
		// object rather than the bucket.
		ttsLog.procedure("Create a bucket.");
		Bucket bucket = s3TestContext.createS3BucketForUser(
				user,
				GeneralUtils.generateBucketName("testBasicObjectCrudNonExistentObject"));

		ttsLog.procedure("Perform a Head Object on an Object that does not exist.");
		try {
			s3Gateway.headObject(nonExistentFileName, bucket.getName(), user, s3Protocol);
			Assert.fail("The head object succeeded against a nonexistent object");
		} catch (AmazonServiceException e) {
			handleException(e.getStatusCode(), expectedStatusCode, "Head Object", true);
		}

		ttsLog.procedure("Perform a Get Object on an Object that does not exist.");
		try {
			s3Gateway.getObject(nonExistentFileName, bucket.getName(), user, s3Protocol);
			Assert.fail("The get object succeeded against a nonexistent object");
		} catch (AmazonServiceException e) {
			handleException(e.getStatusCode(), expectedStatusCode, "Get Object", true);
		}

		ttsLog.procedure("Perform a Put Object Copy on an Object that does not exist");
		// This PutResult is built locally and never uploaded, so putObjectCopy gets a source whose
		// key does not exist in the bucket; the destination key is another freshly generated name.
		PutResult nonExistentPutResult = new PutResult(nonExistentFileName, new DataStreamer(FileSize.SMALL), "", null);
		try {
			s3Gateway.putObjectCopy(bucket.getName(), nonExistentPutResult, bucket.getName(), s3TestContext.generateFileName(), user, s3Protocol);
			Assert.fail("Put Object Copy succeeded when the file did not exist.");
		} catch (AmazonServiceException e) {
			handleException(e.getStatusCode(), expectedStatusCode, "Put Object Copy", true);
		}

		ttsLog.procedure("Perform a Delete Object on an Object that does not exist.");
		// Deleting a missing key is expected to succeed with 204, so expectedStatusCode is
		// reassigned and the HTTP variant is used to read the response code instead of catching an
		// exception.
		expectedStatusCode = HttpStatusCode.NO_CONTENT.getCode();
		HttpResult deleteResult = s3Gateway.deleteObjectWithHTTP(nonExistentFileName, bucket.getName(), user, s3Protocol);
		// handleException is reused here as a plain equality check on a successful response.
		handleException(deleteResult.getResponseCode(), expectedStatusCode, "Delete Object", true);
	}

	/**
	 * Negative test that will attempt to perform CRUD against buckets the user
	 * does not own. All actions should fail with a 403
	 *
	 * @param s3Gateway
	 * @param s3Protocol
	 * @throws Exception
	 */
	public void testBasicObjectCrudAgainstNonOwnedBucket(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol) throws Exception {

		// Constants
		int expectedStatusCode = HttpStatusCode.FORBIDDEN.getCode();
		ttsLog.summary(
				"Verify that performing a S3 Put, Get, Head, Put Copy, and Delete Object operation against a bucket the user does not own fail with a "
				+ expectedStatusCode + " status code.");

		ttsLog.procedure("Create a user.");
		// createNewS3User is used rather than getOrCreateS3TestUser so that the bucket owner is a
		// separate account from the test user fetched later.
		S3UserInterface otherUser = s3TestContext.createNewS3User();

		// Create a bucket with this user
		ttsLog.procedure("Create a bucket with that user.");
		// This bucket is created through the gateway as the other user, not through the context
		// helper that builds the test user's own bucket later.
		Bucket nonOwnedBucket = s3Gateway.createBucket(otherUser, s3Protocol);

		// Create an object in that bucket owned by this user
		ttsLog.procedure("Create an object into the bucket.");
		// The object is kept for the later copy that tries to read another user's object.
		PutResult nonOwnedObject = s3Gateway.putObject(nonOwnedBucket.getName(), otherUser, s3Protocol);

		// Create a second user
		ttsLog.procedure("Create a second user.");
		S3UserInterface testUser = s3TestContext.getOrCreateS3TestUser();

		ttsLog.procedure("Perform a Put Object operation from the second user on the bucket.");
		try {
			// Every cross-account attempt expects 403, including Head and Get on freshly generated
			// keys that were never put, so the permission refusal is expected to take precedence
			// over a 404 for the missing key.
			s3Gateway.putObject(nonOwnedBucket.getName(), testUser, s3Protocol);
			Assert.fail("Put was successful on a bucket the user didn't own.");
		} catch (AmazonServiceException e) {
			handleException(e.getStatusCode(), expectedStatusCode, "Put Object", true);
		}

		// Try HEAD
		ttsLog.procedure("Perform a Head Object operation from the second user on the bucket.");
		try {
			s3Gateway.headObject(s3TestContext.generateFileName(), nonOwnedBucket.getName(), testUser, s3Protocol);
			Assert.fail("Head was successful on a bucket the user didn't own.");
		} catch (AmazonServiceException e) {
			handleException(e.getStatusCode(), expectedStatusCode, "Head Object", true);
		}

		// Try GET
		ttsLog.procedure("Perform a Get Object operation from the second user on the bucket.");
		try {
			s3Gateway.getObject(s3TestContext.generateFileName(), nonOwnedBucket.getName(), testUser, s3Protocol);
			Assert.fail("Get was successful on a bucket the user didn't own.");
		} catch (AmazonServiceException e) {
			handleException(e.getStatusCode(), expectedStatusCode, "Get Object", true);
		}

		ttsLog.procedure("Create a bucket with the second user.");
		// The second user's own bucket supplies a source object that user can read, so the next
		// copy can fail only on the destination.
		Bucket ownedBucket = s3TestContext.createS3BucketForUser(
				testUser,
				GeneralUtils.generateBucketName("testBasicObjectCrudAgainstNonOwnedBucket"));

		// Use the bucket we created to ingest an object we can use in multiple tests
		ttsLog.procedure("Put an object into the bucket created by the second user.");
		PutResult putResult = s3Gateway.putObject(ownedBucket.getName(), testUser, s3Protocol);

		ttsLog.procedure("Perform a Put Object Copy operation attempting to put the object created by the second user into the first user's bucket.");
		try {
			// The source is the test user's own object; only writing into the other user's bucket
			// should be refused.
			s3Gateway.putObjectCopy(ownedBucket.getName(), putResult, nonOwnedBucket.getName(), putResult.getFileName(), testUser, s3Protocol);
			Assert.fail("The second user was able to copy an object into the first user's bucket.");
		} catch (AmazonServiceException e) {
			handleException(e.getStatusCode(), expectedStatusCode, "Put Object Copy", true);
		}

		ttsLog.procedure("Have the second user perform a Put Object Copy operation attempting to put an object owned by the first user into the bucket owned by the second user.");
		try {
			// Here the source is the first user's object and the destination is the test user's
			// own bucket, so only the read side lacks permission; the source key is reused as the
			// destination key.
			s3Gateway.putObjectCopy(nonOwnedBucket.getName(), nonOwnedObject, ownedBucket.getName(), nonOwnedObject.getFileName(), testUser, s3Protocol);
			Assert.fail("The second user was able to copy an object belonging to the first user.");
		} catch (AmazonServiceException e) {
			handleException(e.getStatusCode(), expectedStatusCode, "Put Object Copy", true);
		}

		// Try DELETE
		ttsLog.procedure("Perform a Delete Object operation from the second user on the bucket.");
		try {
			// A delete of a missing key in a bucket the user does not own expects 403, whereas the
			// same delete in an owned bucket expects 204 in testBasicObjectCrudNonExistentObject.
			s3Gateway.deleteObject(s3TestContext.generateFileName(), nonOwnedBucket.getName(), testUser, s3Protocol);
			Assert.fail("Delete was successful on a bucket the user didn't own.");
		} catch (AmazonServiceException e) {
			handleException(e.getStatusCode(), expectedStatusCode, "Delete Object", true);
		}
	}

	/**
	 * This tests ingesting an object and passing a corrupted content md5 header
	 *
	 * @param s3Gateway
	 * @param s3Protocol
	 * @throws Exception
	 */
	public void testPutObjectWithCorruptedHash(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol) throws Exception {

		// Constants
		String expectedErrorCode = "BadDigest";
		int expectedStatusCode = HttpStatusCode.BAD_REQUEST.getCode();
		ttsLog.summary(
				"Verify we receive a \'"
				+ expectedStatusCode
				+ "\' status code and a \'"
				+ expectedErrorCode
				+ "\' error code when performing an S3 Put Object with a corrupted Content-MD5 headers.");

		ttsLog.procedure("Create a user.");
		S3UserInterface user = s3TestContext.getOrCreateS3TestUser();

		ttsLog.procedure("Create a bucket.");
		Bucket bucket = s3TestContext.createS3BucketForUser(
				user,
				GeneralUtils.generateBucketName("testPutObjectWithCorruptedHash"));

		ttsLog.procedure("Perform a Put Object with a corrupted Content-MD5 header.");
		try {
			// The gateway method is expected to send a Content-MD5 that is well formed but does
			// not match the body, hence BadDigest here, as opposed to InvalidDigest for the
			// malformed headers in testPutObjectWithInvalidHash.
			s3Gateway.putObjectWithCorruptedHash(bucket.getName(), user, s3Protocol);
			Assert.fail("Put Object was successful with corrupted hash.");
		} catch (AmazonServiceException e) {
			// Status is checked first; if it differs, the assertion throws and the error code
			// check never runs.
			handleException(e.getStatusCode(), expectedStatusCode, "Put Object", true);
			handleException(e.getErrorCode(), expectedErrorCode, "Put Object", true);
		}
	}

	/**
	 * This tests ingesting an object and passing an invalid content md5 header
	 *
	 * @param s3Gateway
	 * @param s3Protocol
	 * @throws Exception
	 */
	public void testPutObjectWithInvalidHash(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol) throws Exception {

		// Constants
		String expectedErrorCode = "InvalidDigest";
		int expectedStatusCode = HttpStatusCode.BAD_REQUEST.getCode();

		// Let's get a correct hash for a small file and use that to alter for our negative tests
		DataStreamer dataStream = new DataStreamer(FileSize.SMALL);
		// The correct hash is taken from a separate SMALL streamer and Base64-encoded, the form
		// used in the header, so each variant below differs from a valid header by one controlled
		// change.
		String correctHash = Base64Utils.encodeAsString(dataStream.getMessageDigestArray());

		ttsLog.summary(
				"Verify we receive a \'"
				+ expectedStatusCode
				+ "\' status code and an \'"
				+ expectedErrorCode
				+ "\' error code when performing an S3 Put Object with an invalid Content-MD5 headers.");

		ttsLog.procedure("Create a user.");
		S3UserInterface user = s3TestContext.getOrCreateS3TestUser();

		ttsLog.procedure("Create a bucket.");
		Bucket bucket = s3TestContext.createS3BucketForUser(
				user,
				GeneralUtils.generateBucketName("testPutObjectWithInvalidHash"));

		// Cases are gathered first and sent in one loop later; the procedure lines below describe
		// each case as it is added, not as it is sent.
		ArrayList<String> invalidHashes = new ArrayList<String>();

		ttsLog.procedure("Perform a Put Object with a Content-MD5 header with an invalid length.");
		// A single character is not a legal Base64 length, which must be a multiple of four.
		String invalidHashToAdd = "a";
		invalidHashes.add(invalidHashToAdd);

		ttsLog.procedure("Perform a Put Object with a Content-MD5 header with more than two padding characters");
		// Drops the last three characters and appends three '=' signs, so the length stays the
		// same; for a 24-character hash, 21 characters are kept plus '===', one padding character
		// more than Base64 allows.
		invalidHashToAdd = correctHash.substring(0, correctHash.length() - 3) + "===";
		invalidHashes.add(invalidHashToAdd);

		/* Let's test a variety of invalid characters, both replacing the first character of the hash
		 * with an invalid character, as well as prepending an invalid character. These should all fail.
		 */
		ArrayList<Character> invalidChars = S3TestingUtils.getInvalidMd5HashCharacters();
		// Each invalid character yields two cases, so with n characters the list ends with 2 + 2n
		// entries.
		for (Character invalidChar: invalidChars) {
			ttsLog.procedure("Perform a Put Object with a Content-MD5 header containing the invalid character '%s'", invalidChar);
			// Replacing the first character keeps the length equal to the correct hash, so only
			// the character set is wrong.
			invalidHashToAdd = invalidChar + correctHash.substring(1);
			invalidHashes.add(invalidHashToAdd);

			ttsLog.procedure("Perform a Put Object with a Content-MD5 header containing an extra  invalid character '%s'", invalidChar);
			// Prepending makes the value one character longer than the correct hash, combining an
			// invalid character with a wrong length.
			invalidHashToAdd = invalidChar + correctHash;
			invalidHashes.add(invalidHashToAdd);
		}

		// These two verification lines stand for every case, which is why handleException is
		// called with logging off inside the loop.
		ttsLog.verification("Verify all invalid hashes return a status code " + expectedStatusCode + " from the Put Object.");
		ttsLog.verification("Verify all invalid hashes return an error code " + expectedErrorCode + " from the Put Object.");
		for (String invalidHash : invalidHashes) {
			log.info("Performing a Put Object with the invalid hash: '%s'", invalidHash);
			// A new streamer is built for each attempt instead of reusing the one the correct hash
			// came from or the previous iteration's.
			dataStream = new DataStreamer(FileSize.SMALL);
			try {
				s3Gateway.putObjectWithInvalidHash(bucket.getName(), user, s3Protocol, invalidHash, dataStream);
				// The message names the hash so that a failure identifies the case that was
				// accepted.
				Assert.fail("Put Object was successful with invalid hash: '" + invalidHash + "'");
			} catch (AmazonServiceException e) {
				log.info("Verifying the correct status code was received for put object with hash '%s'", invalidHash);
				handleException(e.getStatusCode(), expectedStatusCode, "Put Object", false);
				log.info("Verifying the correct error code was received for put object with hash '%s'", invalidHash);
				handleException(e.getErrorCode(), expectedErrorCode, "Put Object", false);
			}
		}
	}

	/**
	 * This tests performing a PUT Object Copy on the same source and 
	 * destination objects without setting the REPLACE header
	 *
	 * @param s3Gateway
	 * @param s3Protocol
	 * @throws Exception
	 */
	public void testPutObjectCopyOnOriginalObjectWithoutReplaceHeader(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol) throws Exception {

		// Constants
		String expectedErrorCode = "InvalidRequest";
		int expectedStatusCode = HttpStatusCode.BAD_REQUEST.getCode();
		// The metadata-directive header and its value appear only in log text; the copy call below
		// is not given either of them.
		String replaceHeader = "x-amz-metadata-directive";
		String replaceHeaderValue = "REPLACE";

		ttsLog.summary(
				"Verify we receive a \'"
				+ expectedStatusCode
				+ "\' status code and an \'"
				+ expectedErrorCode
				+ "\' error code when performing an S3 Put Object copy onto the original object without setting the "
				+ replaceHeader
				+ " header to "
				+ replaceHeaderValue);

		ttsLog.procedure("Create a user.");
		S3UserInterface user = s3TestContext.getOrCreateS3TestUser();

		ttsLog.procedure("Create a bucket.");
		Bucket bucket = s3TestContext.createS3BucketForUser(
				user,
				GeneralUtils.generateBucketName("testPutObjectCopyOnOriginalObjectWithoutReplaceHeader"));

		ttsLog.procedure("Put an object into the bucket.");
		PutResult putResult = s3Gateway.putObject(bucket.getName(), user, s3Protocol);

		ttsLog.verification("Verify the object has been put into the object.");
		// headObject is called only for its side effect of throwing if the object is absent,
		// confirming the put before the copy; its result is not kept.
		s3Gateway.headObject(putResult.getFileName(), bucket.getName(), user, s3Protocol);

		ttsLog.procedure("Perform a Put Object Copy with the source and destination set to the location of the ingested object without setting the " + replaceHeader + " to " + replaceHeaderValue + ".");
		try {
			// Source and destination bucket and key are identical and no REPLACE directive is
			// passed, so the copy is a request onto itself with nothing changed.
			s3Gateway.putObjectCopy(
					bucket.getName(),
					putResult,
					bucket.getName(),
					putResult.getFileName(),
					user,
					s3Protocol);
			Assert.fail("Succesfully copied object to itself without the " + replaceHeader + " header being set to " + replaceHeaderValue);
		} catch (AmazonS3Exception e1) {
			handleException(e1.getStatusCode(), expectedStatusCode, "Put Object Copy", true);
			handleException(e1.getErrorCode(), expectedErrorCode, "Put Object Copy", true);
		}
	}

	/**
	 * Test Put Object with a size larger than maxObjectSize, should fail with
	 * status code 400
	 *
	 * @param s3Gateway
	 * @param s3Protocol
	 * @throws Exception
	 */
	public void testPutObjectLargerThanMaxSize(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol, long maxObjectSize) throws Exception {

		// Change the internal state of the gateway to not calculate MD5 hash, until this test is done
		boolean shouldCalculateMD5Hash = S3Gateway.getShouldCalculateMD5Hash();
		// The setting goes through a static method on S3Gateway, so it is not tied to the
		// s3Gateway argument; the saved value is restored in finally even when an assertion or
		// exception ends the test early.
		S3Gateway.setShouldCalculateMD5Hash(false);
		try {
			putObjectLargerThanMaxSize(s3Gateway, s3Protocol, maxObjectSize);
		} finally {
			S3Gateway.setShouldCalculateMD5Hash(shouldCalculateMD5Hash);
		}
	}

	/**
	 * Puts one byte more than the limit: for a maxObjectSize of 1000 the put is 1001 bytes. A
	 * maxObjectSize of Long.MAX_VALUE would wrap fileSize to a negative number.
	 */
	private void putObjectLargerThanMaxSize(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol, long maxObjectSize) throws Exception {

		// The file size should be greater than the max
		long fileSize = maxObjectSize + 1;

		// Constants
		int expectedStatusCode = HttpStatusCode.BAD_REQUEST.getCode();
		ttsLog.summary(
				"Verify we receive a " + expectedStatusCode + " status code when performing"
				+ " a PUT Object operation where object size > "
				+ GeneralUtils.convertBytesToHumanReadable(fileSize));

		ttsLog.procedure("Create a user.");
		S3UserInterface user = s3TestContext.getOrCreateS3TestUser();

		ttsLog.procedure("Create a bucket.");
		Bucket bucket = s3TestContext.createS3BucketForUser(
				user,
				GeneralUtils.generateBucketName("testPutObjectLargerThanMaxSize"));

		ttsLog.procedure("Perform a Put Object operation where object size > " + GeneralUtils.convertBytesToHumanReadable(fileSize));
		try {
			// The long-size putObject overload is used here, instead of the FileSize overload used
			// elsewhere, so the request size follows maxObjectSize exactly.
			s3Gateway.putObject(fileSize, bucket.getName(), user, s3Protocol);
			Assert.fail("Put object of size > " + GeneralUtils.convertBytesToHumanReadable(fileSize) + " succeeded when it should not have");
		} catch (AmazonServiceException e) {
			// Verify status code is 400
			handleException(e.getStatusCode(), expectedStatusCode, "Put Object", true);
		}
	}

	/**
	 * This tests ingesting an object with an x-amz-date header skewed too far from the current time
	 *
	 * @param s3Gateway
	 * @param s3Protocol
	 * @throws Exception
	 */
	public void testPutObjectOverMaxTimeSkew(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol) throws Exception {

		// Constants
		String expectedErrorCode = "RequestTimeTooSkewed";
		int expectedStatusCode = HttpStatusCode.FORBIDDEN.getCode();

		// One 1000-byte streamer is shared by every attempt in the loop below.
		DataStreamer dataStream = new DataStreamer(1000L);

		ttsLog.summary(
				"Verify we receive a \'"
				+ expectedStatusCode
				+ "\' status code and a \'"
				+ expectedErrorCode
				+ "\' error code when performing an S3 Put Object with a amz-date header with too much time skew.");

		ttsLog.procedure("Create a user.");
		S3UserInterface user = s3TestContext.getOrCreateS3TestUser();

		ttsLog.procedure("Create a bucket.");
		Bucket bucket = s3TestContext.createS3BucketForUser(
				user,
				GeneralUtils.generateBucketName("testPutObjectOverMaxTimeSkew"));

		ttsLog.procedure("Perform a Put Object operation where time skew > 90000");
		// Skews in minutes: 20, -20, 1440 (24 hours), -1440 written in two ways, 14400 (10 days)
		// and -14400, so each size is tried both ahead of and behind the current time.
		int[] invalidMinuteSkews = new int[]
		{
			20,
		 	-20,
		 	(int) TimeUnit.HOURS.toMinutes(24),
		 	(int) -TimeUnit.HOURS.toMinutes(24),
		 	(int) TimeUnit.HOURS.toMinutes(-24),
		 	(int) TimeUnit.DAYS.toMinutes(10),
		 	(int) -TimeUnit.DAYS.toMinutes(10)
		};

		ttsLog.verification("Verify all puts with request time greater than the max skew return a status code " + expectedStatusCode + " from the Put Object.");
		ttsLog.verification("Verify all puts with request time greater than the max skew return an error code " + expectedErrorCode + " from the Put Object.");
		for (int invalidSkew : invalidMinuteSkews) {
			log.info("Performing a Put Object with the invalid time skew in minutes: '%d'", invalidSkew);
			// A fresh GMT calendar per iteration anchors the skew to the moment of each attempt,
			// so the time spent on earlier attempts is not added to later ones; for -20 the header
			// is 20 minutes before now.
			Calendar requestTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);
			requestTime.add(Calendar.MINUTE, invalidSkew);
			// AWS DateUtils formats the time in RFC 822, so each header is well formed and only
			// its time value is out of range.
			String amzDateString = DateUtils.formatRFC822Date(requestTime.getTime());

			try {
				s3Gateway.putObjectWithAmzDate(bucket.getName(), user, s3Protocol, amzDateString, dataStream);
				Assert.fail("Put Object was successful with invalid x-amz-date: '" + amzDateString + "'");
			} catch (AmazonServiceException e) {
				log.info("Verifying the correct status code was received for put object with x-amz-date '%s'", amzDateString);
				handleException(e.getStatusCode(), expectedStatusCode, "Put Object", false);
				log.info("Verifying the correct error code was received for put object with x-amz-date '%s'", amzDateString);
				handleException(e.getErrorCode(), expectedErrorCode, "Put Object", false);
			}
		}
	}

	/**
	 * This tests attempting to put an object with an invalid date in an amz-date header
	 *
	 * @param s3Gateway
	 * @param s3Protocol
	 * @throws Exception
	 */
	public void testPutObjectWithInvalidAmzDateHeader(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol) throws Exception {

		// Constants
		String expectedErrorCode = "MalformedXML";
		int expectedStatusCode = HttpStatusCode.BAD_REQUEST.getCode();

		// As in the skew test, one 1000-byte streamer is shared by every attempt in the loop.
		DataStreamer dataStream = new DataStreamer(1000L);

		ttsLog.summary(
				"Verify we receive a \'"
				+ expectedStatusCode
				+ "\' status code and a \'"
				+ expectedErrorCode
				+ "\' error code when performing an S3 Put Object with a amz-date header with an incorrect format.");

		ttsLog.procedure("Create a user.");
		S3UserInterface user = s3TestContext.getOrCreateS3TestUser();

		ttsLog.procedure("Create a bucket.");
		Bucket bucket = s3TestContext.createS3BucketForUser(
				user,
				GeneralUtils.generateBucketName("testPutObjectWithInvalidAmzDateHeader"));

		ttsLog.procedure("Perform a Put Object operation where amz-date header is invalid format");
		// Three strings that are not in the RFC 822 form the skew test produces, so the failure is
		// expected to come from parsing rather than from the time value.
		String[] invalidDates = new String[]
		{
			"20120325T120000Z",
			"Wed, 14 Jan 2015 18:15:16+000",
			"not a date"
		};

		ttsLog.verification("Verify all puts with an invalid x-amz-date request time return a status code " + expectedStatusCode + " from the Put Object.");
		ttsLog.verification("Verify all puts with an invalid x-amz-date request return an error code " + expectedErrorCode + " from the Put Object.");
		for (String amzDateString : invalidDates) {
			log.info("Performing a Put Object with the invalid date: '%s'", amzDateString);

			try {
				// Each date goes through the same gateway method as the skew test, so the two
				// tests differ only in the header string.
				s3Gateway.putObjectWithAmzDate(bucket.getName(), user, s3Protocol, amzDateString, dataStream);
				Assert.fail("Put Object was successful with invalid x-amz-date: '" + amzDateString + "'");
			} catch (AmazonServiceException e) {
				log.info("Verifying the correct status code was received for put object with x-amz-date '%s'", amzDateString);
				handleException(e.getStatusCode(), expectedStatusCode, "Put Object", false);
				log.info("Verifying the correct error code was received for put object with x-amz-date '%s'", amzDateString);
				handleException(e.getErrorCode(), expectedErrorCode, "Put Object", false);
			}
		}
	}
}
