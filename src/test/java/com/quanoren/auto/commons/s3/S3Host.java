package com.quanoren.auto.commons.s3;

import static com.quanoren.auto.commons.TestSupport.setting;
import com.amazonaws.services.s3.AmazonS3;
import com.quanoren.auto.commons.util.GeneralUtils;

/**
 * The S3 server of the tests (s3proxy on loopback), found through the settings that
 * stubs/run-tests.sh exports: S3_ENDPOINT, S3_ACCESS_KEY and S3_SECRET_KEY.
 */
public final class S3Host {

    private S3Host() {
    }

    public static String endpoint() {
        return setting("S3_ENDPOINT");
    }

    public static String accessKey() {
        return setting("S3_ACCESS_KEY");
    }

    public static String secretKey() {
        return setting("S3_SECRET_KEY");
    }

    /**
     * The client is built from the same three settings as accessKey, secretKey and endpoint, so it
     * acts as the one s3proxy identity.
     */
    public static AmazonS3 client() {
        return S3API.createEndpointObject(accessKey(), secretKey(), endpoint());
    }

    /**
     * Creates a bucket with a unique name.
     */
    public static String newBucket(AmazonS3 client, String testName) {
        // The test name is lowercased because S3 bucket names allow no capital letters.
        String name = GeneralUtils.generateBucketName(testName.toLowerCase());
        S3API.putBucket(client, name);
        return name;
    }
}
