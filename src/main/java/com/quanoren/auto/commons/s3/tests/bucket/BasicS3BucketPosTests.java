package com.quanoren.auto.commons.s3.tests.bucket;

import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.quanoren.auto.commons.s3.BasicS3GatewayInterface;
import com.quanoren.auto.commons.s3.HeadS3ObjectResult;
import com.quanoren.auto.commons.s3.S3Protocol;
import com.quanoren.auto.commons.s3.S3UserInterface;
import com.quanoren.auto.commons.s3.iterator.S3GetBucketIterator;
import com.quanoren.auto.commons.s3.tests.S3TestContext;
import com.quanoren.auto.commons.util.DataStreamer;
import com.quanoren.auto.commons.util.GeneralUtils;
import com.quanoren.auto.commons.util.Pair;
import com.quanoren.auto.commons.util.PutResult;
import com.quanoren.auto.commons.util.http.HttpStatusCode;
import com.quanoren.commons.http.HttpResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

/**
 * Positive tests for S3 bucket operations.
 */
public class BasicS3BucketPosTests extends S3Tests {

    // Defaults for objects.
    private static final String STANDARD_STORAGE_CLASS = "STANDARD";

    public BasicS3BucketPosTests(S3TestContext s3TestContext) {
        super(s3TestContext);
    }

    /**
     * Drop the milliseconds of a date object.
     *
     * @param date The date to remove milliseconds from.
     *
     * @return The date as a long with the milliseconds dropped.
     */
    private long dropMilliSeconds(Date date) {
        // Integer division truncates before scaling back, so 1712345678912 becomes 1712345678000.
        // Both sides of a date comparison must go through this so that only whole seconds are
        // compared.
        return 1000 * (date.getTime() / 1000);
    }

    /**
     * Verify the header response messages of a Put bucket, Get Bucket and Delete Bucket are correct.
     *
     * @param s3Gateway The s3Gateway to use to perform the S3 operations.
     * @param user The user to perform the operations with.
     * @param s3Protocol The S3 protocol to use to perform the operations.
     *
     * @throws Exception If the test fails unexpectedly.
     */
    public void testBasicBucketCrud(BasicS3GatewayInterface s3Gateway,
                                     S3UserInterface user,
                                     S3Protocol s3Protocol,
                                     int bucketOwnerId) throws Exception {
        // Delegates with the id as decimal text, because the listing reports owner ids as strings.
        testBasicBucketCrud(s3Gateway, user, s3Protocol, Integer.toString(bucketOwnerId));
    }

    /**
     * Verify the header response messages of a Put bucket, Get Bucket and Delete Bucket are correct.
     *
     * @param s3Gateway The s3Gateway to use to perform the S3 operations.
     * @param user The user to perform the operations with.
     * @param s3Protocol The S3 protocol to use to perform the operations.
     *
     * @throws Exception If the test fails unexpectedly.
     */
    public void testBasicBucketCrud(BasicS3GatewayInterface s3Gateway,
                                    S3UserInterface user,
                                    S3Protocol s3Protocol,
                                    String bucketOwnerId) throws Exception {
        ttsLog.summary("Verify the header response messages of Put, Head, " +
                                   "Get and Delete Bucket are correct.");

        ttsLog.procedure("Create a user");

        // Put the bucket.
        ttsLog.procedure("Perform a Put bucket.");

        Bucket bucket = s3Gateway.createBucket(user, s3Protocol);

        ttsLog.verification("Verify the header response for the Put Bucket " +
                                    "is correct.");

        // Perform a head request to make sure it has been created.
        ttsLog.procedure("Perform a Head bucket.");
        HttpResult headResult = s3Gateway.headBucket(bucket.getName(),
                                                     user,
                                                     s3Protocol);

        ttsLog.verification("Verify the header response for the Head Bucket " +
                                    "is correct.");

        Assert.assertEquals("Bucket was not created",
                            HttpStatusCode.OK.getCode(),
                            headResult.getResponseCode());

        // Upload some files, each of which should be listed in the get bucket.
        int numObjectsCreated = 4;

        ttsLog.procedure("Ingest " + numObjectsCreated
                                 + " objects into the bucket.");
        ttsLog.procedure("Perform a Head Object operation on each of these " +
                                 "objects.");

        PutResult putResult                     = null;
        HeadS3ObjectResult headObjectResult     = null;
        Map<String, Pair<PutResult, HeadS3ObjectResult>> objects =
                new HashMap<>(numObjectsCreated);
        // Objects are keyed by file name. A repeated generated name would overwrite an entry and
        // the found count would then disagree with numObjectsCreated.
        for (int i = 0; i < numObjectsCreated; i++) {

            putResult = s3Gateway.putObject(bucket.getName(),
                                            user,
                                            s3Protocol);

            // Head is taken right after each put, so its last-modified time is the reference that
            // the listing is compared against.
            headObjectResult = s3Gateway.headObject(putResult.getFileName(),
                                                    bucket.getName(),
                                                    user,
                                                    s3Protocol);
            objects.put(putResult.getFileName(),
                        new Pair<>(putResult,
                                   headObjectResult));
        }

        // Perform a Get Bucket request and ensure all expected artifacts are
        // returned with the correct HTTP header responses are returned.
        ttsLog.procedure("Perform a Get bucket.");

        S3GetBucketIterator s3GetBucketIterator =
                s3Gateway.getBucket(bucket.getName(),
                                    user,
                                    s3Protocol);

        ttsLog.verification("Verify the header response for the Get Bucket " +
                                    "is correct.");

        // The iterator may represent multiple listings if there are a lot of
        // objects in the bucket. For Get Bucket we have full control of the
        // number of objects thus the number of listings.
        int numObjectsFound = 0;
        // Every page is checked on its own. An empty page, or one carrying common prefixes, fails
        // even if the totals match, because no delimiter was sent.
        while (s3GetBucketIterator.hasNext()) {

            ObjectListing objectListing = s3GetBucketIterator.next();

            log.fine("Verifying that no common prefixes were returned.");
            List<String> prefixes = objectListing.getCommonPrefixes();
            Assert.assertTrue("Found unexpected common prefixes",
                              prefixes.isEmpty());

            log.fine("Verifying objects were returned.");
            List<S3ObjectSummary> objectSummaries =
                    objectListing.getObjectSummaries();
            Assert.assertFalse("No objects returned",
                               objectSummaries.isEmpty());

            for (S3ObjectSummary objectInfo : objectSummaries) {
                numObjectsFound++;

                // Grab the PutResult associated with this object.
                Pair<PutResult, HeadS3ObjectResult> object =
                        objects.get(objectInfo.getKey());

                Assert.assertNotNull("Found an unexpected object: "
                        + objectInfo.getKey(), object);

                putResult = object.getFirst();
                headObjectResult = object.getSecond();

                // Verify the entity tag is correct for the object.
                log.fine("Checking the etag of file "
                         + putResult.getFileName());

                // The listing ETag is compared with the hash computed on the client at put time.
                Assert.assertEquals("Did not find expected ETag.",
                                    putResult.getClientSideHash(),
                                    objectInfo.getETag());

                // Verify the file size is accurate.
                log.fine("Checking the size of file " + putResult.getFileName());

                Assert.assertEquals("Did not find expected Size.",
                                    putResult.getDataStream().getLength(),
                                    objectInfo.getSize());

                // Verify correct last modified date of the file.
                log.fine("Checking the last modified date of file "
                                 + putResult.getFileName());

                // Listings and head responses may differ in sub-second precision, so both are cut
                // to whole seconds.
                Assert.assertEquals("Did not find expected Modified Date.",
                                    dropMilliSeconds(headObjectResult.getLastModified()),
                                    dropMilliSeconds(objectInfo.getLastModified()));

                // Verify that the object's owner is creator of the object.
                log.fine("Checking the owner of file " +
                                 putResult.getFileName());

                Assert.assertEquals("Did not find expected object owner.",
                                    user.getUsername(),
                                    objectInfo.getOwner().getDisplayName());

                // The StorageClass type should be STANDARD.
                log.fine("Checking the storage class of file " +
                                 putResult.getFileName());

                Assert.assertEquals("Found invalid StorageClass.",
                                    STANDARD_STORAGE_CLASS,
                                    objectInfo.getStorageClass());

                log.fine("Checking the user id of the owner.");
                String userId = objectInfo.getOwner().getId();

                try {
                    // The owner id is compared as text, which is why the int overload converts its
                    // id to a string first.
                    Assert.assertEquals("Found incorrect user id: " + userId,
                            bucketOwnerId,
                            userId);
                } catch (NumberFormatException e) {
                    Assert.fail("Found invalid user id: " + userId);
                }

                // Delete the object to clean up.
                log.fine("Deleting object " + putResult.getFileName());

                // Each object is deleted as soon as it is verified, so the bucket is empty before
                // the delete-bucket step. S3 refuses to delete a non-empty bucket.
                s3Gateway.deleteObject(putResult.getFileName(),
                                       bucket.getName(),
                                       user,
                                       s3Protocol);
            }
        }

        ttsLog.verification("Verify all objects on the bucket are listed");
        // Checked after the loop so that missing objects are caught, not only unexpected ones.
        Assert.assertEquals("Did not find the expected number of objects.",
                            numObjectsCreated,
                            numObjectsFound);

        // Delete the bucket and perform a head request to make sure it has
        // been deleted.
        ttsLog.procedure("Delete the ingested objects");
        ttsLog.procedure("Perform a Delete bucket.");

        s3Gateway.deleteBucket(bucket.getName(), user, s3Protocol);

        ttsLog.verification("Verify the header response for the Delete " +
                                    "Bucket is correct.");
        ttsLog.verification("Verify the bucket was deleted.");

        // A head after deletion must return 404. A 200 here means the delete reported success
        // without removing the bucket.
        headResult = s3Gateway.headBucket(bucket.getName(), user, s3Protocol);

        Assert.assertEquals("Bucket still exists after our delete " +
                                    "successfully returned",
                            HttpStatusCode.NOT_FOUND.getCode(),
                            headResult.getResponseCode());
    }

    /**
     * Verify can Put, Head, Get, and Delete bucket based on IP address of all
     * nodes in the cluster.
     *
     * @param s3Gateway The BasicS3GatewayInterface implementation to perform
     *                  the operation with.
     * @param feVIPs The Front End VIPs to perform the test against.
     * @param s3Protocol The S3 protocol to use for the transfer.
     *
     * @throws Exception If the client is unable to support HTTPS error
     * verification.
     */
    public void testBasicBucketCrudWithEachNode(BasicS3GatewayInterface s3Gateway,
                                                List<String> feVIPs,
                                                S3Protocol s3Protocol) throws
                                                                       Exception {

        ttsLog.summary("Verify can Put, Head, Get, and Delete bucket based on " +
                       "IP address of all nodes in the cluster.");

        // Create the user we'll use to perform all operations.
        ttsLog.procedure("Create a user.");
        S3UserInterface user = s3TestContext.createNewS3User();

        ttsLog.procedure("Perform a Put bucket, specify IP address of a " +
                         "single node.");
        ttsLog.verification("Verify the user can Put bucket by specifying IP " +
                            "address of single node in the cluster.");
        ttsLog.procedure("Perform a Head bucket, specify IP address of a " +
                         "single node.");
        ttsLog.verification("Verify the user can Head bucket by specifying " +
                            "IP address of single node in the cluster.");
        ttsLog.procedure("Put an object in the bucket.");
        ttsLog.procedure("Perform a Get bucket, specify IP address of single " +
                         "node.");
        ttsLog.verification("Verify the user can Get bucket by specifying " +
                            "IP address of single node in the cluster.");
        ttsLog.procedure("Delete the object from the bucket.");
        ttsLog.procedure("Perform a Delete bucket, specify IP address of a " +
                         "single node.");
        ttsLog.verification("Verify the user can Delete bucket by specifying " +
                            "IP address of single node in the cluster.");
        ttsLog.procedure("Repeat for each node in the cluster.");
        for (String rhinoNodeIp : feVIPs) {

            // Set the targetIP of the the S3Gateway object.
            log.test("Setting target IP to " + rhinoNodeIp);

            // The gateway's target IP changes on each pass and this method does not reset it
            // afterwards.
            s3Gateway.setTargetIp(rhinoNodeIp);

            log.test("Performing Put Bucket.");

            // A new bucket per node keeps each pass independent of the others.
            Bucket bucket = s3Gateway.createBucket(user, s3Protocol);

            log.test("Performing Head Bucket.");

            HttpResult result = s3Gateway.headBucket(bucket.getName(),
                                                     user,
                                                     s3Protocol);
            log.test("Verifying that the bucket was created");
            Assert.assertEquals("Bucket was not created",
                                HttpStatusCode.OK.getCode(),
                                result.getResponseCode());
            log.test("Putting an object into the bucket.");
            PutResult putResult = s3Gateway.putObject(bucket.getName(),
                                                      user,
                                                      s3Protocol);

            log.test("Performing Get Bucket");
            long numberOfObjects = s3Gateway.getNumberOfObjects(bucket.getName(),
                                                                user,
                                                                s3Protocol);

            log.test("Verifying Get bucket was successful.");
            // Only "at least one" is asserted, because the count comes back from the same node
            // that just took the put.
            Assert.assertTrue("At least one object was expected to be " +
                                      "returned by the get bucket.",
                              numberOfObjects > 0);

            log.test("Deleting the object from the bucket.");

            // The object is removed first so that the bucket delete that follows works on an empty
            // bucket.
            s3Gateway.deleteObject(putResult.getFileName(),
                                   bucket.getName(),
                                   user,
                                   s3Protocol);

            log.test("Performing Delete bucket.");

            s3Gateway.deleteBucket(bucket.getName(), user, s3Protocol);

            log.test("Verifying that the bucket was deleted.");

            result = s3Gateway.headBucket(bucket.getName(), user, s3Protocol);

            Assert.assertEquals("Bucket still exists after our delete " +
                                        "successfully returned",
                                HttpStatusCode.NOT_FOUND.getCode(),
                                result.getResponseCode());
        }
    }

    /**
     * Verify a Put, Head, Get, and Delete bucket can perform on a name that
     * has the minimum bucket name length.
     *
     * @param s3Gateway The BasicS3GatewayInterface implementation to perform
     *                  the operation with.
     * @param s3Protocol The S3 protocol to use to perform the operation.
     * @param minNameLength The minimum length bucket can have.
     *
     * @throws Exception If the client is unable to support HTTPS error
     * verification.
     */
    public void testBasicBucketCrudWithMinLengthName(BasicS3GatewayInterface s3Gateway,
                                                     S3Protocol s3Protocol,
                                                     int minNameLength) throws
                                                                        Exception {

        // Generate the name from the last digits of the current time.
        String timeString =String.valueOf(System.currentTimeMillis());
        // Keeps the last minNameLength digits of the millisecond clock. With 3 and
        // "1712345678912", the name is "912". minNameLength must not exceed the number of digits,
        // or substring throws. Names can repeat between runs that land on the same trailing
        // digits.
        String currentTimeThreeChars = timeString.substring(timeString.length()
                                                          - minNameLength);

        ttsLog.summary("Verify user can Put, Head, Get, and Delete bucket name" +
                       " that is " + minNameLength + " characters long.");

        ttsLog.procedure("Create a user");
        S3UserInterface user = s3TestContext.createNewS3User();

        ttsLog.procedure("Perform a Put Bucket with " + minNameLength +
                       " character long name");
        Bucket bucket = s3Gateway.createBucket(currentTimeThreeChars,
                                               user,
                                               s3Protocol);

        ttsLog.verification("Verify user Put bucket with " + minNameLength +
                            " character long name.");
        ttsLog.procedure("Perform a Head Bucket with " + minNameLength +
                       " character long name");

        HttpResult result = s3Gateway.headBucket(bucket.getName(),
                                                 user,
                                                 s3Protocol);

        ttsLog.verification("Verify user can Head Bucket with " + minNameLength +
                            " character long name.");
        Assert.assertEquals("Bucket was not created when it should have been",
                            HttpStatusCode.OK.getCode(),
                            result.getResponseCode());

        ttsLog.procedure("Perform Get bucket with " + minNameLength +
                       " character long name");
        // Only the call itself is exercised. The count is not asserted because the bucket is
        // empty.
        s3Gateway.getNumberOfObjects(bucket.getName(), user, s3Protocol);

        ttsLog.verification("Verify user Get bucket with " + minNameLength +
                            " character long name.");
        ttsLog.procedure("Perform a Delete Bucket with " + minNameLength +
                       " character long name");
        // Delete with no objects inside, so no object cleanup is needed beforehand.
        s3Gateway.deleteBucket(bucket.getName(), user, s3Protocol);

        ttsLog.verification("Verify user Deleted bucket with " + minNameLength +
                            " character long name.");
        result = s3Gateway.headBucket(bucket.getName(), user, s3Protocol);

        Assert.assertEquals("Bucket still exists after our delete " +
                                    "successfully returned",
                            HttpStatusCode.NOT_FOUND.getCode(),
                            result.getResponseCode());
    }

    /**
     * Verify a Put, Head, Get, and Delete bucket can perform on a name that
     * has the maximum bucket name length.
     *
     * @param s3Gateway The BasicS3GatewayInterface implementation to perform
     *                  the operation with.
     * @param s3Protocol The S3 specific protocol, either HTTP or HTTPS.
     * @param maxNameLength The maximum length bucket can have.
     *
     * @throws Exception If the client is unable to support HTTPS error
     * verification.
     */
    public void testBasicBucketCrudWithMaxLengthName(BasicS3GatewayInterface s3Gateway,
                                                     S3Protocol s3Protocol,
                                                     int maxNameLength) throws
                                                                       Exception {

        // Pad the current time with zeros up to the maximum name length.
        String bucketName =
                String.format("%0" + maxNameLength + "d",
                              System.currentTimeMillis());

        ttsLog.summary("Verify user can Put, Head, Get and Delete bucket name" +
                       " that is " + maxNameLength + " character long.");

        ttsLog.procedure("Create a user");
        S3UserInterface user = s3TestContext.createNewS3User();

        ttsLog.procedure("Perform a Put Bucket with " + maxNameLength +
                       " character long name.");
        Bucket bucket = s3Gateway.createBucket(bucketName, user, s3Protocol);

        ttsLog.verification("Verify user Put bucket with " + maxNameLength +
                            " character long name.");
        ttsLog.procedure("Perform a Head Bucket with " + maxNameLength +
                       " character long name");

        HttpResult result = s3Gateway.headBucket(bucket.getName(),
                                                 user,
                                                 s3Protocol);
        ttsLog.verification("Verify user can Head Bucket with " + maxNameLength +
                            " character long name.");
        Assert.assertEquals("Bucket was not created when it should have been",
                            HttpStatusCode.OK.getCode(),
                            result.getResponseCode());

        ttsLog.procedure("Perform Get bucket with " + maxNameLength +
                       " character long name");
        // Only the call itself is exercised. The count is not asserted because the bucket is
        // empty.
        s3Gateway.getNumberOfObjects(bucket.getName(), user, s3Protocol);

        ttsLog.verification("Verify user Get bucket with " + maxNameLength +
                            " character long name.");
        ttsLog.procedure("Perform a Delete Bucket with " + maxNameLength +
                       " character long name");
        // Delete with no objects inside, so no object cleanup is needed beforehand.
        s3Gateway.deleteBucket(bucket.getName(), user, s3Protocol);

        ttsLog.verification("Verify user Deleted bucket with " + maxNameLength +
                            " character long name.");
        result = s3Gateway.headBucket(bucket.getName(), user, s3Protocol);

        Assert.assertEquals("Bucket still exists after our delete " +
                                    "successfully returned",
                            HttpStatusCode.NOT_FOUND.getCode(),
                            result.getResponseCode());
    }

    /**
     * Verify user can perform Put, Head, Get and Delete bucket operation on
     * each supported protocol (HTTP and HTTPS);
     *
     * @param s3Gateway The BasicS3GatewayInterface implementation to perform
     *                  the operation with.
     * @param s3Protocol The S3 protocol to use to perform the operation.
     *
     * @throws Exception If the client is unable to support HTTPS error
     * verification.
     */
    public void testBasicBucketCrudOverAllProtocols(BasicS3GatewayInterface s3Gateway,
                                    S3Protocol s3Protocol) throws Exception {

        ttsLog.summary("Verify user can perform Put, Head, Get, and Delete " +
                       "bucket over all supported protocols.");

        ttsLog.procedure("Create a user");
        S3UserInterface user = s3TestContext.createNewS3User();

        // One user is shared across every protocol, while each protocol gets its own bucket.
        for (S3Protocol protocol : S3Protocol.getValues()) {

            // Perform the Put bucket operation.
            ttsLog.procedure("Perform a Put bucket using " + protocol.getProtocol());

            Bucket bucket = s3Gateway.createBucket(user, protocol);

            ttsLog.verification("Verify user Put bucket over " +
                                        protocol.getProtocol() + ".");
            ttsLog.procedure("Perform a Head bucket using " + protocol.getProtocol());

            HttpResult result = s3Gateway.headBucket(bucket.getName(),
                                                     user,
                                                     protocol);

            ttsLog.verification("Verify user can Head bucket over " +
                                        protocol.getProtocol() + ".");
            Assert.assertEquals("Bucket was not created",
                                HttpStatusCode.OK.getCode(),
                                result.getResponseCode());

            ttsLog.procedure("Put an object in the bucket.");
            // The object is put over the protocol under test so that the data path is exercised as
            // well as bucket calls.
            PutResult putResult = s3Gateway.putObject(bucket.getName(),
                                                      user,
                                                      protocol);

            ttsLog.procedure("Perform a Get bucket using " + protocol.getProtocol());
            long numberOfObjects = s3Gateway.getNumberOfObjects(bucket.getName(),
                                                                user,
                                                                protocol);

            ttsLog.verification("Verify user can Get bucket over " +
                                        protocol.getProtocol() + ".");
            Assert.assertTrue("At least one object was expected to be " +
                                      "returned by the get bucket.",
                              numberOfObjects > 0);

            ttsLog.procedure("Delete the object in the bucket.");

            s3Gateway.deleteObject(putResult.getFileName(),
                                   bucket.getName(),
                                   user,
                                   protocol);

            ttsLog.procedure("Perform a Delete bucket using " + protocol.getProtocol());
            s3Gateway.deleteBucket(bucket.getName(), user, protocol);

            ttsLog.verification("Verify user Deleted bucket over " +
                                        protocol.getProtocol() + ".");

            result = s3Gateway.headBucket(bucket.getName(), user, protocol);

            Assert.assertEquals("Bucket still exists after our delete " +
                                        "successfully returned",
                                HttpStatusCode.NOT_FOUND.getCode(),
                                result.getResponseCode());
        }
    }

    /**
     * Verify user can create a new bucket with the name of a bucket that has
     * been previously deleted. The test works as follows, a bucket is
     * created then deleted. We verify that operations against it fail. A
     * bucket is then created with the same name and operations are verified
     * to work against this bucket.
     *
     * @param s3Gateway The BasicS3GatewayInterface implementation to perform
     *                  the operation with.
     * @param s3Protocol The S3 protocol to use to perform the operation.
     *
     * @throws Exception If the client is unable to support HTTPS error
     * verification.
     */
    public void testPutBucketWithNameOfDeletedBucket(BasicS3GatewayInterface s3Gateway,
                                                     S3Protocol s3Protocol) throws Exception {

        ttsLog.summary("Verify user can create a bucket with the name of a " +
                        "bucket that has previously been deleted.");

        ttsLog.procedure("Create a User.");
        S3UserInterface user = s3TestContext.createNewS3User();

        // Create the bucket.
        ttsLog.procedure("Perform a Put bucket.");

        Bucket bucket = s3Gateway.createBucket(user, s3Protocol);

        ttsLog.verification("Verify the bucket was created.");

        HttpResult result = s3Gateway.headBucket(bucket.getName(),
                                                 user,
                                                 s3Protocol);

        Assert.assertEquals("Bucket was not created",
                HttpStatusCode.OK.getCode(),
                result.getResponseCode());

        // Delete the bucket.
        ttsLog.procedure("Delete the bucket.");
        s3Gateway.deleteBucket(bucket.getName(), user, s3Protocol);

        ttsLog.verification("Verify the bucket was deleted.");
        ttsLog.verification("Verify user Deleted bucket.");
        result = s3Gateway.headBucket(bucket.getName(), user, s3Protocol);

        Assert.assertEquals("Bucket still exists after our delete " +
                        "successfully returned",
                HttpStatusCode.NOT_FOUND.getCode(),
                result.getResponseCode());

        // Create a bucket with the name of the previous bucket.
        ttsLog.procedure("Perform another Put bucket using the name of the " +
                          "deleted bucket.");

        // The name is taken from the previous Bucket object, because the reference is then
        // replaced by the new bucket.
        bucket = s3Gateway.createBucket(bucket.getName(), user, s3Protocol);

        ttsLog.verification("Verify the bucket is created.");

        result = s3Gateway.headBucket(bucket.getName(), user, s3Protocol);

        Assert.assertEquals("Bucket was not created",
                HttpStatusCode.OK.getCode(),
                result.getResponseCode());
    }

    /**
     * Verify user can put a bucket that has the same name as an existing bucket.
     * Test verifies that a 200 OK is returned.
     *
     * @param s3Gateway The BasicS3GatewayInterface implementation to perform
     *                  the operation with.
     * @param s3Protocol The S3 protocol to use to perform the operation.
     *
     * @throws Exception If the client is unable to support HTTPS error
     * verification.
     */
    public void testPutDuplicateBucket(BasicS3GatewayInterface s3Gateway,
                                       S3Protocol s3Protocol) throws Exception {
        ttsLog.summary("Verify user can put a bucket with the same name as an " +
                       "existing bucket.");

        // Create the user who owns the bucket.
        ttsLog.procedure("Create a user.");
        S3UserInterface testUser = s3TestContext.getOrCreateS3TestUser();

        // Upload a bucket with the test user.
        ttsLog.procedure("Put a bucket from that user.");
        // The bucket is made through the test context, so only the second create goes through the
        // gateway under test.
        Bucket bucket =
                s3TestContext.createS3BucketForUser(testUser,
                                                    GeneralUtils.generateBucketName("testPutDuplicateBucket"));

        ttsLog.procedure("Put the same bucket from that user.");
        // The result of the repeated create is not kept. Reaching this line without an exception
        // is what the test relies on.
        s3Gateway.createBucket(bucket.getName(), testUser, s3Protocol);

        ttsLog.verification("Verify that putting the same bucket twice " +
                   "results in " + HttpStatusCode.OK.getCode() + " OK.");
    }

    /**
     * Verify that once an object is deleted, Get bucket does not return the
     * object in the listing.
     *
     * @param s3Gateway The BasicS3GatewayInterface implementation to perform
     *                  the operation with.
     * @param s3Protocol The S3 specific protocol, either HTTP or HTTPS.
     *
     * @throws Exception If the client is unable to support the required
     * protocol.
     */
    public void testGetBucketAgainstDeletedObject(BasicS3GatewayInterface s3Gateway,
                                                  S3Protocol s3Protocol) throws Exception {

        ttsLog.summary("Verify once object is deleted, Get bucket does not " +
                             "show that object.");

        ttsLog.procedure("Create a user.");
        S3UserInterface user = s3TestContext.createNewS3User();

        ttsLog.procedure("Create a bucket.");
        Bucket bucket = s3Gateway.createBucket(user, s3Protocol);

        ttsLog.procedure("Ingest an object into the bucket.");
        PutResult putResult = s3Gateway.putObject(bucket.getName(),
                                                  user,
                                                  s3Protocol);

        ttsLog.procedure("Perform a Get bucket on the bucket.");
        long numberOfObjects = s3Gateway.getNumberOfObjects(bucket.getName(),
                                                            user,
                                                            s3Protocol);

        ttsLog.verification("Verify object on the bucket is listed");
        // A new bucket with one put must list exactly one object, which is the baseline for the
        // check after the delete.
        Assert.assertEquals("An unexpected number of objects were returned " +
                                    "by the get bucket.",
                            1,
                            numberOfObjects);

        ttsLog.procedure("Delete the ingested object.");

        s3Gateway.deleteObject(putResult.getFileName(),
                               bucket.getName(),
                               user,
                               s3Protocol);

        ttsLog.procedure("Perform a Get bucket on the bucket.");
        numberOfObjects = s3Gateway.getNumberOfObjects(bucket.getName(),
                                                       user,
                                                       s3Protocol);

        ttsLog.verification("Verify the deleted object is not listed");
        // After the delete, the listing must be empty, so no stale entry is kept.
        Assert.assertEquals("An unexpected number of objects were returned " +
                        "by the get bucket.",
                0,
                numberOfObjects);
    }

    /**
     * Verify user can Get bucket up to 1000 objects per bucket.
     *
     * @param s3Gateway The BasicS3GatewayInterface implementation to perform
     *                  the operation with.
     * @param s3Protocol The S3 specific protocol, either HTTP or HTTPS.
     *
     * @throws Exception If the client is unable to support HTTPS error
     * verification.
     */
    public void testGetBucketWithDefaultMaxKeys(BasicS3GatewayInterface s3Gateway,
                                                S3Protocol s3Protocol) throws Exception {

        int objectsToPut = 1000;
        int numberOfThreads = 100;

        ttsLog.summary("Verify can Get bucket up to " + objectsToPut +
                             " objects per bucket.");
        ttsLog.procedure("Create a user.");
        S3UserInterface user = s3TestContext.createNewS3User();

        ttsLog.procedure("Create a bucket.");
        Bucket bucket = s3Gateway.createBucket(user, s3Protocol);

        ttsLog.procedure("Ingest " + objectsToPut + " objects.");
        // 100 threads upload in parallel. Only the final count matters here because listing order
        // is not asserted.
        s3Gateway.putObjects(DataStreamer.FileSize.SMALL,
                             objectsToPut,
                             numberOfThreads,
                             bucket.getName(),
                             user,
                             s3Protocol);

        ttsLog.procedure("Perform a Get bucket.");
        // Note that no delimiter is specified, meaning a delimiter is unused
        // in this get bucket.
        S3GetBucketIterator bucketIteratorS3 =
                s3Gateway.getBucket(bucket.getName(),
                                    user,
                                    s3Protocol);

        ttsLog.verification("Verify the first object listing returned has " +
                                    "1000 objects.");
        // With exactly 1000 objects, the whole bucket fits in the first page. Any further page
        // would mean the default page size is below 1000.
        Assert.assertEquals("The bucket did not have the expected number of files.",
                            objectsToPut,
                            bucketIteratorS3.next()
                                            .getObjectSummaries()
                                            .size());

        ttsLog.verification("Verify that there are not more object listings.");
        Assert.assertFalse("The bucket listing was truncated when it shouldn't " +
                           "have had any more objects",
                           bucketIteratorS3.hasNext());
    }

    /**
     * Verify user can Get bucket more than 1000 objects per bucket.
     *
     * @param s3Gateway The BasicS3GatewayInterface implementation to perform
     *                  the operation with.
     * @param s3Protocol The S3 specific protocol, either HTTP or HTTPS.
     *
     * @throws Exception If the client is unable to support HTTPS error
     * verification.
     */
    public void testGetBucketWithMoreThanDefaultMaxKeys(BasicS3GatewayInterface s3Gateway,
                                                        S3Protocol s3Protocol) throws Exception {

        int objectsToPut = 2000;
        // The page size assumed when no max-keys is sent.
        int defaultMaxKeys = 1000;
        int numberOfThreads = 100;

        ttsLog.summary("Verify can Get bucket more than 1000 objects per bucket.");
        ttsLog.procedure("Create a user.");
        S3UserInterface user = s3TestContext.createNewS3User();

        ttsLog.procedure("Create a bucket.");
        Bucket bucket = s3Gateway.createBucket(user, s3Protocol);

        ttsLog.procedure("Ingest " + objectsToPut + " objects.");
        s3Gateway.putObjects(DataStreamer.FileSize.SMALL,
                             objectsToPut,
                             numberOfThreads,
                             bucket.getName(),
                             user,
                             s3Protocol);

        ttsLog.procedure("Perform a Get bucket.");
        // No max keys or delimiter specified, defaults are thus used.
        S3GetBucketIterator bucketIteratorS3 =
                s3Gateway.getBucket(bucket.getName(),
                                    user,
                                    s3Protocol);

        ttsLog.verification("Verify the first object listing returned only has " +
                                    defaultMaxKeys + " objects.");
        // 2000 objects over a page size of 1000 means exactly two full listings are expected. No
        // third listing is checked.
        Assert.assertEquals("The object listing did not have the expected " +
                                    "number of files.",
                            defaultMaxKeys,
                            bucketIteratorS3.next()
                                            .getObjectSummaries()
                                            .size());

        ttsLog.verification("Verify the second object listing returned has " +
                                    defaultMaxKeys + " objects as well.");
        Assert.assertEquals("The object listing did not have the expected " +
                                    "number of files.",
                            defaultMaxKeys,
                            bucketIteratorS3.next()
                                            .getObjectSummaries()
                                            .size());
    }

    /**
     * Verify Get bucket with request/response parameter 'delimiter'.
     *
     * @param s3Gateway The BasicS3GatewayInterface implementation to perform
     *                  the operation with.
     * @param s3Protocol The S3 specific protocol, either HTTP or HTTPS.
     *
     * @throws Exception If the client is unable to support the required
     * protocol.
     */
    public void testGetBucketWithDelimiter(BasicS3GatewayInterface s3Gateway,
                                           S3Protocol s3Protocol) throws Exception {

        String delimiter = "/";
        // The order here is the nesting depth, shallowest first.
        ArrayList<String> prefixes = new ArrayList<>();
        String prefix1 = "prefix1" + delimiter;
        // Each prefix extends the previous one by one delimiter-terminated segment. The expected
        // common prefix at each level depends on that nesting.
        String prefix2 = "prefix1" + delimiter + "prefix2" + delimiter;
        String prefix3 = "prefix1" + delimiter + "prefix2" + delimiter +
                         "prefix3" + delimiter;

        // Map whose keys are prefixes and values are lists of associated
        // PutResults.
        Map<String, List<PutResult>> prefixPutResults = new HashMap<>();

        prefixes.add(prefix1);
        prefixes.add(prefix2);
        prefixes.add(prefix3);

        ttsLog.summary("Verify Get bucket with request/response parameter " +
                             "'delimiter'");

        ttsLog.procedure("Create a user.");
        S3UserInterface user = s3TestContext.createNewS3User();

        ttsLog.procedure("Create a bucket.");
        Bucket bucket = s3Gateway.createBucket(user, s3Protocol);

        // For each prefix set, create two files beginning with that prefix.
        PutResult putResult = null;
        // Two objects per level make sure each level has direct children to list as well as a
        // deeper level to collapse.
        for (String prefix : prefixes) {

            ArrayList<PutResult> currentPrefixPutResults = new ArrayList<>();

            // Create two files that start with this prefix.
            ttsLog.procedure("Create two files starting with '" + prefix + "'.");
            putResult = s3Gateway.putObject(DataStreamer.FileSize.SMALL.getSize(),
                                            prefix +
                                                    GeneralUtils.generateUniqueString(""),
                                            bucket.getName(),
                                            user,
                                            s3Protocol);

            currentPrefixPutResults.add(putResult);

            putResult = s3Gateway.putObject(DataStreamer.FileSize.SMALL.getSize(),
                                            prefix +
                                                    GeneralUtils.generateUniqueString(""),
                                            bucket.getName(),
                                            user,
                                            s3Protocol);

            currentPrefixPutResults.add(putResult);
            prefixPutResults.put(prefix, currentPrefixPutResults);
        }

        // Performing the get bucket with delimiter will result in a listing
        // that contains CommonPrefixes.
        ttsLog.procedure("Perform a Get bucket with the delimiter '" +
                           delimiter + "' in the request.");
        // With no prefix, every key begins with "prefix1/", so the whole bucket rolls up into that
        // one common prefix and no object summaries appear at the top level.
        S3GetBucketIterator bucketIteratorS3 =
                s3Gateway.getBucket(bucket.getName(),
                                    null,
                                    null,
                                    delimiter,
                                    null,
                                    user,
                                    s3Protocol);

        ObjectListing currentListing = bucketIteratorS3.next();
        List<String> commonPrefixes = currentListing.getCommonPrefixes();

        // Six small objects fit in one page, so a second listing would mean the delimiter handling
        // paged unexpectedly.
        Assert.assertFalse("There should have only been one listing returned " +
                                   "by the get bucket",
                           bucketIteratorS3.hasNext());

        ttsLog.verification("Verify that only CommonPrefix '" + prefix1 + "' " +
                "is returned in the response message.");
        Assert.assertEquals("Found more common prefixes than expected.",
                            1L,
                            commonPrefixes.size());
        Assert.assertEquals("The common prefix was not was we expected.",
                            prefix1,
                            commonPrefixes.get(0));

        ttsLog.verification("Verify that no objects are in the listing");
        Assert.assertEquals("Objects were listed in the default get bucket " +
                "with delimiter",
                0L,
                currentListing.getObjectSummaries().size());

        ttsLog.procedure("Perform a Get bucket with the delimiter '" +
                           delimiter + "' and a prefix of '" + prefix1 +
                           "' in the request.");
        // Under "prefix1/", the two direct objects are listed and everything deeper collapses into
        // "prefix1/prefix2/".
        bucketIteratorS3 =
                s3Gateway.getBucket(bucket.getName(),
                                    prefix1,
                                    null,
                                    delimiter,
                                    null,
                                    user,
                                    s3Protocol);

        currentListing = bucketIteratorS3.next();
        commonPrefixes = currentListing.getCommonPrefixes();

        Assert.assertFalse("There should have only been one listing returned " +
                                   "by the get bucket",
                           bucketIteratorS3.hasNext());

        ttsLog.verification("Verify that only CommonPrefix '" + prefix2 + "' " +
                "is returned in the response message.");
        Assert.assertEquals("Found more common prefixes than expected.",
                            1L,
                            commonPrefixes.size());
        Assert.assertEquals("The common prefix was not was we expected.",
                            prefix2,
                            commonPrefixes.get(0));

        ttsLog.verification("Verify that both objects beginning with '" +
                            prefix1 + "' are returned.");
        List<String> objectNamesInListing =
                GeneralUtils.getObjectNamesFromObjectListing(currentListing);

        for (PutResult prefixPutResult : prefixPutResults.get(prefix1)) {

            String fileName = prefixPutResult.getFileName();

            Assert.assertTrue("Object " + fileName + " was not listed.",
                              objectNamesInListing.contains(fileName));
        }

        ttsLog.procedure("Perform a Get bucket with the delimiter '" +
                         delimiter + "' and a prefix of '" + prefix2 +
                         "' in the request.");
        // Under "prefix1/prefix2/", the two direct objects are listed and the deeper ones collapse
        // into "prefix1/prefix2/prefix3/".
        bucketIteratorS3 =
                s3Gateway.getBucket(bucket.getName(),
                                    prefix2,
                                    null,
                                    delimiter,
                                    null,
                                    user,
                                    s3Protocol);

        currentListing = bucketIteratorS3.next();
        commonPrefixes = currentListing.getCommonPrefixes();

        Assert.assertFalse("There should have only been one listing returned " +
                                   "by the get bucket",
                           bucketIteratorS3.hasNext());

        ttsLog.verification("Verify that only CommonPrefix '" + prefix3 + "' " +
                "is returned in the response message.");
        Assert.assertEquals("Found more common prefixes than expected.",
                            1L,
                            commonPrefixes.size());
        Assert.assertEquals("The common prefix was not was we expected.",
                            prefix3,
                            commonPrefixes.get(0));

        ttsLog.verification("Verify that both objects beginning with '" +
                            prefix2 + "' are returned.");
        objectNamesInListing =
                GeneralUtils.getObjectNamesFromObjectListing(currentListing);

        for (PutResult prefixPutResult : prefixPutResults.get(prefix2)) {

            String fileName = prefixPutResult.getFileName();

            Assert.assertTrue("Object " + fileName + " was not listed.",
                              objectNamesInListing.contains(fileName));
        }

        ttsLog.procedure("Perform a Get bucket with the delimiter '" +
                         delimiter + "' and a prefix of '" + prefix3 +
                         "' in the request.");
        // The deepest prefix has no further delimiter after it, so its objects are listed and no
        // common prefix is returned.
        bucketIteratorS3 =
                s3Gateway.getBucket(bucket.getName(),
                                    prefix3,
                                    null,
                                    delimiter,
                                    null,
                                    user,
                                    s3Protocol);

        currentListing = bucketIteratorS3.next();
        commonPrefixes = currentListing.getCommonPrefixes();

        Assert.assertFalse("There should have only been one listing returned " +
                                   "by the get bucket",
                           bucketIteratorS3.hasNext());

        ttsLog.verification("Verify that no CommonPrefixes are returned.");
        Assert.assertEquals("Found more common prefixes than expected.",
                            0L,
                            commonPrefixes.size());

        ttsLog.verification("Verify that both objects beginning with '" +
                            prefix3 + "' are returned.");
        objectNamesInListing =
                GeneralUtils.getObjectNamesFromObjectListing(currentListing);

        for (PutResult prefixPutResult : prefixPutResults.get(prefix3)) {

            String fileName = prefixPutResult.getFileName();

            Assert.assertTrue("Object " + fileName + " was not listed.",
                              objectNamesInListing.contains(fileName));
        }
    }

    /**
     * Verify Get bucket with request/response parameter 'prefix'.
     *
     * @param s3Gateway The BasicS3GatewayInterface implementation to perform
     *                  the operation with.
     * @param s3Protocol The S3 specific protocol, either HTTP or HTTPS.
     *
     * @throws Exception If the client is unable to support the required
     * protocol.
     */
    public void testGetBucketWithPrefix(BasicS3GatewayInterface s3Gateway,
                                        S3Protocol s3Protocol) throws Exception {

        // Two files per prefix. Changing this changes the snapshot sizes to n, 2n and 3n.
        int numberOfFilesPerPrefix = 2;

        HashMap<String, List<PutResult>> putResultsForPrefixes =
                new HashMap<>();

        ArrayList<PutResult> putResults = new ArrayList<>();
        ArrayList<String> prefixes = new ArrayList<>();

        // The deepest prefix comes first, so the snapshots grow in this order. Reordering the list
        // changes which results each prefix is expected to return.
        prefixes.add("prefix1/prefix2/prefix3/");
        prefixes.add("prefix1/prefix2/");
        prefixes.add("prefix1/");

        ttsLog.summary("Verify Get bucket with request/response parameter " +
                             "'delimiter'");

        ttsLog.procedure("Create a user.");
        S3UserInterface user = s3TestContext.createNewS3User();

        ttsLog.procedure("Create a bucket.");
        Bucket bucket = s3Gateway.createBucket(user, s3Protocol);

        for (String prefix : prefixes) {

            ttsLog.procedure("Create " + numberOfFilesPerPrefix + " files " +
                                     "starting with '" + prefix + "'.");
            for (int i = 0; i < numberOfFilesPerPrefix; i++) {

                putResults.add(s3Gateway.putObject(DataStreamer.FileSize.SMALL.getSize(),
                                                   prefix +
                                                           GeneralUtils.generateUniqueString(""),
                                                   bucket.getName(),
                                                   user,
                                                   s3Protocol));
            }

            // Make a copy of the current PutResults and store it for later
            // verification.
            List<PutResult> copiedResults = new ArrayList<>(putResults);
            putResultsForPrefixes.put(prefix, copiedResults);
        }

        for (String prefix : prefixes) {

            ttsLog.procedure("Perform a Get bucket with the prefix '" + prefix +
                             "' in the request.");

            // Prefix only, with no delimiter, so objects at every depth below the prefix are
            // listed.
            S3GetBucketIterator bucketIteratorS3 =
                    s3Gateway.getBucket(bucket.getName(),
                                        prefix,
                                        null,
                                        null,
                                        null,
                                        user,
                                        s3Protocol);

            ObjectListing bucketListing = bucketIteratorS3.next();

            Assert.assertFalse("There should have only been one listing returned " +
                                       "by the get bucket",
                               bucketIteratorS3.hasNext());

            ttsLog.verification("Verify all files beginning with prefix '" +
                                prefix + "' were returned by the get bucket.");

            List<String> listOfObjectNames =
                    GeneralUtils.getObjectNamesFromObjectListing(bucketListing);

            // Only containment is checked, so objects listed beyond the expected set do not fail
            // the test.
            for (PutResult putResult : putResultsForPrefixes.get(prefix)) {

                Assert.assertTrue(putResult.getFileName() + " was not " +
                                          "returned for prefix " + prefix,
                                  listOfObjectNames.contains(putResult.getFileName()));
            }
        }
    }

    /**
     * Verify Get bucket with request/response parameter 'marker'.
     *
     * @param s3Gateway The BasicS3GatewayInterface implementation to perform
     *                  the operation with.
     * @param s3Protocol The S3 specific protocol, either HTTP or HTTPS.
     *
     * @throws Exception If the client is unable to support the required
     * protocol.
     */
    public void testGetBucketWithMarker(BasicS3GatewayInterface s3Gateway,
                                     S3Protocol s3Protocol) throws Exception {

        // One object is built per marker and named after it.
        ArrayList<PutResult> putResults = new ArrayList<>();
        ArrayList<String> markers = new ArrayList<>();

        markers.add("a");
        markers.add("b");
        markers.add("c");

        ttsLog.summary("Verify Get bucket with request/response parameter " +
                             "'marker'.");

        ttsLog.procedure("Create a user.");
        S3UserInterface user = s3TestContext.createNewS3User();

        ttsLog.procedure("Create a bucket.");
        Bucket bucket = s3Gateway.createBucket(user, s3Protocol);

        for (String marker : markers) {

            // Object names are built from the markers so their listing order lines up with the
            // marker order.
            String objectName = marker + ".txt";

            ttsLog.procedure("Put an object named '" + objectName + "'.");
            // Create the file with the appended string.
            putResults.add(s3Gateway.putObject(DataStreamer.FileSize.SMALL.getSize(),
                                               objectName,
                                               bucket.getName(),
                                               user,
                                               s3Protocol));
        }

        for (int i = 0; i < markers.size(); i++) {

            // Since marker specifies we should start listing at the object that
            // comes after the marker in alphabetical order, the number of files
            // that are listed should be 1 less than before.
            long expectedNumberOfObjects = markers.size() - i;

            ttsLog.verification("Verify " + expectedNumberOfObjects + " are " +
                    "returned for " + markers.get(i));
            // getNumberOfObjects with only a marker set. Prefix, delimiter and max-keys stay
            // unset.
            long numberOfObjects = s3Gateway.getNumberOfObjects(bucket.getName(),
                                                                null,
                                                                markers.get(i),
                                                                null,
                                                                null,
                                                                user,
                                                                s3Protocol);

            Assert.assertEquals("Found the incorrect number of objects.",
                                expectedNumberOfObjects,
                                numberOfObjects);
        }
    }

    /**
     * Verify Get bucket with request/response parameter 'max-keys'.
     *
     * @param s3Gateway The BasicS3GatewayInterface implementation to perform
     *                  the operation with.
     * @param s3Protocol The S3 specific protocol, either HTTP or HTTPS.
     *
     * @throws Exception If the client is unable to support HTTPS error
     * verification.
     */
    public void testGetBucketWithMaxKeys(BasicS3GatewayInterface s3Gateway,
                                         S3Protocol s3Protocol) throws Exception {

        int objectsToPut = 6;
        ArrayList<Integer> maxKeysToTest = new ArrayList<>();

        maxKeysToTest.add(3);
        maxKeysToTest.add(5);

        ttsLog.summary("Verify Get bucket with request/response parameter " +
                             "'max-keys'.");
        // Create the user who owns the bucket.
        ttsLog.procedure("Create a user.");
        S3UserInterface testUser = s3TestContext.getOrCreateS3TestUser();

        ttsLog.procedure("Create a bucket.");
        Bucket bucket = s3TestContext.createS3BucketForUser(
                testUser,
                GeneralUtils.generateBucketName("testGetBucketWithMaxKeys"));

        // Create the objects to list.
        ttsLog.procedure("Put " + objectsToPut + " objects into the bucket.");
        // A single thread is enough for six objects. The count stays at six on a new bucket, so
        // max-keys of 3 and 5 both truncate the first page.
        s3Gateway.putObjects(DataStreamer.FileSize.SMALL,
                             objectsToPut,
                             1,
                             bucket.getName(),
                             testUser,
                             s3Protocol);

        for (Integer maxKeys : maxKeysToTest) {

            ttsLog.procedure("Perform Get bucket with max-keys set to " +
                   maxKeys);

            S3GetBucketIterator bucketIteratorS3 =
                    s3Gateway.getBucket(bucket.getName(),
                                        null,
                                        null,
                                        null,
                                        maxKeys,
                                        testUser,
                                        s3Protocol);

            ttsLog.verification("Verify " + maxKeys + " objects were listed.");
            Integer numberOfObjectsListed =  bucketIteratorS3.next()
                                                             .getObjectSummaries()
                                                             .size();

            // Both max-keys values are below the six objects, so the first page must be cut
            // exactly at max-keys.
            Assert.assertEquals("The incorrect number of objects were listed.",
                                maxKeys,
                                numberOfObjectsListed);
        }
    }

    /**
     * Verify setting the max-keys to anything above 1000 still returns 1000
     * objects per listing.
     *
     * @param s3Gateway The BasicS3GatewayInterface implementation to perform
     *                  the operation with.
     * @param s3Protocol The S3 specific protocol, either HTTP or HTTPS.
     *
     * @throws Exception If the client is unable to support HTTPS error
     * verification.
     */
    public void testGetBucketWithMoreThanMaxFunctioningMaxKeys(BasicS3GatewayInterface s3Gateway,
                                                               S3Protocol s3Protocol) throws Exception {

        // The server-side cap that max-keys is expected to clamp to.
        int maxFunctioningMaxKeys = 1000;
        int numberOfThreads = 100;

        ttsLog.summary("Verify setting the max-keys to anything above " +
                             maxFunctioningMaxKeys + " still returns " +
                             maxFunctioningMaxKeys + " objects per listing.");

        // Create the user who owns the bucket.
        ttsLog.procedure("Create a user.");
        S3UserInterface testUser = s3TestContext.getOrCreateS3TestUser();

        ttsLog.procedure("Create a bucket.");
        Bucket bucket = s3TestContext.createS3BucketForUser(
                testUser,
                GeneralUtils.generateBucketName("testGetBucketWithMoreThanMaxFunctioningMaxKeys"));

        // Top the bucket up to one object more than the max functioning max-keys.
        ttsLog.procedure("Put " + (maxFunctioningMaxKeys + 1)  + " objects "
                                 + "into the bucket.");

        // The bucket may already hold objects from an earlier run, because it comes from the
        // shared test user and the test context. The first listing is measured so that only the
        // shortfall is uploaded.
        S3GetBucketIterator bucketIteratorS3 =
                s3Gateway.getBucket(bucket.getName(),
                                    testUser,
                                    s3Protocol);

        int currentObjectsInFirstListing = bucketIteratorS3.next()
                                                           .getObjectSummaries()
                                                           .size();

        // A first listing of exactly the cap means the bucket already holds at least that many
        // objects, so one more put is enough to go past it.
        if (currentObjectsInFirstListing == maxFunctioningMaxKeys) {

            s3Gateway.putObject(DataStreamer.FileSize.SMALL,
                                bucket.getName(),
                                testUser,
                                s3Protocol);
        } else {

            // Tops the first listing up to one past the cap. For example, 400 existing objects
            // means 1000 - 400 + 1 = 601 more puts, giving 1001 in total.
            int numberOfObjectsToPut = maxFunctioningMaxKeys -
                                       currentObjectsInFirstListing + 1;

            s3Gateway.putObjects(DataStreamer.FileSize.SMALL,
                                 numberOfObjectsToPut,
                                 numberOfThreads,
                                 bucket.getName(),
                                 testUser,
                                 s3Protocol);
        }

        ttsLog.procedure("Perform a get bucket with max-keys set to " +
                         (maxFunctioningMaxKeys + 1) + ".");

        // Asking for one key above the cap shows whether the server clamps max-keys rather than
        // honouring it.
        bucketIteratorS3 =
                s3Gateway.getBucket(bucket.getName(),
                                    null,
                                    null,
                                    null,
                                    (maxFunctioningMaxKeys + 1),
                                    testUser,
                                    s3Protocol);

        ttsLog.verification("Verify that only " + maxFunctioningMaxKeys +
                    " objects are returned in the first listing.");
        Assert.assertEquals("The expected number of objects were not returned.",
                            maxFunctioningMaxKeys,
                            bucketIteratorS3.next()
                                            .getObjectSummaries()
                                            .size());
    }
}
