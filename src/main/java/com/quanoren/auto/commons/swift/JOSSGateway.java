/*
 * Adapts the SwiftGateway operations to a JOSS Account, routing every library call through the
 * JOSSApi helpers. A static factory authenticates and wraps the account in a SwiftAccount, which
 * the private constructor stores. Each operation then fetches the JOSS Account from that holder
 * and asserts it is non-null. It resolves container and object handles by name, makes its call and
 * packs the values it reads back into a Swift*Result. The held account never changes after
 * construction, so operations need no particular call order. Container and object results carry
 * the time of the call, while account results take their date from the account.
 */
package com.quanoren.auto.commons.swift;

import com.quanoren.auto.commons.util.assertion.AssertUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.javaswift.joss.model.Account;
import org.javaswift.joss.model.Container;
import org.javaswift.joss.model.StoredObject;

public class JOSSGateway implements SwiftGateway {

   /**
    * Container metadata key holding the byte quota; a container without it reads as -1.
    */
   private static final String QUOTA_BYTES = "Quota-Bytes";

   /**
    * Assigned only by the constructor and read by every operation; the gateway keeps no other
    * state.
    */
   private SwiftAccount swiftAccount;

   /**
    * Private, so instances come only from the factories below, each of which wraps a newly
    * authenticated JOSS account.
    */
   private JOSSGateway(SwiftAccount swiftAccount) {
      this.swiftAccount = swiftAccount;
   }

   /**
    * Authenticates with TempAuth credentials through JOSSApi and binds a gateway to the resulting
    * account. The Basic and Keystone factories follow the same two steps and differ only in the
    * JOSSApi call; Keystone also takes a tenant name.
    */
   public static JOSSGateway getJOSSGatewayViaTempAuth(String authUrl, String username,
         String password) {
      SwiftAccount account = new SwiftAccount(JOSSApi.getAccountViaTempAuth(authUrl,
            username, password));
      return new JOSSGateway(account);
   }

   public static JOSSGateway getJOSSGatewayViaBasic(String authUrl, String username,
         String password) {
      SwiftAccount account = new SwiftAccount(JOSSApi.getAccountViaBasic(authUrl,
            username, password));
      return new JOSSGateway(account);
   }

   public static JOSSGateway getJOSSGatewayViaKeystone(String authUrl, String username,
         String password, String tenantName) {
      SwiftAccount account = new SwiftAccount(JOSSApi.getAccountViaKeystone(authUrl, username,
            password, tenantName));
      return new JOSSGateway(account);
   }

   /**
    * Reports the account's object count, bytes used and container count. The date is set from
    * JOSSApi.getDate(account) as epoch milliseconds, unlike container and object results, which
    * use the current time.
    */
   @Override
   public SwiftHeadAccountResult headAccount() {
      final Account account = swiftAccount.getJossAccount();
      // Fails through AssertUtils when the holder has no JOSS account, for example a SwiftAccount
      // built with its jclouds constructor. Every operation below repeats this guard before
      // touching the library.
      AssertUtils.assertParamNotNull(account, "JOSS account was null");

      // For account calls, content length is fixed at -1 and content type and transaction id are
      // null.
      long contentLength = -1;
      String contentType = null;
      String transId = null;
      Date date = new Date();
      date.setTime(JOSSApi.getDate(account));
      int accountObjectCount = JOSSApi.getObjectCount(account);
      long accountBytesUsed = JOSSApi.getBytesUsed(account);
      int accountContainerCount = JOSSApi.getContainerCount(account);

      return new SwiftHeadAccountResult(contentLength, contentType, transId, date,
            accountObjectCount, accountBytesUsed, accountContainerCount);

   }

   /**
    * Turns each container JOSSApi lists for the account into a SwiftContainer of name, object
    * count and bytes used, then adds the same account totals as headAccount. An account with no
    * containers yields an empty list rather than null.
    */
   @Override
   public SwiftGetAccountResult getAccount() {
      final Account account = swiftAccount.getJossAccount();
      AssertUtils.assertParamNotNull(account, "JOSS account was null");

      Collection<Container> containers = JOSSApi.getContainerList(account);

      List<SwiftContainer> containerList = new ArrayList<>();

      for (Container container : containers) {

         containerList.add(new SwiftContainer(JOSSApi.getName(container),
               JOSSApi.getObjectCount(container), JOSSApi.getBytesUsed(container)));
      }

      long contentLength = -1;
      String contentType = null;
      String transId = null;
      Date date = new Date();
      date.setTime(JOSSApi.getDate(account));
      int accountObjectCount = JOSSApi.getObjectCount(account);
      long accountBytesUsed = JOSSApi.getBytesUsed(account);
      int accountContainerCount = JOSSApi.getContainerCount(account);

      return new SwiftGetAccountResult(contentLength, contentType, transId, date,
            accountObjectCount, accountBytesUsed, accountContainerCount, containerList);

   }

   @Override
   public SwiftGetAccountResult getAccount(int limit, String marker, String prefix) {
      final Account account = swiftAccount.getJossAccount();
      AssertUtils.assertParamNotNull(account, "JOSS account was null");

      // The arguments are handed over as prefix, marker, limit, which differs from this method's
      // own parameter order, so keep this mapping when changing either signature.
      Collection<Container> containers = JOSSApi.getContainerList(account, prefix, marker, limit);

      List<SwiftContainer> containerList = new ArrayList<>();

      for (Container container : containers) {

         containerList.add(new SwiftContainer(JOSSApi.getName(container),
               JOSSApi.getObjectCount(container), JOSSApi.getBytesUsed(container)));
      }

      long contentLength = -1;
      String contentType = null;
      String transId = null;
      Date date = new Date();
      date.setTime(JOSSApi.getDate(account));
      int accountObjectCount = JOSSApi.getObjectCount(account);
      long accountBytesUsed = JOSSApi.getBytesUsed(account);
      int accountContainerCount = JOSSApi.getContainerCount(account);

      return new SwiftGetAccountResult(contentLength, contentType, transId, date,
            accountObjectCount, accountBytesUsed, accountContainerCount, containerList);

   }

   /**
    * Reads the container's object count, bytes used, quota and read and write permissions. The
    * date is the call time and accept-ranges is always null.
    */
   @Override
   public SwiftHeadContainerResult headContainer(final String containerName) {
      final Account account = swiftAccount.getJossAccount();
      AssertUtils.assertParamNotNull(account, "JOSS account was null");

      final Container container = JOSSApi.getContainer(account, containerName);

      long contentLength = -1;
      String contentType = null;
      String transId = null;
      Date date = new Date();
      int containerObjectCount = JOSSApi.getObjectCount(container);
      long containerBytesUsed = JOSSApi.getBytesUsed(container);
      // Throws NumberFormatException when the quota value is not a decimal number.
      long containerMetaQuotaBytes = getQuotaBytes(container);
      String containerRead = JOSSApi.getContainerReadPermissions(container);
      String containerWrite = JOSSApi.getContainerWritePermissions(container);
      String containerAcceptRanges = null;

      return new SwiftHeadContainerResult(contentLength, contentType, transId, date,
            containerObjectCount, containerBytesUsed, containerMetaQuotaBytes, containerRead,
            containerWrite, containerAcceptRanges);

   }

   /**
    * The null check comes before the cast, so an absent key never reaches Long.valueOf. A present
    * value must be a String holding a decimal number: "1048576" yields 1048576, while a non-String
    * value raises ClassCastException.
    */
   private static long getQuotaBytes(Container container) {
      Object quota = JOSSApi.getMetaData(container, QUOTA_BYTES);
      return quota == null ? -1 : Long.valueOf((String) quota);
   }

   /**
    * Maps each StoredObject that JOSSApi lists for the prefix, marker and limit (passed in that
    * order) to a SwiftObject of name, path, ETag, length, last-modified and content type. The
    * container totals, quota and permissions are read after the listing.
    */
   @Override
   public SwiftGetContainerResult getContainer(final String containerName, int limit,
         String marker, String format, String prefix) {

      final Account account = swiftAccount.getJossAccount();
      AssertUtils.assertParamNotNull(account, "JOSS account was null");

      final Container container = JOSSApi.getContainer(account, containerName);

      Collection<StoredObject> objects = JOSSApi.getObjectList(container, prefix, marker, limit);

      List<SwiftObject> objectList = new ArrayList<>();

      for (StoredObject object : objects) {

         objectList.add(new SwiftObject(JOSSApi.getName(object), JOSSApi.getPath(object),
               JOSSApi.getETag(object), JOSSApi.getContentLength(object),
               JOSSApi.getLastModified(object), JOSSApi.getContentType(object)));

      }

      long contentLength = -1;
      String contentType = null;
      String transId = null;
      Date date = new Date();
      int containerObjectCount = JOSSApi.getObjectCount(container);
      long containerBytesUsed = JOSSApi.getBytesUsed(container);
      long containerMetaQuotaBytes = getQuotaBytes(container);
      String readPermissions = JOSSApi.getContainerReadPermissions(container);
      String writePermissions = JOSSApi.getContainerWritePermissions(container);
      String containerAcceptRanges = null;

      // Accept-ranges goes before the permissions here, matching SwiftGetContainerResult's
      // constructor order rather than the head result's.
      return new SwiftGetContainerResult(contentLength, contentType, transId, date,
            containerObjectCount, containerBytesUsed, containerMetaQuotaBytes,
            containerAcceptRanges, readPermissions, writePermissions, objectList);

   }

   /**
    * Unpaged listing: every object JOSSApi.getObjectList returns for the container is mapped, with
    * the same totals as the paged overload.
    */
   @Override
   public SwiftGetContainerResult getContainer(final String containerName) {

      final Account account = swiftAccount.getJossAccount();
      AssertUtils.assertParamNotNull(account, "JOSS account was null");

      final Container container = JOSSApi.getContainer(account, containerName);

      Collection<StoredObject> objects = JOSSApi.getObjectList(container);

      List<SwiftObject> objectList = new ArrayList<>();

      for (StoredObject object : objects) {

         objectList.add(new SwiftObject(JOSSApi.getName(object), JOSSApi.getPath(object),
               JOSSApi.getETag(object), JOSSApi.getContentLength(object),
               JOSSApi.getLastModified(object), JOSSApi.getContentType(object)));

      }

      long contentLength = -1;
      String contentType = null;
      String transId = null;
      Date date = new Date();
      int containerObjectCount = JOSSApi.getObjectCount(container);
      long containerBytesUsed = JOSSApi.getBytesUsed(container);
      long containerMetaQuotaBytes = getQuotaBytes(container);
      String readPermissions = JOSSApi.getContainerReadPermissions(container);
      String writePermissions = JOSSApi.getContainerWritePermissions(container);
      String containerAcceptRanges = null;

      return new SwiftGetContainerResult(contentLength, contentType, transId, date,
            containerObjectCount, containerBytesUsed, containerMetaQuotaBytes,
            containerAcceptRanges, readPermissions, writePermissions, objectList);

   }

   /**
    * Calls createContainer directly with no existence check, unlike the overload below. Nothing is
    * read back, so the result carries only the call time.
    */
   @Override
   public SwiftPutContainerResult putContainer(final String containerName) {

      final Account account = swiftAccount.getJossAccount();
      AssertUtils.assertParamNotNull(account, "JOSS account was null");

      final Container container = JOSSApi.getContainer(account, containerName);
      JOSSApi.createContainer(container);

      long contentLength = -1;
      String contentType = null;
      String transId = null;
      Date date = new Date();

      return new SwiftPutContainerResult(contentLength, contentType, transId, date);

   }

   /**
    * Creates the container only when it does not exist yet, then applies permissions and an
    * optional quota, so this also updates an existing container.
    */
   @Override
   public SwiftPutContainerResult putContainer(final String containerName,
         String readPermissions, String writePermissions, final String metaQuotaBytes) {

      final Account account = swiftAccount.getJossAccount();
      AssertUtils.assertParamNotNull(account, "JOSS account was null");

      final Container container = JOSSApi.getContainer(account, containerName);

      if (!JOSSApi.containerExists(container)) {
         JOSSApi.createContainer(container);
      }

      // A null permission is replaced by the container's current value, so setContainerRights
      // rewrites it unchanged. An empty string, unlike in postContainer, is passed through as it
      // is.
      if (readPermissions == null) {
         readPermissions = JOSSApi.getContainerReadPermissions(container);
      }
      if (writePermissions == null) {
         writePermissions = JOSSApi.getContainerWritePermissions(container);
      }

      // setContainerRights takes the write permission before the read permission.
      JOSSApi.setContainerRights(container, writePermissions, readPermissions);

      if (metaQuotaBytes != null) {
         Map<String, Object> metaQuotaMap = new HashMap<>();

         // The quota is stored as the given string under the same key getQuotaBytes reads. With a
         // null quota, no metadata call is made.
         metaQuotaMap.put(QUOTA_BYTES, metaQuotaBytes);

         JOSSApi.setMetaData(container, metaQuotaMap);
      }

      long contentLength = -1;
      String contentType = null;
      String transId = null;
      Date date = new Date();

      return new SwiftPutContainerResult(contentLength, contentType, transId, date);

   }

   /**
    * The result date is taken before the delete call, so it marks when the delete started.
    */
   @Override
   public SwiftDeleteContainerResult deleteContainer(final String containerName) {

      final Account account = swiftAccount.getJossAccount();
      AssertUtils.assertParamNotNull(account, "JOSS account was null");

      final Container container = JOSSApi.getContainer(account, containerName);

      long contentLength = -1;
      String contentType = null;
      String transId = null;
      Date date = new Date();

      JOSSApi.deleteContainer(container);

      return new SwiftDeleteContainerResult(contentLength, contentType, transId, date);

   }

   /**
    * Updates permissions and metadata without creating the container. The steps run as rights,
    * then quota, then removals. So with metaQuotaBytes "500" and "Quota-Bytes" in
    * metadataToRemove, the quota just written is removed again.
    */
   @Override
   public SwiftPostContainerResult postContainer(final String containerName,
         String readPermissions, String writePermissions, final String metaQuotaBytes,
         List<String> metadataToRemove) {

      final Account account = swiftAccount.getJossAccount();
      AssertUtils.assertParamNotNull(account, "JOSS account was null");

      final Container container = JOSSApi.getContainer(account, containerName);

      // null keeps the current permission, an empty string clears it
      if (readPermissions == null) {
         readPermissions = JOSSApi.getContainerReadPermissions(container);
      } else if (readPermissions.isEmpty()) {

         readPermissions = null;
      }
      if (writePermissions == null) {
         writePermissions = JOSSApi.getContainerWritePermissions(container);
      } else if (writePermissions.isEmpty()) {
         writePermissions = null;
      }

      JOSSApi.setContainerRights(container, writePermissions, readPermissions);

      if (metaQuotaBytes != null) {
         Map<String, Object> metaQuotaMap = new HashMap<>();

         metaQuotaMap.put(QUOTA_BYTES, metaQuotaBytes);

         JOSSApi.setMetaData(container, metaQuotaMap);
      }

      // A null list skips removal; otherwise each key is removed by its own JOSSApi call, in list
      // order.
      if (metadataToRemove != null) {
         for (String key : metadataToRemove) {
            JOSSApi.removeMetadata(container, key);
         }
      }

      long contentLength = -1;
      String contentType = null;
      String transId = null;
      Date date = new Date();

      return new SwiftPostContainerResult(contentLength, contentType, transId, date);

   }

   /**
    * Reads length, type, last-modified, ETag and the full metadata map from the object handle. The
    * date is the call time and the transaction id is null.
    */
   @Override
   public SwiftHeadObjectResult headObject(final String containerName, final String objectName) {
      final Account account = swiftAccount.getJossAccount();
      AssertUtils.assertParamNotNull(account, "JOSS account was null");

      final Container container = JOSSApi.getContainer(account, containerName);
      final StoredObject object = JOSSApi.getObject(container, objectName);

      long contentLength = JOSSApi.getContentLength(object);
      String contentType = JOSSApi.getContentType(object);
      String transId = null;
      Date date = new Date();
      String lastModified = JOSSApi.getLastModified(object);
      String ETag = JOSSApi.getETag(object);
      Map<String, Object> objectMetadata = JOSSApi.getMetaData(object);

      return new SwiftHeadObjectResult(contentLength, contentType, transId, date, lastModified,
            ETag, objectMetadata);
   }

   /**
    * Reads the whole body into a byte array before the other attributes, so the entire object is
    * held in memory at once.
    */
   @Override
   public SwiftGetObjectResult getObject(final String containerName, final String objectName) {
      final Account account = swiftAccount.getJossAccount();
      AssertUtils.assertParamNotNull(account, "JOSS account was null");

      final Container container = JOSSApi.getContainer(account, containerName);
      final StoredObject object = JOSSApi.getObject(container, objectName);
      final byte[] objectContent = JOSSApi.readObject(object);

      long contentLength = JOSSApi.getContentLength(object);
      String contentType = JOSSApi.getContentType(object);
      String transId = null;
      Date date = new Date();
      String lastModified = JOSSApi.getLastModified(object);
      String ETag = JOSSApi.getETag(object);
      Map<String, Object> objectMetadata = JOSSApi.getMetaData(object);
      String acceptRanges = null;

      return new SwiftGetObjectResult(contentLength, contentType, transId, date, lastModified,
            ETag, objectMetadata, acceptRanges, objectContent);
   }

   /**
    * Uploads from the stream, then reads length, type and ETag from the same object handle after
    * the write.
    */
   @Override
   public SwiftPutObjectResult putObject(final String containerName, final String objectName,
         final InputStream inputStream) {
      final Account account = swiftAccount.getJossAccount();
      AssertUtils.assertParamNotNull(account, "JOSS account was null");

      final Container container = JOSSApi.getContainer(account, containerName);
      final StoredObject object = JOSSApi.getObject(container, objectName);
      JOSSApi.writeObject(object, inputStream);

      long contentLength = JOSSApi.getContentLength(object);
      String contentType = JOSSApi.getContentType(object);
      String transId = null;
      Date date = new Date();
      String ETag = JOSSApi.getETag(object);

      return new SwiftPutObjectResult(contentLength, contentType, transId, date, ETag);
   }

   /**
    * Same steps as the stream overload, with the body given as a byte array.
    */
   @Override
   public SwiftPutObjectResult putObject(final String containerName, final String objectName,
         final byte[] byteArray) {
      final Account account = swiftAccount.getJossAccount();
      AssertUtils.assertParamNotNull(account, "JOSS account was null");

      final Container container = JOSSApi.getContainer(account, containerName);
      final StoredObject object = JOSSApi.getObject(container, objectName);

      JOSSApi.writeObject(object, byteArray);

      long contentLength = JOSSApi.getContentLength(object);
      String contentType = JOSSApi.getContentType(object);
      String transId = null;
      Date date = new Date();
      String ETag = JOSSApi.getETag(object);

      return new SwiftPutObjectResult(contentLength, contentType, transId, date, ETag);
   }

   /**
    * Both source and target handles are resolved by name before the copy. The result's length,
    * type and ETag are read from the target handle afterwards.
    */
   @Override
   public SwiftPutObjectResult copyObject(final String sourceContainerName,
         final String sourceObjectName, final String targetContainerName,
         final String targetObjectName) {
      final Account account = swiftAccount.getJossAccount();
      AssertUtils.assertParamNotNull(account, "JOSS account was null");

      final Container sourceContainer = JOSSApi.getContainer(account, sourceContainerName);
      final StoredObject sourceObject = JOSSApi.getObject(sourceContainer, sourceObjectName);

      final Container targetContainer = JOSSApi.getContainer(account, targetContainerName);
      final StoredObject targetObject = JOSSApi.getObject(targetContainer, targetObjectName);

      JOSSApi.copyObject(sourceObject, targetContainer, targetObject);

      long contentLengthResponse = JOSSApi.getContentLength(targetObject);
      String contentTypeResponse = JOSSApi.getContentType(targetObject);
      String transId = null;
      Date date = new Date();
      String ETagResponse = JOSSApi.getETag(targetObject);

      return new SwiftPutObjectResult(contentLengthResponse, contentTypeResponse, transId, date,
            ETagResponse);
   }

   @Override
   public SwiftPutObjectResult copyObject(final String sourceContainerName,
         final String sourceObjectName, final String targetContainerName,
         final String targetObjectName, final long contentLength, final String ETag,
         final Map<String, Object> objectMetadata, final String contentType) {
      final Account account = swiftAccount.getJossAccount();
      AssertUtils.assertParamNotNull(account, "JOSS account was null");

      final Container sourceContainer = JOSSApi.getContainer(account, sourceContainerName);
      final StoredObject sourceObject = JOSSApi.getObject(sourceContainer, sourceObjectName);

      final Container targetContainer = JOSSApi.getContainer(account, targetContainerName);
      final StoredObject targetObject = JOSSApi.getObject(targetContainer, targetObjectName);

      JOSSApi.copyObject(sourceObject, targetContainer, targetObject);

      // After the copy, the caller's length, ETag, content type and metadata are set on the target
      // in this order. The response values are then read back from the target handle.
      JOSSApi.setContentLength(targetObject, contentLength);
      JOSSApi.setETag(targetObject, ETag);
      JOSSApi.setContentType(targetObject, contentType);
      JOSSApi.setMetaData(targetObject, objectMetadata);

      long contentLengthResponse = JOSSApi.getContentLength(targetObject);
      String contentTypeResponse = JOSSApi.getContentType(targetObject);
      String transId = null;
      Date date = new Date();
      String ETagResponse = JOSSApi.getETag(targetObject);

      return new SwiftPutObjectResult(contentLengthResponse, contentTypeResponse, transId, date,
            ETagResponse);
   }

   @Override
   public SwiftDeleteObjectResult deleteObject(final String containerName,
         final String objectName) {

      final Account account = swiftAccount.getJossAccount();
      AssertUtils.assertParamNotNull(account, "JOSS account was null");

      final Container container = JOSSApi.getContainer(account, containerName);

      final StoredObject object = JOSSApi.getObject(container, objectName);

      // Length and type are read before deleteObject, so the result describes the object as it
      // stood before removal.
      long contentLength = JOSSApi.getContentLength(object);
      String contentType = JOSSApi.getContentType(object);
      String transId = null;
      Date date = new Date();

      JOSSApi.deleteObject(object);

      return new SwiftDeleteObjectResult(contentLength, contentType, transId, date);

   }

   /**
    * Passes the given metadata map to JOSSApi.setMetaData for the object, then returns the
    * object's length and type with the call time.
    */
   @Override
   public SwiftPostObjectResult postObject(final String containerName, final String objectName,
         Map<String, Object> objectMetadata) {
      final Account account = swiftAccount.getJossAccount();
      AssertUtils.assertParamNotNull(account, "JOSS account was null");

      final Container container = JOSSApi.getContainer(account, containerName);

      StoredObject object = JOSSApi.getObject(container, objectName);

      JOSSApi.setMetaData(object, objectMetadata);

      long contentLengthResponse = JOSSApi.getContentLength(object);
      String contentTypeResponse = JOSSApi.getContentType(object);
      String transId = null;
      Date date = new Date();

      return new SwiftPostObjectResult(contentLengthResponse, contentTypeResponse, transId, date);

   }

}
