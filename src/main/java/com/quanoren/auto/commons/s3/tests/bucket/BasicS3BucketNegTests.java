package com.quanoren.auto.commons.s3.tests.bucket;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.Bucket;
import com.quanoren.auto.commons.s3.BasicS3GatewayInterface;
import com.quanoren.auto.commons.s3.S3Protocol;
import com.quanoren.auto.commons.s3.S3TestingUtils;
import com.quanoren.auto.commons.s3.S3UserInterface;
import com.quanoren.auto.commons.s3.tests.S3TestContext;
import com.quanoren.auto.commons.util.GeneralUtils;
import com.quanoren.auto.commons.util.http.HttpStatusCode;
import com.quanoren.commons.http.HttpResult;

import java.util.ArrayList;

import org.junit.Assert;

/**
 * This class contains negative test cases for basic S3 bucket operations.
 */

public class BasicS3BucketNegTests extends S3Tests {

    /**
     * This is the constructor for the basic S3 bucket negative tests.
     * @param s3TestContext This contains framework specific code and logging code to be used by the tests within this class.
     */
    public BasicS3BucketNegTests(S3TestContext s3TestContext) {
        super(s3TestContext);
    }

    /**
     * This is a helper method to handle logging and verifying the response of an S3 operation when an exception is
     * thrown.
     * @param e actual exception returned
     * @param expectedErrorCode Expected error code in the exception
     * @param expectedStatusCode Expected status code in the exception
     * @param operationName the operation that threw the exception
     * @param shouldTTSLog indicates if the exception verification steps should be logged to TTS.
     */
    private void handleAmazonException(AmazonS3Exception e,
                                         String expectedErrorCode,
                                         int expectedStatusCode,
                                         String operationName,
                                         boolean shouldTTSLog) {
        // TTS Actions
        if (shouldTTSLog) {
            // Only the TTS log depends on the flag; the assertions below always run.
            ttsLogException(operationName, expectedErrorCode, expectedStatusCode);
        }
        //Test Actions / verify the various fields in the exception.
        Assert.assertEquals("Did not receive the expected status code.",
                                                                expectedStatusCode,
                                                                e.getStatusCode());
        Assert.assertEquals    ("Did not receive the expected error code.",
                                                                expectedErrorCode,
                                                                e.getErrorCode());
        // Each assertion stops at the first mismatch, so status code failures are reported before
        // error code failures.
        Assert.assertNotNull   ("No request id was returned in the error response",
                                                                e.getRequestId());
        Assert.assertNotNull   ("No message was returned in the error response",
                                                                e.getMessage());
        Assert.assertNotNull   ("No Host Id was returned in the error response",
                                                                e.getExtendedRequestId());
    }

    /**
     * This is a helper method which logs exception verification information for TTS.
     * @param operationName the operation that threw the exception
     * @param expectedErrorCode Expected error code in the exception
     * @param expectedStatusCode Expected status code in the exception
     */
    private void ttsLogException(String operationName, String expectedErrorCode, int expectedStatusCode) {
        ttsLog.verification("Verify that the " + operationName + " operation failed with a " + expectedStatusCode + " status code.");
        ttsLog.verification("Verify that the " + operationName + " operation failed with a " + expectedErrorCode + " error code.");
        ttsLog.verification("Verify the error response contained an Error Message.");
        ttsLog.verification("Verify the error response contained a Request Id.");
        ttsLog.verification("Verify the error response contained a Host Id.");
    }

    /**
     * This negative test tests that basic bucket GET (get number of objects), DELETE and HEAD bucket operations
     * cannot be performed on a non-existent bucket. The following errors are expected:
     *
     * <li/>A 404 status code and NoSuchBucket when performing Get or Delete Bucket on a non-existent bucket.
     * <li/>A 404 status code when performing Head Bucket on a non-existent bucket.
     *
     */
    public void testBasicBucketCrudWithNonExistentBucket(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol)
        throws Exception {

        int expectedStatusCode;
        String expectedErrorCode;
        // A generated unique name is used so the bucket should not exist on the server.
        String nonExistentBucketName = GeneralUtils.generateBucketName("basicBucketCrudWithNonExistentBucket");
        HttpResult result;

        // Summary
        expectedStatusCode = HttpStatusCode.NOT_FOUND.getCode();
        ttsLog.summary("Verify Delete and Head bucket when bucket does not exist, get a status code " + expectedStatusCode);

        // Procedure/Actions
        ttsLog.procedure("Create a user.");
        S3UserInterface user = s3TestContext.getOrCreateS3TestUser();

        ttsLog.procedure("Delete a non-existent bucket.");
        try { // Try the delete bucket
            s3Gateway.deleteBucket(nonExistentBucketName, user , s3Protocol);
            // Assert.fail throws AssertionError, which the AmazonS3Exception catch does not
            // handle, so a success ends the test.
            Assert.fail("The bucket was deleted even though it shouldn't have existed.");
        } catch(AmazonS3Exception e) {
            // Actions
            expectedErrorCode = "NoSuchBucket";
            handleAmazonException(e, expectedErrorCode, expectedStatusCode, "Delete Bucket", true);
        }

        ttsLog.procedure("Perform head on non-existing bucket.");
        // Head bucket gives back an HttpResult rather than throwing, so only the status code can
        // be checked; a HEAD response has no body with an error code.
        result = s3Gateway.headBucket(nonExistentBucketName, user, s3Protocol);
        // Verifications
        ttsLog.verification("Verify the head result returned a " + expectedStatusCode + " status code.");
        Assert.assertEquals("Did not receive the expected status code.",
                                                                expectedStatusCode,
                                                                result.getResponseCode());

        ttsLog.procedure("Perform a Get bucket on a non-existing bucket.");
        // Actions
        try { // Try the get bucket
            s3Gateway.getNumberOfObjects(nonExistentBucketName, user, s3Protocol);
            Assert.fail("The get bucket was successful on a bucket which shouldn't have existed.");
        } catch (AmazonS3Exception e) {
            // Verifications
            expectedErrorCode = "NoSuchBucket";
            handleAmazonException(e, expectedErrorCode, expectedStatusCode, "Get Bucket", true);
        }
    }

    /**
     * This negative test tests that if a bucket is owned by a different user, basic bucket operations
     * cannot be performed.
     * The following errors are expected:
     *
     * <li/>a 403 status code when performing Get Bucket, Head Bucket and Delete Bucket.
     * <li/>a 409 status code and BucketAlreadyExists when attempting to create a bucket with the same name.
     *
     */
    public void testBasicBucketCrudAgainstNonOwnedBucket(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol)
        throws Exception {

        int expectedStatusCode = HttpStatusCode.FORBIDDEN.getCode();
        String expectedErrorCode = "AccessDenied";
        HttpResult result;

        ttsLog.summary("Verify that when a user attempts an S3 Put, Get, Head, or Delete Bucket " +
                                "operation against a bucket the user doesn't own a " + expectedStatusCode + " status code and a " + expectedErrorCode + " are returned." );

        // Procedures
        ttsLog.procedure("Create a user.");
        // A new user is needed here because this user must differ from the shared test user
        // obtained below.
        S3UserInterface otherUser = s3TestContext.createNewS3User();

        ttsLog.procedure("Create a bucket with that user.");
        Bucket nonOwnedBucket = s3Gateway.createBucket(otherUser, s3Protocol);

        ttsLog.procedure("Create a second user.");
        S3UserInterface user = s3TestContext.getOrCreateS3TestUser();

        // Actions
        ttsLog.procedure("Have the second user perform a get bucket using the same name as the bucket owned by the first user.");
        try {
            s3Gateway.getNumberOfObjects(nonOwnedBucket.getName(), user, s3Protocol);
            Assert.fail("The get bucket was successful against a bucket the user didn't own.");
        } catch(AmazonS3Exception e) {
            // Verifications
            handleAmazonException(e, expectedErrorCode, expectedStatusCode, "Get Bucket", true);
        }

        // Actions
        ttsLog.procedure("Have the second user perform a head bucket using the same name as the bucket owned by the first user.");
        result = s3Gateway.headBucket(nonOwnedBucket.getName(), user, s3Protocol);
        // Verifications
        ttsLog.verification("Verify the head result returned a " + expectedStatusCode + " status code.");
        Assert.assertEquals("Did not receive the expected status code.",
                                                                                expectedStatusCode,
                                                                                result.getResponseCode());

        // Actions
        ttsLog.procedure("Have the second user perform a delete bucket using the same name as the bucket owned by the first user.");
        try { // Try the delete bucket
            s3Gateway.deleteBucket(nonOwnedBucket.getName(), user , s3Protocol);
            Assert.fail("The delete bucket was successful against a bucket the user didn't own.");
        } catch(AmazonS3Exception e) {
            // Verifications
            handleAmazonException(e, expectedErrorCode, expectedStatusCode, "Delete Bucket", true);
        }

        ttsLog.procedure("Have the second user perform a put bucket using the same name as the bucket owned by the first user.");
        // 409 is expected not the normal 403
        expectedStatusCode = HttpStatusCode.CONFLICT.getCode();
        expectedErrorCode = "BucketAlreadyExists";
        try { // Try the put bucket
            s3Gateway.createBucket(nonOwnedBucket.getName(), user , s3Protocol);
            Assert.fail("The put bucket was successful against a bucket the user didn't own.");
        } catch(AmazonS3Exception e) {
            // Verifications
            handleAmazonException(e, expectedErrorCode, expectedStatusCode, "Put Bucket", true);
        }
    }

    /**
     * This negative testcase tests that if a user has been deleted, basic bucket operations can't be run.
     * A user does NOT have to have any buckets for this test.<br/>
     * The following errors are expected:
     *
     * <li/>403 status and InvalidAccessKeyId when performing a GetNumberObjects or Delete Bucket operation with a deleted user.
     * <li/>403 status when performing a Head Bucket operation with a deleted user.
     * <li/>403 status and InvalidAccessKeyId when performing a Put Bucket operation with a deleted user.
     *
     */
    public void testBasicBucketCrudWithDeletedUser(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol) throws Exception {

        int expectedStatusCode = HttpStatusCode.FORBIDDEN.getCode();
        String expectedErrorCode = "InvalidAccessKeyId";
        HttpResult result;

        ttsLog.summary("Verify that when a user attempts an S3 Put, Get, Head, or Delete Bucket operations with a " +
                             "deleted user a " + expectedErrorCode + " error code and " + expectedStatusCode +
                             " status code are returned.");

        // Procedures
        ttsLog.procedure("Create a user.");
        S3UserInterface user = s3TestContext.createNewS3User();

        // Actions
        ttsLog.procedure("Delete that user.");
        // The user's access key is no longer valid, so every request below should be rejected with
        // InvalidAccessKeyId whether or not the bucket exists.
        s3TestContext.deleteUser(user);

        // Actions
        ttsLog.procedure("Perform a Put Bucket operation with the deleted user.");
        try { // Try the put bucket
            s3Gateway.createBucket(user, s3Protocol);
            Assert.fail("The put bucket was successful with a deleted user.");
        } catch(AmazonS3Exception e) {
            // Verifications
            handleAmazonException(e, expectedErrorCode, expectedStatusCode, "Put Bucket", true);
        }

        // Actions
        ttsLog.procedure("Perform a Get Bucket operation with the deleted user.");
        try { // Try the get bucket
            // A fresh name is made for each step; the credentials are rejected before the bucket
            // is looked up.
            s3Gateway.getNumberOfObjects(GeneralUtils.generateBucketName("basicBucketCrudWithDeletedUser"), user, s3Protocol);
            Assert.fail("The get bucket was successful with a deleted user.");
        } catch(AmazonS3Exception e) {
            // Verifications
            handleAmazonException(e, expectedErrorCode, expectedStatusCode, "Get Bucket", true);
        }

        // Actions
        ttsLog.procedure("Perform a Head Bucket operation with the deleted user.");
        result = s3Gateway.headBucket(GeneralUtils.generateBucketName("basicBucketCrudWithDeletedUser"), user, s3Protocol);
        // Verifications
        ttsLog.verification("Verify the head result returned a " + expectedStatusCode + " status code.");
        Assert.assertEquals("Did not receive the expected status code.",
                                                                        expectedStatusCode,
                                                                        result.getResponseCode());

        // Actions
        ttsLog.procedure("Perform a Delete Bucket operation with the deleted user.");
        try { // Try the delete bucket
            s3Gateway.deleteBucket(GeneralUtils.generateBucketName("basicBucketCrudWithDeletedUser"), user , s3Protocol);
            Assert.fail("The delete bucket was successful with a deleted user.");
        } catch(AmazonS3Exception e) {
            // Verifications
            handleAmazonException(e, expectedErrorCode, expectedStatusCode, "Delete Bucket", true);
        }
    }

    /**
     * This negative test ensures that a bucket must be empty in order to be deleted.
     * The following errors are expected:
     *
     * <li/>409 status and BucketNotEmpty when performing a Delete Bucket operation with an non-empty bucket.
     *
     */
    public void testDeleteNonEmptyBucket(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol) throws Exception {

        int expectedStatusCode = HttpStatusCode.CONFLICT.getCode();
        String expectedErrorCode = "BucketNotEmpty";

        ttsLog.summary("Verify bucket must be empty in order to perform the DELETE bucket.");

        ttsLog.procedure("Create a user");
        S3UserInterface user = s3TestContext.getOrCreateS3TestUser();

        ttsLog.procedure("Create a bucket.");
        Bucket bucket = s3TestContext.createS3BucketForUser(user, GeneralUtils.generateBucketName("testDeleteNonEmptyBucket"));

        ttsLog.procedure("Ingest an object in the bucket.");
        // Needs at least one object so the delete meets a non-empty bucket.
        s3Gateway.putObject(bucket.getName(), user, s3Protocol);

        ttsLog.procedure("Attempt to delete the bucket.");
        try { // Try the delete bucket
            s3Gateway.deleteBucket(bucket.getName(), user, s3Protocol);
            Assert.fail("The bucket was deleted even though it was not empty.");
        } catch (AmazonS3Exception e) {
            // Verifications
            handleAmazonException(e, expectedErrorCode, expectedStatusCode, "Delete Bucket", true);
        }
    }

    /**
     * This is a negative test which ensures that a user cannot PUT more than the maximum
     * number of allowable buckets.
     *
     * The following errors are expected:
     *
     * <li/>400 status and InvalidRequest when performing a Put Bucket.
     *
     */
    public void testPutTooManyBuckets(BasicS3GatewayInterface s3Gateway, int maxNumberOfAllowableBuckets) throws Exception {

        int expectedStatusCode = HttpStatusCode.BAD_REQUEST.getCode();
        String expectedErrorCode = "InvalidRequest";

        // This message and the one below name 100 however large maxNumberOfAllowableBuckets really
        // is.
        ttsLog.summary("Verify user cannot PUT more than 100 buckets");

        ttsLog.procedure("Create a user.");
        S3UserInterface user = s3TestContext.createNewS3User();

        int i;

        ttsLog.procedure("Put 100 buckets.");
        // create number of buckets allowable.
        for(i=0; i < maxNumberOfAllowableBuckets; i++) {
           s3Gateway.createBucket(user );
        }

        ttsLog.procedure("Put another bucket.");
        // create one more than is allowable.  this should raise an exception
        try {                                                      
            s3Gateway.createBucket(user);
            Assert.fail("The user was able to put more than the maximum number of buckets.");       
                                                                              
        } catch (AmazonS3Exception e) {
            // verify and log 
            handleAmazonException(e, expectedErrorCode, expectedStatusCode, "Put Bucket", true);
        }
    }

    /**
     * Verify that when an invalid bucket name is used, the request will fail with error 400
     * and status code InvalidBucketName.
     *
     * The following errors are expected:
     *
     * <li/>400 status and InvalidBucketName when performing a Put Bucket with an invalid bucket name.
     *
     */
    public void testPutBucketWithInvalidNames(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol) throws Exception {

        int expectedStatusCode = HttpStatusCode.BAD_REQUEST.getCode();
        String expectedErrorCode = "InvalidBucketName";
        // 64 is one more than the longest name accepted, and 2 is one less than the shortest.
        final int maxNameLength = 64;
        final int minNameLength = 2;              

        ArrayList<String> invalidNames = new ArrayList<String>();

        ttsLog.summary("Verify that performing a Put bucket with invalid bucket names returns a status code of " + HttpStatusCode.BAD_REQUEST.getCode() + ".");

        ttsLog.procedure("Create a user.");
        S3UserInterface user = s3TestContext.getOrCreateS3TestUser();

        ArrayList<Character> invalidCharacters = S3TestingUtils.getInvalidBucketNameCharacters();
                          
        for (Character invalidChar : invalidCharacters) {
             ttsLog.procedure("Perform a put bucket with a name containing a '%s'",
                                                                        invalidChar);
             invalidNames.add("bucket" + invalidChar + "name");
        }     
        
        ttsLog.procedure("Perform a put bucket with a name ending in a '.'");           
        invalidNames.add("bucketname.");

        ttsLog.procedure("Perform a put bucket with a name ending in a '-'");           
        invalidNames.add("bucketname-");

        ttsLog.procedure("Perform a put bucket containing '..'");           
        invalidNames.add("bucket..name");

        ttsLog.procedure("Perform a put bucket with a name resembling an ipv4 address");           
        invalidNames.add("192.192.192.192");  
        
        ttsLog.procedure("Perform a put bucket with a name containing a capital letter");           
        invalidNames.add("bucketName");    

        ttsLog.procedure("Perform a put bucket with the first label ending in a '-'");           
        invalidNames.add("bucket-.name");

        ttsLog.procedure("Perform a put bucket with the second label beginning in a '-'");           
        invalidNames.add("bucket.-name");

        ttsLog.procedure("Perform a Put Bucket with a " + maxNameLength + " character long name.");
        // test exceeding max bucket name
        String longBucketName = String.format("%0" + maxNameLength + "d",
                                                                        System.currentTimeMillis());
        // 64 characters - one too many
        invalidNames.add(longBucketName);

        ttsLog.procedure("Perform a Put Bucket with a " + minNameLength + " character long name.");   
        // test going below min bucket name
        String shortBucketName = String.format("%0" + minNameLength + "d",
                                                                        System.currentTimeMillis());
        // keep only the last minNameLength characters
        shortBucketName = shortBucketName.substring(shortBucketName.length() - minNameLength);
        invalidNames.add(shortBucketName);       

        ttsLog.procedure("Perform a put bucket with a name of ' '");           
        invalidNames.add(" ");  
        
        ttsLog.procedure("Perform a put bucket with a name beginning in a '.'");           
        invalidNames.add(".bucketname");          

        ttsLog.procedure("Perform a put bucket with a name beginning in a '-'");           
        invalidNames.add("-bucketname");

        ttsLog.verification("Verify all invalid names return a status code of " + expectedStatusCode + ".");

        // Every name must be rejected; the first one that is accepted or returns another code
        // stops the test.
        for (String invalidName : invalidNames) {
            try {
                log.test("Creating bucket with name: '" + invalidName + "'");
                s3Gateway.createBucket(invalidName, user, s3Protocol);
                Assert.fail("Was able to put a bucket with invalid name: '" + invalidName + "'");
            } catch (AmazonS3Exception e) {
                log.test("Verifying attempt to create bucket with name '" + invalidName + "' returned" +
                            " a " + expectedStatusCode + " status code.");
                // False so the TTS log does not get one set of verification lines per name; the
                // single verification above covers them all.
                handleAmazonException(e, expectedErrorCode, expectedStatusCode, "Put Bucket", false);
            }
        }
    }

    /**
     * Verify that using max-keys with a negative value, the response will return a
     * 400 Bad Request status code.
     *
     * The following errors are expected:
     *
     * <li/>400 status and InvalidArgument when performing a Get Bucket with max-keys
     * set to a negative value.
     *
     */
    public void testGetBucketWithNegativeMaxKeys(BasicS3GatewayInterface s3Gateway, S3Protocol s3Protocol) throws Exception {

        int expectedStatusCode = HttpStatusCode.BAD_REQUEST.getCode();
        String expectedErrorCode = "InvalidArgument";

        ttsLog.summary("Verify get a " + expectedStatusCode + " status code when parameter" +
                            " max-keys is a negative value.");

        ttsLog.procedure("Create a user.");
        S3UserInterface user = s3TestContext.getOrCreateS3TestUser();

        ttsLog.procedure("Create a bucket.");
        Bucket bucket = s3TestContext.createS3BucketForUser(user, GeneralUtils.generateBucketName("testGetBucketWithNegativeMaxKeys"));

        ttsLog.procedure("Perform a Get bucket with max-keys=-1 in the request.");
        try {
            // The null arguments leave prefix, marker and delimiter out so that only max-keys=-1
            // can cause the error.
            s3Gateway.getNumberOfObjects(bucket.getName(), null, null, null, -1, user, s3Protocol);
            Assert.fail("Get bucket succeeded with a negative value for max-keys.");
        } catch (AmazonS3Exception e) {
            handleAmazonException(e, expectedErrorCode, expectedStatusCode, "Get Bucket", true);

        }
    }
}
