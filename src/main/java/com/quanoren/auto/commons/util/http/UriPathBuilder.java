/*
 * Builds a path string from segments. Each input string is split on the separator, empty pieces
 * are dropped and the rest are stored in order. build joins them with the separator and, when
 * makeAbsolute is set, adds one leading separator. For example, add("/a//b/", "c") stores [a, b,
 * c] and builds "a/b/c", or "/a/b/c" when absolute.
 */
package com.quanoren.auto.commons.util.http;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.util.LinkedList;
import java.util.List;

public class UriPathBuilder {

	private final String sep;

	private final List<String> components = new LinkedList<String>();

	private boolean makeAbsolute = false;

	public UriPathBuilder() {
		this(UriUtils.SEP);
	}

	public UriPathBuilder(char sep) {
		this(String.valueOf(sep));
	}

	public UriPathBuilder(String sep) {
		this.sep = sep;
	}

	public UriPathBuilder makeAbsolute(boolean makeAbsolute) {
		this.makeAbsolute = makeAbsolute;
		return this;
	}

	public UriPathBuilder add(final String... components) {
		for (String component : components) {
			add(component);
		}
		return this;
	}

	public UriPathBuilder add(final Iterable<String> components) {
		for (String component : components) {
			add(component);
		}
		return this;
	}

	public UriPathBuilder add(final String component) {
		realAdd(splitPath(component));
		return this;
	}

	public List<String> getComponents() {
		// Returns the internal list itself, so later add calls also show up in a list obtained
		// earlier.
		return components;
	}

	public String build() {
		String ret = joinComponents();
		if (makeAbsolute) {
			ret = UriUtils.makeAbsolute(ret);
		}
		return ret;
	}

	// Private methods and helpers

	private void realAdd(final Iterable<String> components) {
		for (String component : components) {
			realAdd(component);
		}
	}

	private void realAdd(String component) {
		component = stripSeparators(component);
		// Pieces left empty by leading, trailing or doubled separators are skipped, so "/a//b"
		// adds only "a" and "b".
		if (component.length() > 0) {
			components.add(component);
		}
	}

	private String stripSeparators(String str) {
		return str.replace(sep, "");
	}

	private String joinComponents() {
		return Joiner.on(sep).join(components);
	}

	private Iterable<String> splitPath(String path) {
		// Splitter is lazy, so the pieces are produced only while realAdd iterates over them.
		return Splitter.on(sep).split(path); // <-- lazy split
	}

}
