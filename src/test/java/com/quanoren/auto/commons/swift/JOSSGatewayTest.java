/*
 * Exercises JOSSGateway and the static JOSSApi helpers against a live Swift endpoint whose address
 * and credentials come from TestSupport.setting. One gateway is logged in through TempAuth once
 * per class and shared by every test. Each test makes its own container with a nanoTime suffix, so
 * repeated runs against the same account don't collide. Expected failures go through assertStatus,
 * which requires a JOSS CommandException with a given HTTP status. The cases cover the three login
 * methods, account, container and object calls with their quota and ACL headers, paging, and
 * parsing a raw header dump into a result object.
 */
package com.quanoren.auto.commons.swift;

import static com.quanoren.auto.commons.TestSupport.setting;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.javaswift.joss.exception.CommandException;
import org.javaswift.joss.model.Account;
import org.javaswift.joss.model.Container;
import org.javaswift.joss.model.StoredObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs against OpenStack Swift on loopback (stubs/swift), found through SWIFT_AUTH_URL, SWIFT_USER
 * and SWIFT_KEY, and the Keystone v2.0 stand-in through KEYSTONE_URL, KEYSTONE_TENANT and
 * KEYSTONE_USER.
 */
public class JOSSGatewayTest {

    /**
     * Set once by logIn before any test runs and shared by all of them, so a test that replaced it
     * would change the login seen by the others.
     */
    private static JOSSGateway gateway;

    @BeforeClass
    public static void logIn() {
        gateway = JOSSGateway.getJOSSGatewayViaTempAuth(setting("SWIFT_AUTH_URL"), setting("SWIFT_USER"), setting("SWIFT_KEY"));
    }

    /**
     * Appends System.nanoTime after a dash, so "login" becomes "login-" followed by digits; the
     * account test relies on this shape when it builds its listing marker and prefix.
     */
    private static String name(String what) {
        return what + "-" + System.nanoTime();
    }

    /**
     * Passes only when call throws CommandException with the given HTTP status. Returning normally
     * fails the test, and any other exception type is not caught, so it errors the test. The
     * exception's toString is the assertion message, so a wrong status shows what the server
     * replied.
     */
    private static void assertStatus(int status, Runnable call) {
        try {
            call.run();
            fail("expected status " + status);
        } catch (CommandException e) {
            assertEquals(e.toString(), status, e.getHttpStatusCode());
        }
    }

    @Test
    public void logsInThreeWaysAndRefusesAWrongPassword() {
        String container = name("login");
        // Created through the TempAuth gateway; finding it through the Basic and Keystone gateways
        // shows that all three log into the same account.
        gateway.putContainer(container);
        for (JOSSGateway other : Arrays.asList(
                JOSSGateway.getJOSSGatewayViaBasic(setting("SWIFT_AUTH_URL"), setting("SWIFT_USER"), setting("SWIFT_KEY")),
                JOSSGateway.getJOSSGatewayViaKeystone(setting("KEYSTONE_URL"), setting("KEYSTONE_USER"), setting("SWIFT_KEY"),
                        setting("KEYSTONE_TENANT")))) {
            List<String> names = new ArrayList<>();
            for (SwiftContainer listed : other.getAccount().getContainers()) {
                names.add(listed.getName());
            }
            assertTrue(names.contains(container));
        }
        // A wrong key must fail inside the factory method itself with 401, not later on the first
        // request.
        assertStatus(401, () -> JOSSGateway.getJOSSGatewayViaTempAuth(setting("SWIFT_AUTH_URL"), setting("SWIFT_USER"), "wrong"));
        assertStatus(401, () -> JOSSGateway.getJOSSGatewayViaBasic(setting("SWIFT_AUTH_URL"), setting("SWIFT_USER"), "wrong"));
        assertStatus(401, () -> JOSSGateway.getJOSSGatewayViaKeystone(setting("KEYSTONE_URL"), setting("KEYSTONE_USER"), "wrong",
                setting("KEYSTONE_TENANT")));
    }

    @Test
    public void accountListsItsContainersWithCountsAndBytes() throws Exception {
        String container = name("account");
        // The two nulls leave the read and write ACLs unset, and the last argument sets a
        // 1000-byte quota, far above the 8 bytes written below.
        gateway.putContainer(container, null, null, "1000");
        gateway.putObject(container, "one", "12345".getBytes(StandardCharsets.UTF_8));
        gateway.putObject(container, "two", "678".getBytes(StandardCharsets.UTF_8));

        // The account's listing follows its containers' counts through the container updater.
        SwiftGetAccountResult account = gateway.getAccount(1, container.substring(0, container.length() - 1), "account-");
        // Polls at most 100 times, 200 ms apart (about 20 s), until the listing shows the 5 + 3 =
        // 8 bytes written. If it never does, the loop just ends and the byte assertion below
        // fails.
        for (int i = 0; i < 100 && account.getContainers().get(0).getBytes() < 8; i++) {
            Thread.sleep(200);
            account = gateway.getAccount(1, container.substring(0, container.length() - 1), "account-");
        }
        SwiftHeadAccountResult head = gateway.headAccount();
        assertTrue(head.getAccountContainerCount() >= 1);
        // The server's Date header must be within a minute of the local clock, so clock skew over
        // 60 s between the test host and the server fails here.
        assertTrue(Math.abs(head.getDate().getTime() - System.currentTimeMillis()) < 60000);
        assertEquals(1, account.getContainers().size());
        SwiftContainer listed = account.getContainers().get(0);
        assertEquals(container, listed.getName());
        assertEquals(2, listed.getCount());
        assertEquals(8, listed.getBytes());
        // toString prints each container as tab-indented Name, Count and Bytes lines, in that
        // order.
        assertTrue(account.toString(), account.toString().contains("\tName: " + container + "\n\tCount: 2\n\tBytes: 8\n"));
    }

    @Test
    public void containersAreCreatedListedChangedAndDeleted() {
        String container = name("container");
        // ".r:*" is the Swift read ACL that grants public read. The null leaves the write ACL
        // unset, and "5000" is the quota in bytes.
        assertEquals(-1, gateway.putContainer(container, ".r:*", null, "5000").getReturnCode());
        for (String object : Arrays.asList("a/1", "a/2", "a/3", "b/1")) {
            gateway.putObject(container, object, new byte[10]);
        }

        SwiftHeadContainerResult head = gateway.headContainer(container);
        // Four 10-byte objects give 4 objects and 40 bytes. Unlike the account listing above, this
        // HEAD is expected to be current at once, with no polling.
        assertEquals(4, head.getContainerObjectCount());
        assertEquals(40, head.getContainerBytesUsed());
        assertEquals(5000, head.getContainerMetaQuotaBytes());
        assertEquals(".r:*", head.getContainerReadPermissions());

        // Limit 2, marker "a/1", json format, prefix "a/". The prefix keeps a/1, a/2 and a/3, and
        // the marker drops a/1 and anything before it, so the page is a/2 and a/3.
        SwiftGetContainerResult page = gateway.getContainer(container, 2, "a/1", "json", "a/");
        List<String> names = new ArrayList<>();
        for (SwiftObject object : page.getObjects()) {
            names.add(object.getName());
        }
        assertEquals(Arrays.asList("a/2", "a/3"), names);
        assertEquals(4, gateway.getContainer(container).getObjects().size());
        SwiftObject first = gateway.getContainer(container).getObjects().get(0);
        assertEquals(10, first.getBytes());
        // The listed hash is the MD5 hex of the object's content, here ten zero bytes.
        assertEquals(org.apache.commons.codec.digest.DigestUtils.md5Hex(new byte[10]), first.getHash());

        // The empty read ACL clears the public read set at creation, and "100" lowers the quota
        // below what is already stored.
        gateway.postContainer(container, "", "test:tester", "100", null);
        head = gateway.headContainer(container);
        assertTrue(com.google.common.base.Strings.isNullOrEmpty(head.getContainerReadPermissions()));
        assertEquals("test:tester", head.getContainerWritePermissions());
        assertEquals(100, head.getContainerMetaQuotaBytes());
        // 40 bytes are already stored, so another 100 would exceed the 100-byte quota and the put
        // is refused with 413.
        assertStatus(413, () -> gateway.putObject(container, "too-big", new byte[100]));

        // A container that still holds objects can't be deleted (409), so all four objects are
        // removed first.
        assertStatus(409, () -> gateway.deleteContainer(container));
        for (String object : Arrays.asList("a/1", "a/2", "a/3", "b/1")) {
            gateway.deleteObject(container, object);
        }
        gateway.deleteContainer(container);
        assertStatus(404, () -> gateway.headContainer(container));
    }

    @Test
    public void aContainerWithoutAQuotaReadsAsMinusOne() {
        String container = name("unlimited");
        gateway.putContainer(container);
        // With no quota set, each of the three ways of reading the container reports -1.
        assertEquals(-1, gateway.headContainer(container).getContainerMetaQuotaBytes());
        assertEquals(-1, gateway.getContainer(container).getContainerMetaQuotaBytes());
        assertEquals(-1, gateway.getContainer(container, 10, null, "json", null).getContainerMetaQuotaBytes());
        gateway.deleteContainer(container);
    }

    @Test
    public void objectsArePutReadCopiedChangedAndDeleted() throws Exception {
        String container = name("objects");
        gateway.putContainer(container, null, null, "100000");
        byte[] content = "object content".getBytes(StandardCharsets.UTF_8);

        // The streamed put returns an ETag equal to the MD5 hex of the bytes sent. The byte-array
        // put below stores the same content, so its GET must report the same ETag.
        SwiftPutObjectResult put = gateway.putObject(container, "streamed", new ByteArrayInputStream(content));
        assertEquals(org.apache.commons.codec.digest.DigestUtils.md5Hex(content), put.getETag());
        gateway.putObject(container, "bytes", content);
        SwiftGetObjectResult got = gateway.getObject(container, "bytes");
        assertArrayEquals(content, got.getContent());
        assertEquals(content.length, got.getContentLength());
        assertEquals(put.getETag(), got.getETag());
        assertTrue(got.toString(), got.toString().contains("Content: object content\n"));

        Map<String, Object> metadata = new HashMap<>();
        metadata.put("color", "blue");
        // Object metadata is sent as a map and read back by HEAD under the same key.
        gateway.postObject(container, "bytes", metadata);
        SwiftHeadObjectResult head = gateway.headObject(container, "bytes");
        assertEquals("blue", head.getObjectMetadata().get("color"));
        assertEquals(content.length, head.getContentLength());

        String target = name("target");
        gateway.putContainer(target, null, null, "100000");
        // Arguments are source container, source name, target container and target name. The copy
        // holds the same bytes, so its ETag equals the original's.
        SwiftPutObjectResult copy = gateway.copyObject(container, "bytes", target, "copied");
        assertEquals(put.getETag(), copy.getETag());
        assertArrayEquals(content, gateway.getObject(target, "copied").getContent());

        gateway.deleteObject(container, "bytes");
        // After deletion both GET and a second DELETE report 404, and so does a GET from a
        // container that was never created.
        assertStatus(404, () -> gateway.getObject(container, "bytes"));
        assertStatus(404, () -> gateway.deleteObject(container, "bytes"));
        assertStatus(404, () -> gateway.getObject(name("missing"), "bytes"));
    }

    @Test
    public void staticCallsPageObjectsAndCreateContainers() {
        // The static JOSSApi calls work on raw JOSS Account, Container and StoredObject handles
        // rather than the gateway's result types.
        Account account = JOSSApi.getAccountViaTempAuth(setting("SWIFT_AUTH_URL"), setting("SWIFT_USER"), setting("SWIFT_KEY"));
        // Only a handle: it reports that it doesn't exist until createContainer is called, and the
        // container that createContainer returns is the one used after that.
        Container container = JOSSApi.getContainer(account, name("static"));
        assertFalse(JOSSApi.containerExists(container));
        container = JOSSApi.createContainer(container);
        assertTrue(JOSSApi.containerExists(container));
        for (String object : Arrays.asList("a", "b", "c", "d")) {
            JOSSApi.writeObject(JOSSApi.getObject(container, object), new byte[] {1});
        }
        // Four objects listed two per page give a and b. Passing b's name as the third argument
        // resumes after it, so the next listing is c and d.
        Object[] firstPage = JOSSApi.getObjectList(container, null, null, 2).toArray();
        assertEquals(2, firstPage.length);
        StoredObject last = (StoredObject) firstPage[1];
        List<String> next = new ArrayList<>();
        for (StoredObject object : JOSSApi.getObjectList(container, null, last.getName(), 10)) {
            next.add(JOSSApi.getName(object));
        }
        assertEquals(Arrays.asList("c", "d"), next);
        assertEquals(4, JOSSApi.getObjectCount(container));
        // The header is written as "Quota-Bytes" but read back under the lower-case key
        // "quota-bytes", and it is the only metadata entry.
        assertEquals(Collections.singletonMap("quota-bytes", (Object) "9"), setQuota(container));
        assertEquals(account.getCount(), JOSSApi.getContainerCount(account));
    }

    private static Map<String, Object> setQuota(Container container) {
        JOSSApi.setMetaData(container, Collections.singletonMap("Quota-Bytes", (Object) "9"));
        return JOSSApi.getMetaData(container);
    }

    @Test
    public void headerDumpsAreParsed() throws Exception {
        // Header lines end in CRLF and the dump ends with a blank line. The transaction-id and
        // date header names come from SwiftHttpConstants, so the dump uses whatever names the
        // parser looks for.
        String dump = "HTTP/1.1 201 Created\r\nLast-Modified: Sat, 12 Dec 2026 17:00:00 GMT\r\nContent-Length: 0\r\n"
                + SwiftHttpConstants.HEADER_TID + ": tx123\r\nEtag: d41d8cd98f00b204e9800998ecf8427e\r\n"
                + "Content-Type: text/html; charset=UTF-8\r\n" + SwiftHttpConstants.HEADER_DATE + ": Sat, 12 Dec 2026 17:00:01 GMT\r\n\r\n";
        SwiftPutObjectResult result = new SwiftPutObjectResult(dump);
        assertEquals(201, result.getReturnCode());
        assertEquals(0, result.getContentLength());
        assertEquals("text/html; charset=UTF-8", result.getContentType());
        assertEquals("tx123", result.getTransId());
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", result.getETag());
        assertEquals(1797094801000L, result.getDate().getTime());
        // Parsing again under a German default locale shows that reading the English day and month
        // names in the Date header doesn't depend on the JVM's locale. The finally block restores
        // the locale so later tests run unchanged.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(1797094801000L, new SwiftPutObjectResult(dump).getDate().getTime());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
