/*
 * Integration tests of ActiveDirectoryServer and ActiveDirectoryClient against a live domain
 * controller located through environment settings. connect configures Kerberos and checks that a
 * bind with the wrong certificate fails. It then binds for real and creates a uniquely named top
 * OU, base, which every test uses as the parent of its own uniquely named objects. cleanUp's close
 * deletes what the session created. closeDeletesWhatTheSessionCreatedNestedOusToo checks that
 * behaviour, then recreates base and rebinds so that later tests and cleanUp still find them.
 */
package com.quanoren.auto.commons.activedirectory;

import static com.quanoren.auto.commons.TestSupport.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;

import javax.naming.directory.Attribute;
import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quanoren.auto.commons.util.NameGenerator;
import com.quanoren.auto.commons.util.logging.HDSLog;

/**
 * Runs against Samba's AD domain controller on loopback (stubs/samba), found through AD_HOST,
 * AD_DOMAIN, AD_ADMIN, AD_PASSWORD, AD_KRB5_CONF and AD_CERT.
 */
public class ActiveDirectoryServerTest {

    /**
     * One password for every account created here, with a unique middle between fixed characters.
     * Tests that change a password append x or c to get a second, distinct one.
     */
    private static final String PASSWORD = "Pw-" + NameGenerator.getUniqueNameOfLength(10) + "-1";

    /**
     * Bound once in connect and shared by all tests, so its session records every object the tests
     * create.
     */
    private static ActiveDirectoryServer server;
    /**
     * Path of the shared top OU as a one-element array of OU names. Nested paths append names
     * after it, e.g. {base[0], sub}.
     */
    private static String[] base;

    /** The name of the principal the action runs as. */
    private static final PrivilegedExceptionAction<String> WHO = () -> Subject.getSubject(java.security.AccessController.getContext())
            .getPrincipals(KerberosPrincipal.class).iterator().next().getName();

    @BeforeClass
    public static void connect() throws Exception {
        // Kerberos is set up before any login. The assertion checks that the given krb5
        // configuration path was recorded.
        ActiveDirectoryClient.setupClient(setting("AD_KRB5_CONF"));
        assertEquals(setting("AD_KRB5_CONF"), Kerberos.getkrb5Conf());

        // Before the DC's certificate is loaded: another certificate is not trusted.
        ActiveDirectoryServer untrusted = ActiveDirectoryServer.getActiveDirectoryServer(setting("AD_HOST"),
                setting("AD_DOMAIN").toUpperCase(), setting("AD_ADMIN"), setting("AD_PASSWORD"));
        try {
            // Binding with a certificate resource other than the controller's must fail with the
            // generic context error.
            untrusted.bind("/other-ca.pem");
            fail("a certificate that is not the DC's");
        } catch (ActiveDirectoryException e) {
            assertEquals("Couldn't obtain context", e.getMessage());
        }

        server = ActiveDirectoryServer.getBoundActiveDirectoryServer(setting("AD_HOST"), setting("AD_DOMAIN"),
                setting("AD_ADMIN"), setting("AD_PASSWORD"), setting("AD_CERT"));
        String ou = "ou-" + NameGenerator.getUniqueNameOfLength(8);
        // A null parent path places the OU directly under the domain root, as the distinguished
        // name checked in the first test shows.
        server.createOU(ou, null);
        base = new String[] {ou};
    }

    @AfterClass
    public static void cleanUp() throws Exception {
        server.close();
    }

    /**
     * Lower-cased unique names. The listing and deletion checks compare names such as cn= forms
     * directly.
     */
    private static String name(String prefix) {
        return prefix + NameGenerator.getUniqueNameOfLength(8).toLowerCase();
    }

    @Test
    public void objectsAreCreatedReadListedAndDeleted() throws Exception {
        String sub = name("sub");
        ActiveDirectoryOrgnizationalUnit ou = server.createOU(sub, base);
        String[] path = {base[0], sub};
        // Each dot of the domain starts a new DC component. For example, domain ad.test with sub s
        // and base b gives OU=s,OU=b,DC=ad,DC=test.
        assertEquals("OU=" + sub + ",OU=" + base[0] + ",DC=" + setting("AD_DOMAIN").replace(".", ",DC="),
                ou.getDistinguishedName().toString());
        assertEquals(sub, server.getOU(sub, base).getName());
        // The nested OU is not in the listing below, which shows that list returns only the users,
        // groups and computers in the path.
        server.createOU(name("nested"), path);

        ActiveDirectoryUser user = server.createUser(name("u"), "A User", PASSWORD, path, null);
        ActiveDirectoryGroup group = server.createGroup(name("g"), path, null);
        ActiveDirectoryComputer computer = server.createComputer(name("c"), path, null);
        // Created users get an e-mail of name@domain. The built-in Administrator read below has
        // none, so its getEmail is null.
        assertEquals(user.getName() + "@" + setting("AD_DOMAIN"), user.getEmail());
        assertEquals(user.getSID(), server.getUser(user.getName(), null, path, null).getSID());
        // Built-in objects are found through the last argument, here the Users container, with the
        // OU path left null.
        assertNull(server.getUser("Administrator", null, null, new String[] {"Users"}).getEmail());
        assertEquals(group.getSID(), server.getGroup(group.getName(), path, null).getSID());
        assertEquals(computer.getComputerName(), server.getComputer(computer.getName(), path, null).getComputerName());
        assertEquals(user.getName(), server.get(user.getDistinguishedName()).get("sAMAccountName").get());
        assertTrue(server.doesComputerExist(computer.getName(), path, null));
        assertFalse(server.doesComputerExist("missing", path, null));

        List<String> listed = new ArrayList<>();
        for (ActiveDirectoryCommonNameObject object : server.list(path, null)) {
            listed.add(object.getClass().getSimpleName() + " " + object.getName());
        }
        // Sorting makes the check independent of the order the directory returns entries in. The
        // simple class names sort as Computer, Group, User.
        listed.sort(null);
        assertEquals("[ActiveDirectoryComputer " + computer.getName() + ", ActiveDirectoryGroup " + group.getName()
                + ", ActiveDirectoryUser " + user.getName() + "]", listed.toString());
        // list is run a second time with a logger active so that its logging path is exercised.
        // The logger is cleared in finally so later calls don't write to this temp file.
        HDSLog.setupHDSLogger("ad-" + System.nanoTime(), Files.createTempFile("ad", ".log"));
        try {
            assertEquals(3, server.list(path, null).size());
        } finally {
            HDSLog.setActiveLogger(null);
        }

        server.delete(computer);
        assertFalse(server.doesComputerExist(computer.getName(), path, null));
        try {
            server.getComputer(computer.getName(), path, null);
            fail("a deleted object");
        } catch (ActiveDirectoryException e) {
            // Looking up a deleted object fails with the directory's not-found message, which
            // begins with the lower-case cn= form of the name.
            assertTrue(e.getMessage(), e.getMessage().startsWith("The name cn=" + computer.getName()));
        }
        try {
            server.createUser(user.getName(), "Again", PASSWORD, path, null);
            fail("an object that already exists");
        } catch (ActiveDirectoryException e) {
            // Creating an object whose name already exists in the path is refused with this
            // message prefix.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to create"));
        }
    }

    @Test
    public void membersAreAddedToAndRemovedFromGroups() throws Exception {
        ActiveDirectoryUser user = server.createUser(name("u"), "Member", PASSWORD, base, null);
        ActiveDirectoryComputer computer = server.createComputer(name("c"), base, null);
        ActiveDirectoryGroup group = server.createGroup(name("g"), base, null);
        Path log = Files.createTempFile("ad-groups", ".log");
        HDSLog.setupHDSLogger("ad-groups-" + System.nanoTime(), log);
        try {
            server.addObjectToGroup(user, group);
            server.addObjectToGroup(computer, group);
        } finally {
            HDSLog.setActiveLogger(null);
        }

        // Read after the changes, so getAttributes must reflect the directory's current members.
        // Both a user and a computer count.
        Attribute members = group.getAttributes().get("member");
        assertEquals(2, members.size());
        assertTrue(members.contains(user.getDistinguishedName().toString()));
        // The log written during addObjectToGroup names the group by its SID.
        assertTrue(new String(Files.readAllBytes(log), StandardCharsets.UTF_8).contains("SID: " + group.getSID()));

        server.removeObjectFromGroup(user, group);
        assertEquals(1, group.getAttributes().get("member").size());
        // Removing a member that is already gone doesn't throw.
        server.removeObjectFromGroup(user, group);
        server.removeObjectFromGroup(computer, group);
        // Once the last member is removed, the member attribute is absent rather than empty, so
        // get returns null.
        assertEquals(null, group.getAttributes().get("member"));
        // A group without members isn't changed.
        server.removeObjectFromGroup(user, group);
        assertEquals(null, group.getAttributes().get("member"));
    }

    @Test
    public void passwordsAreSetAndTheUserLogsInWithThem() throws Exception {
        String realm = "@" + setting("AD_DOMAIN").toUpperCase();
        ActiveDirectoryUser user = server.createUser(name("u"), "Login", PASSWORD, base, null);
        // doAsUser logs in as the account and returns what WHO returns, the principal's name.
        assertEquals(user.getName() + realm, ActiveDirectoryClient.doAsUser(user.getName(), PASSWORD, WHO));

        server.setPassword(user, PASSWORD + "x");
        assertEquals(user.getName() + realm, ActiveDirectoryClient.doAsUser(user.getName(), PASSWORD + "x", WHO));
        try {
            ActiveDirectoryClient.doAsUser(user.getName(), PASSWORD, WHO);
            fail("the old password");
        } catch (ActiveDirectoryException e) {
            // A stale password shows as the login failure message on the exception itself, not on
            // its cause.
            assertEquals("Login failure occurred", e.getMessage());
        }
        try {
            ActiveDirectoryClient.doAsUser(user.getName(), PASSWORD + "x", () -> {
                throw new Exception("from the action");
            });
            fail("the action's own failure");
        } catch (ActiveDirectoryException e) {
            // An exception thrown by the action is wrapped, with its message kept on the cause.
            assertEquals("from the action", e.getCause().getMessage());
        }

        ActiveDirectoryComputer computer = server.createComputer(name("c"), base, null);
        server.setPassword(computer, PASSWORD + "c");
        // A computer account logs in under its own name once its password has been set.
        assertEquals(computer.getName() + realm, ActiveDirectoryClient.doAsUser(computer.getName(), PASSWORD + "c", WHO));
    }

    @Test
    public void sidsOfTheDomainsObjectsAreReadWithTheWellKnownOnes() throws Exception {
        SID sid = server.createUser(name("u"), "First", PASSWORD, base, null).getSID();
        // A domain object's SID is S-1-5-21 followed by three domain parts and a relative id, e.g.
        // S-1-5-21-1-2-3-1105.
        assertTrue(sid.toString(), sid.toString().matches("S-1-5-21-\\d+-\\d+-\\d+-\\d+"));
        assertFalse(sid.equals(SID.ADMINISTRATORS));
        ActiveDirectoryGroup administrators = server.getGroup("Administrators", null, new String[] {"Builtin"});
        // Built-in groups have fixed SIDs, which SID holds as constants.
        assertEquals(SID.ADMINISTRATORS, administrators.getSID());
        ActiveDirectoryGroup users = server.getGroup("Domain Users", null, new String[] {"Users"});
        // The Domain Users SID begins with the domain's own parts, so only its ending is compared
        // with the constant.
        assertTrue(users.getSID().toString().endsWith(SID.DOMAIN_USERS));
    }

    @Test
    public void aWrongAdminPasswordCantBind() throws Exception {
        // getActiveDirectoryServer doesn't bind, so the wrong password only shows up when bind is
        // called.
        ActiveDirectoryServer wrong = ActiveDirectoryServer.getActiveDirectoryServer(setting("AD_HOST"), "Test.Lan",
                setting("AD_ADMIN"), "wrong");
        // getHostNoProtocol is the host of AD_HOST without its scheme or port.
        assertEquals(java.net.URI.create(setting("AD_HOST")).getHost(), wrong.getHostNoProtocol());
        try {
            wrong.bind(setting("AD_CERT"));
            fail("a wrong admin password");
        } catch (ActiveDirectoryException e) {
            // Here the login failure arrives as the cause of the wrapping exception, unlike
            // doAsUser's.
            assertEquals("Login failure occurred", e.getCause().getMessage());
        }
    }

    @Test
    public void closeDeletesWhatTheSessionCreatedNestedOusToo() throws Exception {
        String top = name("top");
        server.createOU(top, base);
        server.createOU(name("inner"), new String[] {base[0], top});
        ActiveDirectoryUser user = server.createUser(name("u"), "Clean", PASSWORD, new String[] {base[0], top}, null);
        // Created in the Users container, outside base, so its survival can be told apart from the
        // deleted OUs.
        ActiveDirectoryGroup kept = server.createGroup(name("g"), null, new String[] {"Users"});
        // The ignored group stays out of the clean-up, while the user and the nested OUs still
        // leave work for close.
        server.ignoreCreatedObject(kept);
        assertTrue(server.willClean());

        // close deletes the session's objects, including base and the OUs nested in it. bind is
        // called again only to query what is left.
        server.close();
        server.bind(setting("AD_CERT"));
        try {
            server.getOU(base[0], null);
            fail("the session's OUs are deleted");
        } catch (ActiveDirectoryException expected) {
        }
        try {
            server.getUser(user.getName(), null, new String[] {base[0], top}, null);
            fail("the session's objects are deleted");
        } catch (ActiveDirectoryException expected) {
        }
        // The ignored group is still there with the same SID, so it has to be deleted by hand.
        assertEquals(kept.getSID(), server.getGroup(kept.getName(), null, new String[] {"Users"}).getSID());
        server.delete(kept);
        // recreate the base for the other tests
        server.createOU(base[0], null);
        server.rebind();
    }
}
