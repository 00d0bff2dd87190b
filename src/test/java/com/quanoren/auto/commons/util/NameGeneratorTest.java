/*
 * Checks the random name helpers in NameGenerator and GeneralUtils by the shape of what they
 * return, mostly through regular expressions, since the values are random or time-based. It also
 * checks the bounds on generated IP addresses, gateways kept within the source subnet, case
 * flipping and bucket-name length limits.
 */
package com.quanoren.auto.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.quanoren.auto.commons.util.NameGenerator.Alphabet;

public class NameGeneratorTest {

    @Test
    public void namesAreDrawnFromTheAlphabet() {
        // The NUMERIC alphabet gives only digits, at exactly the requested length.
        String name = NameGenerator.getUniqueNameOfLength(40, Alphabet.NUMERIC);

        assertEquals(40, name.length());
        assertTrue(name, name.matches("[0-9]+"));
        assertTrue(NameGenerator.getRandomExtension().startsWith("."));
        // Every character of a MULTI_BYTE name appears in that alphabet's toString.
        String multiByte = NameGenerator.getUniqueNameOfLength(20, Alphabet.MULTI_BYTE);
        for (char c : multiByte.toCharArray()) {
            assertTrue(Alphabet.MULTI_BYTE.toString().indexOf(c) >= 0);
        }
    }

    @Test
    public void prefixedSuffixedAndTimedNames() {
        // The numeric part of each of these names is 1 to 12 digits.
        assertTrue(NameGenerator.getUniqueFileName().matches("file-\\d{1,12}"));
        assertTrue(NameGenerator.getUniqueNameWithSuffix("tail").matches("\\d{1,12}-tail"));
        assertTrue(NameGenerator.getUniqueNameWithPrefixSuffix("a", "z").matches("a\\d{1,12}z"));
        assertTrue(NameGenerator.getUniqueNameWithExtension("txt").matches("\\d{1,12}\\.txt"));
        assertTrue(NameGenerator.getUniqueNameWithPrefixRandomExtension("data").matches("data\\d{1,12}\\.[a-z]+"));
        // After the prefix come exactly five alphanumeric characters.
        assertTrue(NameGenerator.getUniqueNameOfLengthWithPrefix(5, "p-").matches("p-[0-9a-zA-Z]{5}"));
        assertTrue(NameGenerator.getUniqueEmailAddress("x.org").matches("[0-9a-zA-Z]{10}@x\\.org"));
        assertTrue(NameGenerator.generateRandomDomain().matches("[0-9a-zA-Z]{10}\\.com"));
        // An all-lower-case string becomes all upper case and the reverse. A string with no
        // letters throws.
        assertEquals("TEST", NameGenerator.getDifferentCase("test"));
        assertEquals("test", NameGenerator.getDifferentCase("TEST"));
        try {
            NameGenerator.getDifferentCase("123");
            fail("no case to change");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void ipAddressesAndTheirGateways() {
        String ip = NameGenerator.generateRandomIP();
        assertTrue(ip, ip.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}"));
        int first = Integer.parseInt(ip.substring(0, ip.indexOf('.')));
        // The first octet always falls between 1 and 223.
        assertTrue(first >= 1 && first <= 223);
        // The gateway keeps the first three octets of the given address, and only the last one
        // varies.
        String gateway = NameGenerator.generateRandomGatewayFromIP("10.1.2.3");
        assertTrue(gateway, gateway.matches("10\\.1\\.2\\.\\d{1,3}"));
    }

    @Test
    public void uniqueStringsAndBucketNames() {
        // Two calls with the same suffix must still differ.
        assertNotEquals(GeneralUtils.generateUniqueString("-s"), GeneralUtils.generateUniqueString("-s"));
        String bucket = GeneralUtils.generateBucketName("MyTest");
        // The name is 13 digits, then "-bucket-", then the given name in lower case.
        assertTrue(bucket, bucket.matches("\\d{13}-bucket-mytest"));
        // An 80-character name is cut so the whole bucket name is 63 characters, and the overload
        // below limits it to the given length of 10.
        String longName = GeneralUtils.generateBucketName(new String(new char[80]).replace('\0', 'x'));
        assertEquals(63, longName.length());
        assertEquals(10, GeneralUtils.generateBucketName("-b", 10).length());
    }
}
