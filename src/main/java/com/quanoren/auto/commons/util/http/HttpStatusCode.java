package com.quanoren.auto.commons.util.http;

/**
 * HTTP status codes that callers compare responses with.
 */
public enum HttpStatusCode {
	OK(200),
	NO_CONTENT(204),
	BAD_REQUEST(400),
	FORBIDDEN(403),
	NOT_FOUND(404),
	CONFLICT(409);

	private final int code;

	HttpStatusCode(int code) {
		this.code = code;
	}

	/**
	 * Compare this number, not the constant, with a response's int status.
	 */
	public int getCode() {
		return code;
	}
}
