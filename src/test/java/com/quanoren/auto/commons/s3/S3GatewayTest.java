/*
 * Checks S3Gateway's operations against the endpoint. These are puts with generated data and MD5
 * comparison, head and get results, copies with and without metadata replacement, puts with a
 * deliberately bad digest or a set date, and listings paged through S3GetBucketIterator. One
 * client is built before the class and shared by every test, and each test makes its own bucket
 * through S3Host.newBucket. Results carry both a client-side and a server-side hash, and most
 * checks compare the two.
 */
package com.quanoren.auto.commons.s3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.util.DateUtils;
import com.quanoren.auto.commons.s3.iterator.S3GetBucketIterator;
import com.quanoren.auto.commons.util.DataStreamer;
import com.quanoren.auto.commons.util.GeneralUtils;
import com.quanoren.auto.commons.util.PutCopyResult;
import com.quanoren.auto.commons.util.PutResult;

public class S3GatewayTest {

    private static AmazonS3 client;

    @BeforeClass
    public static void connect() {
        client = S3Host.client();
    }

    @Test
    public void objectsArePutReadCopiedAndDeletedWithTheirMd5() throws Exception {
        String bucket = S3Host.newBucket(client, "objects");

        PutResult sized = S3Gateway.putObject(1000, bucket, client);
        // Given only a size, the put picks a generated name ending in .file.
        assertTrue(sized.getFileName().endsWith(".file"));
        assertEquals(sized.getClientSideHash(), sized.getServerSideHash());
        PutResult named = S3Gateway.putObject(2000, "named", bucket, client);
        assertEquals(named.getClientSideHash(), named.getServerSideHash());
        // This overload takes a user metadata map and a DataStreamer of 300 bytes.
        PutResult meta = S3Gateway.putObject("meta", bucket, Collections.singletonMap("color", "blue"), new DataStreamer(300), client);
        DataStreamer unknown = new DataStreamer(500, true);
        unknown.setUseDirectWriteHeader(false);
        AmazonS3 v2 = S3API.createEndpointObject(S3Host.accessKey(), S3Host.secretKey(), S3Host.endpoint(), "S3SignerType");
        // An unknown length goes out chunked, with no Content-Length, which s3proxy refuses (411).
        S3APITest.assertStatus(411, () -> S3Gateway.putObject("streamed", bucket, unknown, v2));

        HeadS3ObjectResult head = S3Gateway.headObject("meta", bucket, client);
        assertEquals(meta.getClientSideHash(), head.getServerSideHash());
        // The head result must carry the size, user metadata and modification time from that put.
        assertEquals(300, head.getContentLength());
        assertEquals("blue", head.getUserMetadata().get("color"));
        assertNotNull(head.getLastModified());

        GetS3ObjectResult got = S3Gateway.getObject("named", bucket, client);
        assertEquals("named", got.getFileName());
        assertEquals(bucket, got.getBucketName());
        assertEquals(named.getClientSideHash(), got.getClientSideHash());
        assertEquals(got.getClientSideHash(), got.getServerSideHash());
        // The get reads all 2000 bytes and hashes them, so its client hash can be checked against
        // the put's.
        assertEquals(2000, got.getContentLength());

        PutCopyResult copy = S3Gateway.putObjectCopy(bucket, named, bucket, "copy", client);
        assertEquals(named.getClientSideHash(), copy.getServerSideHash());
        assertNotNull(copy.getLastModified());
        // The replace-header copy keeps the data, and so the MD5, but drops the source's user
        // metadata.
        PutCopyResult replaced = S3Gateway.putObjectCopyWithReplaceHeader(bucket, meta, bucket, "replaced", client);
        assertEquals(meta.getClientSideHash(), replaced.getServerSideHash());
        assertTrue(S3Gateway.headObject("replaced", bucket, client).getUserMetadata().isEmpty());

        // Five objects: sized, named, meta, copy and replaced; the refused streamed put added
        // nothing.
        assertEquals(5, S3Gateway.getNumberOfObjects(bucket, client));
        S3Gateway.deleteObject("copy", bucket, client);
        assertEquals(4, S3Gateway.getNumberOfObjects(bucket, client));
        S3APITest.assertStatus(404, () -> S3Gateway.headObject("copy", bucket, client));

        // With hashing off, a put reports a null client hash and a get an empty one; the flag is
        // static, so finally switches it back on for later tests.
        S3Gateway.setShouldCalculateMD5Hash(false);
        try {
            PutResult unhashed = S3Gateway.putObject(100, "unhashed", bucket, client);
            assertEquals(null, unhashed.getClientSideHash());
            assertEquals("", S3Gateway.getObject("unhashed", bucket, client).getClientSideHash());
        } finally {
            S3Gateway.setShouldCalculateMD5Hash(true);
        }
    }

    @Test
    public void putsWithABadDigestOrDateAreRefused() throws Exception {
        String bucket = S3Host.newBucket(client, "refused");
        DataStreamer data = new DataStreamer(1000);

        // A corrupted Content-MD5 is refused with 400.
        S3APITest.assertStatus(400, () -> S3Gateway.putObjectWithCorruptedHash("corrupted", bucket, client));
        // s3proxy refuses this put unread and drops the connection, which the client would reuse.
        AmazonS3 refused = S3Host.client();
        try {
            S3APITest.assertStatus(400,
                    () -> S3Gateway.putObjectWithInvalidHash("invalid", bucket, refused, "not;a;hash", new DataStreamer(0)));
        } finally {
            refused.shutdown();
        }
        // A Base64 value of 16 bytes, the size of an MD5 digest, so it is well-formed but does not
        // match the data; it too must be refused with 400.
        String wrongButValid = com.quanoren.commons.util.Base64Utils.encode(new byte[16]);
        S3APITest.assertStatus(400, () -> S3Gateway.putObjectWithInvalidHash("wrong", bucket, client, wrongButValid, new DataStreamer(0)));
        // None of the refused puts may have left an object behind.
        assertEquals(0, S3Gateway.getNumberOfObjects(bucket, client));

        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);
        // The date header carries the current time in RFC 822 form in GMT, so the put succeeds and
        // stores all 1000 bytes.
        PutResult dated = S3Gateway.putObjectWithAmzDateHeader("dated", bucket, client, DateUtils.formatRFC822Date(now.getTime()), data.copy());
        assertEquals("dated", dated.getFileName());
        assertEquals(1000, S3Gateway.headObject("dated", bucket, client).getContentLength());
    }

    @Test
    public void bucketListingsArePagedWithPrefixMarkerAndDelimiter() throws Exception {
        String bucket = S3Host.newBucket(client, "paged");
        for (String key : new String[] {"a/1", "a/2", "a/3", "b/1", "b/2", "c"}) {
            S3Gateway.putObject(10, key, bucket, client);
        }

        // Arguments after the bucket are prefix, marker, delimiter and page size; a page size of 2
        // over six keys gives three pages.
        S3GetBucketIterator pages = S3Gateway.getBucket(bucket, null, null, null, 2, client);
        List<String> keys = new ArrayList<>();
        int pageCount = 0;
        while (pages.hasNext()) {
            ObjectListing page = pages.next();
            pageCount++;
            for (S3ObjectSummary summary : page.getObjectSummaries()) {
                keys.add(summary.getKey());
            }
        }
        assertEquals(3, pageCount);
        assertEquals(6, keys.size());
        assertEquals(GeneralUtils.getObjectNamesFromObjectListing(S3API.getBucket(client, bucket, "a/", null, null, null)),
                java.util.Arrays.asList("a/1", "a/2", "a/3"));
        // Marker a/3 starts the listing after that key, leaving b/1, b/2 and c, so the count is 3.
        assertEquals(3, S3Gateway.getNumberOfObjects(bucket, null, "a/3", null, null, client));
        // With delimiter /, keys under a/ and b/ roll up into two common prefixes, and only c is
        // listed as an object.
        ObjectListing delimited = S3Gateway.getBucket(bucket, null, null, "/", null, client).next();
        assertEquals(java.util.Arrays.asList("a/", "b/"), delimited.getCommonPrefixes());
        assertEquals(1, delimited.getObjectSummaries().size());

        String empty = S3Host.newBucket(client, "empty");
        S3GetBucketIterator none = S3Gateway.getBucket(empty, client);
        // An empty bucket still yields exactly one listing, with no summaries; after it, hasNext
        // is false and next throws NoSuchElementException.
        assertTrue(none.hasNext());
        assertTrue(none.next().getObjectSummaries().isEmpty());
        assertFalse(none.hasNext());
        try {
            none.next();
            org.junit.Assert.fail("no more listings");
        } catch (java.util.NoSuchElementException expected) {
        }
    }
}
