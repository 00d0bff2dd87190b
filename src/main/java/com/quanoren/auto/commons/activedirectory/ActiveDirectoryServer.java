package com.quanoren.auto.commons.activedirectory;

import com.google.common.base.Joiner;
import com.quanoren.auto.commons.ssl.HdsSSLSocketFactory;
import com.quanoren.auto.commons.util.NameGenerator;
import com.quanoren.auto.commons.util.logging.HDSLog;
import com.quanoren.auto.commons.util.logging.HDSLogLevel;
import com.quanoren.auto.commons.util.logging.LoggingInterface;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedExceptionAction;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.naming.ldap.StartTlsRequest;
import javax.naming.ldap.StartTlsResponse;

/**
 * This class is used to interface with Active Directory servers.
 */
public class ActiveDirectoryServer implements AutoCloseable {

    private final String host;
    private final String domain;
    private final String adminUserName;
    private final String password;

    private DirContext rootContext;

    /**
     * True by default, so close deletes everything this instance created.
     */
    private boolean clean = true;

    /**
     * Synchronized lists, since entries are added by create calls and removed by delete and clean.
     */
    private List<ActiveDirectoryObject> objects =
            Collections.synchronizedList(new LinkedList<ActiveDirectoryObject>());
    private List<ActiveDirectoryOrgnizationalUnit> ous =
            Collections.synchronizedList(new LinkedList<ActiveDirectoryOrgnizationalUnit>());

    private static final String HOST_PROTOCOL_LDAP  = "ldap://";

    /**
     * Instances keyed by domain name; this plain map is not synchronized.
     */
    private static final Map<String, ActiveDirectoryServer> servers =
            new HashMap<String, ActiveDirectoryServer>();

    protected static final String OU = "ou";
    protected static final String CN = "cn";

    private ActiveDirectoryServer(String host, String domain, String adminUserName, String password) {
        this.host = host;
        this.domain = domain;
        this.adminUserName = adminUserName;
        this.password = password;
    }

    /** Returns the domain for this {@link ActiveDirectoryServer}
     *
     * @return the domain
     */
    public String getDomain() {
        return domain;
    }

    /** Returns the admin username for this {@link ActiveDirectoryServer}
     *
     * @return the admin username
     */
    public String getAdminUserName() {
        return adminUserName;
    }

    /** Returns the admin password for this {@link ActiveDirectoryServer}
     *
     * @return the admin password.
     */
    public String getAdminUserPassword() {
        return password;
    }

    /** Returns the host name for this {@link ActiveDirectoryServer}.<br>
     * This host name is the one used when creating a new server.
     *
     *
     * @return the host name.
     */
    public String getHost() {
        return host;
    }

    /** Returns the host of this {@link ActiveDirectoryServer} without the protocol.
     *
     * @return the host without the protocol.
     */
    public String getHostNoProtocol() {
        return getHost().split(HOST_PROTOCOL_LDAP)[1];
    }

    /** Tells the server to stop tracking this object. This is usually used
     * in cases where the object is out of the scope of the current suite.
     *
     * @param obj the object to stop tracking.
     */
    public void ignoreCreatedObject(ActiveDirectoryObject obj) {
        // OUs are tracked separately so clean can delete them after the objects inside them.
        if (obj instanceof ActiveDirectoryOrgnizationalUnit) {
            ous.remove(obj);
        } else {
            objects.remove(obj);
        }
    }

    /** Performs the initial bind of the connection to the server.
     * This method needs to be executed in order to perform any LDAP operation.<br>
     * Binding needs a certificate to do an SSL handshake with the server and
     * establish the connection.
     *
     * @param certFileName the resource name of the certificate.
     * @throws ActiveDirectoryException in case of a problem while setting up the binding.
     */
    public void bind(String certFileName) throws ActiveDirectoryException {
        // The certificate is loaded only on the first bind; later binds reuse the socket factory's
        // already loaded certificate.
        if (rootContext == null) {
            HdsSSLSocketFactory ssf  = HdsSSLSocketFactory.getInstance();
            loadCertificate(ssf, "activedirectory-ssl-cert", certFileName);
        }
        rebind();
    }

    private void loadCertificate(HdsSSLSocketFactory ssf, String alias, String certFileName)
            throws ActiveDirectoryException {
        InputStream stream = ActiveDirectoryServer.class.getResourceAsStream(certFileName);
        if (stream == null) {
            // handleError always throws, so a missing resource never reaches the load below.
            handleError(String.format("Cert not present %s", certFileName), new Exception());
        }

        try {
            ssf.loadNewCertificate(alias, stream);
        } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException
                | CertificateException e) {
            handleError(String.format("Couldn't add cert %s", certFileName), e);
        }
    }

    /** Closes the current connection and starts a new one.
     *
     * @throws ActiveDirectoryException in case of a problem while re-establishing connection.
     */
    public void rebind() throws ActiveDirectoryException {
        // The old context is closed before it is replaced; the field still holds the closed
        // context if opening the new one fails.
        closeNoClean();
        try {
            rootContext = getLdapContext();
            HDSLog.getActiveLogger().info("Successfully bound to %s", host);
        } catch (Exception e) {
            handleError("Couldn't obtain context", e);
        }
    }

    /** Deletes all created objects and OUs that were created on this context.
     * This operation is done by {@link #close()} if clean mode is set (the default).
     * <br>Note: objects which are deleted by another kind of action (ie: delete method)
     * will not be recalled upon this cleaning operation.
     * @throws ActiveDirectoryException in case of a problem while cleaning the objects/OUs
     */
    public void clean() throws ActiveDirectoryException {
        ActiveDirectoryException failed = null;

        if (rootContext != null) {
            // Each delete removes its object from the list in its finally block even when the
            // server call fails, so this loop always shrinks and ends; only the first failure is
            // kept and rethrown after every object has been tried.
            while (objects.size() > 0) {
                try {
                    delete(objects.get(0));
                } catch (ActiveDirectoryException e) {
                    failed = (failed == null) ? e : failed;
                }
            }
            // OUs are deleted only after all other objects, because a container must be emptied
            // before it can be destroyed, and newest first, so a nested OU goes before its
            // parent; the same first-failure rule applies.
            while (ous.size() > 0) {
                try {
                    delete(ous.get(ous.size() - 1));
                } catch (ActiveDirectoryException e) {
                    failed = (failed == null) ? e : failed;
                }
            }
        }
        if (failed != null) {
            handleError("An error occurred while cleaning", failed);
        }
    }

    private void closeNoClean() throws ActiveDirectoryException {
        if (rootContext != null) {
            try {
                rootContext.close();
                HDSLog.getActiveLogger().info("Successfully unbound from %s", host);
            } catch (NamingException e) {
                handleError("Unable to close root context", e);
            }
        }
    }

    /** Deletes the context previously obtained (see {@link #bind}) and deletes all created
     * elements (if clean mode is set, see {@link #setClean(boolean)})
     *
     * @throws ActiveDirectoryException in case of a problem while cleaning/closing.
     */
    @Override
    public void close() throws ActiveDirectoryException {
        // obtain a fresh context before cleaning
        rebind();
        if (rootContext != null) {
            try {
                if (clean) {
                    clean();
                }
            } finally {
                closeNoClean();
            }
        }
    }

    /** Creates a new {@link ActiveDirectoryUser} with the given parameters.
     *
     * @param name the user sAMAccountName
     * @param displayName the user display name
     * @param password the password (sent quoted and UTF-16LE encoded)
     * @param orgUnits the path to under the existing OUs relative to this domain.
     * @param containers the path to under the existing containers relative to this domain.
     * @return the {@link ActiveDirectoryUser}.
     * @throws ActiveDirectoryException in case of problems while creating the user.
     */
    public ActiveDirectoryUser createUser(String name, String displayName, String password,
            String[] orgUnits, String[] containers) throws ActiveDirectoryException {
        HDSLog.getActiveLogger().fine("Creating user with name %s", name);

        Attributes attrs = getCommonAttributes(name);
        attrs.put(ActiveDirectoryUser.getObjectClassAttribute());
        attrs.put(enableUserAttribute());
        attrs.put(userPrincipalNameAttribute(name));
        attrs.put(setPasswordAttribute(password));
        attrs.put(new BasicAttribute("displayName", displayName));
        attrs.put(setEmailAttribute(name));

        Name distinguishedName = getDistinguishedName(name, ObjectType.COMMON_NAME, orgUnits,
                containers);

        // The object is tracked for clean only after the server create succeeded.
        ActiveDirectoryUser user = new ActiveDirectoryUser(create(distinguishedName, attrs),
                password, domain);
        addCreatedObject(user);
        HDSLog.getActiveLogger().finer("Successfully created user %s", name);

        return user;
    }

    private Attribute enableUserAttribute() {
        // Enable the user by setting UserAccountControl attribute
        // (normal account, password never expires).
        return new BasicAttribute("userAccountControl",
                String.valueOf(66048));
    }

    private Attribute userPrincipalNameAttribute(String name) {
        return new BasicAttribute("userPrincipalName",
                String.format("%s@%s", name, domain));
    }

    private Attribute setPasswordAttribute(String password)
            throws ActiveDirectoryException {
        try {
            // The unicodePwd value is the password wrapped in double quotes and encoded as
            // UTF-16LE bytes; for "ab" that is the four characters "ab" in quotes, eight bytes.
            return new BasicAttribute("unicodePwd",
                    ("\"" + password + "\"").getBytes("UTF-16LE"));
        } catch (UnsupportedEncodingException e) {
            handleError("Unsupported encoding when generating password", e);
        }
        // Only reached if handleError returns, which it never does since it always throws.
        return null;
    }

    private Attribute setEmailAttribute(String name) {
        return new BasicAttribute("mail",
                String.format("%s@%s", name, domain.toLowerCase()));
    }

    private Attribute getMemberAttribute(ActiveDirectoryGroup group)
            throws ActiveDirectoryException {
        // The group is re-read first so the member list reflects the server, not a possibly stale
        // local copy.
        refresh(group);
        return group.getAttributes().get("member");
    }

    /** Creates a new {@link ActiveDirectoryGroup} with the given parameters.
     *
     * @param name the group sAMAccountName
     * @param orgUnits the path to under the existing OUs relative to this domain.
     * @param containers the path to under the existing containers relative to this domain.
     * @return the {@link ActiveDirectoryGroup}.
     * @throws ActiveDirectoryException in case of problems while creating the group.
     */
    public ActiveDirectoryGroup createGroup(String name, String[] orgUnits, String[] containers)
            throws ActiveDirectoryException {
        HDSLog.getActiveLogger().fine("Creating group with name %s", name);

        Attributes attrs = getCommonAttributes(name);
        attrs.put(ActiveDirectoryGroup.getObjectClassAttribute());

        Name distinguishedName = getDistinguishedName(name, ObjectType.COMMON_NAME, orgUnits,
                containers);

        ActiveDirectoryGroup group = new ActiveDirectoryGroup(create(distinguishedName, attrs));
        addCreatedObject(group);
        HDSLog.getActiveLogger().finer("Successfully created group %s", name);

        return group;
    }

    /** Creates a new {@link ActiveDirectoryComputer} with the given parameters.
     *
     * @param name the computer sAMAccountName
     * @param orgUnits the path to under the existing OUs relative to this domain.
     * @param containers the path to under the existing containers relative to this domain.
     * @return the {@link ActiveDirectoryComputer}.
     * @throws ActiveDirectoryException in case of problems while creating the computer.
     */
    public ActiveDirectoryComputer createComputer(String name, String[] orgUnits,
            String[] containers) throws ActiveDirectoryException {
        HDSLog.getActiveLogger().fine("Creating computer with name %s", name);

        Attributes attrs = getCommonAttributes(name);
        attrs.put(enableUserAttribute());
        attrs.put(ActiveDirectoryComputer.getObjectClassAttribute());

        Name distinguishedName = getDistinguishedName(name, ObjectType.COMMON_NAME, orgUnits,
                containers);

        ActiveDirectoryComputer computer = new ActiveDirectoryComputer(create(distinguishedName,
                attrs));
        addCreatedObject(computer);
        HDSLog.getActiveLogger().finer("Successfully created computer %s", name);

        return computer;
    }

    /** Creates a new {@link ActiveDirectoryOrgnizationalUnit} with the given parameters.
     *
     * @param name the OU name
     * @param orgUnits the path to under the existing OUs relative to this domain.
     * @return the {@link ActiveDirectoryOrgnizationalUnit}.
     *
     * @throws ActiveDirectoryException in case of problems while creating the OU.
     */
    public ActiveDirectoryOrgnizationalUnit createOU(String name, String[] orgUnits)
            throws ActiveDirectoryException {
        HDSLog.getActiveLogger().fine("Creating OU with name %s", name);

        // Case-insensitive attributes; OUs also skip the common cn and sAMAccountName values.
        Attributes attrs = new BasicAttributes(true);
        attrs.put(ActiveDirectoryOrgnizationalUnit.getObjectClassAttribute());

        Name distinguishedName = getDistinguishedName(name, ObjectType.ORGANIZATIONAL_UNIT,
                orgUnits, null);
        ActiveDirectoryOrgnizationalUnit ou = new ActiveDirectoryOrgnizationalUnit(
                create(distinguishedName, attrs));
        addCreatedOU(ou);
        HDSLog.getActiveLogger().finer("Successfully created ou %s", name);

        return ou;
    }

    private Attributes getCommonAttributes(String name) {
        Attributes attrs = new BasicAttributes();
        attrs.put(new BasicAttribute(CN, name));
        attrs.put(new BasicAttribute("sAMAccountName", name));
        attrs.put(new BasicAttribute("description", "Created by automation test"));

        return attrs;
    }

    private Attributes create(Name name, Attributes attrs) throws ActiveDirectoryException {
        try {
            return retryCreate(name, attrs);
        } catch (NamingException e) {
            handleError("Unable to create " + name + ": " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * A CommunicationException gets exactly one rebind and one more attempt; a second failure of
     * any kind propagates to create.
     */
    private Attributes retryCreate(Name name, Attributes attrs) throws ActiveDirectoryException,
    NamingException {
        try {
            return createContext(name, attrs);
        } catch (CommunicationException exc) {
            HDSLog.getActiveLogger().info("Communication exception. Rebinding...");
            // rebind and try again
            rebind();
            return createContext(name, attrs);
        }
    }

    private Attributes createContext(Name name, Attributes attrs) throws NamingException {
        // The entry's attributes are read back after creation so the returned object holds the
        // server-side values, not only those sent.
        rootContext.createSubcontext(name, attrs).close();
        return rootContext.getAttributes(name);
    }

    private void addCreatedObject(ActiveDirectoryObject obj) {
        objects.add(obj);
    }

    private void addCreatedOU(ActiveDirectoryOrgnizationalUnit ou) {
        ous.add(ou);
    }

    /** Returns a {@link Attributes} from an item with the given distinguishedName.
     *
     * @param distinguishedName the name of the item to get attributes for.
     * @return an instance of {@link Attributes} with the contents
     * @throws ActiveDirectoryException
     */
    public Attributes get(Name distinguishedName) throws ActiveDirectoryException {
        try {
            return rootContext.getAttributes(distinguishedName);
        } catch (NamingException e) {
            handleError(String.format("The name %s does not exist.", distinguishedName), e);
        }
        return null;
    }

    /** Performs a search in the Active Directory to see if there is a {@link ActiveDirectoryComputer}
     * with the given name.
     *
     * @param name the computer name
     * @param orgUnits the path to under the existing OUs relative to this domain.
     * @param containers the path to under the existing containers relative to this domain.
     * @return true if exists false if not.
     * @throws ActiveDirectoryException
     * @throws NamingException
     */
    public boolean doesComputerExist(String name, String[] orgUnits, String[] containers)
            throws ActiveDirectoryException, NamingException {

        HDSLog.getActiveLogger().fine("Searching for computer %s from %s", name, domain);
        Name distinguishedName = getDistinguishedName(name, ObjectType.COMMON_NAME, orgUnits,
                containers);
        // Any lookup failure other than NameNotFoundException propagates as NamingException
        // instead of answering false.
        try {
            rootContext.lookup(distinguishedName);
            return true;
        } catch (NameNotFoundException e) {
            HDSLog.getActiveLogger().fine("The computer account doesn't exit.");
            // If we are here, NameNotFoundException was thrown from the lookup
            return false;
        }
    }

    /** Obtains the {@link ActiveDirectoryUser} with the given name from the Active Directory.<br>
     * The given password is stored in the returned instance as is.
     *
     * @param name the user name
     * @param password the password to keep in the returned user
     * @param orgUnits the path to under the existing OUs relative to this domain.
     * @param containers the path to under the existing containers relative to this domain.
     * @return the {@link ActiveDirectoryUser}.
     * @throws ActiveDirectoryException
     * @throws NamingException
     */
    public ActiveDirectoryUser getUser(String name, String password, String[] orgUnits,
            String[] containers) throws ActiveDirectoryException, NamingException {
        HDSLog.getActiveLogger().fine("Getting user %s from %s", name, domain);

        Attributes attrs = get(
                getDistinguishedName(name, ObjectType.COMMON_NAME, orgUnits, containers));

        return new ActiveDirectoryUser(attrs, password, domain);
    }

    /** Obtains the {@link ActiveDirectoryGroup} with the given name from the Active Directory.<br>
     *
     * @param name the group name
     * @param orgUnits the path to under the existing OUs relative to this domain.
     * @param containers the path to under the existing containers relative to this domain.
     * @return the {@link ActiveDirectoryGroup}.
     * @throws ActiveDirectoryException
     * @throws NamingException
     */
    public ActiveDirectoryGroup getGroup(String name, String[] orgUnits, String[] containers)
            throws ActiveDirectoryException, NamingException {
        HDSLog.getActiveLogger().fine("Getting group %s from %s", name, domain);

        Attributes attrs = get(
                getDistinguishedName(name, ObjectType.COMMON_NAME, orgUnits, containers));

        return new ActiveDirectoryGroup(attrs);
    }

    /** Obtains the {@link ActiveDirectoryOrgnizationalUnit} with the given name from the Active Directory.<br>
     *
     * @param name the OU name
     * @param orgUnits the path to under the existing OUs relative to this domain.
     * @return the {@link ActiveDirectoryOrgnizationalUnit}.
     * @throws ActiveDirectoryException
     * @throws NamingException
     */
    public ActiveDirectoryOrgnizationalUnit getOU(String name, String[] orgUnits)
            throws ActiveDirectoryException, NamingException {
        HDSLog.getActiveLogger().fine("Getting OU %s from %s", name, domain);

        Attributes attrs = get(
                getDistinguishedName(name, ObjectType.ORGANIZATIONAL_UNIT, orgUnits, null));

        return new ActiveDirectoryOrgnizationalUnit(attrs);
    }

    /** Obtains the {@link ActiveDirectoryComputer} with the given name from the Active Directory.<br>
     *
     * @param name the computer name
     * @param orgUnits the path to under the existing OUs relative to this domain.
     * @param containers the path to under the existing containers relative to this domain.
     * @return the {@link ActiveDirectoryComputer}.
     * @throws ActiveDirectoryException
     * @throws NamingException
     */
    public ActiveDirectoryComputer getComputer(String name, String[] orgUnits, String[] containers)
            throws ActiveDirectoryException, NamingException {
        HDSLog.getActiveLogger().fine("Getting computer %s from %s", name, domain);

        Attributes attrs = get(
                getDistinguishedName(name, ObjectType.COMMON_NAME, orgUnits, containers));

        return new ActiveDirectoryComputer(attrs);
    }

    /** List all the objects within the given path.
     *
     * @param orgUnits the path to look under the existing OUs relative to this domain.
     * @param containers the path to look under the existing containers relative to this domain.
     * @return a list of the objects under the path.
     * @throws ActiveDirectoryException in case of a problem while listing.
     */
    public List<? extends ActiveDirectoryCommonNameObject> list(String[] orgUnits,
            String[] containers) throws ActiveDirectoryException {
        // The message is built only when an HDSLog is active with FINER enabled; a null array is
        // listed as empty.
        LoggingInterface logger = HDSLog.getActiveLogger();
        if (logger instanceof HDSLog && ((HDSLog) logger).isLoggable(HDSLogLevel.FINER)) {
            StringBuilder builder = new StringBuilder();
            builder.append("Listing objects under: ");

            builder.append("\nOrganizational units: ");
            builder.append(Joiner.on(",").join(orgUnits == null ? new String[0] : orgUnits));
            builder.append("\nContainers: ");
            builder.append(Joiner.on(",").join(containers == null ? new String[0] : containers));

            HDSLog.getActiveLogger().finer(builder.toString());
        }

        Name distinguishedName = getDistinguishedName(null, ObjectType.COMMON_NAME, orgUnits,
                containers);

        List<ActiveDirectoryCommonNameObject> objects = new ArrayList<>();

        NamingEnumeration<NameClassPair> items = null;
        try {
            items = rootContext.list(distinguishedName);
        } catch (NamingException e) {
            handleError("Unable to list under " + distinguishedName, e);
        }
        // items is non-null here because a failed list call throws from handleError.
        try {
            while (items.hasMore()) {
                NameClassPair ncp = items.next();

                Attributes attrs = rootContext.getAttributes(ncp.getNameInNamespace());
                // Entries that are not users, groups or computers, such as sub-OUs, are skipped.
                if (!ActiveDirectoryUser.isUser(attrs) && !ActiveDirectoryGroup.isGroup(attrs)
                        && !ActiveDirectoryComputer.isComputer(attrs)) {
                    continue;
                }
                // Each entry is classified by its attributes: a user, else a group, else a
                // computer; users are built without a password.
                ActiveDirectoryCommonNameObject obj = (ActiveDirectoryUser.isUser(attrs)) ? new
                        ActiveDirectoryUser(attrs, null, domain)
                : ((ActiveDirectoryGroup.isGroup(attrs)) ? new ActiveDirectoryGroup(attrs)
                        : new ActiveDirectoryComputer(attrs));

                objects.add(obj);
            }
        } catch (NamingException e) {
            handleError("Error occurred while iterating over the list", e);
        }
        return objects;
    }

    /**
     * After modifying, the object is refreshed so its attributes match the server.
     */
    private void update(ActiveDirectoryCommonNameObject obj, ModificationItem... mods) throws
    ActiveDirectoryException {
        try {
            HDSLog.getActiveLogger().finer("Modifying %s", obj.getDistinguishedName());
            rootContext.modifyAttributes(obj.getDistinguishedName(), mods);

            refresh(obj);
        } catch (NamingException e) {
            handleError("Unable to update " + obj.getDistinguishedName(), e);
        }
    }

    /**
     * Re-obtains the {@link Attributes} for the given {@link ActiveDirectoryCommonNameObject}
     * and feeds the new values to it
     * @param obj the object to update
     * @throws ActiveDirectoryException
     */
    public void refresh(ActiveDirectoryCommonNameObject obj) throws ActiveDirectoryException {
        Attributes attrs = get(obj.getDistinguishedName());
        obj.setAttributes(attrs);
    }

    /** Adds the object as a member of the group.
     *
     * @param obj the user or computer being added to the group
     * @param group the group
     * @throws ActiveDirectoryException
     */
    public void addObjectToGroup(ActiveDirectoryCommonNameObject obj, ActiveDirectoryGroup group)
            throws ActiveDirectoryException {
        HDSLog.getActiveLogger().fine("Adding user %s to group %s",
                obj.getDistinguishedName(), group.getDistinguishedName());

        Attribute member = getMemberAttribute(group);

        // The full member list, including the new DN, is written back with REPLACE; ADD is used
        // only when the group has no member attribute yet.
        Mod action = Mod.REPLACE;

        if (member == null) {
            action = Mod.ADD;
            member = new BasicAttribute("member");
        }

        member.add(obj.getDistinguishedName().toString());
        ModificationItem mod = getModForAttribute(action, member);
        update(group, mod);

        // The tokenGroups read only logs the SIDs of the object's groups; it is listed as binary
        // in the context environment, which is why each value can be cast to byte[].
        try {
            // look up for tokenGroups
            NamingEnumeration<? extends Attribute> items =
                    rootContext.getAttributes(obj.getDistinguishedName(),
                            new String[]{"tokenGroups"}).getAll();
            while(items.hasMore()) {
                NamingEnumeration<?> subItems = items.next().getAll();

                while(subItems.hasMore()) {
                    SID sid = new SID((byte[]) subItems.next());
                    HDSLog.getActiveLogger().fine("SID: " + sid.toString());
                }
            }
        } catch (NamingException e) {
            handleError("Unable to find user groups " + obj.getDistinguishedName(), e);
        }
    }

    /** Removes the object from the members of the group.
     *
     * @param obj the user or computer being removed from the group
     * @param group the group
     * @throws ActiveDirectoryException
     */
    public void removeObjectFromGroup(ActiveDirectoryCommonNameObject obj,
            ActiveDirectoryGroup group) throws ActiveDirectoryException {
        HDSLog.getActiveLogger().fine("Removing user %s from group %s",
                obj.getDistinguishedName(), group.getDistinguishedName());

        Attribute member = getMemberAttribute(group);

        // The DN is removed from the locally refreshed member list; only when it was present is
        // the group modified. A group without members has no member attribute.
        if (member != null && member.remove(obj.getDistinguishedName().toString())) {
            HDSLog.getActiveLogger().finer("Is a member, removing it");
            Mod action = Mod.REMOVE;
            // Removing the whole attribute when no members remain, and replacing the full list
            // otherwise, keeps the server value equal to the local list.
            if (member.size() > 0) {
                action = Mod.REPLACE;
            }

            ModificationItem mod = getModForAttribute(action, member);
            update(group, mod);
        } else {
            HDSLog.getActiveLogger().finer("Wasn't a member, ignoring");
        }
    }

    /** Deletes an {@link ActiveDirectoryObject} from the Active Directory.
     *
     * @param obj the MSAD object to delete.
     * @throws ActiveDirectoryException
     */
    public void delete(ActiveDirectoryObject obj) throws ActiveDirectoryException {
        // If delete fails the object will be removed from the list of objects to be removed
        // when doing clean.
        try {
            HDSLog.getActiveLogger().fine("Deleting %s", obj.getDistinguishedName());
            rootContext.destroySubcontext(obj.getDistinguishedName());
        } catch (NamingException e) {
            handleError("Unable to delete " + obj.getDistinguishedName(), e);
        } finally {
            // Runs whether or not the server delete succeeded, so a failed delete is never retried
            // by clean.
            ignoreCreatedObject(obj);
        }
    }

    // obtains the context acting as the admin user
    private DirContext getLdapContext() throws ActiveDirectoryException {
        return ActiveDirectoryClient.doAsUser(adminUserName, password, getSecureContext());
    }

    private PrivilegedExceptionAction<DirContext> getSecureContext() {

        return new PrivilegedExceptionAction<DirContext>() {
            @Override
            public DirContext run() throws Exception {
                Hashtable<String, String> env  = new Hashtable<String, String>();
                env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
                env.put(Context.PROVIDER_URL, host);
                // GSSAPI takes its credentials from the login done by
                // ActiveDirectoryClient.doAsUser, which is why this action runs inside it.
                env.put(Context.SECURITY_AUTHENTICATION, "GSSAPI");
                // These attributes are returned as byte arrays rather than strings; the SID
                // parsing in addObjectToGroup depends on tokenGroups being listed here.
                env.put("java.naming.ldap.attributes.binary", "objectSid tokenGroups");

                HdsSSLSocketFactory ssf = HdsSSLSocketFactory.getInstance();
                LdapContext ctx = new InitialLdapContext(env, null);

                // The connection opens as plain LDAP and is upgraded with StartTLS using the
                // shared socket factory that holds the certificate loaded by bind, before the
                // context is returned.
                StartTlsResponse tls = (StartTlsResponse)ctx.extendedOperation(new StartTlsRequest());
                tls.negotiate(ssf);

                return ctx;
            }
        };
    }

    private Name getDistinguishedName(String name, ObjectType type, String[] orgUnits,
            String[] containers) throws ActiveDirectoryException {
        try {
            // The domain RDNs come first because LdapName lists RDNs from right to left; the
            // result for domain "a.b", OU "x" and name "n" is "cn=n,ou=x,dc=a,dc=b".
            List<Rdn> rdns = getRootDistinguishedNameComponents();
            rdns.addAll(getRelativeNameComponents(name, type, orgUnits, containers));

            return new LdapName(rdns);
        } catch (InvalidNameException e) {
            handleError("Invalid name", e);
        }
        return null;
    }

    /**
     * OUs are added before containers, and the object name last, so the name is the leftmost RDN;
     * a null name yields the DN of the enclosing path, as list uses it.
     */
    private static List<Rdn> getRelativeNameComponents(String name, ObjectType type,
            String[] orgUnits, String[] containers) throws InvalidNameException {
        List<Rdn> rdns = new LinkedList<>();

        // Null arrays are skipped, so an object can sit directly under the domain root.
        if (orgUnits != null) {
            for (String orgUnit : orgUnits) {
                rdns.add(new Rdn(OU, orgUnit));
            }
        }

        if (containers != null) {
            for (String container : containers) {
                rdns.add(new Rdn(CN, container));
            }
        }

        if (name != null) {
            rdns.add(new Rdn(type.getType(), name));
        }

        return rdns;
    }

    private List<Rdn> getRootDistinguishedNameComponents() throws InvalidNameException {
        // split it into domain. Note: while the split "." is a regex, '.' matches all chars so
        // escaping is needed here
        String[] parts = domain.split("\\.");
        List<Rdn> rdns = new ArrayList<>(parts.length);

        // sweep all domain parts from right to left
        for (int i = parts.length - 1; i >= 0; i--) {
            String part = parts[i];
            rdns.add(new Rdn("dc", part));
        }

        return rdns;
    }

    /** Sets the value for the clean mode.<br>
     * If set to true (default) the object will delete all created objects upon calling
     * {@link #close() close}
     *
     * @param value true for cleaning mode, false if not.
     */
    public void setClean(boolean value) {
        clean = value;
    }

    /** Reports the current status of this server for cleaning.
     *
     * @return true if clean is set to true, false if not.
     */
    public boolean willClean() {
        return clean;
    }

    /** Returns an instance of {@link ActiveDirectoryServer} that has not performed
     * a binding.<br> This returns the instance of this object that corresponds to the domain
     * name specified and performs no further action (ie: no binding is performed).<br>
     * Clients should invoke {@link #bind(String) bind()} to effectively bind to the server.
     *
     * @param host the FQDN used to establish the connection.
     * @param domain the domain to connect to (and access the objects in).
     * @param adminUserName admin user name
     * @param password admin password
     * @return the {@link ActiveDirectoryServer} for the domain.
     */
    public static ActiveDirectoryServer getActiveDirectoryServer(String host, String domain,
            String adminUserName, String password) {
        // One instance per domain; a later call with the same domain returns the first instance
        // and its host and credentials, ignoring the new arguments.
        if (!servers.containsKey(domain)) {
            servers.put(domain, new ActiveDirectoryServer(host, domain, adminUserName, password));
        }

        return servers.get(domain);
    }


    /** Returns an instance of {@link ActiveDirectoryServer} that is bound to the connection.
     * Same domain = same object.
     *
     * @param host the FQDN used to establish the connection.
     * @param domain the domain to connect to (and access the objects in).
     * @param adminUserName admin user name
     * @param password admin password
     * @param certFileName the certificate file to bind to.
     * @return the bound {@link ActiveDirectoryServer} to the server.
     * @throws ActiveDirectoryException
     */
    public static ActiveDirectoryServer getBoundActiveDirectoryServer(String host, String domain,
            String adminUserName, String password, String certFileName) throws
    ActiveDirectoryException {
        ActiveDirectoryServer server = getActiveDirectoryServer(host, domain, adminUserName,
                password);
        // Binding an existing shared instance closes its current connection and opens a new one.
        server.bind(certFileName);
        return server;
    }

    /** Changes the password of an {@link ActiveDirectoryComputer}.
    *
    * @param computer the {@link ActiveDirectoryComputer} to change password to.
    * @param password the password to set the computer to.
    * @throws ActiveDirectoryException
    */
    public void setPassword(ActiveDirectoryComputer computer, String password)
            throws ActiveDirectoryException {
        setPassword((ActiveDirectoryCommonNameObject) computer, password);
    }

    /** Changes the password of an {@link ActiveDirectoryUser}.
    *
    * @param user the {@link ActiveDirectoryUser} to change password to.
    * @param password the password to set the user to.
    * @throws ActiveDirectoryException
    */
    public void setPassword(ActiveDirectoryUser user, String password)
            throws ActiveDirectoryException {
        setPassword((ActiveDirectoryCommonNameObject) user, password);
    }
    private void setPassword(ActiveDirectoryCommonNameObject obj, String password) throws
    ActiveDirectoryException {
        update(obj, getModForAttribute(Mod.REPLACE, setPasswordAttribute(password)));
    }

    /**
     * Always throws; callers' trailing "return null" lines are never reached. Open contexts are
     * left as they are.
     */
    private void handleError(String msg, Throwable t) throws ActiveDirectoryException {
        // quit without closing the contexts
        throw new ActiveDirectoryException(msg, t);
    }

    private ModificationItem getModForAttribute(Mod op, Attribute attr) {
        return new ModificationItem(op.op, attr);
    }

    /**
     * Maps each modification kind to its DirContext operation code.
     */
    private enum Mod {
        ADD(DirContext.ADD_ATTRIBUTE),
        REPLACE(DirContext.REPLACE_ATTRIBUTE),
        REMOVE(DirContext.REMOVE_ATTRIBUTE);

        private final int op;

        private Mod(int op) {
            this.op = op;
        }
    }

    /**
     * Attribute used for the object's own RDN: ou for OUs, cn for everything else.
     */
    private enum ObjectType {
        ORGANIZATIONAL_UNIT(OU),
        COMMON_NAME(CN);

        private String type;

        private ObjectType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /** Test cases entry point.
     *
     * @param argv
     * @throws Exception
     */
    public static void main(String[] argv) throws Exception {
        String ldapHost = "ldap://<ldap_host_server_dns>";
        String adminUser = "<admin_username>";
        String domain = "<FQDN>";
        String adminPassword = "<admin_password>";
        String userPassword = "<user_password>";
        String[] testOU = {"<your_test_ou>"};
        String krb5FilePath = "<krb5.conf_file_path>";
        String certFileName = "<cert_file_name>";

        ActiveDirectoryClient.setupClient(krb5FilePath);

        ActiveDirectoryServer server =
                getBoundActiveDirectoryServer(ldapHost, domain, adminUser, adminPassword,
                certFileName);

        // Create an OU with a random name for testing
         String ouName = "ou-" + NameGenerator.getUniqueName();
         server.createOU(ouName, testOU);

        // Create a computer, a group and a user
        String[] createdOU = {"<your_test_ou>", ouName};
        server.createComputer(NameGenerator.getUniqueNameWithPrefix("cmp"), createdOU, null);
        ActiveDirectoryGroup group =
                server.createGroup(NameGenerator.getUniqueGroupName(), createdOU, null);
        ActiveDirectoryUser user = server.createUser(NameGenerator.getUniqueUserName(),
                NameGenerator.getUniqueUserName(), userPassword, createdOU, null);

        // Add the user to the group
        System.out.println(String.format("Adding user %s to group %s", user.getName(),
                group.getName()));
        server.addObjectToGroup(user, group);
    }
}
