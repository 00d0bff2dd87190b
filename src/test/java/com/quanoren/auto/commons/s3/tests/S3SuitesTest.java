package com.quanoren.auto.commons.s3.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.amazonaws.services.s3.model.Bucket;
import com.quanoren.auto.commons.s3.S3API;
import com.quanoren.auto.commons.s3.S3Gateway;
import com.quanoren.auto.commons.s3.S3Host;
import com.quanoren.auto.commons.s3.S3Protocol;
import com.quanoren.auto.commons.s3.S3UserInterface;
import com.quanoren.auto.commons.s3.tests.bucket.BasicS3BucketNegTests;
import com.quanoren.auto.commons.s3.tests.bucket.BasicS3BucketPosTests;
import com.quanoren.auto.commons.s3.tests.object.BasicS3ObjectNegTest;
import com.quanoren.auto.commons.s3.tests.object.BasicS3ObjectPosTest;
import com.quanoren.auto.commons.tts.TTSLogger;
import com.quanoren.auto.commons.util.NameGenerator;
import com.quanoren.auto.commons.util.logging.HDSLog;

/**
 * Runs the reusable S3 suites against s3proxy, with what their caller hands in: the gateway, the
 * context (one user, since s3proxy has one identity) and a TTS logger that keeps its lines.
 * Left out because s3proxy or the SDK client can't answer them: the suite methods that need
 * Accept-Ranges, another owner or user, a deleted user, bucket quotas, several nodes or HTTPS; those
 * that put thousands of objects or objects of the product's maximum size; puts that s3proxy refuses
 * before reading their body (a missing bucket, an invalid Content-MD5: the client meets a broken
 * pipe); x-amz-date skews (the SDK signs with its own date); and invalid bucket names (the SDK
 * refuses them before sending), and a negative max-keys (s3proxy takes it).
 */
public class S3SuitesTest {

    /**
     * Every suite call passes HTTP, because S3ProxyGateway ignores the protocol and s3proxy serves
     * HTTP only.
     */
    private static final S3Protocol HTTP = S3Protocol.HTTP;

    /**
     * This list is static and never cleared, so lines from every suite in the class collect here.
     * The checks only test whether a line is contained, so the order in which the tests run does
     * not matter.
     */
    private static final List<String> ttsLines = new ArrayList<>();

    private static S3TestContext context;
    /**
     * The gateway holds no state, so one instance serves every test.
     */
    private static S3ProxyGateway gateway = new S3ProxyGateway();

    private static String format(String format, Object... args) {
        return String.format(format, args);
    }

    @BeforeClass
    public static void makeContext() {
        // This one user fills every role. createNewS3User and getOrCreateS3TestUser both return
        // it, so any "other" user in a suite is the same identity.
        final S3UserInterface user = new S3UserInterface() {
            @Override
            public String getAccessKey() {
                return S3Host.accessKey();
            }

            @Override
            public String getSecretKey() {
                return S3Host.secretKey();
            }

            @Override
            public String getUsername() {
                return "s3proxy";
            }
        };
        TTSLogger ttsLog = new TTSLogger() {
            // Each formatting overload builds its string with String.format and then goes through
            // the plain method, so every recorded line gets exactly one prefix.
            public void summary(String summary) { ttsLines.add("Summary: " + summary); }
            public void summary(String format, Object... args) { summary(format(format, args)); }
            public void procedure(String procedure) { ttsLines.add("Procedure: " + procedure); }
            public void procedure(String format, Object... args) { procedure(format(format, args)); }
            public void verification(String verification) { ttsLines.add("Verification: " + verification); }
            public void verification(String format, Object... args) { verification(format(format, args)); }
            public void tcid(String tcid) { ttsLines.add("TCID: " + tcid); }
        };
        context = new S3TestContext(ttsLog, HDSLog.getLogger("s3-suites")) {
            @Override
            public S3UserInterface createNewS3User() {
                return user;
            }

            @Override
            public S3UserInterface getOrCreateS3TestUser() {
                return user;
            }

            @Override
            public Bucket createS3BucketForUser(S3UserInterface owner, String bucketName) {
                // The bucket is created with the given owner's keys, which here are always the one
                // s3proxy user's.
                return S3API.putBucket(S3API.createEndpointObject(owner.getAccessKey(), owner.getSecretKey(), S3Host.endpoint()), bucketName);
            }

            @Override
            public void deleteUser(S3UserInterface deleted) {
                throw new UnsupportedOperationException("s3proxy has one identity");
            }

            @Override
            public String generateFileName() {
                return NameGenerator.getUniqueFileName();
            }
        };
    }

    @Test
    public void bucketPositiveSuite() throws Exception {
        BasicS3BucketPosTests suite = new BasicS3BucketPosTests(context);
        suite.testGetBucketWithMaxKeys(gateway, HTTP);
        suite.testGetBucketWithPrefix(gateway, HTTP);
        suite.testGetBucketWithMarker(gateway, HTTP);
        suite.testGetBucketWithDelimiter(gateway, HTTP);
        suite.testGetBucketAgainstDeletedObject(gateway, HTTP);
        suite.testPutBucketWithNameOfDeletedBucket(gateway, HTTP);
        // 3 and 63 are the shortest and longest bucket names S3 allows.
        suite.testBasicBucketCrudWithMinLengthName(gateway, HTTP, 3);
        suite.testBasicBucketCrudWithMaxLengthName(gateway, HTTP, 63);
        // This line can only be present if the suite wrote its summary through the logger given in
        // the context.
        assertTrue(ttsLines.contains("Summary: Verify Get bucket with request/response parameter 'max-keys'."));
    }

    /**
     * Every check of this suite ends by asserting a Host Id (x-amz-id-2) in the error, which s3proxy
     * does not send: each method is followed up to that last assertion, so its status code, error
     * code, request id and message have all matched when it fails there.
     */
    @Test
    public void bucketNegativeSuite() throws Exception {
        final BasicS3BucketNegTests suite = new BasicS3BucketNegTests(context);
        for (SuiteMethod method : Arrays.<SuiteMethod>asList(
                () -> suite.testBasicBucketCrudWithNonExistentBucket(gateway, HTTP),
                () -> suite.testDeleteNonEmptyBucket(gateway, HTTP))) {
            try {
                method.run();
                // fail throws an AssertionError too, which the catch below takes. Its message
                // differs, so the assertEquals there still fails the test.
                fail("s3proxy sent a Host Id");
            } catch (AssertionError e) {
                // The whole message must match exactly, so a method that fails at any earlier
                // assertion still fails the test.
                assertEquals("No Host Id was returned in the error response", e.getMessage());
            }
        }
    }

    /**
     * This is like Runnable, except that run may throw checked exceptions, so the suite methods
     * can be listed as lambdas.
     */
    private interface SuiteMethod {
        void run() throws Exception;
    }

    @Test
    public void objectPositiveSuite() throws Exception {
        BasicS3ObjectPosTest suite = new BasicS3ObjectPosTest(context);
        suite.testBasicObjectCrudWithZeroSizeObject(gateway, HTTP);
        suite.testPutDuplicateObject(gateway, HTTP);
        suite.testPutObjectWithoutMD5Header(gateway, HTTP);
        // The MD5 setting is static state in S3Gateway, shared by every test in this JVM. It must
        // be true again after the put without an MD5 header, before the copies below.
        assertTrue(S3Gateway.getShouldCalculateMD5Hash());
        suite.testPutObjectCopyOnOriginalObjectWithReplaceHeader(gateway, HTTP);
        suite.testPutObjectCopyToSameBucket(gateway, HTTP);
        suite.testPutObjectWithinMaxTimeSkew(gateway, HTTP);
    }

    @Test
    public void objectNegativeSuite() throws Exception {
        BasicS3ObjectNegTest suite = new BasicS3ObjectNegTest(context);
        suite.testBasicObjectCrudNonExistentObject(gateway, HTTP);
        suite.testPutObjectWithCorruptedHash(gateway, HTTP);
        suite.testPutObjectCopyOnOriginalObjectWithoutReplaceHeader(gateway, HTTP);
        // This shows the corrupted-hash check ran far enough to write its summary.
        assertTrue(ttsLines.contains("Summary: Verify we receive a '400' status code and a 'BadDigest' error code when performing an S3 Put"
                + " Object with a corrupted Content-MD5 headers."));
    }
}
