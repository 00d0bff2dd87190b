/*
 * Wraps an Apache HttpResponse together with a timing map of named long values, an optional typed
 * payload and an optional error message. Status code, reason phrase and headers are not stored
 * here; each getter reads them from the wrapped response when it is called. The payload and the
 * error message start out null and are filled in later through their setters.
 */
package com.quanoren.auto.commons.util.http;

import com.quanoren.auto.commons.util.logging.HDSLog;
import com.quanoren.commons.http.HttpResult;

import java.util.Map;
import java.util.logging.Level;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class ResponseObj<T> implements HttpResult {

	private T responseType;

	private final HttpResponse response;

	private Map<String, Long> metrics;

	private String errMessage;

	public ResponseObj(HttpResponse response, Map<String, Long> metrics) {
		this.response = response;
		this.metrics = metrics;
	}

	public void setResponseType(T responseType) {
		this.responseType = responseType;
	}

	public T getResponseType() {
		// A missing payload is only reported as a WARNING through the process-wide active logger,
		// which discards it unless a real logger was installed; the caller still receives null.
		if (responseType == null) {
			String message = "responseType is null. Continuing.";
			HDSLog.getActiveLogger().exception(new Throwable(message), Level.WARNING);
		}
		return responseType;
	}

	public HttpResponse getHttpResponse() {
		return this.response;
	}

	public void setMetrics(Map<String, Long> metrics) {
		this.metrics = metrics;
	}

	public Map<String, Long> getMetrics() {
		return metrics;
	}

	@Override
	public int getResponseCode() {
		// Reads the status line of the wrapped response, so the result follows whatever that
		// response holds at call time.
		return this.response.getStatusLine().getStatusCode();
	}

	public String getStatus() {
		return this.response.getStatusLine().getReasonPhrase();
	}

	public Header[] getResponseHeaders() {
		return response.getAllHeaders();
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("type: ").append(this.responseType);
		str.append("\nresponseCode: ").append(getResponseCode());
		str.append("\nstatus: ").append(getStatus());
		str.append("\nmetrics: ").append(metrics);
		return str.toString();
	}

	public String getErrMessage() {
		return this.errMessage;
	}

	public void setErrMessage(String errMessage) {
		this.errMessage = errMessage;
	}

}
