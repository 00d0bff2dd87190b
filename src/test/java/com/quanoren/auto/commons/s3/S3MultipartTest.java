/*
 * Exercises S3 multipart uploads against the test server, both step by step through S3Gateway and
 * through the threaded S3MultipartWriter. A single client, built once before any test from
 * S3Host's settings, is shared by every test. Each test makes its own bucket, so counts and
 * listings only see that test's objects. The step-by-step tests initiate an upload, add parts by
 * upload or by copy, then list, complete or abort it and check what the server reports. The writer
 * tests check the writer's result, that it refuses a second start, and that it stops on request.
 */
package com.quanoren.auto.commons.s3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.PartListing;
import com.amazonaws.services.s3.model.PartSummary;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.quanoren.auto.commons.s3.iterator.S3GetMultiPartsIterator;
import com.quanoren.auto.commons.s3.iterator.S3GetUploadsInProgressIterator;
import com.quanoren.auto.commons.s3.threaded.S3MultipartWriteExpectedException;
import com.quanoren.auto.commons.s3.threaded.S3MultipartWriteResult;
import com.quanoren.auto.commons.s3.threaded.S3MultipartWriter;
import com.quanoren.auto.commons.util.Constants;
import com.quanoren.auto.commons.util.DataStreamer;

public class S3MultipartTest {

    /**
     * Used as the size of every non-final part, since S3 refuses parts under 5 MB except the last
     * one; the copied part 3 is last, so its 100 bytes are allowed.
     */
    private static final long FIVE_MB = 5 * Constants.DataUnit.MB.inBytes();

    private static AmazonS3 client;

    @BeforeClass
    public static void connect() {
        client = S3Host.client();
    }

    @Test
    public void partsAreUploadedCopiedListedAndCompleted() throws Exception {
        String bucket = S3Host.newBucket(client, "multipart");
        S3Gateway.putObject(1000, "source", bucket, client);
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.addUserMetadata("kind", "mpu");
        InitiateMultipartUploadResult upload = S3Gateway.initiateMultipartUpload("mpu", bucket, client, metadata);

        S3PartUploadResult part1 = S3Gateway.uploadPart("mpu", bucket, upload.getUploadId(), new DataStreamer(FIVE_MB), 1, client);
        // Part 3 is added before part 2 so that upload order differs from part order, which the
        // listing and the sort below must then undo. The range 100..199 is inclusive, so the copy
        // adds 100 bytes.
        S3PartUploadCopyResult part3 = S3Gateway.uploadPartCopy(bucket, "source", bucket, "mpu", upload.getUploadId(), 3, 100L, 199L, client);
        S3PartUploadResult part2 = S3Gateway.uploadPart("mpu", bucket, upload.getUploadId(), new DataStreamer(FIVE_MB), 2, client);
        // For a plain part the hash computed while streaming must equal the ETag the server
        // returns.
        assertEquals(part1.getClientSideHash(), part1.getServerSideHash());
        assertNotNull(part3.getLastModified());

        // The iterator hands back PartListing pages, so the loop gathers part numbers across all
        // of them; the expected 1, 2, 3 holds however the server splits the pages.
        S3GetMultiPartsIterator listing = S3Gateway.listParts("mpu", bucket, upload.getUploadId(), null, 2, client);
        List<Integer> listed = new ArrayList<>();
        while (listing.hasNext()) {
            PartListing page = listing.next();
            for (PartSummary summary : page.getParts()) {
                listed.add(summary.getPartNumber());
            }
        }
        assertEquals(Arrays.asList(1, 2, 3), listed);

        List<S3PartUploadResult> parts = new ArrayList<>(Arrays.asList(part3, part1, part2));
        Collections.sort(parts);
        List<PartETag> etags = new ArrayList<>();
        for (S3PartUploadResult part : parts) {
            etags.add(part.getS3PartETag());
        }
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(etags.get(0).getPartNumber(), etags.get(1).getPartNumber(), etags.get(2).getPartNumber()));
        S3Gateway.completeMultipartUpload("mpu", bucket, upload.getUploadId(), etags, client);

        HeadS3ObjectResult head = S3Gateway.headObject("mpu", bucket, client);
        // 5 MB + 5 MB from the streamed parts plus 100 bytes from the copied range.
        assertEquals(2 * FIVE_MB + 100, head.getContentLength());
        assertEquals("mpu", head.getUserMetadata().get("kind"));
    }

    @Test
    public void anAbortedUploadTakesNoMoreParts() throws Exception {
        String bucket = S3Host.newBucket(client, "aborted");
        InitiateMultipartUploadResult upload = S3Gateway.initiateMultipartUpload("gone", bucket, client);
        // A real part is uploaded first so that the completion attempt below has an ETag to send.
        S3PartUploadResult part = S3Gateway.uploadPart("gone", bucket, upload.getUploadId(), new DataStreamer(100), 1, client);

        S3Gateway.abortMultipartUpload("gone", bucket, upload.getUploadId(), client);

        // After the abort, the bucket holds no object at all, not even a partial one.
        assertEquals(0, S3Gateway.getNumberOfObjects(bucket, client));
        S3APITest.assertStatus(400, () -> S3Gateway.completeMultipartUpload("gone", bucket, upload.getUploadId(),
                Collections.singletonList(part.getS3PartETag()), client));
        // s3proxy does not list uploads in progress (501): the iterator hands the server's answer on.
        S3GetUploadsInProgressIterator inProgress = S3Gateway.getMultipartUploadsInProgress(bucket, null, null, null, null, 10, client);
        // The server's refusal only shows up when a page is fetched, so hasNext still reports true
        // and next() is where the 501 arrives.
        assertTrue(inProgress.hasNext());
        try {
            inProgress.next();
            fail("s3proxy answered a listing of uploads");
        } catch (AmazonServiceException e) {
            assertEquals(501, e.getStatusCode());
        }
    }

    @Test
    public void threadedWriterUploadsEveryPartAndHashesTheirHashes() throws Exception {
        String bucket = S3Host.newBucket(client, "threaded");
        // As the asserts below show, these arguments give three parts written on two threads, with
        // the last part 1024 bytes shorter than the other two.
        S3MultipartWriter writer = new S3MultipartWriter(FIVE_MB, 3, true, 2, bucket, client);

        S3MultipartWriteResult result = writer.start();

        assertEquals(bucket, result.getBucketName());
        assertEquals(2, result.getNumberOfThreadsUsed());
        // Two full parts plus a third that is 1024 bytes short: 3 × FIVE_MB − 1024.
        assertEquals(2 * FIVE_MB + FIVE_MB - 1024, S3Gateway.headObject(result.getFileName(), bucket, client).getContentLength());
        // S3's multipart ETag is the md5 of the parts' digests, then the number of parts.
        assertEquals(result.getClientSideFileHash() + "-3", result.getServerSideFileHash());
        // A writer runs only once; a second start must throw IllegalStateException rather than
        // upload again.
        try {
            writer.start();
            fail("restarted");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void threadedWriterStopsAfterTheRequestedUploads() throws Exception {
        String bucket = S3Host.newBucket(client, "failing");
        S3MultipartWriter writer = new S3MultipartWriter(FIVE_MB, 3, 1, bucket, client);
        // Asks the writer to stop after two parts have been uploaded; start then throws
        // S3MultipartWriteExpectedException with the part count in its message.
        writer.setFailAfterXUploads(2);

        try {
            writer.start();
            fail("expected S3MultipartWriteExpectedException");
        } catch (S3MultipartWriteExpectedException e) {
            assertEquals("Failing as requested after writing 2 parts.", e.getMessage());
        }
        // After the requested failure, no key in the bucket may end in ".MPU_file", meaning the
        // upload was never completed into an object.
        for (S3ObjectSummary summary : S3API.getBucket(client, bucket, null, null, null, null).getObjectSummaries()) {
            assertFalse("completed " + summary.getKey(), summary.getKey().endsWith(".MPU_file"));
        }
    }
}
