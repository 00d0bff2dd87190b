/*
 * Static helpers wrap the JOSS OpenStack Swift client. Three login methods build an AccountConfig
 * with caching turned off and return an Account. Every other method takes an Account, Container or
 * StoredObject, writes a fine-level message through HDSLog's active logger, then hands off one
 * JOSS call. Callers log in first, get a Container from the Account and a StoredObject from the
 * Container, then work on those handles. The main method shows paging through a container's
 * objects with a marker.
 */
package com.quanoren.auto.commons.swift;

import com.quanoren.auto.commons.util.logging.HDSLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.javaswift.joss.client.factory.AccountConfig;
import org.javaswift.joss.client.factory.AccountFactory;
import org.javaswift.joss.client.factory.AuthenticationMethod;
import org.javaswift.joss.instructions.UploadInstructions;
import org.javaswift.joss.model.Account;
import org.javaswift.joss.model.Container;
import org.javaswift.joss.model.PaginationMap;
import org.javaswift.joss.model.StoredObject;

public class JOSSApi {

	/**
	 * Logs in an Openstack user against the given
	 * Auth 1 URL. Use this method when the Swift admin
	 * has enabled TempAuth.
	 * 
	 * 
	 * @param authURL
	 *            the authentication URL
	 * @param username
	 *            the user name
	 * @param password
	 *            the user password
	 * @return a JOSS session
	 */
	public static Account getAccountViaTempAuth(final String authURL, final String username, final String password) {
	    // Caching is off for both account and container data, so getters such as counts, bytes
	    // used and metadata do not reuse values held from an earlier request.
	    AccountConfig config = new AccountConfig();
	    config.setAllowCaching(false);
	    config.setAllowContainerCaching(false);
	    config.setAuthUrl(authURL);
	    config.setUsername(username);
	    config.setPassword(password);
	    // Only the authentication method differs from getAccountViaBasic; the URL, user name and
	    // password are set the same way in both.
	    config.setAuthenticationMethod(AuthenticationMethod.TEMPAUTH);
		return new AccountFactory(config).createAccount();	
	}
	
	/**
	 * Logs in an Openstack user against the given
	 * Auth 1 URL. Use this method when the Swift admin
	 * has enabled BasicAuth.
	 * 
	 * 
	 * @param authURL
	 *            the authentication URL
	 * @param username
	 *            the user name
	 * @param password
	 *            the user password
	 * @return a JOSS session
	 */
	public static Account getAccountViaBasic(final String authURL, final String username, final String password){
		AccountConfig config = new AccountConfig();
	    config.setAllowCaching(false);
	    config.setAllowContainerCaching(false);
	    config.setAuthUrl(authURL);
	    config.setUsername(username);
	    config.setPassword(password);
	    config.setAuthenticationMethod(AuthenticationMethod.BASIC);
		return new AccountFactory(config).createAccount();
	}
	
	/**
	 * Logs in an Openstack user against the given
	 * Auth 2.0 URL using Keystone as the Auth system. Use this method 
	 * when the Swift cluster has Keystone enabled
	 * 
	 * 
	 * @param authURL
	 *            the authentication URL
	 * @param username
	 *            the user name
	 * @param password
	 *            the user password
	 * @param tenantName
	 *            the tenant name
	 * @return a JOSS session
	 */
	public static Account getAccountViaKeystone(final String authURL, final String username, final String password, final String tenantName){
		AccountConfig config = new AccountConfig();
	    config.setAllowCaching(false);
	    config.setAllowContainerCaching(false);
	    config.setAuthUrl(authURL);
	    config.setUsername(username);
	    config.setPassword(password);
	    // Keystone logins also need the tenant name. Of the three login methods, only this one
	    // turns on re-authentication, so the session can log in again when its token is no longer
	    // accepted.
	    config.setTenantName(tenantName);
	    config.setAllowReauthenticate(true);
	    config.setAuthenticationMethod(AuthenticationMethod.KEYSTONE);
		return new AccountFactory(config).createAccount();
	}
	 
	/**
	 * Lists the account's containers with no prefix, marker or limit given. The log line names the
	 * account's original host, not a container.
	 */
	public static Collection<Container> getContainerList(Account user){
		HDSLog.getActiveLogger().fine("Performing JOSS get container list on " + user.getOriginalHost());
		return user.list();
	}
	
	/**
	 * Uses Swift listing rules: only names that start with prefix are returned, the listing begins
	 * after the name in marker, and at most limit entries come back. A null prefix or marker adds
	 * no filter, as main relies on.
	 */
	public static Collection<Container> getContainerList(Account user, String prefix, String marker, int limit){
		HDSLog.getActiveLogger().fine("Performing JOSS get container list on " + user.getOriginalHost());
		return user.list(prefix, marker, limit);
	}
	
	/**
	 * Returns the containers of the given page, using a PaginationMap the caller built earlier for
	 * the same account.
	 */
	public static Collection<Container> getContainerList(Account user, PaginationMap map, int page){
		HDSLog.getActiveLogger().fine("Performing JOSS get container list on " + user.getOriginalHost());
		return user.list(map, page);
	}
	
	/**
	 * Returns a handle for the named container. Existence is not checked here, so callers test it
	 * with containerExists and create it if needed, as main does.
	 */
	public static Container getContainer(Account user, String path){
		HDSLog.getActiveLogger().fine("Performing JOSS get container " + path);
		return user.getContainer(path);
	}
	
	/**
	 * Returns the account's container count, not its object count; getObjectCount below returns
	 * the object total.
	 */
	public static int getContainerCount(Account user){
		HDSLog.getActiveLogger().fine("Performing JOSS head container count on " + user.getOriginalHost());
		return user.getCount();
	}
	
	public static int getObjectCount(Account user){
		HDSLog.getActiveLogger().fine("Performing JOSS head container count on " + user.getOriginalHost());
		return user.getObjectCount();
	}
	
	public static long getBytesUsed(Account user){
		HDSLog.getActiveLogger().fine("Performing JOSS head bytesUsed on " + user.getOriginalHost());
		return user.getBytesUsed();
	}
	
	/**
	 * Returns the server time that JOSS reads for the account.
	 */
	public static long getDate(Account user){
		HDSLog.getActiveLogger().fine("Performing JOSS head date on " + user.getOriginalHost());
		return user.getServerTime();
	}
	
	public static Map<String, Object> getMetaData(Account user){
		HDSLog.getActiveLogger().fine("Performing JOSS head metadata on " + user.getOriginalHost());
		return user.getMetadata();	
	}
	
	/**
	 * Fetches the account data again, so later getters report the server's current values.
	 */
	public static void reload(Account user){
		HDSLog.getActiveLogger().fine("Performing JOSS head on " + user.getOriginalHost());
		user.reload();
	}
	
	public static Collection<StoredObject> getObjectList(Container container){
		HDSLog.getActiveLogger().fine("Performing JOSS get object list on container " + container.getName());
		return container.list();
	}
	
	public static Collection<StoredObject> getObjectList(Container container, String prefix, String marker, int limit){
		HDSLog.getActiveLogger().fine("Performing JOSS get object list on container " + container.getName());
		return container.list(prefix, marker, limit);
	}
	
	public static Collection<StoredObject> getObjectList(Container container, PaginationMap map, int page){
		HDSLog.getActiveLogger().fine("Performing JOSS get object list on container " + container.getName());
		return container.list(map, page);
	}
	
	/**
	 * Returns the Container that create() gives back, so callers should keep that result, as main
	 * does by reassigning.
	 */
	public static Container createContainer(Container container){
		HDSLog.getActiveLogger().fine("Performing JOSS put container " + container.getName());
		return container.create();
	}
	
	public static void deleteContainer(Container container){
		HDSLog.getActiveLogger().fine("Performing JOSS delete container " + container.getName());
		container.delete();
	}
	
	public static boolean containerExists(Container container){
		HDSLog.getActiveLogger().fine("Performing JOSS head on container " + container.getName());
		return container.exists();
	}
	
	public static long getBytesUsed(Container container){
		HDSLog.getActiveLogger().fine("Performing JOSS head bytes used on container " + container.getName());
		return container.getBytesUsed();
	}
	
	/**
	 * The read and write ACLs are read as plain strings, in whatever form the server stores them.
	 */
	public static String getContainerReadPermissions(Container container){
		HDSLog.getActiveLogger().fine("Performing JOSS head read permissions on container " + container.getName());
		return container.getContainerReadPermission();
	}
	
	public static String getContainerWritePermissions(Container container){
		HDSLog.getActiveLogger().fine("Performing JOSS head write permissions on container " + container.getName());
		return container.getcontainerWritePermission();
	}
	
	public static int getObjectCount(Container container){
		HDSLog.getActiveLogger().fine("Performing JOSS head object count on container " + container.getName());
		return container.getCount();
	}
	
	/**
	 * Write permissions come before read permissions in the argument list, the reverse of the
	 * getter order above. Swapping them grants the wrong access.
	 */
	public static void setContainerRights(Container container, String writePermissions, String readPermissions){
		HDSLog.getActiveLogger().fine("Performing JOSS set rights on container " + container.getName());
		container.setContainerRights(writePermissions, readPermissions);
	}
	
	public static Map<String, Object> getMetaData(Container container){
		HDSLog.getActiveLogger().fine("Performing JOSS head metadata on container " + container.getName());
		return container.getMetadata();
	}
	
	/**
	 * Looks up a single metadata entry by key, not the whole map.
	 */
	public static Object getMetaData(Container container, String key){
		HDSLog.getActiveLogger().fine("Performing JOSS head metadata on container " + container.getName());
		return container.getMetadata(key);
	}
	
	/**
	 * The map is set on the handle and then saved through saveMetadata. Both calls run in that
	 * order on every use.
	 */
	public static void setMetaData(Container container, Map<String, Object> metaData){
		HDSLog.getActiveLogger().fine("Performing JOSS head metadata on container " + container.getName());
		 container.setMetadata(metaData);
		 container.saveMetadata(); 
	}
	
	public static StoredObject getObject(Container container, String name){
		HDSLog.getActiveLogger().fine("Performing JOSS get object on container " + container.getName());
		return container.getObject(name);
	}
	
	public static String getName(Container container){
		HDSLog.getActiveLogger().fine("Performing JOSS get name of container " + container.getName());
		return container.getName();
	}
	
	public static void reload(Container container){
		HDSLog.getActiveLogger().fine("Performing JOSS head on " + container.getName());
		container.reload();
	}
	
	/**
	 * The path argument is passed to removeAndSaveMetadata as the metadata entry to remove, so the
	 * removal is saved in the same call.
	 */
	public static void removeMetadata(Container container, String path){
		HDSLog.getActiveLogger().fine("Performing JOSS POST on " + container.getName());
		container.removeAndSaveMetadata(path);
	}
	
	/**
	 * Downloads the whole object into one byte array, so the full content is held in memory at
	 * once.
	 */
	public static byte[] readObject(StoredObject object){
		HDSLog.getActiveLogger().fine("Performing JOSS get object " + object.getName());
		return object.downloadObject();
	}
	
	/**
	 * The four writeObject overloads differ only in the upload source: a byte array, a File, an
	 * InputStream, or UploadInstructions. Each uploads to the name the StoredObject handle already
	 * holds.
	 */
	public static void writeObject(StoredObject object, byte[] file){
		HDSLog.getActiveLogger().fine("Performing JOSS put object " + object.getName());
		object.uploadObject(file);
	}
	
	public static void writeObject(StoredObject object, File file){
		HDSLog.getActiveLogger().fine("Performing JOSS put object " + object.getName());
		object.uploadObject(file);
	}
	
	public static void writeObject(StoredObject object, InputStream stream){
		HDSLog.getActiveLogger().fine("Performing JOSS put object " + object.getName());
		object.uploadObject(stream);
	}
	
	public static void writeObject(StoredObject object, UploadInstructions instructions){
		HDSLog.getActiveLogger().fine("Performing JOSS put object " + object.getName());
		object.uploadObject(instructions);
	}
	
	public static void deleteObject(StoredObject object){
		HDSLog.getActiveLogger().fine("Performing JOSS delete on object " + object.getName());
		 object.delete();
	}
	
	public static Map<String, Object> getMetaData(StoredObject object){
		HDSLog.getActiveLogger().fine("Performing JOSS head metadata on object " + object.getName());
		return object.getMetadata();
	}
	
	public static Object getMetaData(StoredObject object, String key){
		HDSLog.getActiveLogger().fine("Performing JOSS head metadata on object " + object.getName());
		return object.getMetadata(key);
	}
	
	public static String getContentType(StoredObject object){
		HDSLog.getActiveLogger().fine("Performing JOSS head metadata on object " + object.getName());
		return object.getContentType();
	}
	
	public static long getContentLength(StoredObject object){
		HDSLog.getActiveLogger().fine("Performing JOSS head metadata on object " + object.getName());
		return object.getContentLength();
	}
	
	/**
	 * Copies source into target. The target's container is passed alongside the target handle.
	 */
	public static void copyObject(StoredObject source, Container targetContainer, StoredObject target){
		HDSLog.getActiveLogger().fine("Performing JOSS copy on object " + source.getName());
		source.copyObject(targetContainer, target);
	}
	
	public static boolean objectExists(StoredObject object){
		HDSLog.getActiveLogger().fine("Performing JOSS head on container " + object.getName());
		return object.exists();
	}
	
	public static String getName(StoredObject object){
		HDSLog.getActiveLogger().fine("Performing JOSS get name of object " + object.getName());
		return object.getName();
	}
	
	/**
	 * Unlike the other object methods, this one logs the object's path rather than its name.
	 */
	public static String getPath(StoredObject object){
		HDSLog.getActiveLogger().fine("Performing JOSS get path of object " + object.getPath());
		return object.getPath();
	}
	
	public static String getETag(StoredObject object){
		HDSLog.getActiveLogger().fine("Performing JOSS get etag of object " + object.getName());
		return object.getEtag();
	}
	
	public static String getLastModified(StoredObject object){
		HDSLog.getActiveLogger().fine("Performing JOSS get last date modified of object " + object.getName());
		return object.getLastModified();
	}
	
	/**
	 * Sets the ETag on the handle with no save step afterwards, unlike setMetaData. The same holds
	 * for the content type and content length setters below.
	 */
	public static void setETag(StoredObject object, String etag){
		HDSLog.getActiveLogger().fine("Performing JOSS set ETag of object " + object.getName());
		object.setEtag(etag);
	}
	
	public static void setContentType(StoredObject object, String type){
		HDSLog.getActiveLogger().fine("Performing JOSS set content type of object " + object.getName());
		object.setContentType(type);
	}
	
	public static void setContentLength(StoredObject object, long length){
		HDSLog.getActiveLogger().fine("Performing JOSS get name of object " + object.getName());
		object.setContentLength(length);
	}
	
	/**
	 * Like the container version, the map is set and then saved by saveMetadata.
	 */
	public static void setMetaData(StoredObject object, Map<String, Object> metaData){
		HDSLog.getActiveLogger().fine("Performing JOSS set metadata of object " + object.getName());
		object.setMetadata(metaData);
		object.saveMetadata();
	}
	
	public static void reload(StoredObject object){
		HDSLog.getActiveLogger().fine("Performing JOSS head on " + object.getName());
		object.reload();
	}
	
	/**
	 * Demonstrates marker paging. It logs in through Keystone, creates the container if it is
	 * missing, and lists a first page of two objects. It then lists up to ten objects that follow
	 * the last one on that page.
	 */
	public static void main(String[] args) throws IOException {
		try {
		    String authurl = "http://swift-auth.example:5000/v2.0/tokens";
		   
		    Account user = JOSSApi.getAccountViaKeystone(authurl, "demo-admin", "<password>", "tenant2");
		    Container container = JOSSApi.getContainer(user, "ns-testGetContainerMarker-1414146545206");
		    if(!JOSSApi.containerExists(container)){
		    	container = JOSSApi.createContainer(container);
		    }
		    
		    // With null prefix and marker, the listing starts at the first object name; a limit of
		    // 2 keeps the first page small.
		    Collection objCollection = JOSSApi.getObjectList(container, null, null, 2);
		    Object[] objArray = objCollection.toArray();
		    // The last element of the first page becomes the marker for the next request. If the
		    // container is empty, objArray.length-1 is -1 and the index throws, which the catch
		    // below prints.
		    StoredObject storedObject = (StoredObject)objArray[objArray.length-1];
		    System.out.println(storedObject.getPath());
		    // list the objects following the last one of the first page
		    objCollection = JOSSApi.getObjectList(container, null, storedObject.getName(), 10);
		    // The second page holds only objects whose names sort after the marker, so the two
		    // objects on the first page are not listed again.
		    objArray = objCollection.toArray();
			System.out.println(Arrays.toString(objArray));
		} catch (Exception e) {
		    // Any failure in login, listing or indexing is printed as a stack trace, and main then
		    // returns normally.
		    e.printStackTrace();
		}
	}
}
