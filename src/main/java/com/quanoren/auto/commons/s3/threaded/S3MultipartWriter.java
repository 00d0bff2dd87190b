package com.quanoren.auto.commons.s3.threaded;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.CompleteMultipartUploadResult;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.PartETag;
import com.google.common.base.Preconditions;
import com.quanoren.auto.commons.s3.S3API;
import com.quanoren.auto.commons.s3.S3Gateway;
import com.quanoren.auto.commons.s3.S3PartUploadResult;
import com.quanoren.auto.commons.util.Constants;
import com.quanoren.auto.commons.util.DataStreamer;
import com.quanoren.auto.commons.util.ThreadUtility;
import com.quanoren.commons.util.Base64Utils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.xml.bind.annotation.adapters.HexBinaryAdapter;

/**
 * Multipart writer that uses multiple threads to upload the data to an S3Endpoint concurrently.
 *
 * This class utilizes the S3API.
 *
 * Some samples:
 *
 * <pre>
 * 1) To use the S3MultipartWriter with multiple threads and 5MB parts:
 * S3MultipartWriter s3MPWriter = new S3MultipartWriter(5242880L, 3, 3, bucketName, amazonS3Object);
 * s3MPWriter.start();
 * </pre>
 *
 * <pre>
 * 2) To use the S3MultipartWriter with a Random number of (1-10) threads and 5MB parts:
 * int randomNumberOfParts = new Random().nextInt(10) + 1;
 * S3MultipartWriter s3MPWriter = new S3MultipartWriter(5242880L, randomNumberOfParts, randomNumberOfParts, bucketName, amazonS3Object);
 * s3MPWriter.start();
 * </pre>
 *
 * <pre>
 * 3) To use the S3MultipartWriter with only a single part and a single thread:
 * S3MultipartWriter s3MPWriter = new S3MultipartWriter(52428800L, 1, 1, bucketName, amazonS3Object);
 * s3MPWriter.start();
 * </pre>
 *
 *
 * Note: S3MultipartWriter is not meant to be called by multiple threads as far as calling start() at the same time.
 */
public class S3MultipartWriter {

    /**
     * 5 MB in bytes, the size threshold used both to reject small multi-part writes and to size a
     * shortened last part.
     */
    private final long fiveMegsInBytes = Constants.DataUnit.MB.inBytes() * 5L;
    private final long sizeOfEachPartInBytes;
    private final int numberOfParts;
    private final int maxNumOfThreads;
    private final boolean makeLastPartLessThan5MB;
    private final AmazonS3 endpoint;
    private final String bucketName;
    private final String fileName;
    private InitiateMultipartUploadResult initialRequest;
    /**
     * Next part number to hand out; starts at 1 and only advances under nextPartLock.
     */
    private int partNumber = 1;
    private final Object startLock = new Object();
    private final Object nextPartLock = new Object();
    /**
     * Guarded by startLock; once true, start() and setFailAfterXUploads() both refuse to run.
     */
    private boolean everStarted = false;
    private int numberToFailAfter = 0;
    private boolean testFailure = false;

    /**
     * Constructor.
     *
     * With this constructor every part, including the last one, is sizeOfEachPartInBytes in size.
     *
     * @param sizeOfEachPartInBytes The size in bytes of each part to write.
     * @param numberOfParts The number of parts to write.
     * @param maxNumOfThreads The max number of threads to use.
     * @param bucketName The String of the bucket name that the S3 object will go in.
     * @param endpoint The AmazonS3 object to use to connect and talk to the Endpoint.
     * @throws IllegalArgumentException if any argument is < 1 or == null, or if more than one part is smaller than 5MB.
     */
    public S3MultipartWriter(long sizeOfEachPartInBytes, int numberOfParts, int maxNumOfThreads, String bucketName, AmazonS3 endpoint)
            throws IllegalArgumentException {
        this(sizeOfEachPartInBytes, numberOfParts, false, maxNumOfThreads, bucketName, endpoint);
    }

    /**
     * Constructor.
     *
     * The last part will be just under 5MB if the makeLastPartLessThan5MB boolean is true,
     * otherwise the last part will be computed as sizeOfEachPartInBytes.
     *
     * @param sizeOfEachPartInBytes The size in bytes of each part to write.
     * @param numberOfParts The number of parts to write.
     * @param makeLastPartLessThan5MB If true, this causes the last part write (part == numberOfParts) to be just under 5MB (5242880B).
     * This is to have multiple parts, but a last part being smaller than 5MB in order to test that use case.  If this is false the last part size
     * will be computed as normal.
     * @param maxNumOfThreads The max number of threads to use.
     * @param bucketName The String of the bucket name that the S3 object will go in.
     * @param endpoint The AmazonS3 object to use to connect and talk to the Endpoint.
     * @throws IllegalArgumentException if any argument is < 1 or == null, or if more than one part is smaller than 5MB.
     */
    public S3MultipartWriter(long sizeOfEachPartInBytes, int numberOfParts, boolean makeLastPartLessThan5MB, int maxNumOfThreads, String bucketName,
            AmazonS3 endpoint) throws IllegalArgumentException {

        Preconditions.checkArgument(sizeOfEachPartInBytes > 0, "sizeOfEachPartInBytes < 1 not allowed.");
        Preconditions.checkArgument(numberOfParts > 0, "numberOfParts < 1 not allowed.");
        Preconditions.checkArgument(maxNumOfThreads > 0, "maxNumOfThreads < 1 not allowed.");
        // Parts under 5 MB are allowed only when there is exactly one part, e.g. 1 MB with
        // numberOfParts 1 passes, 1 MB with 2 parts throws.
        if ((sizeOfEachPartInBytes < this.fiveMegsInBytes) && (numberOfParts > 1)) {
            throw new IllegalArgumentException("Unable to use more than one thread to write data less than 5MB.");
        }

        Preconditions.checkArgument(bucketName != null, "bucketName == null not allowed.");
        Preconditions.checkArgument(endpoint != null, "endpoint == null not allowed.");

        this.sizeOfEachPartInBytes = sizeOfEachPartInBytes;
        this.numberOfParts = numberOfParts;
        this.makeLastPartLessThan5MB = makeLastPartLessThan5MB;
        this.maxNumOfThreads = maxNumOfThreads;
        this.endpoint = endpoint;
        this.bucketName = bucketName;

        // Name is built from a unique time so repeated writers produce distinct object keys.
        this.fileName = DataStreamer.getUniqueTime() + ".MPU_file";
    }

    /**
     * Set that this S3MultipartWriter Object will fail after X total part uploads (not appends).
     *
     * This is used for testing the correctness of the library/device in failure scenarios.
     *
     * @param numberToFailAfter The number of times to upload a part successfully before this Object throws an Exception.
     * @throws IllegalStateException If this method is called after this objects start() method has been called.
     */
    public void setFailAfterXUploads(int numberToFailAfter) throws IllegalStateException {
        synchronized (this.startLock) {
            // Checked under the same lock start() takes, so this setting cannot race with a start.
            Preconditions.checkState(!this.everStarted, "Cannot set failure option after Object was already started.");
            Preconditions.checkState(numberToFailAfter > 0, "numberToFailAfter < 1 not allowed.");
            // Limits the failure point to at most numberOfParts; with numberToFailAfter ==
            // numberOfParts no part number is ever refused.
            Preconditions.checkState(numberToFailAfter <= this.numberOfParts, "numberToFailAfter > numberOfParts not allowed.");

            this.numberToFailAfter = numberToFailAfter;

            this.testFailure = true;
        }
    }

    /**
     * Start the S3MultipartWriter Object's processing. Uploads the parts using up to maxNumOfThreads threads, and
     * returns the result of the overall HTTP operation.
     *
     * @return S3MultipartWriteResult Object that was created.
     * @throws S3MultipartWriteExpectedException only in testing when the test writer is set to fail after x uploads.
     * @throws S3MultipartWriterException If an exception occurs during execution where the S3MultipartWriter Object can continue or not.
     * @throws IllegalStateException If this method is called after this objects start() method has already been called.
     */
    public S3MultipartWriteResult start()
            throws S3MultipartWriteExpectedException, S3MultipartWriterException, IllegalStateException {

        S3MultipartWriteResult result;

        synchronized (this.startLock) {
            Preconditions.checkState(!this.everStarted, "Not allowed to restart an S3MultipartWriter Object.");
            // Set before any work, so even a start() that throws cannot be retried on the same
            // object.
            this.everStarted = true;

            try {
                this.initialRequest = initiateMultipartUpload(this.bucketName, this.fileName);

                // Looked up by name with no parameters; renaming or changing writePart's signature
                // lands in the NoSuchMethodException branch.
                Method method = S3MultipartWriter.class.getDeclaredMethod("writePart");

                ThreadUtility<S3PartUploadResult> threadUtility = (ThreadUtility<S3PartUploadResult>) new ThreadUtility.ThreadUtilityBuilder(
                        this, method, this.maxNumOfThreads).buildWithRunCount(null, this.numberOfParts);

                List<S3PartUploadResult> resultObjects = threadUtility.start();

                // Parts finish in any thread order; sorting puts them in part order, which both
                // the total hash and the part list depend on.
                Collections.sort(resultObjects);

                // The hash is built from the sorted list, so the same parts always give the same
                // value regardless of which thread finished first.
                String totalDataHash = calculateTotalDataHash(resultObjects);
                List<PartETag> s3PartsAndEtags = getListOfS3PartsAndEtags(resultObjects);

                CompleteMultipartUploadResult completeResult = S3API.completeMultipartUpload(this.endpoint, this.bucketName, this.fileName,
                        this.initialRequest.getUploadId(), s3PartsAndEtags);

                result = new S3MultipartWriteResult(completeResult, totalDataHash, threadUtility.getNumberOfThreadsUsed());
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Programming Error. Used wrong method name or signature. " + e.getMessage());
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();

                // The simulated failure is rethrown unwrapped so tests can catch it by type; any
                // other worker cause is wrapped.
                if (cause instanceof S3MultipartWriteExpectedException) {
                    throw (S3MultipartWriteExpectedException) cause;
                }

                throw new S3MultipartWriterException(cause.getMessage(), cause);
            } catch (AmazonClientException e) {
                // Client errors from initiating or completing the upload are wrapped, so callers
                // see one checked type.
                throw new S3MultipartWriterException(e.getMessage(), e);
            }
        }

        return result;
    }

    /**
     * Writes the next single part to the S3 Object as part of the multipart write operation.
     *
     * Each call takes the next free part number and generates its own data for it.
     *
     * @return S3PartUploadResult Object that was created.
     * @throws S3MultipartWriteExpectedException only in testing when the test writer is set to fail after x uploads.
     * @throws S3MultipartWriterException If an exception occurs during execution where the S3MultipartWriter Object can continue or not.
     */
    public S3PartUploadResult writePart() throws S3MultipartWriteExpectedException, S3MultipartWriterException {

        // compute the part number and sizeOfPartinBytes based on partNumber selection
        Integer partNumber = getNextPartNumber();

        long partSize = this.sizeOfEachPartInBytes;
        // With the flag set only the final part is shortened, to 5 MB minus 1 KB (5241856 bytes).
        if (this.makeLastPartLessThan5MB && (partNumber == this.numberOfParts)) {
            partSize = this.fiveMegsInBytes - Constants.DataUnit.KB.inBytes();
        }

        DataStreamer data = new DataStreamer(partSize);

        // calculate client side data byte hash
        String clientSideHash = null;
        try {
            byte[] md5Bytes = data.getMessageDigestArray();
            clientSideHash = Base64Utils.encode(md5Bytes);
        } catch (IOException | DigestException e) {
            throw new S3MultipartWriterException(e.getMessage(), e);
        }

        // A null part number from getNextPartNumber is passed through as is when all parts are
        // already handed out.
        return S3Gateway.uploadPart(this.fileName, this.bucketName, this.initialRequest.getUploadId(), data, partNumber, this.endpoint);
    }

    /**
     * Determines the next part number that should be written. Each thread that calls upload
     * can use this to determine what part number it will write to. Parts are handed out in order 1-2-3-4.
     *
     * @return The next part number, or null if all parts have already been handed out.
     * @throws S3MultipartWriteExpectedException If failures are enabled and numberToFailAfter parts were already handed out.
     */
    private Integer getNextPartNumber() throws S3MultipartWriteExpectedException {
        // Each part number is handed out exactly once across threads, since the check and the
        // increment happen under one lock.
        synchronized (this.nextPartLock) {
            Integer retVal = null;
            if (this.partNumber <= this.numberOfParts) {
                // Checked before the increment, so a refused number is never consumed.
                checkIfShouldFail();

                retVal = this.partNumber++;
            }

            return retVal;
        }
    }

    /**
     * Determines if the this S3MultipartWriter Object should fail based on class options. Only in testing
     * should this code be invoked.
     *
     * @throws S3MultipartWriteExpectedException If failures are enabled and the current part number is > numberToFailAfter.
     */
    private void checkIfShouldFail() throws S3MultipartWriteExpectedException {
        // With numberToFailAfter 2, parts 1 and 2 are handed out and the request for part 3
        // throws, reporting 2 parts written.
        if (this.testFailure && (this.partNumber > this.numberToFailAfter)) {
            throw new S3MultipartWriteExpectedException("Failing as requested after writing " + (this.partNumber - 1) + " parts.");
        }
    }

    /**
     *
     * Calculate the overall total hash of all the object parts. To do this, we md5 hash the concatenation of the
     * parts' server side hashes as binary digests, as S3 does for the multipart ETag.
     *
     * @param parts The list of object parts that were uploaded to get a total hash of.
     * @return A String of the hash of all the parts as determined by md5(partHash1||partHash2||...||partHashN)
     */
    private String calculateTotalDataHash(List<S3PartUploadResult> parts) {
        try {
            // The server side hashes are fed in list order, so the result depends on the parts
            // being sorted first.
            MessageDigest messageDigestObject = MessageDigest.getInstance(DataStreamer.MessageDigestAlgorithm.MD5.getAlgorithm());
            HexBinaryAdapter adapter = new HexBinaryAdapter();

            // the digest accumulates hash(hash1, hash2, ..., hashN) over all parts
            for (S3PartUploadResult part : parts) {
                // update with the bytes of the part's server side hash.
                messageDigestObject.update(adapter.unmarshal(part.getServerSideHash()));
            }

            // get the byte-array version of the md5() of the concatenation of each part hash
            byte[] hashOfHashes = messageDigestObject.digest();

            // marshal the byte-array into a lower case hex string
            // Lower case hex, 32 characters for an MD5 digest.
            return adapter.marshal(hashOfHashes).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on every Java platform, so this branch is not expected
            // to run.
            throw new RuntimeException("Unexpected Exception: " + e.getMessage());
        }
    }

    /**
     * Get the S3Part ETag mapping for each object part uploaded.  Meant for use in the complete
     * multipart upload request.
     *
     * @param parts List of objects returned from the upload part process.
     * @return List of S3PartETag objects for each object part uploaded.
     */
    private List<PartETag> getListOfS3PartsAndEtags(List<S3PartUploadResult> parts) {
        // Keeps the order of the given list, which the complete request uses as part order.
        List<PartETag> retVal = new ArrayList<>(parts.size());

        for (S3PartUploadResult part : parts) {
            retVal.add(part.getS3PartETag());
        }

        return retVal;
    }

    /**
     * This initiates the initial multipart upload request with the endpoint.
     *
     * @throws AmazonServiceException If the endpoint rejects the request.
     * @throws AmazonClientException If the request could not be sent or the response could not be handled.
     */
    private InitiateMultipartUploadResult initiateMultipartUpload(String bucketName, String fileName)
            throws AmazonClientException, AmazonServiceException {
        // Not caught here; start() turns client errors into S3MultipartWriterException.
        return S3API.initiateMultipartUpload(this.endpoint, bucketName, fileName);
    }
}
