/*
 * Static helpers that build Authorization, Cookie and arbitrary headers and find a response header
 * by name, ignoring case. One helper downloads a resource into a local file through a fresh
 * HdsHttpClient.
 */
package com.quanoren.auto.commons.util.http;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicHeader;

public class HttpUtils {
	public static final String AUTHORIZATION = "Authorization";
	public static final String COOKIE = "Cookie";

	public static final String HTTP_VERSION = "HTTP/1.1";
	/**
	 * e.g. String.format(HTTP_GET_REQUEST_FORMAT, "/x") gives GET /x HTTP/1.1.
	 */
	public static final String HTTP_GET_REQUEST_FORMAT = "GET %s " + HTTP_VERSION;

	public enum RequestType {
		GET, POST, PUT, DELETE
	}

	public static Header getAuthHeader(String authToken) {
		return new BasicHeader(AUTHORIZATION, authToken);
	}

	public static Header getCookieHeader(String authToken) {
		return new BasicHeader(COOKIE, authToken);
	}

	/**
	 * Create an HTTP header
	 * 
	 * @param name
	 *            The name of the header.
	 * @param value
	 *            The header value.
	 * 
	 * @return A newly constructed header.
	 */
	public static Header createHeader(String name, String value) {
		return new BasicHeader(name, value);
	}

	/**
	 * Returns the first header whose name matches regardless of case, or null when none does.
	 */
	public static Header getHeaderFromResponse(HttpResponse response, String headerName) {
		for (Header header : response.getAllHeaders()) {
			if (header.getName().equalsIgnoreCase(headerName)) {
				return header;
			}
		}
		return null;
	}

	public static Path getFileFromURI(String remoteResourcePath, String targetLocalDir, String targetFileName) throws ClientProtocolException, IOException {
		// Each call builds a new pooled client, and the response entity is read here.
		HdsHttpClient client = new HdsHttpClient();
		HttpResponse response = client.get(remoteResourcePath, new RequestInformation());

		// targetLocalDir must make the path have a parent, because getParent returns null for a
		// bare file name.
		Path path = Paths.get(targetLocalDir, targetFileName);
		path.getParent().toFile().mkdirs();
		InputStream inputStream = response.getEntity().getContent();
		// The body is written whatever the status code, and parent directories are created just
		// before.
		FileUtils.copyInputStreamToFile(inputStream, path.toFile());
		return path;
	}

}
