/*
 * Checks S3API against the endpoint given by S3Host. One test confirms that static client settings
 * feed createEndpointObject for both the V4 and the older S3 signer. The other confirms that
 * service errors reach the caller as AmazonServiceException with the server's HTTP status.
 * assertStatus is package-visible and S3GatewayTest reuses it.
 */
package com.quanoren.auto.commons.s3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.ObjectMetadata;

public class S3APITest {

    @Test
    public void clientsAreBuiltFromTheStaticSettings() {
        // These setters change static state read when a client is built, so later clients in the
        // same JVM see them too; the finally block puts logging, timeouts and max connections
        // back.
        S3API.setShouldUsePathStyleAccess(true);
        S3API.setSocketTimeoutInSeconds(60);
        S3API.setConnectionTimeoutInMinutes(1);
        S3API.setMaxErrorRetry(0);
        S3API.setMaxConnections(10);
        S3API.setNumberOfTimesToRetry(1);
        S3API.setEnableLogging(true);
        try {
            AmazonS3 v4 = S3API.createEndpointObject(S3Host.accessKey(), S3Host.secretKey(), S3Host.endpoint(), "AWSS3V4SignerType");
            // The last argument names the signer: a bucket made through the V4 client must be
            // listed, found and deleted through the V2 one.
            AmazonS3 v2 = S3API.createEndpointObject(S3Host.accessKey(), S3Host.secretKey(), S3Host.endpoint(), "S3SignerType");
            String bucket = S3Host.newBucket(v4, "settings");

            List<String> names = new ArrayList<>();
            for (Bucket listed : S3API.listBuckets(v2)) {
                names.add(listed.getName());
            }
            assertTrue(names.contains(bucket));
            assertTrue(S3API.doesBucketExist(v2, bucket));
            S3API.deleteBucket(v2, bucket);
            assertFalse(S3API.doesBucketExist(v4, bucket));
        } finally {
            S3API.setEnableLogging(false);
            S3API.setSocketTimeoutInSeconds(300);
            S3API.setConnectionTimeoutInMinutes(30);
            S3API.setMaxConnections(100);
        }
    }

    @Test
    public void serverErrorsReachTheCallerWithTheirStatus() {
        AmazonS3 client = S3Host.client();
        AmazonS3 wrongSecret = S3API.createEndpointObject(S3Host.accessKey(), "not-the-secret", S3Host.endpoint());
        String bucket = S3Host.newBucket(client, "errors");
        S3Gateway.putObject(10, "key", bucket, client);

        // A wrong secret makes the request signature fail, giving 403.
        assertStatus(403, () -> S3API.listBuckets(wrongSecret));
        assertStatus(404, () -> S3API.deleteBucket(client, bucket + "-missing"));
        assertStatus(404, () -> S3API.getObject(client, bucket, "missing"));
        // Deleting fails with 409 because the bucket still holds key, and S3 deletes only empty
        // buckets.
        assertStatus(409, () -> S3API.deleteBucket(client, bucket));
        // s3proxy has no bucket versioning (501): the call hands the server's answer on as it is.
        assertStatus(501, () -> S3API.getBucketVersioning(client, bucket));
        assertStatus(404, () -> S3API.headObject(client, bucket, "missing"));
        assertStatus(404, () -> S3API.putObjectCopy(client, bucket, "missing", bucket, "copy", new ObjectMetadata()));

        // The object is removed first so that the bucket is empty and can then be deleted.
        S3API.deleteObject(client, bucket, "key");
        S3API.deleteBucket(client, bucket);
    }

    /**
     * Runs the call and fails unless it throws AmazonServiceException with exactly this status;
     * the exception message becomes the assertion message, and any other exception propagates.
     */
    static void assertStatus(int status, Runnable call) {
        try {
            call.run();
            fail("expected status " + status);
        } catch (AmazonServiceException e) {
            assertEquals(e.getMessage(), status, e.getStatusCode());
        }
    }
}
