/*
 * Declares the S3 operations that callers run against a gateway: buckets, single and bulk object
 * puts, gets, heads, deletes, listings, copies and multipart uploads. Nearly every method takes an
 * S3UserInterface, and most also take an S3Protocol, while the target address is given once
 * through setTargetIp, since no other method takes a host. Bulk methods take object, thread and
 * delay counts and return a list of per-object results. AmazonS3Exception and
 * IllegalArgumentException are unchecked, so callers are not forced to catch them even where
 * declared; NoSuchMethodException, ExecutionException and IOException are checked.
 */
package com.quanoren.auto.commons.s3;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.CompleteMultipartUploadResult;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.PartETag;
import com.quanoren.auto.commons.s3.iterator.S3GetBucketIterator;
import com.quanoren.auto.commons.s3.iterator.S3GetMultiPartsIterator;
import com.quanoren.auto.commons.s3.iterator.S3GetUploadsInProgressIterator;
import com.quanoren.auto.commons.s3.threaded.S3MultipartWriter;
import com.quanoren.auto.commons.util.DataStreamer;
import com.quanoren.auto.commons.util.PutCopyResult;
import com.quanoren.auto.commons.util.PutResult;
import com.quanoren.commons.http.HttpResult;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public interface BasicS3GatewayInterface {

    void setTargetIp(String targetIp);

    /**
     * Three overloads: the shortest takes only a user, the next adds a protocol, and only the
     * third lets the caller name the bucket; the third declares no exceptions.
     */
    Bucket createBucket(S3UserInterface user) throws AmazonS3Exception, IllegalArgumentException;

    Bucket createBucket(S3UserInterface user, S3Protocol protocol) throws AmazonS3Exception, IllegalArgumentException;

    Bucket createBucket(String bucketName, S3UserInterface user, S3Protocol protocol);

    /**
     * headBucket and deleteObjectWithHTTP return the raw HttpResult and declare the checked
     * IOException rather than AmazonS3Exception.
     */
    HttpResult headBucket(String bucketName, S3UserInterface user, S3Protocol protocol) throws IOException, IllegalArgumentException;

    void deleteBucket(String bucketName, S3UserInterface user, S3Protocol protocol) throws AmazonS3Exception, IllegalArgumentException;

    List<Bucket> listBuckets(S3UserInterface user, S3Protocol protocol) throws AmazonS3Exception, IllegalArgumentException;

    /**
     * The putObject overloads differ in how content is given: a FileSize, a byte count, a
     * DataStreamer, or none, and some also take a key. The String parameters move between
     * overloads, bucketName first in some and after key in others, so swapped Strings still
     * compile.
     */
    PutResult putObject(DataStreamer.FileSize fileSize, String bucketName, S3UserInterface user, S3Protocol protocol) throws AmazonS3Exception, IllegalArgumentException;

    PutResult putObject(String bucketName, S3UserInterface user, S3Protocol protocol, DataStreamer streamer) throws AmazonS3Exception, IllegalArgumentException;

    PutResult putObject(String bucketName, S3UserInterface user, S3Protocol protocol) throws AmazonS3Exception, IllegalArgumentException;

    PutResult putObject(long size, String bucketName, S3UserInterface user, S3Protocol protocol) throws AmazonS3Exception, IllegalArgumentException;

    PutResult putObject(long size, String key, String bucketName, S3UserInterface user, S3Protocol protocol) throws AmazonS3Exception, IllegalArgumentException;

    PutResult putObject(String key, String bucketName, DataStreamer streamer, S3UserInterface user, S3Protocol protocol) throws AmazonS3Exception, IllegalArgumentException;

    void putObjectWithCorruptedHash(String bucketName, S3UserInterface user, S3Protocol protocol) throws AmazonS3Exception, IllegalArgumentException;

    /**
     * The invalid hash and invalid date variants also take the value to send and a DataStreamer
     * and return nothing, while putObjectWithAmzDate returns a PutResult.
     */
    void putObjectWithInvalidHash(String bucketName,S3UserInterface user, S3Protocol protocol,String contentMD5,DataStreamer streamer) throws AmazonS3Exception, IllegalArgumentException;

    void putObjectWithInvalidAmzDate(String bucketName, S3UserInterface user, S3Protocol protocol, String invalidAmzDate, DataStreamer streamer) throws AmazonS3Exception, IllegalArgumentException;

    PutResult putObjectWithAmzDate(String bucketName, S3UserInterface user, S3Protocol protocol, String amzDate, DataStreamer streamer) throws AmazonS3Exception, IllegalArgumentException;

    /**
     * The putObjects overloads are told apart by count and types: size, count and threads with a
     * FileSize or a long, or size, count, delay and TimeUnit, with the delay read in that unit.
     */
    List<PutResult> putObjects(DataStreamer.FileSize fileSize, int numberOfObjects, int numberOfThreadsPerPut, String bucketName, S3UserInterface user, S3Protocol protocol) throws NoSuchMethodException, ExecutionException, AmazonS3Exception, IllegalArgumentException;

    /**
     * The delay here carries its unit, milliseconds, in its name, unlike the putObjects overloads
     * that take a TimeUnit.
     */
    List<PutResult> putDuplicateObjects(Long sizeOfDuplicate, int numberOfMasterObjects, int numberOfDups, String bucketName, S3UserInterface user, S3Protocol protocol, Long delayBetweenRequestsMS) throws NoSuchMethodException, ExecutionException, AmazonS3Exception, IllegalArgumentException;

    List<PutResult> putObjects(long fileSize, int numberOfPuts, long putDelay, TimeUnit putDelayTimeUnit, String bucketName, S3UserInterface user, S3Protocol protocol) throws NoSuchMethodException, ExecutionException, AmazonS3Exception, IllegalArgumentException;

    List<PutResult> putObjects(DataStreamer.FileSize fileSize, int numberOfPuts, long putDelay, TimeUnit putDelayTimeUnit, String bucketName, S3UserInterface user, S3Protocol protocol) throws NoSuchMethodException, ExecutionException, AmazonS3Exception, IllegalArgumentException;

    List<PutResult> putObjects(long fileSize, int numberOfPuts, int numberOfThreadsPerPut, String bucketName, S3UserInterface user, S3Protocol protocol) throws NoSuchMethodException, ExecutionException, AmazonS3Exception, IllegalArgumentException;

    /**
     * Takes results of earlier puts, like getObjects, deleteObjects and putObjectCopies below, so
     * those objects can be overwritten, read, deleted or copied.
     */
    List<PutResult> putExistingObjects(List<? extends PutResult> objectsToOverwrite, long maxPutDelay, int numberOfThreadsPerPut, String bucketname, S3UserInterface user, S3Protocol protocol)
            throws NoSuchMethodException, ExecutionException, AmazonS3Exception, IllegalArgumentException;

    /**
     * Returns a GetS3ObjectResult, which keeps the response metadata and a client-side hash
     * alongside the file and bucket names.
     */
    GetS3ObjectResult getObject(String key, String bucketName, S3UserInterface user, S3Protocol protocol) throws AmazonS3Exception, IllegalArgumentException;

    List<GetS3ObjectResult> getObjects(List<? extends PutResult> objectsToGet, String bucketName, int numberOfThreadsPerGet, S3UserInterface user, S3Protocol protocol)
            throws NoSuchMethodException, ExecutionException, IllegalArgumentException, AmazonS3Exception;

    void deleteObject(String key, String bucketName, S3UserInterface user, S3Protocol protocol) throws AmazonS3Exception, IllegalArgumentException;

    HttpResult deleteObjectWithHTTP(String key, String bucketName, S3UserInterface user, S3Protocol protocol) throws IOException, IllegalArgumentException;

    void deleteObjects(List<? extends PutResult> objectsToDelete, String bucketName, int numberOfThreadsPerDelete, S3UserInterface user, S3Protocol protocol)
            throws NoSuchMethodException, ExecutionException, IllegalArgumentException, AmazonS3Exception;

    HeadS3ObjectResult headObject(String key, String bucketName, S3UserInterface user, S3Protocol protocol) throws AmazonS3Exception, IllegalArgumentException;

    /**
     * Returns the count as a long; the longer overload adds prefix, marker, delimiter and a boxed
     * maxKeys.
     */
    long getNumberOfObjects(String bucketName, S3UserInterface user, S3Protocol protocol) throws AmazonS3Exception, IllegalArgumentException;

    long getNumberOfObjects(String bucketName, String prefix, String marker, String delimiter, Integer maxKeys, S3UserInterface user, S3Protocol protocol) throws AmazonS3Exception, IllegalArgumentException;

    /**
     * Returns an S3GetBucketIterator rather than a list; the longer overload adds prefix, marker,
     * delimiter and an entriesPerLoop count.
     */
    S3GetBucketIterator getBucket(String key, S3UserInterface user, S3Protocol protocol) throws IllegalArgumentException;

    S3GetBucketIterator getBucket(String key, String prefix, String marker, String delimiter, Integer entriesPerLoop, S3UserInterface user, S3Protocol protocol)
            throws IllegalArgumentException;

    /**
     * The destination bucket comes first, then the PutResult being copied, then the source bucket
     * and key.
     */
    PutCopyResult putObjectCopy(String bucketName, PutResult putResultToCopy, String sourceBucketName, String sourceKey, S3UserInterface user, S3Protocol protocol) throws AmazonS3Exception, IllegalArgumentException;

    PutCopyResult putObjectCopyWithReplaceHeader(String bucketName, PutResult putResultToCopy, String sourceBucketName, String sourceKey, S3UserInterface user, S3Protocol protocol) throws AmazonS3Exception, IllegalArgumentException;

    List<PutCopyResult> putObjectCopies(List<? extends PutResult> objectsToOverwrite, String bucketname, int numberOfThreadsPerPut, S3UserInterface user, S3Protocol protocol)
            throws NoSuchMethodException, ExecutionException, IllegalArgumentException, AmazonS3Exception;

    //MultiPart methods
    InitiateMultipartUploadResult initiateMultipartUpload(String bucketName, String key, S3UserInterface user, S3Protocol protocol) throws AmazonS3Exception;

    /**
     * Takes no bucket name, unlike the overload above.
     */
    InitiateMultipartUploadResult initiateMultipartUpload(String key, S3UserInterface user, S3Protocol protocol) throws AmazonS3Exception;

    List<InitiateMultipartUploadResult> initiateMultipartUploads(String key, int numberOfMultiPartRequests, int numberOfThreadsPerRequest, S3UserInterface user, S3Protocol protocol)
            throws NoSuchMethodException, ExecutionException, AmazonS3Exception;

    /**
     * The longer overload adds firstByte and lastByte as boxed Long; neither overload declares
     * exceptions.
     */
    S3PartUploadCopyResult uploadPartCopy(String sourceBucketName, String sourceKey, String destBucketName, String destKey, String uploadID, int partNumber, Long firstByte, Long lastByte, S3UserInterface user, S3Protocol protocol);

    S3PartUploadCopyResult uploadPartCopy(String sourceBucketName, String sourceKey, String destBucketName, String destKey, String uploadID, int partNumber, S3UserInterface user, S3Protocol protocol);

    S3PartUploadResult uploadPart(String bucketName, String key, Long sizeInMb, String uploadID, Integer partNumber, S3UserInterface user, S3Protocol protocol) throws AmazonS3Exception;

    S3PartUploadResult uploadPart(String bucketName, String key, DataStreamer streamer, String uploadID, Integer partNumber, S3UserInterface user, S3Protocol protocol) throws AmazonS3Exception;

    /**
     * Part size, part count and thread counts are boxed Integer and Long here, unlike the int
     * counts of the put methods.
     */
    List<S3PartUploadResult> uploadParts(String bucketName, String key, Long sizeOfEachPart, String uploadID, Integer parts, Integer threadsPerPartUpload, Integer partsUploadedPerThread, S3UserInterface user, S3Protocol protocol)
            throws NoSuchMethodException, ExecutionException, AmazonS3Exception;

    /**
     * S3 multipart order: initiate to get an upload ID, upload parts under that ID, then complete
     * with the parts' PartETags or abort with the same bucket, key and ID.
     */
    CompleteMultipartUploadResult completeMultipartUpload(String bucketName, String key, String uploadID, List<PartETag> partETags, S3UserInterface user, S3Protocol protocol) throws AmazonS3Exception;

    void abortMultipartUpload(String bucketName, String key, String uploadID, S3UserInterface user, S3Protocol protocol) throws AmazonS3Exception;

    /**
     * Returns an iterator; the longer overload adds prefix, key and upload ID markers, a delimiter
     * and a per-request maximum.
     */
    S3GetUploadsInProgressIterator getMultipartUploadsInProgress(String bucketName, String prefix, String keyMarker, String uploadIdMarker, String delimiter, Integer maxUploadsPerRequest, S3UserInterface user, S3Protocol protocol)
            throws AmazonS3Exception;

    S3GetUploadsInProgressIterator getMultipartUploadsInProgress(String bucketName, S3UserInterface user, S3Protocol protocol) throws AmazonS3Exception;

    /**
     * The longer overload adds maxParts and partNumberMarker.
     */
    S3GetMultiPartsIterator listParts(String bucketName, String key, String uploadID, Integer maxParts, Integer partNumberMarker, S3UserInterface user, S3Protocol protocol);

    S3GetMultiPartsIterator listParts(String bucketName, String key, String uploadID, S3UserInterface user, S3Protocol protocol);

    /**
     * Returns an S3MultipartWriter set up by the two int chunk sizes and the long minimum part
     * length.
     */
    S3MultipartWriter createMultiPartWriter(String bucketName, int chunkSize, int maxChunkSize, long minPartLength, S3UserInterface user, S3Protocol protocol) throws AmazonS3Exception;
}
