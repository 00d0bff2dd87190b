package com.quanoren.auto.commons.util.http;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <p>
 * The RequestInformation class holds <code>HttpParams</code> and <code>Headers</code>
 * </p>
 * <p>
 * Example use:
 * 
 * <pre> 
 * RequestInformation requestInfo = new RequestInformation();
 * requestInfo.addHeader("content-type", "application/json", false);
 * 
 * Iterable<Header> headers = requestInfo.getHeaders();
 * for(Header header : headers) {
 * 	// ...
 * }
 * </pre>
 * </p>
 */
public class RequestInformation {

	/**
	 * Keyed by the exact header name, so names differing only in case are stored as separate
	 * headers.
	 */
	private Map<String, Header> headers;
	private Set<NameValuePair> params;

	/**
	 * Creates a new RequestInformation instance.
	 */
	public RequestInformation() {
		// HashMap gives no iteration order, so getHeaders and toString may list headers in any
		// order.
		this.headers = new HashMap<String, Header>();
		// LinkedHashSet keeps insertion order and drops a parameter equal in name and value to one
		// already added.
		this.params = new LinkedHashSet<NameValuePair>();
	}

	/**
	 * Creates a new RequestInformation instance, backed by the data of the passed in RequestInformation
	 * 
	 * @param requestInfo
	 *            the RequestInformation source to get the headers from
	 * @throws NullPointerException
	 *             if <code>requestInfo</code> is <code>null</code>
	 */
	public RequestInformation(RequestInformation requestInfo) {
		this();
		// Header objects are shared with the source, while the maps themselves are separate, so
		// later adds on either side do not affect the other.
		this.headers.putAll(requestInfo.headers);
		this.params.addAll(requestInfo.getParameters());
	}

	/**
	 * Add a header
	 * 
	 * @param name
	 *            the name of the header to add
	 * @param value
	 *            the value of the header to add
	 * @param forceAdd
	 *            if <code>true</code>, then add the header even if it already exists
	 */
	public void addHeader(final String name, final String value, final boolean forceAdd) {
		addHeader(HttpUtils.createHeader(name, value), forceAdd);
	}

	/**
	 * Add a header
	 * 
	 * @param header
	 *            the header to add
	 * @param forceAdd
	 *            if <code>true</code>, then add the header even if it already exists
	 * @throws NullPointerException
	 *             If <code>header</code> is <code>null</code>
	 */
	public void addHeader(final Header header, final boolean forceAdd) {
		// Without forceAdd the first header for a name wins and later ones are ignored; with it
		// the new header replaces the stored one.
		if (forceAdd || !headers.containsKey(header.getName())) {
			headers.put(header.getName(), header);
		}
	}

	/**
	 * Add a parameter
	 * 
	 * @param name
	 *            the name of the parameter to add
	 * @param value
	 *            the value of the parameter to add
	 * @throws NullPointerException
	 *             If <code>value</code> is <code>null</code>
	 */
	public void addParameter(final String name, final Object value) {
		// Two identical name/value pairs collapse into one entry, but the same name with a
		// different value is kept as a second entry.
		params.add(new BasicNameValuePair(name, value.toString()));
	}

	/**
	 * Gets the parameters
	 * 
	 * @return the collection of parameters
	 */
	public Collection<NameValuePair> getParameters() {
		// Returns the live set, so callers can change this object's parameters through it.
		return params;
	}

	/**
	 * Gets the headers
	 * 
	 * @return the collection of headers
	 */
	public Collection<Header> getHeaders() {
		return headers.values();
	}

	/**
	 * Gets a header by name
	 * 
	 * @param headerName
	 *            the name of the header to get
	 * @return returns the header if it exists, otherwise <code>null</code>
	 */
	public Header getHeader(final String headerName) {
		return headers.get(headerName);
	}

	/**
	 * Gets a parameter by name
	 * 
	 * @param paramName
	 *            the key of the parameter to get
	 * @return returns the parameter if it exists, otherwise <code>null</code>
	 */
	public NameValuePair getParameter(final String paramName) {
		for (NameValuePair nameValuePair : params) {
			// Returns the earliest added match when a name has several values; a null paramName
			// throws NullPointerException.
			if (paramName.equals(nameValuePair.getName())) {
				return nameValuePair;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("RequestInformation: \n");
		sb.append("Headers: ");
		for (Map.Entry<String, Header> entry : headers.entrySet()) {
			sb.append(entry.getValue()).append("\n");
		}
		sb.append("Params: ");
		for (NameValuePair entry : params) {
			sb.append(entry).append("\n");
		}
		return sb.toString();
	}

}
