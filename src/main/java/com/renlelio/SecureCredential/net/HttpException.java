package com.renlelio.SecureCredential.net;

/**
 * The exchange with the server failed: no connection, no answer or an unreadable one.
 */
public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
