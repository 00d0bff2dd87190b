/*
 * Declares the storage operations callers run against one account: head and get for the account,
 * its containers and its objects. It also covers creating, updating and deleting containers, and
 * writing, copying, updating and deleting objects. Each method returns a result type named after
 * its operation. The listing overloads take a limit, marker and prefix for paging. The container
 * create and update methods take read and write permissions and a quota as strings. The longer
 * copy also takes a length, ETag, metadata and content type to set on the target. JOSSGateway
 * implements it over the JOSS library.
 */
package com.quanoren.auto.commons.swift;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface SwiftGateway {

   public SwiftHeadAccountResult headAccount();

   public SwiftGetAccountResult getAccount();

   public SwiftGetAccountResult getAccount(int limit, String marker, String prefix);

   public SwiftHeadContainerResult headContainer(final String containerName);

   public SwiftGetContainerResult getContainer(final String containerName, final int limit, final String marker, final String format, final String prefix);

   public SwiftGetContainerResult getContainer(final String containerName);

   public SwiftPutContainerResult putContainer(final String containerName);

   public SwiftPutContainerResult putContainer(final String containerName, final String readPermissions, final String writePermissions, final String metaQuotaBytes);

   public SwiftDeleteContainerResult deleteContainer(final String containerName);

   public SwiftPostContainerResult postContainer(final String containerName, final String readPermissions, final String writePermissions, final String metaQuotaBytes, final List<String> metadataToRemove);

   public SwiftHeadObjectResult headObject(final String containerName, final String objectName);

   public SwiftGetObjectResult getObject(final String containerName, final String objectName);

   public SwiftPutObjectResult putObject(final String containerName, final String objectName, final InputStream inputStream);

   public SwiftPutObjectResult putObject(final String containerName, final String objectName, final byte[] byteArray);

   public SwiftPutObjectResult copyObject(final String sourceContainerName, final String sourceObjectName, final String targetContainerName, final String targetObjectName);

   public SwiftPutObjectResult copyObject(final String sourceContainerName, final String sourceObjectName, final String targetContainerName, final String targetObjectName, final long contentLength, final String ETag, final Map<String, Object> objectMetadata, final String contentType);

   public SwiftDeleteObjectResult deleteObject(final String containerName, final String objectName);

   public SwiftPostObjectResult postObject(final String containerName, final String objectName, final Map<String, Object> objectMetadata);

}
