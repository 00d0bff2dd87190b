/*
 * Checks three small helpers: how ObjCache evicts and how setAll keeps entries, how AssertUtils
 * rejects null or blank parameters, and how PutCopyResult and PutResult turn a client hash into
 * hex and keep the data stream.
 */
package com.quanoren.auto.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import com.quanoren.auto.commons.util.assertion.AssertUtils;

public class HoldersTest {

    @Test
    public void cacheEvictsTheOldestAndOnlyRetainsOnSetAll() {
        // Capacity 2: adding a third entry drops the oldest, "a". get returns null while the cache
        // is empty, and otherwise returns one of the held entries.
        ObjCache<String> cache = new ConcurrentObjCache<>(2);
        assertNull(cache.get());
        cache.add("a");
        cache.add("b");
        cache.add("c");
        assertEquals(Arrays.asList("b", "c"), cache.getAll());
        assertTrue(cache.getAll().contains(cache.get()));
        // Holding b and c, setAll(c, d) keeps only c. b is dropped because it isn't in the list,
        // and d isn't added because it wasn't already held.
        cache.setAll(Arrays.asList("c", "d"));
        assertEquals(Arrays.asList("c"), cache.getAll());
        assertTrue(cache.remove("c"));
        assertTrue(cache.isEmpty());

        // With capacity 0, nothing added is kept.
        ObjCache<String> off = new ObjCache<>(0);
        off.add("a");
        assertTrue(off.isEmpty());
    }

    @Test
    public void assertUtilsRejectsNullAndBlankParameters() {
        AssertUtils.assertParamNotNullOrEmpty("x", "name");
        AssertUtils.assertParamNotNullOrEmpty(Arrays.asList("x", "y"), "list");
        // A whitespace-only string counts as empty. A null object, or a list with an empty
        // element, is refused with IllegalArgumentException.
        for (Runnable bad : Arrays.<Runnable>asList(
                () -> AssertUtils.assertParamNotNullOrEmpty("  ", "name"),
                () -> AssertUtils.assertParamNotNull(null, "object"),
                () -> AssertUtils.assertParamNotNullOrEmpty(Arrays.asList("x", ""), "list"))) {
            try {
                bad.run();
                fail("accepted a bad parameter");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void putResultsHoldHexHashesAndCopiesOfTheirData() throws Exception {
        DataStreamer data = new DataStreamer(10, 5L);
        Date now = new Date();
        // The hash bytes 0x0A and 0xFF become the lower-case hex "0aff".
        PutCopyResult result = new PutCopyResult("f", data, "server", new byte[] {0x0A, (byte) 0xFF}, now);

        assertEquals("0aff", result.getClientSideHash());
        assertTrue(data.compare(result.getDataStream()));
        // A null hash gives a null client-side hash, but a null lastModified makes PutCopyResult
        // throw NullPointerException when it is built.
        assertNull(new PutResult("f", data, "server", null).getClientSideHash());
        try {
            new PutCopyResult("f", data, "server", null, null);
            fail("lastModified is required");
        } catch (NullPointerException expected) {
        }
    }
}
