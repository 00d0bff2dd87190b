/*
 * Tests the byte and file helpers in DataUtils: a hash of known bytes compared as hex text,
 * copying between streams and arrays, and draining a stream. It also covers comparing two streams
 * byte for byte and reading the first and last line of a file written into a JUnit temporary
 * folder.
 */
package com.quanoren.auto.commons.util.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataUtilsTest {

    /**
     * TemporaryFolder gives each test a fresh directory and deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void hashOfKnownBytesIsTheirMd5() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DataUtils.hash("abc".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void streamHelpersCopyConsumeAndCompare() throws Exception {
        // 1000 bytes cycling through all 256 byte values, so a copy that mishandles negative bytes
        // would show.
        byte[] bytes = new byte[1000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataUtils.writeStreamToStream(DataUtils.byteArrayToStream(bytes), out);
        assertArrayEquals(bytes, out.toByteArray());
        assertArrayEquals(bytes, DataUtils.streamToByteArray(new ByteArrayInputStream(bytes)));

        InputStream consumed = new ByteArrayInputStream(bytes);
        DataUtils.consume(consumed);
        // After consume the stream is at its end, so read returns -1.
        assertEquals(-1, consumed.read());

        // other differs from bytes only in its final byte, and the last comparison uses a
        // zero-filled stream one byte shorter, so a match needs equal content through the end and
        // equal length.
        byte[] other = bytes.clone();
        other[999]++;
        assertTrue(DataUtils.doStreamsMatch(new ByteArrayInputStream(bytes), new ByteArrayInputStream(bytes.clone())));
        assertFalse(DataUtils.doStreamsMatch(new ByteArrayInputStream(bytes), new ByteArrayInputStream(other)));
        assertFalse(DataUtils.doStreamsMatch(new ByteArrayInputStream(bytes), new ByteArrayInputStream(new byte[999])));
    }

    @Test
    public void firstAndLastLineOfAFile() throws Exception {
        File file = folder.newFile("lines.txt");
        // The trailing newline checks that getLastLine returns "last" and not an empty line after
        // it.
        Files.write(file.toPath(), "first\nmiddle\nlast\n".getBytes(StandardCharsets.UTF_8));

        assertEquals("first", DataUtils.getFirstLine(file));
        assertEquals("last", DataUtils.getLastLine(file));
    }
}
