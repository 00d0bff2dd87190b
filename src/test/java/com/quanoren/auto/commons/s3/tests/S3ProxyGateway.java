/*
 * Adapts BasicS3GatewayInterface to the test server. Each answered call builds a fresh AmazonS3
 * client from the given user's own keys, so the user argument decides the signing identity on
 * every request. Overloads that fill in defaults chain down to one fully specified form; for
 * example, createBucket(user) passes HTTP, then a generated name, and ends in S3API.putBucket.
 * Calls that only report a status turn success or an AmazonServiceException into a minimal
 * HttpResult carrying just the code. The class has no fields, so one instance can serve every
 * suite method.
 */
package com.quanoren.auto.commons.s3.tests;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.CompleteMultipartUploadResult;
import com.amazonaws.services.s3.model.HeadBucketRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.PartETag;
import com.quanoren.auto.commons.s3.BasicS3GatewayInterface;
import com.quanoren.auto.commons.s3.GetS3ObjectResult;
import com.quanoren.auto.commons.s3.HeadS3ObjectResult;
import com.quanoren.auto.commons.s3.S3API;
import com.quanoren.auto.commons.s3.S3Gateway;
import com.quanoren.auto.commons.s3.S3Host;
import com.quanoren.auto.commons.s3.S3PartUploadCopyResult;
import com.quanoren.auto.commons.s3.S3PartUploadResult;
import com.quanoren.auto.commons.s3.S3Protocol;
import com.quanoren.auto.commons.s3.S3UserInterface;
import com.quanoren.auto.commons.s3.iterator.S3GetBucketIterator;
import com.quanoren.auto.commons.s3.iterator.S3GetMultiPartsIterator;
import com.quanoren.auto.commons.s3.iterator.S3GetUploadsInProgressIterator;
import com.quanoren.auto.commons.s3.threaded.S3MultipartWriter;
import com.quanoren.auto.commons.util.DataStreamer;
import com.quanoren.auto.commons.util.GeneralUtils;
import com.quanoren.auto.commons.util.PutCopyResult;
import com.quanoren.auto.commons.util.PutResult;
import com.quanoren.commons.http.HttpResult;

/**
 * The gateway that the suites' caller hands in, here for s3proxy: every call goes through S3Gateway
 * and S3API to the one endpoint (s3proxy serves HTTP only, so the protocol is not used). Calls that
 * the chosen suite methods don't make are not answered.
 */
class S3ProxyGateway implements BasicS3GatewayInterface {

    /**
     * A new client per call, with nothing cached; only the keys vary with the user, and the
     * endpoint is always S3Host.endpoint().
     */
    private static AmazonS3 client(S3UserInterface user) {
        return S3API.createEndpointObject(user.getAccessKey(), user.getSecretKey(), S3Host.endpoint());
    }

    /**
     * Only getResponseCode is overridden, so the status code is the single value these results are
     * built to carry.
     */
    private static HttpResult result(final int code) {
        return new HttpResult() {
            @Override
            public int getResponseCode() {
                return code;
            }
        };
    }

    @Override
    public void setTargetIp(String targetIp) {
        // The endpoint comes only from S3Host.endpoint(), so this gateway has no target address
        // that could be changed.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bucket createBucket(S3UserInterface user) {
        return createBucket(user, S3Protocol.HTTP);
    }

    @Override
    public Bucket createBucket(S3UserInterface user, S3Protocol protocol) {
        // Each call makes a new bucket whose name is generated from the prefix "gateway"; the
        // protocol is passed on but ignored further down.
        return createBucket(GeneralUtils.generateBucketName("gateway"), user, protocol);
    }

    @Override
    public Bucket createBucket(String bucketName, S3UserInterface user, S3Protocol protocol) {
        // The bucket is created with the given user's keys, so that user owns it; the protocol
        // argument is dropped here.
        return S3API.putBucket(client(user), bucketName);
    }

    @Override
    public HttpResult headBucket(String bucketName, S3UserInterface user, S3Protocol protocol) {
        try {
            // Success is reported as 200. An AmazonServiceException becomes its own status code,
            // so a missing bucket comes back as a result instead of an exception. Other client
            // errors, such as a failed connection, still propagate.
            client(user).headBucket(new HeadBucketRequest(bucketName));
            return result(200);
        } catch (AmazonServiceException e) {
            return result(e.getStatusCode());
        }
    }

    @Override
    public void deleteBucket(String bucketName, S3UserInterface user, S3Protocol protocol) {
        S3API.deleteBucket(client(user), bucketName);
    }

    @Override
    public List<Bucket> listBuckets(S3UserInterface user, S3Protocol protocol) {
        return S3API.listBuckets(client(user));
    }

    @Override
    public PutResult putObject(DataStreamer.FileSize fileSize, String bucketName, S3UserInterface user, S3Protocol protocol) {
        // The enum size is resolved to bytes and goes through the long overload, which picks the
        // key itself.
        return putObject(fileSize.getSize(), bucketName, user, protocol);
    }

    @Override
    public PutResult putObject(String bucketName, S3UserInterface user, S3Protocol protocol, DataStreamer streamer) {
        // The key is a generated unique string ending in ".file"; the streamer supplies the body.
        return putObject(GeneralUtils.generateUniqueString(".file"), bucketName, streamer, user, protocol);
    }

    @Override
    public PutResult putObject(String bucketName, S3UserInterface user, S3Protocol protocol) {
        // With no size given, the object is SMALL, which then resolves through the FileSize
        // overload.
        return putObject(DataStreamer.FileSize.SMALL, bucketName, user, protocol);
    }

    @Override
    public PutResult putObject(long size, String bucketName, S3UserInterface user, S3Protocol protocol) {
        return S3Gateway.putObject(size, bucketName, client(user));
    }

    @Override
    public PutResult putObject(long size, String key, String bucketName, S3UserInterface user, S3Protocol protocol) {
        return S3Gateway.putObject(size, key, bucketName, client(user));
    }

    @Override
    public PutResult putObject(String key, String bucketName, DataStreamer streamer, S3UserInterface user, S3Protocol protocol) {
        return S3Gateway.putObject(key, bucketName, streamer, client(user));
    }

    @Override
    public void putObjectWithCorruptedHash(String bucketName, S3UserInterface user, S3Protocol protocol) {
        // Uses a generated key and returns nothing; whatever the server answers is left to
        // S3Gateway's call to surface.
        S3Gateway.putObjectWithCorruptedHash(GeneralUtils.generateUniqueString(".file"), bucketName, client(user));
    }

    @Override
    public void putObjectWithInvalidHash(String bucketName, S3UserInterface user, S3Protocol protocol, String contentMD5, DataStreamer streamer) {
        S3Gateway.putObjectWithInvalidHash(GeneralUtils.generateUniqueString(".file"), bucketName, client(user), contentMD5, streamer);
    }

    @Override
    public void putObjectWithInvalidAmzDate(String bucketName, S3UserInterface user, S3Protocol protocol, String invalidAmzDate, DataStreamer streamer) {
        // Takes the same path as putObjectWithAmzDate with the given date and discards its
        // PutResult.
        putObjectWithAmzDate(bucketName, user, protocol, invalidAmzDate, streamer);
    }

    @Override
    public PutResult putObjectWithAmzDate(String bucketName, S3UserInterface user, S3Protocol protocol, String amzDate, DataStreamer streamer) {
        return S3Gateway.putObjectWithAmzDateHeader(GeneralUtils.generateUniqueString(".file"), bucketName, client(user), amzDate, streamer);
    }

    @Override
    public List<PutResult> putObjects(DataStreamer.FileSize fileSize, int numberOfObjects, int numberOfThreadsPerPut, String bucketName,
            S3UserInterface user, S3Protocol protocol) {
        // Puts run one after another on the calling thread, and numberOfThreadsPerPut is ignored.
        // For example, 3 objects means 3 sequential puts, each with its own client and generated
        // key.
        List<PutResult> results = new ArrayList<>();
        for (int i = 0; i < numberOfObjects; i++) {
            results.add(putObject(fileSize, bucketName, user, protocol));
        }
        return results;
    }

    @Override
    public List<PutResult> putDuplicateObjects(Long sizeOfDuplicate, int numberOfMasterObjects, int numberOfDups, String bucketName,
            S3UserInterface user, S3Protocol protocol, Long delayBetweenRequestsMS) {
        // The batch forms with duplicates, delays or threads throw here; only the plain sequential
        // putObjects above is answered.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<PutResult> putObjects(long fileSize, int numberOfPuts, long putDelay, TimeUnit putDelayTimeUnit, String bucketName,
            S3UserInterface user, S3Protocol protocol) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<PutResult> putObjects(DataStreamer.FileSize fileSize, int numberOfPuts, long putDelay, TimeUnit putDelayTimeUnit,
            String bucketName, S3UserInterface user, S3Protocol protocol) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<PutResult> putObjects(long fileSize, int numberOfPuts, int numberOfThreadsPerPut, String bucketName, S3UserInterface user,
            S3Protocol protocol) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<PutResult> putExistingObjects(List<? extends PutResult> objectsToOverwrite, long maxPutDelay, int numberOfThreadsPerPut,
            String bucketname, S3UserInterface user, S3Protocol protocol) {
        throw new UnsupportedOperationException();
    }

    @Override
    public GetS3ObjectResult getObject(String key, String bucketName, S3UserInterface user, S3Protocol protocol) {
        return S3Gateway.getObject(key, bucketName, client(user));
    }

    @Override
    public List<GetS3ObjectResult> getObjects(List<? extends PutResult> objectsToGet, String bucketName, int numberOfThreadsPerGet,
            S3UserInterface user, S3Protocol protocol) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteObject(String key, String bucketName, S3UserInterface user, S3Protocol protocol) {
        S3Gateway.deleteObject(key, bucketName, client(user));
    }

    @Override
    public HttpResult deleteObjectWithHTTP(String key, String bucketName, S3UserInterface user, S3Protocol protocol) {
        // Success is reported as 204, the status S3 gives a completed DELETE. A service error is
        // reported by its own status code instead, so a caller can compare codes without catching.
        try {
            S3API.deleteObject(client(user), bucketName, key);
            return result(204);
        } catch (AmazonServiceException e) {
            return result(e.getStatusCode());
        }
    }

    @Override
    public void deleteObjects(List<? extends PutResult> objectsToDelete, String bucketName, int numberOfThreadsPerDelete,
            S3UserInterface user, S3Protocol protocol) {
        throw new UnsupportedOperationException();
    }

    @Override
    public HeadS3ObjectResult headObject(String key, String bucketName, S3UserInterface user, S3Protocol protocol) {
        return S3Gateway.headObject(key, bucketName, client(user));
    }

    @Override
    public long getNumberOfObjects(String bucketName, S3UserInterface user, S3Protocol protocol) {
        return S3Gateway.getNumberOfObjects(bucketName, client(user));
    }

    @Override
    public long getNumberOfObjects(String bucketName, String prefix, String marker, String delimiter, Integer maxKeys,
            S3UserInterface user, S3Protocol protocol) {
        // The listing parameters pass straight through; a null leaves that parameter to
        // S3Gateway's handling.
        return S3Gateway.getNumberOfObjects(bucketName, prefix, marker, delimiter, maxKeys, client(user));
    }

    @Override
    public S3GetBucketIterator getBucket(String key, S3UserInterface user, S3Protocol protocol) {
        // The first argument is handed to S3Gateway.getBucket as is, and the returned iterator
        // fetches pages lazily with this call's client.
        return S3Gateway.getBucket(key, client(user));
    }

    @Override
    public S3GetBucketIterator getBucket(String key, String prefix, String marker, String delimiter, Integer entriesPerLoop,
            S3UserInterface user, S3Protocol protocol) {
        return S3Gateway.getBucket(key, prefix, marker, delimiter, entriesPerLoop, client(user));
    }

    @Override
    public PutCopyResult putObjectCopy(String bucketName, PutResult putResultToCopy, String sourceBucketName, String sourceKey,
            S3UserInterface user, S3Protocol protocol) {
        // The copy is made with the caller's keys, so that user needs access to both the source
        // and the destination bucket.
        return S3Gateway.putObjectCopy(bucketName, putResultToCopy, sourceBucketName, sourceKey, client(user));
    }

    @Override
    public PutCopyResult putObjectCopyWithReplaceHeader(String bucketName, PutResult putResultToCopy, String sourceBucketName,
            String sourceKey, S3UserInterface user, S3Protocol protocol) {
        // Same as putObjectCopy but through S3Gateway's replace-header variant, which decides how
        // the copy's metadata is set.
        return S3Gateway.putObjectCopyWithReplaceHeader(bucketName, putResultToCopy, sourceBucketName, sourceKey, client(user));
    }

    @Override
    public List<PutCopyResult> putObjectCopies(List<? extends PutResult> objectsToOverwrite, String bucketname, int numberOfThreadsPerPut,
            S3UserInterface user, S3Protocol protocol) {
        throw new UnsupportedOperationException();
    }

    @Override
    public InitiateMultipartUploadResult initiateMultipartUpload(String bucketName, String key, S3UserInterface user, S3Protocol protocol) {
        // None of the multipart calls is answered through this gateway; each overload from here to
        // the writer factory throws UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public InitiateMultipartUploadResult initiateMultipartUpload(String key, S3UserInterface user, S3Protocol protocol) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<InitiateMultipartUploadResult> initiateMultipartUploads(String key, int numberOfMultiPartRequests,
            int numberOfThreadsPerRequest, S3UserInterface user, S3Protocol protocol) {
        throw new UnsupportedOperationException();
    }

    @Override
    public S3PartUploadCopyResult uploadPartCopy(String sourceBucketName, String sourceKey, String destBucketName, String destKey,
            String uploadID, int partNumber, Long firstByte, Long lastByte, S3UserInterface user, S3Protocol protocol) {
        throw new UnsupportedOperationException();
    }

    @Override
    public S3PartUploadCopyResult uploadPartCopy(String sourceBucketName, String sourceKey, String destBucketName, String destKey,
            String uploadID, int partNumber, S3UserInterface user, S3Protocol protocol) {
        throw new UnsupportedOperationException();
    }

    @Override
    public S3PartUploadResult uploadPart(String bucketName, String key, Long sizeInMb, String uploadID, Integer partNumber,
            S3UserInterface user, S3Protocol protocol) {
        throw new UnsupportedOperationException();
    }

    @Override
    public S3PartUploadResult uploadPart(String bucketName, String key, DataStreamer streamer, String uploadID, Integer partNumber,
            S3UserInterface user, S3Protocol protocol) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<S3PartUploadResult> uploadParts(String bucketName, String key, Long sizeOfEachPart, String uploadID, Integer parts,
            Integer threadsPerPartUpload, Integer partsUploadedPerThread, S3UserInterface user, S3Protocol protocol) {
        throw new UnsupportedOperationException();
    }

    @Override
    public CompleteMultipartUploadResult completeMultipartUpload(String bucketName, String key, String uploadID, List<PartETag> partETags,
            S3UserInterface user, S3Protocol protocol) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void abortMultipartUpload(String bucketName, String key, String uploadID, S3UserInterface user, S3Protocol protocol) {
        throw new UnsupportedOperationException();
    }

    @Override
    public S3GetUploadsInProgressIterator getMultipartUploadsInProgress(String bucketName, String prefix, String keyMarker,
            String uploadIdMarker, String delimiter, Integer maxUploadsPerRequest, S3UserInterface user, S3Protocol protocol) {
        throw new UnsupportedOperationException();
    }

    @Override
    public S3GetUploadsInProgressIterator getMultipartUploadsInProgress(String bucketName, S3UserInterface user, S3Protocol protocol) {
        throw new UnsupportedOperationException();
    }

    @Override
    public S3GetMultiPartsIterator listParts(String bucketName, String key, String uploadID, Integer maxParts, Integer partNumberMarker,
            S3UserInterface user, S3Protocol protocol) {
        throw new UnsupportedOperationException();
    }

    @Override
    public S3GetMultiPartsIterator listParts(String bucketName, String key, String uploadID, S3UserInterface user, S3Protocol protocol) {
        throw new UnsupportedOperationException();
    }

    @Override
    public S3MultipartWriter createMultiPartWriter(String bucketName, int chunkSize, int maxChunkSize, long minPartLength,
            S3UserInterface user, S3Protocol protocol) {
        // The threaded writer is not offered here either; S3MultipartWriter can still be built
        // directly with its own client.
        throw new UnsupportedOperationException();
    }
}
