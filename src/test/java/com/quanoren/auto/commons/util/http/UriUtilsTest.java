package com.quanoren.auto.commons.util.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UriUtilsTest {

	@Test
	public void lastElementNameOfAPath() {
		assertEquals("c", UriUtils.getLastElementName("/a/b/c"));
		assertEquals("", UriUtils.getLastElementName("/"));
	}
}
