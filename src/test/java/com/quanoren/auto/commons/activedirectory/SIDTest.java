package com.quanoren.auto.commons.activedirectory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SIDTest {

	@Test
	public void parsedSidRoundTripsThroughStringHexAndBytes() {
		SID sid = SID.parseString("S-1-5-21-4000000000-1-513");

		assertEquals("S-1-5-21-4000000000-1-513", sid.toString());
		assertEquals("\\01\\04\\00\\00\\00\\00\\00\\05\\15\\00\\00\\00\\00\\28\\6B\\EE\\01\\00\\00\\00\\01\\02\\00\\00",
				sid.toHexString());
		SID copy = new SID(sid.getBytes());
		assertEquals(sid, copy);
		assertArrayEquals(sid.getBytes(), copy.getBytes());
	}
}
