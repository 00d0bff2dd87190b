/*
 * Covers the text helpers in StringUtils, grouped by theme. The themes are HTML and XML escaping
 * with indentation, CSV joining and splitting with a length cap, template formatting and its error
 * text, URL encoding and directory-list parsing, and charset, UUID and filter conversions. Each
 * assertion fixes one exact string or list, so a change in spacing, separators or escaping fails a
 * test.
 */
package com.quanoren.auto.commons.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void escapesForHtmlAndXml() {
        assertEquals("a<BR>b c", StringUtils.convertNewlineToHtml("a\nb c"));
        // escapeHtml leaves the <b> tags untouched but escapes <i>, the quotes and the ampersand,
        // so only some markup passes through.
        assertEquals("<b>x</b>&lt;i&gt;&quot;Tom &amp; Jerry&quot;",
                StringUtils.escapeHtml("<b>x</b><i>\"Tom & Jerry\""));
        // xmlEscape, by contrast, escapes every angle bracket and the apostrophe as well.
        assertEquals("&lt;a href=&quot;x&quot;&gt;Tom &amp; Jerry&apos;s&lt;/a&gt;",
                StringUtils.xmlEscape("<a href=\"x\">Tom & Jerry's</a>"));
        String sep = System.getProperty("line.separator");
        // Indent level 2 puts eight spaces before each line; the platform separator is used so the
        // check holds on any OS.
        assertEquals("        a" + sep + "        b" + sep, StringUtils.indent("a" + sep + "b" + sep, 2));
    }

    @Test
    public void csvListsBothWays() {
        assertEquals("1, 2, 3", StringUtils.toCSV(Arrays.asList(1, 2, 3)));
        // The separator, prefix and suffix replace the default ", " and the absence of brackets.
        assertEquals("<a;b>", StringUtils.toCSV(Arrays.asList("a", "b"), ";", "<", ">"));
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("k", 1);
        assertEquals("{k=1}", StringUtils.toLimitedString(map));
        // A 9990-character item; the test expects the printout to stop after it and end in ", ..."
        // instead of showing "more".
        String longItem = new String(new char[9990]).replace('\0', 'x');
        assertEquals("[" + longItem + ", ...]", StringUtils.toLimitedString(Arrays.asList(longItem, "more")));
        // Tabs and spaces, commas, semicolons and colons each act as separators across the three
        // parsers, and null input gives null.
        assertEquals(Arrays.asList("a", "b"), StringUtils.getListFromCSV("a \t b"));
        assertEquals(Arrays.asList(1, 2, 3), StringUtils.getIntegerListFromCSV("1,2;3"));
        assertEquals(Arrays.asList(4L, 5L), StringUtils.getLongListFromCSV("4: 5"));
        assertNull(StringUtils.getListFromCSV(null));
        try {
            // A token that isn't a number makes the integer parse throw NumberFormatException.
            StringUtils.getIntegerListFromCSV("1,x");
            fail("not a number");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void formatsTemplatesAndReportsMismatches() {
        assertEquals("http://h/a/b", StringUtils.formatUrl("http://h/{0}/{1}", "a", "b"));
        try {
            // "nan" can't fill a {0,number,#} slot, so formatting fails; the message must start
            // with a fixed phrase and end by listing each argument with its index.
            StringUtils.formatString("{0,number,#}", new Object[] {"nan"});
            fail("args don't match");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("Args don't match the template."));
            assertTrue(e.getMessage().endsWith("arg 0 = nan"));
        }
    }

    @Test
    public void urlEncodingAndDirectoryLists() {
        // Form-style encoding turns the space into + and & into %26 but keeps the slash.
        assertEquals("a+b/c%26d", StringUtils.encodeFilename("a b/c&d"));
        assertEquals("a b&c", StringUtils.decodeUrl(StringUtils.encodeUrl("a b&c")));
        // With true, parseDirList decodes each Base64 entry first; in both forms the leading slash
        // and surrounding spaces are dropped.
        String encoded = Base64.encodeBase64String("/dir one".getBytes(StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("dir one"), StringUtils.parseDirList(Arrays.asList(encoded), true));
        assertEquals(Arrays.asList("x", "y"), StringUtils.parseDirList(Arrays.asList("/x", " y ")));
        // "/a" and "b" come out as "a" and "b", and only "a" is missing from the second list.
        assertEquals(Collections.singletonList("a"), StringUtils.diffDirLists(Arrays.asList("/a", "b"), Arrays.asList("b")));
    }

    @Test
    public void charsetsAndUuids() {
        assertArrayEquals("\u00e9".getBytes(StandardCharsets.UTF_8), StringUtils.getDefaultEncodedBytes("\u00e9"));
        assertEquals("\u00e9", StringUtils.getDefaultEncodedString("\u00e9".getBytes(StandardCharsets.UTF_8)));
        UUID one = UUID.randomUUID();
        UUID two = UUID.randomUUID();
        // The empty slot between the two commas is skipped, not parsed.
        assertEquals(Arrays.asList(one, two), StringUtils.csvToListUUID(one + ", ," + two));
        assertEquals(Arrays.asList(one), StringUtils.stringsToUUIDs(Arrays.asList(one.toString())));
        // "A" and "a" collapse to one entry.
        assertEquals(1, StringUtils.toCaseInsensitiveSet(Arrays.asList("A", "a")).size());
        // The filter "ab" matches "Abc" regardless of case and drops "x".
        assertEquals(Arrays.asList("Abc"), Arrays.asList(StringUtils.filterStringCollection(Arrays.asList("Abc", "x"), "ab").toArray()));
        // Blank filter text gives null; other text is lowercased with its spaces kept.
        assertNull(StringUtils.uiFilterParse("  "));
        assertEquals(" ab ", StringUtils.uiFilterParse(" AB "));
    }
}
