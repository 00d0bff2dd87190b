package com.quanoren.auto.commons.util.http;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIBuilder;

/**
 * Provides an API to build URIs.
 */
public class HdsUriBuilder {

	/**
	 * builder holds scheme, user info, host, port and encoded path. paramBuilder holds only query
	 * and fragment, so an unencoded path can be slotted between them.
	 */
	private URIBuilder builder;
	private URIBuilder paramBuilder;
	private String unencodedPath;

	public HdsUriBuilder() {
		builder = new URIBuilder();
		paramBuilder = new URIBuilder();
	}

	public HdsUriBuilder(String string) throws URISyntaxException {
		// Any query already in the string stays in builder, so parameters added later are joined
		// with '&'.
		builder = new URIBuilder(string);
		paramBuilder = new URIBuilder();
	}

	public HdsUriBuilder(URI uri) {
		builder = new URIBuilder(uri);
		paramBuilder = new URIBuilder();
	}

	public HdsUriBuilder setScheme(String scheme) {
		builder.setScheme(scheme);
		return this;
	}

	public HdsUriBuilder setUserInfo(String userInfo) {
		builder.setUserInfo(userInfo);
		return this;
	}

	public HdsUriBuilder setUserInfo(String username, String password) {
		builder.setUserInfo(username, password);
		return this;
	}

	public HdsUriBuilder setHost(String host) {
		builder.setHost(host);
		return this;
	}

	public HdsUriBuilder setPort(int port) {
		builder.setPort(port);
		return this;
	}

	/**
	 * If encodePath is true, the path is set on the regular URIBuilder and encoded with it. If encodePath is false, the path is kept
	 * as is and appended directly onto the built URI.
	 * 
	 * @param encodePath
	 *            Whether or not this path should be encoded
	 */
	public HdsUriBuilder setPath(String path, boolean encodePath) {
		if (encodePath) {
			builder.setPath(path);
		} else {
			// Kept verbatim and appended after anything built by builder. An encoded path set
			// earlier is not cleared.
			unencodedPath = path;
		}

		return this;
	}

	public HdsUriBuilder removeQuery() {
		// Only affects parameters added here, not a query given to the constructor.
		paramBuilder.removeQuery();
		return this;
	}

	public HdsUriBuilder setQuery(String query) {
		paramBuilder.setQuery(query);
		return this;
	}

	public HdsUriBuilder addParameter(String param, String value) {
		paramBuilder.addParameter(param, value);
		return this;
	}

	public HdsUriBuilder setParameter(String param, String value) {
		paramBuilder.setParameter(param, value);
		return this;
	}

	public HdsUriBuilder setFragment(String fragment) {
		paramBuilder.setFragment(fragment);
		return this;
	}

	public String getScheme() {
		return builder.getScheme();
	}

	public String getUserInfo() {
		return builder.getUserInfo();
	}

	public String getHost() {
		return builder.getHost();
	}

	public int getPort() {
		return builder.getPort();
	}

	public String getPath() {
		// Returns only the encoded path; an unencoded one is not included.
		return builder.getPath();
	}

	public List<NameValuePair> getQueryParams() {
		return paramBuilder.getQueryParams();
	}

	public String getFragment() {
		return paramBuilder.getFragment();
	}

	public String buildString() throws URISyntaxException {
		String uriStart = builder.build().toString();

		// Deal with unencoded paths
		if (unencodedPath != null) uriStart += unencodedPath;

		// Empty when no parameter or fragment was set, so nothing is appended.
		String params = paramBuilder.build().toString();
		// A base URI that already has a query goes on with '&' rather than a second '?'.
		if (uriStart.contains("?") && params.startsWith("?")) {
			params = "&" + params.substring(1);
		}

		return String.format("%s%s", uriStart, params);
	}

	public URI build() throws URISyntaxException {
		// Throws URISyntaxException if the verbatim path holds characters not allowed in a URI.
		return new URI(buildString());
	}
}
