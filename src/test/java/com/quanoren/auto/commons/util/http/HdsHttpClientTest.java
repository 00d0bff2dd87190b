/*
 * Runs HdsHttpClient against two local servers started once for the class: plain HTTP, and HTTPS
 * with a self-signed key pair made by keytool. Both answer through EchoHandler, which writes the
 * request's method, path, query, chosen headers and body back into the response. Each test can
 * therefore compare the whole body to see what the client actually sent. The tests cover URI
 * building with parameters, each HTTP method, and trust of the self-signed certificate. They also
 * cover redirects and their failures, error codes wrapped in ResponseObj, cookie handling, and
 * saving a download to a file.
 */
package com.quanoren.auto.commons.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class HdsHttpClientTest {

	/**
	 * ClassRule keeps one temporary folder for the whole class; it holds the keystore and the
	 * download test's files.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Both servers bind to port 0 so the OS picks a free port; tests read it back through
	 * getAddress.
	 */
	private static HttpServer http;
	private static HttpsServer https;

	/**
	 * Answers from what the request carries: /echo writes back the method, path, query, the
	 * request's X- and Cookie headers and its body; /login sets a cookie; /redirect sends the
	 * client to the path in its query; /status/N answers N.
	 */
	private static class EchoHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String path = exchange.getRequestURI().getPath();
			// The raw query is used, so the /redirect target and the /login cookie value come
			// through undecoded, and echoed queries keep their encoding, as q=a+b shows.
			String query = exchange.getRequestURI().getRawQuery();
			int status = 200;
			StringBuilder body = new StringBuilder();
			if (path.startsWith("/status/")) {
				// A path such as /status/404 answers with that code and a short body naming it.
				status = Integer.parseInt(path.substring("/status/".length()));
				body.append("status ").append(status);
			} else if (path.equals("/login")) {
				// The whole query becomes the session cookie's value, so /login?abc sets
				// session=abc.
				exchange.getResponseHeaders().add("Set-Cookie", "session=" + query + "; Path=/");
				body.append("logged in");
			} else if (path.equals("/redirect")) {
				status = 302;
				// With no query no Location header is sent, giving a redirect the client can't
				// follow.
				if (query != null) {
					exchange.getResponseHeaders().add("Location", query);
				}
			} else {
				body.append(exchange.getRequestMethod()).append(' ').append(path);
				if (query != null) {
					body.append('?').append(query);
				}
				body.append('\n');
				// The TreeMap sorts header names so echoed headers come in a fixed order;
				// HttpServer stores names with only the first letter capitalised, which is why the
				// tests expect X-test.
				for (Map.Entry<String, List<String>> header : new TreeMap<>(exchange.getRequestHeaders()).entrySet()) {
					// Only X- headers, Cookie and Authorization are echoed, so headers the client
					// adds by itself, such as Host, don't make the expected bodies vary.
					if (header.getKey().startsWith("X-") || header.getKey().equals("Cookie")
							|| header.getKey().equals("Authorization")) {
						body.append(header.getKey()).append(": ").append(header.getValue()).append('\n');
					}
				}
				ByteArrayOutputStream in = new ByteArrayOutputStream();
				InputStream requestBody = exchange.getRequestBody();
				byte[] buffer = new byte[1024];
				// Copies the request body in 1 KB chunks until read reports no more bytes.
				for (int n = requestBody.read(buffer); n > 0; n = requestBody.read(buffer)) {
					in.write(buffer, 0, n);
				}
				body.append(in.toString("UTF-8"));
			}
			byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
			// Advertises the body size so a test can compare it with what the client received.
			exchange.getResponseHeaders().add("X-Echo-Length", String.valueOf(bytes.length));
			// For sendResponseHeaders, -1 means no body, which the empty redirect answer needs,
			// while 0 would mean a body of unknown length.
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			// Closing the response body completes the exchange.
			out.close();
		}
	}

	@BeforeClass
	public static void startServers() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new EchoHandler());
		http.start();

		File keystore = new File(folder.getRoot(), "server.p12");
		// keytool from the running JDK makes a 2048-bit RSA key with a self-signed certificate for
		// CN=localhost in a PKCS12 file, and its exit code must be 0 before the store is loaded.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "changeit", "-keypass", "changeit")
				.redirectErrorStream(true).start();
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore)) {
			store.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		// Only key managers are supplied; the null trust managers and random source fall back to
		// the platform defaults.
		context.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(context));
		https.createContext("/", new EchoHandler());
		https.start();
	}

	@AfterClass
	public static void stopServers() {
		// stop(0) shuts each server down without waiting for open exchanges.
		http.stop(0);
		https.stop(0);
	}

	/**
	 * Base URL of the plain HTTP server, used by most tests.
	 */
	private static String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/**
	 * Reads the response entity as UTF-8 text, consuming it.
	 */
	private static String body(HttpResponse response) throws IOException {
		return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
	}

	@Test
	public void eachMethodSendsItsHeadersParametersAndBody() throws Exception {
		HdsHttpClient client = new HdsHttpClient(HdsHttpClient.Scheme.HTTP);
		RequestInformation info = new RequestInformation();
		// The echo below shows only [one], so the repeated X-Test name keeps its first value here.
		info.addHeader("X-Test", "one", false);
		info.addHeader("X-Test", "ignored", false);
		info.addHeader(HttpUtils.getAuthHeader("token"), false);
		info.addParameter("q", "a b");
		info.addParameter("n", 2);
		// The expected string shows the scheme in capitals, the space in the path as %20, the
		// space in the parameter as +, and the parameters in the order they were added.
		String uri = client.generateURI("127.0.0.1:" + http.getAddress().getPort(), "/echo/x y", info, true);
		assertEquals("HTTP://127.0.0.1:" + http.getAddress().getPort() + "/echo/x%20y?q=a+b&n=2", uri);

		HttpResponse get = client.get(uri, info);
		assertEquals(200, get.getStatusLine().getStatusCode());
		// The server decodes the path back to "x y" but echoes the raw query; the auth header
		// carries just the token.
		assertEquals("GET /echo/x y?q=a+b&n=2\nAuthorization: [token]\nX-test: [one]\n", body(get));
		HttpResponse again = client.get(uri, info);
		// A second request on the same client: the advertised length must equal the body's length,
		// and asking for an absent header gives null.
		assertEquals(String.valueOf(body(again).length()), HttpUtils.getHeaderFromResponse(again, "X-Echo-Length").getValue());
		assertNull(HttpUtils.getHeaderFromResponse(again, "X-Missing"));

		assertEquals("PUT /echo\nput body", body(client.put(base() + "/echo", new StringEntity("put body"), new RequestInformation())));
		// A null entity sends an empty POST, so only the request line comes back.
		assertEquals("POST /echo\n", body(client.post(base() + "/echo", null, new RequestInformation())));
		assertEquals("PATCH /echo\npatch", body(client.patch(base() + "/echo", new StringEntity("patch"), new RequestInformation())));
		assertEquals("DELETE /echo\n", body(client.delete(base() + "/echo", new RequestInformation())));
	}

	@Test
	public void selfSignedHttpsIsTrusted() throws Exception {
		HdsHttpClient client = new HdsHttpClient();
		RequestInformation info = new RequestInformation();
		info.addHeader(HttpUtils.createHeader("X-Secure", "yes"), true);

		// The server's certificate is self-signed and no trust store here holds it, so this
		// request succeeds only if the client accepts it anyway.
		HttpResponse response = client.get("https://127.0.0.1:" + https.getAddress().getPort() + "/echo", info);

		// The client was made without a scheme and reports HTTPS after this request.
		assertEquals(HdsHttpClient.Scheme.HTTPS, client.getScheme());
		assertEquals("GET /echo\nX-secure: [yes]\n", body(response));
	}

	@Test
	public void redirectsAreFollowedForEveryMethod() throws Exception {
		HdsHttpClient client = new HdsHttpClient(HdsHttpClient.Scheme.HTTP);

		// The redirect target is the query, so each call ends at /echo/after or /echo/posted; the
		// redirected POST arrives as a GET with no body.
		assertEquals("GET /echo/after\n", body(client.get(base() + "/redirect?/echo/after", new RequestInformation())));
		assertEquals("GET /echo/posted\n", body(client.post(base() + "/redirect?/echo/posted", new StringEntity("x"), new RequestInformation())));
	}

	@Test
	public void aRedirectLoopOrAMissingLocationFails() throws Exception {
		HdsHttpClient client = new HdsHttpClient(HdsHttpClient.Scheme.HTTP);
		// The first URI redirects once to /redirect without a query, which sends no Location; the
		// second sends none from the start, and both must throw ClientProtocolException.
		for (String uri : new String[] {base() + "/redirect?/redirect", base() + "/redirect"}) {
			try {
				client.get(uri, new RequestInformation());
				fail("followed " + uri);
			} catch (ClientProtocolException expected) {
			}
		}
	}

	@Test
	public void errorAnswersComeBackAsResponses() throws Exception {
		HdsHttpClient client = new HdsHttpClient(HdsHttpClient.Scheme.HTTP);
		Map<String, Long> metrics = new HashMap<>();
		metrics.put("ms", 3L);

		// 404 and 500 answers come back as responses, not exceptions, and ResponseObj takes the
		// code and reason phrase from them.
		ResponseObj<String> notFound = new ResponseObj<>(client.get(base() + "/status/404", new RequestInformation()), metrics);
		ResponseObj<String> serverError = new ResponseObj<>(client.get(base() + "/status/500", new RequestInformation()), metrics);

		assertEquals(404, notFound.getResponseCode());
		assertEquals("Not Found", notFound.getStatus());
		assertEquals(500, serverError.getResponseCode());
		// toString lists type, code, status text and the metrics map, each on its own line; type
		// is null here.
		assertEquals("type: null\nresponseCode: 500\nstatus: Internal Server Error\nmetrics: {ms=3}", serverError.toString());
		assertTrue(serverError.getResponseHeaders().length > 0);
	}

	@Test
	public void cookiesAreKeptUnlessIgnored() throws Exception {
		HdsHttpClient client = new HdsHttpClient(HdsHttpClient.Scheme.HTTP);
		// Consuming the entity finishes this response before the next request on the same client.
		EntityUtils.consume(client.get(base() + "/login?abc", new RequestInformation()).getEntity());
		// The cookie set by /login is stored and sent with the next request.
		assertEquals("GET /echo\nCookie: [session=abc]\n", body(client.get(base() + "/echo", new RequestInformation())));

		HdsHttpClient ignoring = new HdsHttpClient(HdsHttpClient.Scheme.HTTP);
		// After ignoreAllCookies the login cookie isn't sent back, but a Cookie header added by
		// hand still goes out.
		ignoring.ignoreAllCookies();
		EntityUtils.consume(ignoring.get(base() + "/login?abc", new RequestInformation()).getEntity());
		assertEquals("GET /echo\n", body(ignoring.get(base() + "/echo", new RequestInformation())));

		RequestInformation withCookie = new RequestInformation();
		withCookie.addHeader(HttpUtils.getCookieHeader("own=1"), false);
		assertEquals("GET /echo\nCookie: [own=1]\n", body(ignoring.get(base() + "/echo", withCookie)));
	}

	@Test
	public void fileFromUriIsWrittenLocally() throws Exception {
		// The downloads directory doesn't exist yet, so the call must create it; the returned path
		// is that directory joined with the file name.
		Path file = HttpUtils.getFileFromURI(base() + "/echo/file", folder.getRoot() + "/downloads", "got.txt");

		assertEquals(folder.getRoot().toPath().resolve("downloads/got.txt"), file);
		assertEquals("GET /echo/file\n", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
	}
}
