package com.quanoren.auto.commons.util.http;

import com.google.common.collect.Lists;
import com.quanoren.auto.commons.util.helpers.CollectionUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.util.List;

public class UriUtils {

	public static final String ROOT = "/";
	public static final String SEP = ROOT;

	// Constants
	private static final String EMPTY = "";
	private static final String UTF8 = "UTF-8";

	public static String formatPath(String path) {
		return joinPathComponents(path);
	}

	public static String getLastElementName(String path) {
		List<String> parts = getPathComponents(path);
		if (parts.size() > 0) {
			return CollectionUtils.lastElement(parts);
		}
		return EMPTY;
	}

	/**
	 * Returns a list of path components from a path.
	 * 
	 * @param path
	 *            the path as String.
	 * @return A list of path components.
	 */
	public static List<String> getPathComponents(String path) {
		// Leading, trailing and repeated separators vanish, so "/a//b/" gives [a, b] and "" gives
		// an empty list.
		return new UriPathBuilder().add(path).getComponents();
	}

	/**
	 * Get the parent path of the given path.
	 * 
	 * @param path
	 *            the child path
	 * @return the parent path of the {@code path}
	 * @throws NullPointerException
	 *             is thrown if {@code path} is <tt>null</tt>.
	 */
	public static String getParentPath(String path) {
		List<String> parts = getPathComponents(path);
		if (parts.size() > 0) {
			String parent = joinPathComponents(parts.subList(0, parts.size() - 1));
			// The parent is absolute when the path is, so "/a/b" yields "/a" and "/a" yields "/".
			return isAbsolute(path) ? makeAbsolute(parent) : parent;
		}
		// A path with no components has the root as its parent, so "" and "/" both give "/".
		return makeAbsolute(EMPTY);
	}

	/**
	 * Joins a list of path components into a string, separated by the separator.
	 * 
	 * @param components
	 *            the list of strings which make up the components
	 * @return a string representation of the components of this path.
	 */
	public static String joinPathComponents(String... components) {
		return joinPathComponents(Lists.newArrayList(components));
	}

	/**
	 * Generates a sanitized path string to use in a URI.
	 * 
	 * @param path
	 *            the path object, probably the result of a call to Paths.get("/path/to/filename")
	 * @return the path to use in a URI. Will always use the '/' separator.
	 */
	public static String generateUriPath(Path path) {
		UriPathBuilder builder = new UriPathBuilder();
		// Iterating a Path yields only its name elements, so the root of an absolute path is
		// dropped and the result is relative.
		for (Path part : path) {
			builder.add(part.toString());
		}
		return builder.build();
	}

	/**
	 * Joins a list of path components into a string, separated by the separator.
	 * 
	 * @param components
	 *            the list of strings which make up the components
	 * @return a string representation of the components of this path.
	 */
	public static String joinPathComponents(List<String> components) {
		if (components.size() > 0) {
			// The result is absolute only when the first element starts with "/": ["/a","b"] gives
			// "/a/b" and ["a","/b"] gives "a/b".
			return new UriPathBuilder().makeAbsolute(isAbsolute(components.get(0))).add(components).build();
		}
		return EMPTY;
	}

	/**
	 * Makes a path Absolute by adding the Separator to the path. The input String does not have to already have the leading separator.
	 * 
	 * @param path
	 *            the path passed to the method
	 * @return The new String with the separator prepended. If the String was already absolute, it is just returned
	 */
	public static String makeAbsolute(String path) {
		if (!isAbsolute(path)) {
			path = SEP + path;
		}
		return path;
	}

	/**
	 * Returns true if the path is absolute. Absolute paths begin with the separator.
	 * 
	 * @param path
	 *            the path passed to the method
	 * @return true if the path begins with the separator, false otherwise.
	 */
	public static boolean isAbsolute(String path) {
		// A null path throws NullPointerException.
		return path.startsWith(SEP);
	}

	/**
	 * Takes a string and provides a URL-encoded version using UTF-8, replacing white space with '+', etc..
	 * 
	 * @param stringToEncode
	 *            The string that needs to be encoded
	 * @return Returns the encoded string
	 */
	public static String getUTF8EncodedValue(String stringToEncode) throws UnsupportedEncodingException {
		// Form encoding turns a space into '+', not "%20".
		return URLEncoder.encode(stringToEncode, UTF8);
	}

	/**
	 * Decodes a URL-encoded string back to the original using UTF-8.
	 * 
	 * @param stringToDecode
	 *            the string that needs to be decoded
	 * @return Returns the decoded string
	 */
	public static String decodeUTF8String(String stringToDecode) throws UnsupportedEncodingException {
		return URLDecoder.decode(stringToDecode, UTF8);
	}

	/**
	 * 
	 * Creates the UriPathBuilder
	 * 
	 * @return returns a UriPathBuilder object
	 */
	public static UriPathBuilder getBuilder() {
		return new UriPathBuilder();
	}

}
