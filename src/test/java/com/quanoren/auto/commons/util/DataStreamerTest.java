/*
 * Checks DataStreamer and the data helpers around it. The cases cover seeded streams that replay
 * the same bytes and report their MD5, when a streamer may be reset or hashed, comparison against
 * other streams, FileSize values, a fixed-byte streamer, DataGenerator and HashingInputStream
 * digests, and HashCalculator's MD5 and corrupted Base64 form. Each digest is checked against
 * java.security MD5 computed on the bytes actually read.
 */
package com.quanoren.auto.commons.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.junit.Test;

import com.quanoren.auto.commons.util.DataStreamer.FileSize;
import com.quanoren.auto.commons.util.data.DataGenerator;
import com.quanoren.auto.commons.util.data.DataUtils;
import com.quanoren.auto.commons.util.data.HashingInputStream;
import com.quanoren.auto.commons.util.data.RandomInputStream;

public class DataStreamerTest {

    /**
     * Drains the streamer into a byte array through DataUtils, so afterwards the streamer is at
     * its end.
     */
    private static byte[] readAll(DataStreamer streamer) throws Exception {
        return DataUtils.streamToByteArray(streamer);
    }

    @Test
    public void sameSeedStreamsTheSameBytesWithTheirDigest() throws Exception {
        DataStreamer streamer = new DataStreamer(5000, 42L);
        byte[] bulk = readAll(streamer);
        // Taken after the full read, so it covers all 5000 bytes.
        byte[] digest = streamer.getMessageDigestArray();

        assertEquals(5000, bulk.length);
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(bulk), digest);
        assertEquals(Hex.encodeHexString(digest), streamer.getMessageDigestString());

        // Resetting after a full read is allowed and rewinds. Reading one byte at a time then
        // gives the same 5000 bytes, followed by -1.
        streamer.resetDataStreamer();
        byte[] single = new byte[5000];
        for (int i = 0; i < single.length; i++) {
            single[i] = (byte) streamer.read();
        }
        assertEquals(-1, streamer.read());
        assertArrayEquals(bulk, single);
        // A new streamer with the same seed gives the same bytes, while seed 43 gives different
        // ones.
        assertArrayEquals(bulk, readAll(new DataStreamer(5000, 42L)));
        assertFalse(Arrays.equals(bulk, readAll(new DataStreamer(5000, 43L))));
        // The copy is made from a streamer already read to its end, yet it keeps seed 42 and
        // replays from the first byte.
        DataStreamer copy = streamer.copy();
        assertEquals(42L, copy.getDataSeed());
        assertArrayEquals(bulk, readAll(copy));
    }

    @Test
    public void unreadStreamerHashesItselfAndRewinds() throws Exception {
        DataStreamer streamer = new DataStreamer(100, true);

        // Length reads -1 while the actual size is 100.
        assertEquals(-1, streamer.getLength());
        assertEquals(100, streamer.getActualSize());
        // Hashing a streamer that hasn't been read leaves it rewound, so all 100 bytes are still
        // available and they hash to the same digest.
        byte[] digest = streamer.getMessageDigestArray();
        assertEquals(100, streamer.available());
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(readAll(streamer)), digest);
    }

    @Test
    public void aPartlyReadStreamerRefusesToResetOrHash() throws Exception {
        DataStreamer streamer = new DataStreamer(10, 1L);
        // Reads 4 of the 10 bytes. After that a reset throws IllegalStateException and hashing
        // throws DigestException, while a negative size is refused when the streamer is built.
        streamer.read(new byte[4], 0, 4);

        try {
            streamer.resetDataStreamer();
            fail("reset mid-read");
        } catch (IllegalStateException expected) {
        }
        try {
            streamer.getMessageDigestArray();
            fail("hash mid-read");
        } catch (java.security.DigestException expected) {
        }
        try {
            new DataStreamer(-1);
            fail("negative size");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void compareFindsTheOneByteThatDiffers() throws Exception {
        DataStreamer streamer = new DataStreamer(300, 7L);
        // The copy is drained, so the streamer itself stays unread for the compare calls.
        byte[] same = readAll(streamer.copy());
        byte[] other = same.clone();
        other[150]++;

        // One streamer is compared three times without a reset. An identical stream matches, one
        // changed byte at index 150 doesn't, and one extra byte at the end doesn't either.
        assertTrue(streamer.compare(new ByteArrayInputStream(same)));
        assertFalse(streamer.compare(new ByteArrayInputStream(other)));
        assertFalse(streamer.compare(new ByteArrayInputStream(Arrays.copyOf(same, 301))));
        // compareRange(offset, length, stream): bytes 100 to 149 stop just short of the changed
        // index 150 and match. With length 51 the range reaches index 150 and fails.
        assertTrue(streamer.compareRange(100, 50, new ByteArrayInputStream(Arrays.copyOfRange(other, 100, 150))));
        assertFalse(streamer.compareRange(100, 51, new ByteArrayInputStream(Arrays.copyOfRange(other, 100, 151))));
    }

    @Test
    public void fileSizesPickWithinTheirBoundsAndCustomIsSet() throws Exception {
        long small = FileSize.SMALL.getSize();
        // SMALL picks a size between 1 byte and 512 KiB.
        assertTrue(small >= 1 && small <= 512 * 1024);

        // 3 KB is 3 × 1024 = 3072 bytes. CUSTOM is a single enum constant, so its size is shared
        // by every user of it.
        FileSize.CUSTOM.setCustomSize(3, Constants.DataUnit.KB);
        assertEquals(3072, new DataStreamer(FileSize.CUSTOM).getActualSize());
        try {
            // Only CUSTOM accepts a size, and any other constant throws IllegalStateException.
            FileSize.SMALL.setCustomSize(1, Constants.DataUnit.KB);
            fail("only CUSTOM takes a size");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void fixedContentStreamerRepeatsItsByte() throws Exception {
        DataStreamer streamer = new FixedContentDataStreamer(4, (byte) 'z');

        // A copy repeats the same byte the same number of times.
        assertArrayEquals("zzzz".getBytes("US-ASCII"), readAll(streamer));
        assertArrayEquals("zzzz".getBytes("US-ASCII"), readAll(streamer.copy()));
    }

    @Test
    public void generatorsHashWhatTheyHandOut() throws Exception {
        // The returned hash string equals DataUtils.hash of the returned bytes.
        Pair<byte[], String> pair = DataGenerator.generateDataAndHash(1000);
        assertEquals(1000, pair.getFirst().length);
        assertEquals(DataUtils.hash(pair.getFirst()), pair.getSecond());

        DataGenerator generator = new DataGenerator(10);
        byte[] read = new byte[10];
        for (int i = 0; i < 10; i++) {
            read[i] = (byte) generator.read();
        }
        assertEquals(-1, generator.read());
        // After ten reads the counter is 10, the next read returns -1, and the digest covers
        // exactly those bytes.
        assertEquals(10, generator.getRead());
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(read), generator.getHashAsByteArray());

        RandomInputStream random = new RandomInputStream();
        HashingInputStream hashing = new HashingInputStream(random);
        byte[] some = new byte[64];
        // Reading through the wrapper fills all 64 bytes, and getHash is the MD5 hex of them. The
        // wrapped stream is expected to be at its end afterwards.
        assertEquals(64, hashing.read(some));
        assertEquals(Hex.encodeHexString(MessageDigest.getInstance("MD5").digest(some)), hashing.getHash());
        assertEquals(-1, random.read());
    }

    @Test
    public void md5OfAStreamAndItsCorruptedBase64Form() throws Exception {
        byte[] md5 = HashCalculator.calculateMD5Hash(new ByteArrayInputStream("abc".getBytes("US-ASCII")));
        // The standard MD5 test vector for "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Hex.encodeHexString(md5));

        // The corrupted form is the Base64 of the digest with only the first character changed, so
        // its length and everything after the first character match.
        String corrupted = HashCalculator.corruptHash(md5);
        String real = Base64.encodeBase64String(md5);
        assertEquals(real.length(), corrupted.length());
        assertNotEquals(real.charAt(0), corrupted.charAt(0));
        assertEquals(real.substring(1), corrupted.substring(1));
    }
}
