/*
 * Connects to an install progress server and sends it the min and max intervals as a JSON array.
 * It then reads JSON messages, each mapping node names to Article progress, until the stream ends
 * with DONE or ERROR. Each message becomes timestamped lines appended to articleList, and the
 * outcome is kept in complete and errors. readArticles opens the socket itself if
 * waitForOpenSocket was not called, and closes it on every exit.
 */
package com.quanoren.auto.commons.installer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanoren.auto.commons.util.logging.BaseLogger;
import com.quanoren.auto.commons.util.logging.HDSLog;
import com.quanoren.auto.commons.util.logging.LoggingInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Reader {

	public static final int DEFAULT_PORT = 7894;
	/**
	 * Gson needs this captured generic type to build a map of Article values instead of a map of
	 * plain maps.
	 */
	protected static final Type mappedArticleType = new TypeToken<Map<String, Article>>() {
	}.getType();

	/**
	 * Marker after each intermediate message; DONE and ERROR instead end the stream.
	 */
	private static final String END = "END";
	private static final String SUCCESS = "DONE";
	private static final String ERROR = "ERROR";

	private String host;
	private int port;
	/**
	 * Sent to the server as the pair [minTime, maxTime] in seconds; twice maxTime also becomes the
	 * socket read timeout, 240 seconds by default.
	 */
	private int minTime = 5;
	private int maxTime = 2 * 60;
	/**
	 * Failed attempts allowed after the first, two seconds apart, so at least four minutes pass
	 * before giving up.
	 */
	private int maxRetries = 120;

	private boolean errors;
	private boolean complete;

	private Gson gson;
	private List<String> articleList;
	private Map<String, Article> articles;

	private Socket socket;

	public Reader(String host, int port) {
		this.host = host;
		this.port = port;
		this.gson = new Gson();
		this.articleList = new ArrayList<String>();
	}

	public boolean isComplete() {
		return complete;
	}

	public boolean hasErrors() {
		return errors;
	}

	public List<String> getArticleList() {
		return articleList;
	}

	/**
	 * The tab-prefixed article lines are sorted, then the timestamp header goes before them.
	 */
	private void handleArticles() {

		List<String> strArticles = new ArrayList<String>();
		for (Map.Entry<String, Article> entry : articles.entrySet()) {
			strArticles.add("\t" + entry.getValue().toString());
		}

		// Every line starts with a tab and then "node ", so sorting orders them by node name text.
		Collections.sort(strArticles);
		// Inserted after sorting so the header stays first.
		strArticles.add(0, new Date() + " Current status:");

		// Appended, never cleared, so articleList keeps the lines of every message received.
		for (String strArt : strArticles) {
			articleList.add(strArt);
		}
	}

	private Map<String, Article> deserializeRawArticles(String data) {
		return gson.fromJson(data, mappedArticleType);
	}

	private void deserializeArticles(String data) {
		this.articles = deserializeRawArticles(data);
	}

	private void handleNewArticles(String data) {
		LoggingInterface log = BaseLogger.getActiveLogger();
		log.info("Received a message");
		log.info("Received: " + data);

		deserializeArticles(data);
		handleArticles();
	}

	/**
	 * This will attempt to get a connection open.
	 * 
	 * @throws UnknownHostException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void waitForOpenSocket() throws UnknownHostException, IOException, InterruptedException {
	    LoggingInterface log = BaseLogger.getActiveLogger();
	    int retryCount = 0;

	    while (true) {
	        Socket mySocket = null;
	        try {
	            mySocket = new Socket(this.host, this.port);
	            // A read blocks at most twice maxTime; a silent server then makes readArticles
	            // throw a SocketTimeoutException.
	            mySocket.setSoTimeout((int) TimeUnit.SECONDS.toMillis(maxTime*2));
	            OutputStreamWriter w = new OutputStreamWriter(mySocket.getOutputStream());
	            gson.toJson(new Integer[] { minTime, maxTime }, w);
	            w.flush();
	            // Stored only after the handshake is written, so a failed write never leaves this
	            // socket in use.
	            socket = mySocket;
	            return;
	        } catch (IOException exc) {
	            // Closes the half-opened socket before the next attempt.
	            if (mySocket != null) {
	                mySocket.close();
	            }
	            if (retryCount < maxRetries) {
	                retryCount++;

	                // Only every fifth failure is logged.
	                if (retryCount % 5 == 0) {
	                    log.info("Failed to connect to server sleeping and retrying");
	                }
	                Thread.sleep(TimeUnit.SECONDS.toMillis(2));
	            } else {
	                log.warning("Exceeded retry count.");
	                // After maxRetries failures the last IOException propagates and socket stays
	                // null.
	                throw exc;
	            }
	        }
	    }
	}

	/**
	 * Reads articles from the socket until a success or error message arrives.
	 * 
	 * @throws ReaderException if the stream ends without success or error
	 * 
	 */
	public void readArticles() throws UnknownHostException, IOException, InterruptedException, ReaderException {
		LoggingInterface log = BaseLogger.getActiveLogger();
		// Connects on demand, so callers may skip waitForOpenSocket.
		if (socket == null) {
			waitForOpenSocket();
		}

		BufferedReader buf = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		char[] cbuf = new char[1024];
		StringBuilder sb = new StringBuilder();
		int num;
		String line;
		try {
		    while (true) {
		        // read returns -1 at end of stream, which ends the loop and leads to the check
		        // after it.
		        num = buf.read(cbuf);
		        if (num <= 0)
		            break;
		        line = new String(cbuf, 0, num);
		        sb.append(line);

		        // Each message is a JSON object followed by its marker; every message that is
		        // complete so far is handled, however the reads split or join them.
		        int end;
		        // For a buffer holding {"a":..}END{"b", the first object is handled and {"b is
		        // kept for the next read.
		        while ((end = sb.indexOf("}" + END)) >= 0) {
		            handleNewArticles(sb.substring(0, end + 1));
		            // Removes the object through its closing brace plus the three marker
		            // characters.
		            sb.delete(0, end + 1 + END.length());
		        }
		        String rest = sb.toString();
		        // Checked only after all marked messages are consumed; for {...}DONE the last
		        // object is handled and reading stops, and a bare DONE handles nothing.
		        if (rest.endsWith(SUCCESS)) {
		            errors = false;
		            log.info("Received complete message");
		            String data = rest.substring(0, rest.length() - SUCCESS.length());
		            if (data.length() > 0) {
		                handleNewArticles(data);
		            }

		            this.complete = true;
		            break;
		        } else if (rest.endsWith(ERROR)) {
		            this.errors = true;
		            log.info("Received error message");
		            String data = rest.substring(0, rest.length() - ERROR.length());
		            if (data.length() > 0) {
		                handleNewArticles(data);
		            }
		            break;
		        }

		    }
		    // Reached when the stream ended with neither marker; finally still closes the socket.
		    if (!complete && !errors) {
		        throw new ReaderException("Neither success nor failure, assuming failure");
		    }
        } finally {
            // Runs on success, error, timeout and exception alike.
            close();
		}
	}

	/**
	 * Closes the socket if it is open.
	 */
	public void close() {
	    HDSLog.getActiveLogger().info("Closing socket");
	    // Nulling the field makes a later readArticles reconnect through waitForOpenSocket.
	    if (socket != null && !socket.isClosed()) {
	        try {
	            socket.close();
	            socket = null;
            } catch (IOException e) {
                HDSLog.getActiveLogger().exception(e);
            }
		}
	}

}
