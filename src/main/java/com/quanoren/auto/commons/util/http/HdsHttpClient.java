/*
 * Wraps an Apache DefaultHttpClient with GET, PUT, POST, PATCH and DELETE helpers; each adds the
 * caller's headers, logs the request and response at FINER, and executes. The default client pools
 * connections over HTTP on port 80 and HTTPS on port 443, and follows 301 and 302 for any method.
 * The scheme field affects only URIs built by generateURI. Cookie handling can be switched per
 * client between ignoring cookies, RFC 2109 and accepting all cookies.
 */
package com.quanoren.auto.commons.util.http;

import com.quanoren.auto.commons.util.logging.BaseLogger;
import com.quanoren.auto.commons.util.logging.HDSLog;
import com.quanoren.auto.commons.util.logging.HDSLogLevel;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.logging.Level;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class HdsHttpClient {
	/**
	 * Every request from this object goes through this client. The redirect and cookie methods
	 * cast it to DefaultHttpClient, which all three constructors create.
	 */
	protected final HttpClient client;

	public static enum Scheme {
		HTTP, HTTPS
	};

	/**
	 * Used only when generateURI builds a URI; requests sent with full URIs ignore it.
	 */
	private Scheme scheme = Scheme.HTTPS;

	private boolean useLogging = true;

	public HdsHttpClient() {
		this(new PoolingClientConnectionManager(getSchemeRegistry()));
		// Only this constructor and the Scheme one install the extra redirect handling; a client
		// built from a given connection manager keeps the default strategy.
		handleAdditionalRedirects();
	}

	public HdsHttpClient(Scheme scheme) {
		this();
		// Set after this() so it overrides the HTTPS default.
		this.scheme = scheme;
	}

	public HdsHttpClient(ClientConnectionManager conMan) {
		client = new DefaultHttpClient(conMan);
	}

    public HttpClient getClient() {
        return client;
    }

	public void setLogging(boolean useLogging) {
		this.useLogging = useLogging;
	}

	/**
	 * Messages are dropped after setLogging(false); the request and response logs both pass
	 * through here.
	 */
	public void log(Level level, String msg) {
		if (useLogging) {
			BaseLogger.getActiveLogger().log(level, msg);
		}
	}

	public static SchemeRegistry getSchemeRegistry() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();

		org.apache.http.conn.scheme.Scheme httpScheme = new org.apache.http.conn.scheme.Scheme(Scheme.HTTP.toString(), 80,
				PlainSocketFactory.getSocketFactory());
		schemeRegistry.register(httpScheme);

		try {
			// TrustSelfSignedStrategy accepts self-signed certificate chains beyond the normal
			// trust store, and ALLOW_ALL_HOSTNAME_VERIFIER skips matching the certificate name
			// against the host.
			SSLSocketFactory sslFactory = new SSLSocketFactory(new TrustSelfSignedStrategy(), SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			org.apache.http.conn.scheme.Scheme httpsScheme = new org.apache.http.conn.scheme.Scheme(Scheme.HTTPS.toString(), 443, sslFactory);
			schemeRegistry.register(httpsScheme);
		} catch (KeyManagementException | KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException e) {
			// A failure while building the SSL factory becomes unchecked, so the no-argument
			// constructor can throw RuntimeException.
			throw new RuntimeException("Could not register ssl.", e);
		}

		return schemeRegistry;
	}

	/*
	 * Treat any 301 or 302 response as a redirect, whatever the request method.
	 */
	public void handleAdditionalRedirects() {
		((DefaultHttpClient) client).setRedirectStrategy(new DefaultRedirectStrategy() {
			@Override
			public boolean isRedirected(HttpRequest request, HttpResponse response, HttpContext context) {
				boolean isRedirect = false;
				try {
					// The default strategy's answer is kept whenever it is true; a
					// ProtocolException is logged and counted as no redirect.
					isRedirect = super.isRedirected(request, response, context);
				} catch (ProtocolException exc) {
					HDSLog.getActiveLogger().exception(exc);
				}

				// Reached only when the default check said no or threw; only status 301 or 302 is
				// then turned into a redirect.
				if (!isRedirect) {
					int responseCode = response.getStatusLine().getStatusCode();
					if (responseCode == 301 || responseCode == 302) {
						return true;
					}
				}

				return isRedirect;
			}
		});
	}

	public Scheme getScheme() {
		return scheme;
	}

	public void setScheme(Scheme scheme) {
		this.scheme = scheme;
	}

	public HttpResponse get(String uri, RequestInformation requestInfo) throws ClientProtocolException, IOException {
		HttpGet request = new HttpGet(uri);
		return submit(request, requestInfo);
	}

	public HttpResponse put(String uri, HttpEntity entity, RequestInformation requestInfo) throws ClientProtocolException, IOException {
		HttpPut putRequest = new HttpPut(uri);

		putRequest.setEntity(entity);
		return submit(putRequest, requestInfo);
	}

	public HttpResponse post(String uri, HttpEntity entity, RequestInformation requestInfo) throws ClientProtocolException, IOException {
		HttpPost request = new HttpPost(uri);
		// A null entity sends the request without a body.
		if (entity != null) request.setEntity(entity);
		return submit(request, requestInfo);
	}

	public HttpResponse patch(String uri, HttpEntity entity, RequestInformation requestInformation) throws IOException {
		HttpPatch request = new HttpPatch(uri);
		if (entity != null) request.setEntity(entity);
		return submit(request, requestInformation);
	}

	public HttpResponse delete(String uri, RequestInformation requestInfo) throws ClientProtocolException, IOException {
		HttpDelete request = new HttpDelete(uri);
		return submit(request, requestInfo);
	}

	/**
	 * Headers are added with addHeader, so repeated names are all sent. The caller owns the
	 * returned response and must consume its entity so that the pooled connection is released.
	 */
	public HttpResponse submit(HttpUriRequest request, RequestInformation requestInfo) throws ClientProtocolException, IOException {
		setHeaders(request, requestInfo);

		logRequest(request);

		// Redirects are followed inside execute, so the logged response is the final one.
		HttpResponse response = client.execute(request);

		logResponse(response);

		return response;
	}

	private void setHeaders(HttpRequest request, RequestInformation requestInfo) {
		for (Header header : requestInfo.getHeaders()) {
			request.addHeader(header);
		}
	}

	/**
	 * @param encodePath
	 *            Encode the path, or append it?
	 */
	@SuppressWarnings("deprecation")
	public String generateURI(String host, String path, RequestInformation requestInfo, boolean encodePath) throws URISyntaxException {
		HdsUriBuilder builder = new HdsUriBuilder();

		builder.setScheme(scheme.toString()).setHost(host).setPath(path, encodePath);
		for (NameValuePair pair : requestInfo.getParameters()) {
			builder.addParameter(pair.getName(), pair.getValue());
		}
		return builder.build().toString();
	}

	private void logRequest(HttpUriRequest request) {
		StringBuilder msg = new StringBuilder();
		msg.append("Request: ").append(request);

		for (Header header : request.getAllHeaders()) {
			msg.append("\n").append(header);
		}

		log(HDSLogLevel.FINER, msg.toString());
	}

	private void logResponse(HttpResponse response) {
		StringBuilder msg = new StringBuilder();

		msg.append("Got response: " + (response.getStatusLine().toString()));

		for (Header header : response.getAllHeaders()) {
			msg.append("\n").append(header);
		}

		log(HDSLogLevel.FINER, msg.toString());
	}

	/**
	 * Ignore all cookies as a part of the request.
	 * 
	 * You can use {@link #useDefaultCookiePolicy()} to reset the policy
	 */
	public void ignoreAllCookies() {
		String ignoreCookies = "ignoreCookies";

		log(HDSLogLevel.FINE, String.format("Ignoring all cookies with policy: %s", ignoreCookies));

		// Stored in the client's shared parameters, so every later request from this client uses
		// this policy until another cookie method changes it.
		client.getParams().setParameter("http.protocol.cookie-policy", ignoreCookies);
	}

	/**
	 * Set the requests to use the RFC 2109 cookie policy.
	 * 
	 * @see #ignoreAllCookies()
	 */
	public void useDefaultCookiePolicy() {
		String defaultCookiePolicy = "rfc2109";

		log(HDSLogLevel.FINE, String.format("Setting cookie policy to default: %s", defaultCookiePolicy));

		client.getParams().setParameter("http.protocol.cookie-policy", defaultCookiePolicy);
	}

	/**
	 * Set the requests to accept all cookies, skipping cookie validation.
	 * 
	 * @see #useDefaultCookiePolicy()
	 */
	public void acceptAllCookies() {
		String name = "acceptAllCookies";

		((DefaultHttpClient) client).getCookieSpecs().register(name, getAcceptAllCookieSpecFactory());
		// The spec is registered under this name before the policy parameter points at it; calling
		// again re-registers the same name.
		client.getParams().setParameter("http.protocol.cookie-policy", name);
	}

	private CookieSpecFactory getAcceptAllCookieSpecFactory() {
		return new CookieSpecFactory() {
			public CookieSpec newInstance(HttpParams params) {
				return new BrowserCompatSpec() {
					// An empty validate lets every parsed cookie through, even one whose domain or
					// path does not match the origin.
					@Override
					public void validate(Cookie cookie, CookieOrigin origin) throws MalformedCookieException {
					}
				};
			}
		};
	}

}
