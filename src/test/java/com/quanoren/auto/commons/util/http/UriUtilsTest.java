/*
 * Checks the static path helpers of UriUtils, the two path builders and HdsUriBuilder by asserting
 * the exact text each produces for small inputs. The tests share no state, and each assertion
 * stands alone.
 */
package com.quanoren.auto.commons.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

public class UriUtilsTest {

	@Test
	public void lastElementNameOfAPath() {
		assertEquals("c", UriUtils.getLastElementName("/a/b/c"));
		assertEquals("", UriUtils.getLastElementName("/"));
	}

	@Test
	public void componentsParentsAndJoins() throws Exception {
		// Doubled and trailing slashes add no empty components, so "/a//b/" gives two names.
		assertEquals(Arrays.asList("a", "b"), UriUtils.getPathComponents("/a//b/"));
		assertEquals("/a", UriUtils.getParentPath("/a/b"));
		assertEquals("/", UriUtils.getParentPath("/a"));
		// The parent of the root is the root itself, and a relative path keeps its lack of a
		// leading slash, as the next line shows.
		assertEquals("/", UriUtils.getParentPath("/"));
		assertEquals("a", UriUtils.getParentPath("a/b"));
		// Joining trims slashes at the ends of each part and joins the parts with one slash. The
		// leading slash follows the first part, so "a" and "/b" give the relative "a/b".
		assertEquals("/a/b/c", UriUtils.joinPathComponents("/a", "b/", "/c"));
		assertEquals("a/b", UriUtils.joinPathComponents("a", "/b"));
		assertEquals("/x", UriUtils.formatPath("//x/"));
		assertEquals("/a", UriUtils.makeAbsolute("a"));
		assertTrue(UriUtils.isAbsolute("/a"));
		assertFalse(UriUtils.isAbsolute("a"));
		// The absolute file path loses its leading slash, and the space is left as it is.
		assertEquals("tmp/x y", UriUtils.generateUriPath(Paths.get("/tmp", "x y")));
		// Encoding is form-style, so a space becomes "+" and a slash becomes "%2F". The decoding
		// on the next line reverses both.
		assertEquals("a+b%2Fc", UriUtils.getUTF8EncodedValue("a b/c"));
		assertEquals("a b/c", UriUtils.decodeUTF8String("a+b%2Fc"));
		// makeAbsolute(true) adds the leading slash, and the trailing slash of "q/" is dropped.
		assertEquals("/p/q", UriUtils.getBuilder().makeAbsolute(true).add("p", "q/").build());
		// A string separator behaves like the slash: leading and repeated "::" collapse, and the
		// result stays relative.
		assertEquals("x::y", new UriPathBuilder("::").add("::x::::y").build());
		assertEquals("a\\b", new UriPathBuilder('\\').add(Arrays.asList("a\\", "b")).build());
	}

	@Test
	public void uriBuilderAddsParametersToAnExistingQuery() throws Exception {
		// Parsing keeps the existing query "x=1", so the new parameter is appended after "&".
		HdsUriBuilder builder = new HdsUriBuilder("http://h:81/p?x=1");
		builder.addParameter("y", "2");
		assertEquals("http://h:81/p?x=1&y=2", builder.buildString());

		HdsUriBuilder fresh = new HdsUriBuilder().setScheme("https").setUserInfo("u", "pw").setHost("h").setPort(8443)
				.setPath("/a b", true).setParameter("k", "v w").setFragment("f");
		// The path set with true is percent-encoded ("%20"), while query values encode the space
		// as "+". getPath still returns the unencoded "/a b".
		assertEquals("https://u:pw@h:8443/a%20b?k=v+w#f", fresh.build().toString());
		assertEquals("h", fresh.getHost());
		assertEquals(8443, fresh.getPort());
		assertEquals("/a b", fresh.getPath());

		// With false the path text is used as given, so "%2F" is not encoded a second time.
		HdsUriBuilder unencoded = new HdsUriBuilder().setScheme("http").setHost("h").setPath("/raw%2Fpath", false).setQuery("q=1");
		assertEquals("http://h/raw%2Fpath?q=1", unencoded.buildString());
		assertEquals("http://h/raw%2Fpath", unencoded.removeQuery().buildString());
	}

	/**
	 * The space in the path is not a legal URI character, so the string constructor throws instead
	 * of building.
	 */
	@Test(expected = URISyntaxException.class)
	public void aMalformedUriIsRefused() throws Exception {
		new HdsUriBuilder("http://h/p q");
	}
}
