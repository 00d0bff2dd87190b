/*
 * Unit tests of SID parsing and formatting, the byte round trip, ordering and equality.
 */
package com.quanoren.auto.commons.activedirectory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SIDTest {

	@Test
	public void parsedSidRoundTripsThroughStringHexAndBytes() {
		// 4000000000 is above Integer.MAX_VALUE, so the sub-authority must be kept unsigned to
		// print back unchanged.
		SID sid = SID.parseString("S-1-5-21-4000000000-1-513");

		assertEquals("S-1-5-21-4000000000-1-513", sid.toString());
		assertEquals("\\01\\04\\00\\00\\00\\00\\00\\05\\15\\00\\00\\00\\00\\28\\6B\\EE\\01\\00\\00\\00\\01\\02\\00\\00",
				sid.toHexString());
		// Rebuilding from the bytes must give an equal SID with identical bytes.
		SID copy = new SID(sid.getBytes());
		assertEquals(sid, copy);
		assertArrayEquals(sid.getBytes(), copy.getBytes());
	}

	@Test
	public void sidsCompareByUnsignedSubAuthorities() {
		SID big = SID.parseString("S-1-5-21-4000000000");
		SID small = SID.parseString("S-1-5-21-1");

		// As unsigned values, 4000000000 is greater than 1. A signed comparison would put it below
		// 1.
		assertTrue(big.compareTo(small) > 0);
		assertTrue(small.compareTo(big) < 0);
		// An identifier authority too large for decimal form is written in hex, and it orders
		// above authority 5.
		assertTrue(SID.parseString("S-1-0x100000000-1").compareTo(SID.parseString("S-1-5-1")) > 0);
		assertEquals("S-1-0x100000000-1", SID.parseString("S-1-0x100000000-1").toString());
		assertEquals(0, SID.USERS.compareTo(SID.parseString("S-1-5-32-545")));
		assertTrue(SID.ADMINISTRATORS.compareTo(SID.USERS) < 0);
		// When the shared sub-authorities match, the shorter SID sorts first and the two are not
		// equal.
		assertTrue(SID.parseString("S-1-5-32").compareTo(SID.USERS) < 0);
		assertFalse(SID.parseString("S-1-5-32").equals(SID.USERS));
	}

	@Test(expected = IllegalArgumentException.class)
	public void aMalformedSidStringIsRefused() {
		// A string not starting with S- is refused.
		SID.parseString("X-1-5");
	}
}
