package com.quanoren.auto.commons.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.AbortMultipartUploadRequest;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.BucketVersioningConfiguration;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.CompleteMultipartUploadResult;
import com.amazonaws.services.s3.model.CopyObjectRequest;
import com.amazonaws.services.s3.model.CopyObjectResult;
import com.amazonaws.services.s3.model.CopyPartRequest;
import com.amazonaws.services.s3.model.CopyPartResult;
import com.amazonaws.services.s3.model.DeleteBucketRequest;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.GetObjectMetadataRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.ListMultipartUploadsRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ListPartsRequest;
import com.amazonaws.services.s3.model.MultipartUploadListing;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.PartListing;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.UploadPartRequest;
import com.amazonaws.services.s3.model.UploadPartResult;
import com.quanoren.auto.commons.util.DataStreamer;
import com.quanoren.auto.commons.util.logging.HDSLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Static wrappers around the AWS S3 Java API calls. Each call is retried when the connection was reset, up to the
 * configured number of times.
 */
public class S3API
{

   /**
    * Handed to the SDK's ClientConfiguration. The SDK makes its own retries inside a single call,
    * before the connection reset loop in this class ever sees the exception.
    */
   private static int maxErrorRetry = 0;

   /**
    * Upper limit on pooled HTTP connections for each client created here.
    */
   private static int maxConnections = 100;

   /**
    * Converted to milliseconds and narrowed to int in createEndpointObject. For example, 30
    * minutes becomes 1,800,000 ms. Values above about 35,791 minutes no longer fit in an int.
    */
   private static int connectionTimeoutInMinutes = 30;

   /**
    * Converted to milliseconds in createEndpointObject. For example, 300 seconds becomes 300,000
    * ms.
    */
   private static int socketTimeoutInSeconds = 300;

   /**
    * Number of retries after a connection reset, 0 means no retries.
    */
   private static int numberOfTimesToRetry = 1;

   /**
    * Whether clients created by this class use path style bucket access.
    */
   private static boolean shouldUsePathStyleAccess = true;

   /**
    * If true, some messages will be sent to the logging framework specified in HDSLog.getActiveLogger().
    */
   private static boolean enableLogging = false;

   /**
    * Substring searched for in the exception message to recognise a reset connection. See
    * checkExceptionForRetry.
    */
   private static String connectionReset = "Connection reset";

   /**
    * Socket timeout used by the clients created by this class.
    *
    * @param interval
    *           Time out value in seconds.
    */
   public static void setSocketTimeoutInSeconds( int interval )
   {
      // These settings are static and are shared by every caller. They are read only when
      // createEndpointObject builds a client, so a change affects clients created afterwards and
      // leaves existing clients as they are.
      socketTimeoutInSeconds = interval;
   }

   public static void setMaxErrorRetry( int retryAmount )
   {
      maxErrorRetry = retryAmount;
   }

   public static void setMaxConnections( int connections )
   {
      maxConnections = connections;
   }

   public static void setConnectionTimeoutInMinutes( int interval )
   {
      connectionTimeoutInMinutes = interval;
   }

   public static void setShouldUsePathStyleAccess( boolean shouldUse )
   {
      shouldUsePathStyleAccess = shouldUse;
   }

   public static void setEnableLogging( boolean shouldLog )
   {
      enableLogging = shouldLog;
   }

   /**
    * @param numTimes
    *           Number of times to retry the command when the error is a Connection reset.
    */
   public static void setNumberOfTimesToRetry( int numTimes )
   {
      // Read on every failed call by checkExceptionForRetry, so a change applies at once to calls
      // that are already retrying, as well as to later calls.
      numberOfTimesToRetry = numTimes;
   }

   /**
    * Decides whether a failed call is sent again. retryAttempts is the number of retries already
    * made, so with numberOfTimesToRetry at 1 the first failure (0 retries made) returns true and
    * the second failure (1 retry made) returns false. A call is therefore sent at most
    * numberOfTimesToRetry + 1 times, and a value of 0 or below means it is sent once.
    */
   private static boolean checkExceptionForRetry( AmazonClientException ace, final int retryAttempts )
         throws AmazonClientException
   {
      /*
       * A connection reset is retried up to the number of times configured.
       */
      boolean retVal = true;
      // Only a failure whose message contains the text "Connection reset" is retried. The match is
      // on a substring of the message, so the exception type does not matter.
      // AmazonServiceException extends AmazonClientException, so errors returned by the server
      // also pass through this check.
      if ( retryAttempts >= numberOfTimesToRetry || !ace.getMessage().contains( connectionReset ) )
      {
         /*
          * Any other error, or the maximum number of retries has been hit: the caller throws the exception.
          */
         retVal = false;
      }

      // The warning is written on every failure that reaches this check while logging is enabled,
      // including the last one, which the caller then rethrows.
      if ( enableLogging )
      {
         HDSLog.getActiveLogger().warning( "Failed to put due to :" + ace.getMessage() + "\nRetrying." );
      }
      return retVal;
   }

   /**
    * This API will return an instance of the com.amazonaws.services.s3.AmazonS3 object. AmazonS3 will be connected to
    * the provided endpoint using the provided authentication credentials.
    *
    * @param accessKeyId
    *           Authentication credential.
    *
    * @param cleartextSecret
    *           Authentication credential.
    *
    * @param endpoint
    *           Object server name to connect to using the S3 protocol. If not using the default port then be sure to
    *           include the port number after the host information, ie: host:port.
    *
    * @return An instance of the com.amazonaws.services.s3.AmazonS3 object.
    */
   public static AmazonS3 createEndpointObject( String accessKeyId, String cleartextSecret, String endpoint )
   {
      // A null signer keeps the SDK's default signer.
      return createEndpointObject( accessKeyId, cleartextSecret, endpoint, null );
   }

   /**
    * This API will return an instance of the com.amazonaws.services.s3.AmazonS3 object. AmazonS3 will be connected to
    * the provided endpoint using the provided authentication credentials.
    *
    * @param accessKeyId
    *           Authentication credential.
    *
    * @param cleartextSecret
    *           Authentication credential.
    *
    * @param endpoint
    *           Object server name to connect to using the S3 protocol. If not using the default port then be sure to
    *           include the port number after the host information, ie: host:port.
    * @param signer
    *           Signer type that overrides the client's default, or null to keep the default.
    *
    * @return An instance of the com.amazonaws.services.s3.AmazonS3 object.
    */
   public static AmazonS3 createEndpointObject( String accessKeyId, String cleartextSecret, String endpoint,
         String signer )
   {
      // Builds a client from the static settings as they are at this moment. Later changes to
      // those settings do not reach the returned client.
      AWSCredentials credentials = new BasicAWSCredentials( accessKeyId, cleartextSecret );

      // Configure the AWS client.
      ClientConfiguration config = new ClientConfiguration();

      // No retries by default.
      config.setMaxErrorRetry( maxErrorRetry );

      config.setMaxConnections( maxConnections );
      // The override is applied only when a signer is given. Otherwise the SDK picks its default
      // signer.
      if ( signer != null )
      {
         config.setSignerOverride( signer );
      }

      // Example: the default of 30 minutes gives 1,800,000 ms. intValue keeps only the low 32 bits
      // of the long.
      Long connectionTimeout = TimeUnit.MINUTES.toMillis( connectionTimeoutInMinutes );
      config.setConnectionTimeout( connectionTimeout.intValue() );
      Long socketTimeout = TimeUnit.SECONDS.toMillis( socketTimeoutInSeconds );
      // This line is written whether or not enableLogging is set.
      HDSLog.getActiveLogger().info( "Socket timeout value (milliseconds): " + socketTimeout.intValue() );
      config.setSocketTimeout( socketTimeout.intValue() );

      // setS3ClientOptions and setEndpoint below change this client after it is built, so they
      // must stay ahead of its first use.
      AmazonS3 conn = new AmazonS3Client( credentials, config );

      // Amazon assumed DNS style signatures (by default).
      S3ClientOptions clientOptions = new S3ClientOptions().withPathStyleAccess( shouldUsePathStyleAccess );
      // Path style access puts the bucket name in the URL path instead of the host name. This lets
      // an endpoint given as host:port be reached without a DNS name for each bucket.
      conn.setS3ClientOptions( clientOptions );

      // Set the end point.
      conn.setEndpoint( endpoint );
      return conn;
   }

   /**
    * Use this API to put an object on the endpoint specified. The API will block using the calling thread until the PUT
    * has finished.
    *
    * @param endpoint
    *           An instance of the com.amazonaws.services.s3.AmazonS3 object. AmazonS3 object returned from
    *           S3API.createEndpoint object.
    * @param bucketName
    *           Name of the bucket to place the content in. The bucket must exist in order for this API to succeed.
    * @param fileName
    *           the key/object name of the content being put.
    * @param objMetadata
    *           S3 object attributes to associate with the object.
    * @param dataStream
    *           Data to be used as the content of 'file name', this data can come from any InputStream. When using this
    *           API the controller will need the size of the stream specified. On a retry the stream is copied if it is
    *           a DataStreamer, otherwise it is reset.
    * @param dataStreamLengthInBytes
    *           Number of bytes in the 'dataStream' specified.
    * @return the PutObjectResult result for this put request.
    */
   public static PutObjectResult putObject( AmazonS3 endpoint, String bucketName, String fileName,
         ObjectMetadata objMetadata, InputStream dataStream, long dataStreamLengthInBytes )
   {
      // The content length is written into the caller's metadata object, so that object is changed
      // by this call. The SDK sends this value as the length of the body.
      objMetadata.setContentLength( dataStreamLengthInBytes );

      if ( enableLogging )
      {
         HDSLog.getActiveLogger().fine( "Performing Put Object on object " + fileName + " in bucket " + bucketName );
      }
      // The loop ends only in two ways: a successful put, which sets the result, or a thrown
      // exception. The method never returns null because of a failure.
      PutObjectResult result = null;
      int retryAttempts = 0;
      boolean sendMessage = true;
      while ( sendMessage )
      {
         try
         {
            result = endpoint.putObject( bucketName, fileName, dataStream, objMetadata );
            sendMessage = false;
         }
         catch ( AmazonClientException ace )
         {
            // The counter is checked before it is incremented, so that the first failure is judged
            // with 0 retries made.
            sendMessage = checkExceptionForRetry( ace, retryAttempts );
            retryAttempts++;
            if ( !sendMessage )
            {
               // The original exception is rethrown without being wrapped, so callers see the
               // SDK's own type, for example AmazonServiceException.
               throw ace;
            }
            else if ( dataStream instanceof DataStreamer )
            {
               // Let us create a new instance of the stream so we can send the data again.
               dataStream = ( ( DataStreamer )dataStream ).copy();
            }
            else
            {
               try
               {
                  // Any other stream must go back to its start before the data is sent again.
                  // reset works only on a stream that supports mark and was marked at the start of
                  // the data.
                  dataStream.reset();
               }
               catch ( IOException e )
               {
                  // Perhaps we cannot reset the stream.
                  throw new RuntimeException( "Unable to reset the stream. Cannot continue. Msg: " + e.getMessage() );
               }
            }
         }

      }
      // Holds the result of the attempt that succeeded.
      return result;
   }

   /**
    * Use this API to get an object from a endpoint. This API will block the calling thread until the GET has completed.
    *
    * @param endpoint
    *           AmazonS3 endpoint object that will be used to perform the get operation.
    *
    * @param bucketName
    *           Name of the bucket where the object to retrieve resides.
    *
    * @param fileName
    *           Name of the object to retrieve.
    *
    * @return The S3 Object specified.
    *
    * @throws AmazonClientException
    * @throws AmazonServiceException
    */
   public static S3Object getObject( AmazonS3 endpoint, String bucketName, String fileName )
         throws AmazonClientException, AmazonServiceException
   {
      // The same request object is sent again on every retry.
      GetObjectRequest request = new GetObjectRequest( bucketName, fileName );
      if ( enableLogging )
      {
         HDSLog.getActiveLogger().fine( "Performing Get Object on object " + fileName + " in bucket " + bucketName );
      }

      S3Object result = null;
      int retryAttempts = 0;
      boolean sendMessage = true;

      while ( sendMessage )
      {
         try
         {
            // The returned S3Object holds an open content stream. The caller owns that stream and
            // has to close it.
            result = endpoint.getObject( request );
            sendMessage = false;
         }
         catch ( AmazonClientException ace )
         {
            sendMessage = checkExceptionForRetry( ace, retryAttempts );
            retryAttempts++;
            if ( !sendMessage )
            {
               throw ace;
            }

         }
      }
      // Never null because of a failure: every failure either retries or throws.
      return result;
   }

   /**
    *
    * Use this API to perform a head request on an object. This operation is useful to retrieve the metadata of an
    * object without returning the object contents itself.
    *
    * @param endpoint
    *           S3 endpoint object that will be used to perform the head operation.
    * @param bucketName
    *           Name of the bucket where the object to perform the head operation resides.
    * @param fileName
    *           Name of the object to perform the head operation.
    * @return The metadata information for the object requested.
    * @throws AmazonClientException
    * @throws AmazonServiceException
    */
   public static ObjectMetadata headObject( AmazonS3 endpoint, String bucketName, String fileName )
         throws AmazonClientException, AmazonServiceException
   {

      if ( enableLogging )
      {
         HDSLog.getActiveLogger().fine(
               "Performing S3 Head Object on object " + fileName + " in bucket " + bucketName );
      }

      // A head request returns only the metadata of the object, never its content.
      GetObjectMetadataRequest headRequest = new GetObjectMetadataRequest( bucketName, fileName );
      ObjectMetadata metaDataObject = null;
      int retryAttempts = 0;
      boolean sendMessage = true;
      while ( sendMessage )
      {
         try
         {
            // A missing object comes back from the SDK as an exception, not as null.
            metaDataObject = endpoint.getObjectMetadata( headRequest );
            sendMessage = false;
         }
         catch ( AmazonClientException ace )
         {
            sendMessage = checkExceptionForRetry( ace, retryAttempts );
            retryAttempts++;
            if ( !sendMessage )
            {
               throw ace;
            }
         }
      }
      return metaDataObject;
   }

   /**
    * Use this API to delete an object from the S3 object namespace.
    *
    * @param endpoint
    *           The S3 endpoint to operate.
    *
    * @param bucketName
    *           The bucket containing the object.
    *
    * @param fileName
    *           The object to remove.
    *
    * @throws AmazonClientException
    * @throws AmazonServiceException
    */
   public static void deleteObject( AmazonS3 endpoint, String bucketName, String fileName )
         throws AmazonClientException, AmazonServiceException
   {
      // Retrying a delete sends the same request again. Deleting the same key a second time does
      // not change the result.
      DeleteObjectRequest request = new DeleteObjectRequest( bucketName, fileName );
      if ( enableLogging )
      {
         HDSLog.getActiveLogger()
               .fine( "Performing S3 Delete Object on object " + fileName + " in bucket " + bucketName );
      }

      int retryAttempts = 0;
      boolean sendMessage = true;
      while ( sendMessage )
      {
         try
         {
            // Same retry rules as every other call in this class: only a connection reset is
            // retried, and every other error is rethrown.
            endpoint.deleteObject( request );
            sendMessage = false;
         }
         catch ( AmazonClientException ace )
         {
            sendMessage = checkExceptionForRetry( ace, retryAttempts );
            retryAttempts++;
            if ( !sendMessage )
            {
               throw ace;
            }
         }
      }

   }

   /**
    * Use this API to determine if a bucket exists or not.
    *
    * @param endpoint
    *           The S3 endpoint to operate.
    *
    * @param bucketName
    *           The given bucket to check for existence.
    *
    * @return true if bucket exists, false otherwise.
    * @throws AmazonClientException
    * @throws AmazonServiceException
    */
   public static boolean doesBucketExist( AmazonS3 endpoint, String bucketName )
         throws AmazonClientException, AmazonServiceException
   {
      if ( enableLogging )
      {
         HDSLog.getActiveLogger().fine( "Using S3 to check if bucket " + bucketName + " exists." );
      }
      boolean result = false;
      int retryAttempts = 0;
      boolean sendMessage = true;
      while ( sendMessage )
      {
         try
         {
            // A missing bucket gives false here rather than an exception. Only errors from the
            // client or transport get this far.
            result = endpoint.doesBucketExist( bucketName );
            sendMessage = false;
         }
         catch ( AmazonClientException ace )
         {
            sendMessage = checkExceptionForRetry( ace, retryAttempts );
            retryAttempts++;
            if ( !sendMessage )
            {
               throw ace;
            }
         }
      }

      return result;
   }

   /**
    *
    * Use this API to get the VersioningConfiguration for the bucket.
    *
    * @param endpoint
    *           The S3 endpoint to operate.
    *
    * @param bucketName
    *           The given bucket for getBucketVersioning.
    *
    * @return BucketVersioningConfiguration
    * @throws AmazonClientException
    * @throws AmazonServiceException
    */
   public static BucketVersioningConfiguration getBucketVersioning( AmazonS3 endpoint,
         String bucketName )
               throws AmazonClientException, AmazonServiceException
   {
      if ( enableLogging )
      {
         HDSLog.getActiveLogger().fine( "Performing S3 Get Bucket Versioning for bucket " + bucketName );
      }

      BucketVersioningConfiguration result = null;
      int retryAttempts = 0;
      boolean sendMessage = true;
      while ( sendMessage )
      {
         try
         {
            // Sent again unchanged if the connection is reset.
            result = endpoint.getBucketVersioningConfiguration( bucketName );
            sendMessage = false;
         }
         catch ( AmazonClientException ace )
         {
            sendMessage = checkExceptionForRetry( ace, retryAttempts );
            retryAttempts++;
            if ( !sendMessage )
            {
               throw ace;
            }
         }
      }

      return result;
   }

   /**
    * Use this API to delete a bucket from an endpoint.
    *
    * @param endpoint
    *           The S3 endpoint to operate.
    *
    * @param bucketName
    *           The given bucket for deletion.
    *
    * @throws AmazonClientException
    * @throws AmazonServiceException
    */
   public static void deleteBucket( AmazonS3 endpoint, String bucketName )
         throws AmazonClientException, AmazonServiceException
   {
      // S3 deletes only an empty bucket. Any other error from the server is rethrown unless its
      // message contains the reset text.
      DeleteBucketRequest deleteBucketRequest = new DeleteBucketRequest( bucketName );
      if ( enableLogging )
      {
         HDSLog.getActiveLogger().fine( "Performing S3 Delete bucket " + bucketName );
      }
      int retryAttempts = 0;
      boolean sendMessage = true;
      while ( sendMessage )
      {
         try
         {
            endpoint.deleteBucket( deleteBucketRequest );
            sendMessage = false;
         }
         catch ( AmazonClientException ace )
         {
            sendMessage = checkExceptionForRetry( ace, retryAttempts );
            retryAttempts++;
            if ( !sendMessage )
            {
               throw ace;
            }
         }
      }
   }

   /**
    * Lists the objects of a bucket.
    *
    * @param endpoint
    *           The S3 endpoint to operate.
    *
    * @param bucketName
    *           The given bucket containing objects.
    *
    * @param prefix
    *           To be specified with a delimiter.
    *
    * @param marker
    *           To be specified with the delimiter field to crawl through paginated results.
    *
    * @param delimiter
    *           To be specified with a prefix.
    *
    * @param maxKeys
    *           To be specified with a delimiter.
    *
    * @return ObjectListing
    * @throws AmazonClientException
    * @throws AmazonServiceException
    */
   public static ObjectListing getBucket( AmazonS3 endpoint, String bucketName, String prefix, String marker,
         String delimiter, Integer maxKeys )
               throws AmazonClientException, AmazonServiceException
   {
      // prefix, marker, delimiter and maxKeys are passed straight through and may be null, which
      // leaves them unset in the request. One call returns one page. For the next page, pass the
      // listing's next marker as marker.
      ListObjectsRequest request = new ListObjectsRequest( bucketName, prefix, marker, delimiter, maxKeys );
      if ( enableLogging )
      {
         HDSLog.getActiveLogger().fine( "Performing S3 Get Bucket " + bucketName );
      }
      ObjectListing result = null;
      int retryAttempts = 0;
      boolean sendMessage = true;
      while ( sendMessage )
      {
         try
         {
            // Returns a single page of results, which may be truncated.
            result = endpoint.listObjects( request );
            sendMessage = false;
         }
         catch ( AmazonClientException ace )
         {
            sendMessage = checkExceptionForRetry( ace, retryAttempts );
            retryAttempts++;
            if ( !sendMessage )
            {
               throw ace;
            }
         }
      }
      return result;

   }

   /**
    * Use this API to create a bucket on an endpoint. This API will block the calling thread until the creation is
    * complete.
    *
    * @param endpoint
    *           The S3 endpoint to operate.
    *
    * @param bucketName
    *           Name of the bucket to create.
    * @return Bucket object that was created.
    * @throws AmazonClientException
    * @throws AmazonServiceException
    */
   public static Bucket putBucket( AmazonS3 endpoint, String bucketName )
         throws AmazonClientException, AmazonServiceException
   {
      if ( enableLogging )
      {
         HDSLog.getActiveLogger().fine( "Performing S3 Put Bucket " + bucketName );
      }
      Bucket result = null;
      int retryAttempts = 0;
      boolean sendMessage = true;
      while ( sendMessage )
      {
         try
         {
            // Creates the bucket by name only, with no other options. If a retry follows a reset
            // that happened after the server had already created the bucket, the server can answer
            // with an error that the bucket exists.
            result = endpoint.createBucket( bucketName );
            sendMessage = false;
         }
         catch ( AmazonClientException ace )
         {
            sendMessage = checkExceptionForRetry( ace, retryAttempts );
            retryAttempts++;
            if ( !sendMessage )
            {
               throw ace;
            }
         }
      }
      return result;
   }

   /**
    *
    * @param endpoint
    *           The S3 endpoint to operate.
    *
    * @return A list of buckets owned by the endpoint.
    * @throws AmazonClientException
    * @throws AmazonServiceException
    */
   public static List<Bucket> listBuckets( AmazonS3 endpoint )
         throws AmazonClientException, AmazonServiceException
   {
      if ( enableLogging )
      {
         HDSLog.getActiveLogger().fine( "Performing S3 get service." );
      }
      List<Bucket> result = null;
      int retryAttempts = 0;
      boolean sendMessage = true;
      while ( sendMessage )
      {
         try
         {
            // Lists the buckets owned by the credentials this client was built with.
            result = endpoint.listBuckets();
            sendMessage = false;
         }
         catch ( AmazonClientException ace )
         {
            sendMessage = checkExceptionForRetry( ace, retryAttempts );
            retryAttempts++;
            if ( !sendMessage )
            {
               throw ace;
            }
         }
      }
      return result;
   }

   /**
    * Copies an object from source to destination
    *
    * @param endpoint
    *           The S3 endpoint to operate.
    *
    * @param srcBucketName
    *           The bucket containing the object to be copied.
    *
    * @param srcFileName
    *           The specific object to copy of the given source bucket.
    *
    * @param destBucketName
    *           The target bucket to copy the object into.
    *
    * @param destFileName
    *           The target file name to be put into the destination bucket.
    *
    * @param metadata
    *           S3 metadata that will be applied to the new object.
    *
    * @return The CopyObjectResult of the copy.
    * @throws AmazonClientException
    * @throws AmazonServiceException
    */
   public static CopyObjectResult putObjectCopy( AmazonS3 endpoint, String srcBucketName,
         String srcFileName, String destBucketName,
         String destFileName, ObjectMetadata metadata )
               throws AmazonClientException, AmazonServiceException
   {
      // withNewObjectMetadata replaces the metadata of the copy with the given metadata instead of
      // copying the source's metadata.
      CopyObjectRequest request = new CopyObjectRequest( srcBucketName, srcFileName, destBucketName, destFileName )
            .withNewObjectMetadata( metadata );
      if ( enableLogging )
      {
         HDSLog.getActiveLogger().fine(
               "Performing S3 Put Object Copy from object " + srcFileName + " in bucket " + srcBucketName + " to "
                     + destFileName + " in bucket " + destBucketName );
      }

      CopyObjectResult result = null;
      int retryAttempts = 0;
      boolean sendMessage = true;
      while ( sendMessage )
      {
         try
         {
            // The copy is done on the server side, so no object data passes through this client.
            result = endpoint.copyObject( request );
            sendMessage = false;
         }
         catch ( AmazonClientException ace )
         {
            sendMessage = checkExceptionForRetry( ace, retryAttempts );
            retryAttempts++;
            if ( !sendMessage )
            {
               throw ace;
            }
         }
      }
      return result;
   }

   /**
    * Use this API to initiate a multi-part upload. To cancel this multi-part upload call the
    * S3API.abortMultipartUpload method. To complete this multi-part upload call the
    * S3API.completeMultipartUpload method.
    *
    * @param endpoint               The S3 endpoint to operate.
    *
    * @param bucketName             Name of the bucket to place the content in. The bucket must exist in order for this API to succeed.
    *
    * @param fileName               the key/object name of the content being put.
    *
    * @return A InitiateMultipartUploadResult used to identify this multi-part upload. Capture the uploadId contained in the result.
    *
    * @throws AmazonS3Exception     {@code AmazonS3Exception} is an exception returned by the S3 server.
    *
    * @throws AmazonClientException {@code AmazonClientException} is an exception which internal to the client,
    *                               example being unable to parse an error response from the S3 server.
    */
   public static InitiateMultipartUploadResult initiateMultipartUpload( AmazonS3 endpoint, String bucketName,
         String fileName ) throws AmazonS3Exception, AmazonClientException
   {
      // Null metadata selects the request constructor that takes no metadata.
      return initiateMultipartUpload( endpoint, bucketName, fileName, null );
   }

   /**
    * Use this API to initiate a multi-part upload. To cancel this multi-part upload call the
    * S3API.abortMultipartUpload method. To complete this multi-part upload call the
    * S3API.completeMultipartUpload method.
    *
    * @param endpoint               The S3 endpoint to operate.
    *
    * @param bucketName             Name of the bucket to place the content in. The bucket must exist in order for this API to succeed.
    *
    * @param fileName               the key/object name of the content being put.
    *
    * @param objectMetadata         the object meta data specifying any headers like Content-Length, or null.
    *
    * @return A InitiateMultipartUploadResult used to identify this multi-part upload. Capture the uploadId contained in the result.
    *
    * @throws AmazonS3Exception     {@code AmazonS3Exception} is an exception returned by the S3 server.
    *
    * @throws AmazonClientException {@code AmazonClientException} is an exception which internal to the client,
    *                               example being unable to parse an error response from the S3 server.
    */
   public static InitiateMultipartUploadResult initiateMultipartUpload( AmazonS3 endpoint, String bucketName,
         String fileName, ObjectMetadata objectMetadata ) throws AmazonS3Exception, AmazonClientException
   {
      InitiateMultipartUploadRequest request;

      // The two constructors are kept apart so that a null metadata value is never passed to the
      // SDK.
      if ( objectMetadata == null )
      {
         request = new InitiateMultipartUploadRequest( bucketName, fileName );
      }
      else
      {
         request = new InitiateMultipartUploadRequest( bucketName, fileName, objectMetadata );
      }

      if ( enableLogging )
      {
         HDSLog.getActiveLogger().fine(
               "Initiating upload for file name " + fileName + " in bucket " + bucketName );
      }

      InitiateMultipartUploadResult result = null;
      int retryAttempts = 0;
      boolean sendMessage = true;
      while ( sendMessage )
      {
         try
         {
            // The uploadId in the result is needed by uploadPart, copyPart, listParts,
            // completeMultipartUpload and abortMultipartUpload.
            result = endpoint.initiateMultipartUpload( request );
            sendMessage = false;
         }
         catch ( AmazonClientException ace )
         {
            sendMessage = checkExceptionForRetry( ace, retryAttempts );
            retryAttempts++;
            if ( !sendMessage )
            {
               throw ace;
            }
         }
      }
      return result;
   }

   /**
    * Use this API to upload a part of the multi part upload. The client is responsible for keeping track of the part
    * number and ensure only the proper part numbers are sent during the complete.
    *
    * @param endpoint               The S3 endpoint to operate.
    *
    * @param bucketName             Name of the bucket to place the content in. The bucket must exist in order for this API to succeed.
    *
    * @param fileName               the key/object name of the content being put.
    *
    * @param uploadId               The ID of the multi part upload this part belongs to.
    *
    * @param partNumber             This part number.
    *
    * @param dataStream             Data to be used as the content of 'file name', this data can come from any InputStream. If the same
    *                               InputStream is used for all the parts, make sure that the input stream is not being closed
    *                               by the client because it is being shared.
    *
    * @param md5Hash                The base64 encoded md5 hash of this data stream, or null. If present, it is sent along with the request
    *                               so that it can be compared against the md5 value that the server computes.
    *
    * @param dataStreamLengthInBytes Number of bytes in the 'dataStream' specified.
    *
    * @return                       UploadPartResult containing an ETag. The ETag will be need when the multi-part upload is completed.
    *
    * @throws AmazonS3Exception     {@code AmazonS3Exception} is an exception returned by the S3 server.
    *
    * @throws AmazonClientException {@code AmazonClientException} is an exception which internal to the client,
    *                               example being unable to parse an error response from the S3 server.
    */
   public static UploadPartResult uploadPart( AmazonS3 endpoint, String bucketName, String fileName,
         String uploadId, Integer partNumber, InputStream dataStream, String md5Hash, Long dataStreamLengthInBytes )
               throws AmazonS3Exception, AmazonClientException
   {
      // Part numbers and their ETags are kept by the caller, who passes them to
      // completeMultipartUpload.
      UploadPartRequest request = new UploadPartRequest();
      request.setBucketName( bucketName );
      request.setKey( fileName );
      request.setUploadId( uploadId );
      request.setPartNumber( partNumber );
      request.setInputStream( dataStream );
      // The part size must match the number of bytes that will be read from dataStream.
      request.setPartSize( dataStreamLengthInBytes );
      // When an MD5 value is given, the server compares it with the data it receives and rejects
      // the part if they differ.
      if ( md5Hash != null )
      {
         request.setMd5Digest( md5Hash );
      }
      if ( enableLogging )
      {
         HDSLog.getActiveLogger().fine(
               "Uploading part number " + partNumber + " to upload with id " + uploadId + " with the file name "
                     + fileName + " in bucket " + bucketName );
      }

      UploadPartResult result = null;
      int retryAttempts = 0;
      boolean sendMessage = true;
      while ( sendMessage )
      {
         try
         {
            result = endpoint.uploadPart( request );
            sendMessage = false;
         }
         catch ( AmazonClientException ace )
         {
            sendMessage = checkExceptionForRetry( ace, retryAttempts );
            retryAttempts++;
            if ( !sendMessage )
            {
               throw ace;
            }
            // A retry sends the part's data again from its start, as putObject does.
            else if ( dataStream instanceof DataStreamer )
            {
               dataStream = ( ( DataStreamer )dataStream ).copy();
               request.setInputStream( dataStream );
            }
            else
            {
               try
               {
                  dataStream.reset();
               }
               catch ( IOException e )
               {
                  throw new RuntimeException( "Unable to reset the stream. Cannot continue. Msg: " + e.getMessage() );
               }
            }
         }
      }
      return result;

   }

   /**
    * Use this API to copy an existing source object to a part of the multi part upload.
    *
    * @param endpoint
    *           The S3 endpoint to operate.
    *
    * @param srcBucketName
    *           The bucket containing the source object to be copied.
    *
    * @param srcFileName
    *           The specific object to copy of the given source bucket.
    *
    * @param destBucketName
    *           The bucket containing the multi-part upload.
    *
    * @param destFileName
    *           The key/object name of the multi-part upload.
    *
    * @param uploadId
    *           This particular multi-part upload.
    *
    * @param partNumber
    *           This part number.
    *
    * @param firstByte
    *           The starting position for this part of the upload, or null.
    *
    * @param lastByte
    *           The last byte position, or null.
    *
    * @param modifiedSinceConstraintTimeStamp
    *           Constraint that can be met on the source, or null.
    *
    * @param unmodifiedSinceConstraintTimeStamp
    *           Constraint that can be met on the source, or null.
    *
    * @param matchingETagConstraints
    *           Constraint that can be met on the source, or null.
    *
    * @param nonMatchingETagConstraints
    *           Constraint that can be met on the source, or null.
    *
    * @return A CopyPartResult used to complete this multi-part upload.
    *
    * @throws AmazonS3Exception
    *            {@code AmazonS3Exception} is an exception returned by the S3 server.
    *
    * @throws AmazonClientException
    *            {@code AmazonClientException} is
    *            an exception which internal to the client, example being unable to parse an error response from the S3
    *            server.
    */
   public static CopyPartResult copyPart( AmazonS3 endpoint, String srcBucketName, String srcFileName,
         String destBucketName, String destFileName, String uploadId, Integer partNumber, Long firstByte, Long lastByte,
         Date modifiedSinceConstraintTimeStamp, Date unmodifiedSinceConstraintTimeStamp,
         List<String> matchingETagConstraints, List<String> nonMatchingETagConstraints )
               throws AmazonS3Exception, AmazonClientException
   {
      // Each optional field below is set only when its argument is not null, so the SDK defaults
      // stay in place for any argument left out.
      CopyPartRequest request = new CopyPartRequest();
      request.setSourceBucketName( srcBucketName );
      request.setSourceKey( srcFileName );
      request.setDestinationBucketName( destBucketName );
      request.setDestinationKey( destFileName );
      request.setUploadId( uploadId );
      request.setPartNumber( partNumber );

      // The SDK copies a byte range only when both firstByte and lastByte are set. S3 treats the
      // range as inclusive: for example, 0 to 99 copies 100 bytes.
      if ( firstByte != null )
      {
         request.setFirstByte( firstByte );
      }

      if ( lastByte != null )
      {
         request.setLastByte( lastByte );
      }

      // The date and ETag conditions are checked against the source object. If a condition fails,
      // the part is not copied.
      if ( modifiedSinceConstraintTimeStamp != null )
      {
         request.setModifiedSinceConstraint( modifiedSinceConstraintTimeStamp );
      }

      if ( unmodifiedSinceConstraintTimeStamp != null )
      {
         request.setUnmodifiedSinceConstraint( unmodifiedSinceConstraintTimeStamp );
      }

      if ( matchingETagConstraints != null )
      {
         request.setMatchingETagConstraints( matchingETagConstraints );
      }

      if ( nonMatchingETagConstraints != null )
      {
         request.setNonmatchingETagConstraints( nonMatchingETagConstraints );
      }

      CopyPartResult result = null;
      int retryAttempts = 0;
      boolean sendMessage = true;
      while ( sendMessage )
      {
         try
         {
            // The part is copied on the server side from the source object into the upload.
            result = endpoint.copyPart( request );
            sendMessage = false;
         }
         catch ( AmazonClientException ace )
         {
            sendMessage = checkExceptionForRetry( ace, retryAttempts );
            retryAttempts++;
            if ( !sendMessage )
            {
               throw ace;
            }
         }
      }
      return result;
   }

   /**
    * Use this API to complete a multipart upload. WARNING: This operation MUST complete. Do not run this operation
    * asynchronously and forget about it.
    *
    * @param endpoint
    *           The S3 endpoint to operate.
    * @param bucketName
    *           Name of the bucket to place the content in. The bucket must exist in order for this API to succeed.
    * @param fileName
    *           the key/object name of the content being put.
    * @param uploadId
    *           The ID of the multi part upload you wish to complete.
    * @param s3PartsAndEtags
    *           A list of the part numbers and ETags used to complete the multi part upload.
    *
    * @return A CompleteMultipartUploadResult containing information about the upload completion. Use this result to log
    *         the upload completion.
    *
    * @throws AmazonS3Exception
    *            {@code AmazonS3Exception} is an exception returned by the S3 server.
    *
    * @throws AmazonClientException
    *            {@code AmazonClientException} is an exception which internal to the client, example being unable to
    *            parse an error response from the S3 server.
    */

   public static CompleteMultipartUploadResult completeMultipartUpload( AmazonS3 endpoint, String bucketName,
         String fileName, String uploadId, List<PartETag> s3PartsAndEtags )
               throws AmazonS3Exception, AmazonClientException
   {
      // The list pairs each part number with the ETag returned when that part was uploaded. S3
      // expects the parts in ascending order of part number.
      CompleteMultipartUploadRequest request = new CompleteMultipartUploadRequest( bucketName, fileName, uploadId,
            s3PartsAndEtags );
      if ( enableLogging )
      {
         HDSLog.getActiveLogger().fine( "Completing upload with id " + uploadId + " with file name " + fileName
               + " in bucket " + bucketName );
      }

      CompleteMultipartUploadResult result = null;
      int retryAttempts = 0;
      boolean sendMessage = true;
      while ( sendMessage )
      {
         try
         {
            // A retry after a connection reset sends the same completion request again. If the
            // server had already finished the upload, the second request can fail because the
            // uploadId no longer exists, and that error is then rethrown.
            result = endpoint.completeMultipartUpload( request );
            sendMessage = false;
         }
         catch ( AmazonClientException ace )
         {
            sendMessage = checkExceptionForRetry( ace, retryAttempts );
            retryAttempts++;
            if ( !sendMessage )
            {
               throw ace;
            }
         }
      }
      return result;
   }

   /**
    * Use this API to abort a multipart upload. WARNING: This operation MUST complete. Do not run this operation
    * asynchronously and forget about it.
    *
    * @param endpoint
    *           The S3 endpoint to operate.
    *
    * @param bucketName
    *           Name of the bucket containing the upload.
    *
    * @param fileName
    *           the key/object name of upload to cancel.
    *
    * @param uploadId
    *           upload id of upload we wish to cancel.
    *
    * @throws AmazonS3Exception
    *            {@code AmazonS3Exception} is an exception returned by the S3 server.
    *
    * @throws AmazonClientException
    *            {@code AmazonClientException} is an exception which internal to the client, example being unable to
    *            parse an error response from the S3 server.
    */
   public static void abortMultipartUpload( AmazonS3 endpoint, String bucketName, String fileName, String uploadId )
         throws AmazonS3Exception, AmazonClientException
   {
      // Aborting discards the parts that have already been uploaded and makes the uploadId
      // invalid.
      AbortMultipartUploadRequest request = new AbortMultipartUploadRequest( bucketName, fileName, uploadId );
      if ( enableLogging )
      {
         HDSLog.getActiveLogger()
               .fine( "Aborting upload with id " + uploadId + " with file name " + fileName + " in bucket " + bucketName );
      }
      int retryAttempts = 0;
      boolean sendMessage = true;
      while ( sendMessage )
      {
         try
         {
            // Sent again unchanged if the connection is reset.
            endpoint.abortMultipartUpload( request );
            sendMessage = false;
         }
         catch ( AmazonClientException ace )
         {
            sendMessage = checkExceptionForRetry( ace, retryAttempts );
            retryAttempts++;
            if ( !sendMessage )
            {
               throw ace;
            }
         }
      }
   }

   /**
    * Returns the PartListing object for a given upload id.
    *
    * @param endpoint
    *           The S3 endpoint to operate.
    *
    * @param bucketName
    *           Name of the bucket containing the upload.
    *
    * @param fileName
    *           the key/object name of the upload.
    *
    * @param uploadId
    *           id of the upload you wish to get PartListing of.
    *
    * @param partNumberMarker
    *           Specifies the part after which listing should begin, or null.
    *
    * @param maxParts
    *           Sets the maximum number of parts to return in the part listing, or null.
    *
    * @return The PartListing of the upload.
    */
   public static PartListing listParts( AmazonS3 endpoint, String bucketName, String fileName, String uploadId,
         Integer partNumberMarker, Integer maxParts )
   {
      ListPartsRequest request = new ListPartsRequest( bucketName, fileName, uploadId );

      // The marker and the maximum are set only when they are not null, which leaves the SDK and
      // server defaults in place. Use the part number marker from a truncated listing to fetch the
      // next page.
      if ( partNumberMarker != null )
      {
         request.setPartNumberMarker( partNumberMarker );
      }

      if ( maxParts != null )
      {
         request.setMaxParts( maxParts );
      }
      if ( enableLogging )
      {
         HDSLog.getActiveLogger().fine( "List all parts for upload with id " + uploadId + " with file name "
               + fileName + " in bucket " + bucketName );
      }

      PartListing result = null;
      int retryAttempts = 0;
      boolean sendMessage = true;
      while ( sendMessage )
      {
         try
         {
            // Returns a single page of parts, which may be truncated.
            result = endpoint.listParts( request );
            sendMessage = false;
         }
         catch ( AmazonClientException ace )
         {
            sendMessage = checkExceptionForRetry( ace, retryAttempts );
            retryAttempts++;
            if ( !sendMessage )
            {
               throw ace;
            }
         }
      }
      return result;
   }

   /**
    * Returns a MultipartUploadListing object which will contain the multi-part uploads in progress for a given bucket.
    *
    *
    * @param endpoint
    *           The S3 endpoint to operate.
    *
    * @param bucketName
    *           Name of the bucket containing the uploads.
    *
    * @param prefix
    *           Specified to request only multi-part uploads that match the given prefix.
    *
    * @param keyMarker
    *           Specifies the multi-part upload after which listing should begin.
    *
    * @param uploadIdMarker
    *           Specifies the upload id after which listing should begin.
    *
    * @param delimiter
    *           Specified to get keys rolled up into a common prefix list.
    *
    * @param maxUploads
    *           Sets the maximum number of multi-part uploads to return in the list part response.
    *
    * @return A listing of multi-part uploads currently in the process of uploading items to the given bucket.
    *
    * @throws AmazonS3Exception
    *            {@code AmazonS3Exception} is an exception returned by the S3 server.
    *
    * @throws AmazonClientException
    *            {@code AmazonClientException} is an exception which internal to the client, example being unable to
    *            parse an error response from the S3 server.
    */
   public static MultipartUploadListing listMultipartUploadsInProgress( AmazonS3 endpoint, String bucketName,
         String prefix, String keyMarker, String uploadIdMarker, String delimiter, Integer maxUploads )
               throws AmazonS3Exception, AmazonClientException
   {
      // Every setter is called even when its value is null. A null value leaves that part of the
      // request unset.
      ListMultipartUploadsRequest request = new ListMultipartUploadsRequest( bucketName );
      request.setPrefix( prefix );
      request.setKeyMarker( keyMarker );
      // The upload id marker is used together with keyMarker for paging through the listing.
      request.setUploadIdMarker( uploadIdMarker );
      request.setDelimiter( delimiter );
      request.setMaxUploads( maxUploads );

      if ( enableLogging )
      {
         HDSLog.getActiveLogger().fine( "Listing multipart uploads in progress for bucket " + bucketName );
      }

      MultipartUploadListing result = null;
      int retryAttempts = 0;
      boolean sendMessage = true;
      while ( sendMessage )
      {
         try
         {
            // Returns a single page of uploads in progress, which may be truncated.
            result = endpoint.listMultipartUploads( request );
            sendMessage = false;
         }
         catch ( AmazonClientException ace )
         {
            sendMessage = checkExceptionForRetry( ace, retryAttempts );
            retryAttempts++;
            if ( !sendMessage )
            {
               throw ace;
            }
         }
      }
      return result;
   }

}
