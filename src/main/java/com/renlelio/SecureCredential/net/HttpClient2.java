/*
 * Serialises any bean with one shared Jackson mapper, posts it and turns the reply into an
 * HttpRes. request() targets the static server address, and post(url) targets any address with an
 * empty appKey header. Both end in the private post, which reports a non-200 status inside the
 * returned HttpRes and turns I/O, parse and runtime failures into an HttpException carrying the
 * address.
 */
package com.renlelio.SecureCredential.net;

import android.content.Context;

import com.renlelio.SecureCredential.http.base.HttpRes;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a request bean as JSON, by POST to the server address + "/" + the bean's class name, and
 * reads the JSON answer into an HttpRes.
 */
public class HttpClient2 {

	private static final int TIMEOUT = 15000;
	/**
	 * Unknown properties in an answer are ignored, so extra fields from the server do not break
	 * parsing. This one instance serves every call, including those from BackgroundSender's
	 * threads.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/** The server of request(), set by BaseService.configure. */
	private static String serverUrl;

	public static void setServerUrl(String url) {
		serverUrl = url;
	}

	public static String getServerUrl() {
		return serverUrl;
	}

	/** Sends model to the configured server. */
	public HttpRes request(Context context, Object model, String appKey) throws HttpException {
		// Until setServerUrl runs, the address starts with "null" and the call fails with an
		// HttpException.
		return post(context, model, serverUrl, appKey);
	}

	public HttpRes post(Context context, Object model, String url) throws HttpException {
		return post(context, model, url, "");
	}

	private HttpRes post(Context context, Object model, String url, String appKey) throws HttpException {
		// A slash is added only when url lacks one: for an ApplyCert bean, both "base" and "base/"
		// give "base/ApplyCert".
		String address = url + (url != null && url.endsWith("/") ? "" : "/") + model.getClass().getSimpleName();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			connection.setRequestProperty("appKey", appKey);
			OutputStream out = connection.getOutputStream();
			try {
				MAPPER.writeValue(out, model);
			} finally {
				out.close();
			}
			HttpRes res = new HttpRes();
			int status = connection.getResponseCode();
			// A non-200 status is not an exception: the HttpRes carries the status as its error
			// code and has no body.
			if (status != HttpURLConnection.HTTP_OK) {
				res.setErrorCode(status);
				connection.disconnect();
				return res;
			}
			InputStream in = connection.getInputStream();
			try {
				res.setBody(MAPPER.readValue(in, HttpRes.Body.class));
			} finally {
				in.close();
			}
			connection.disconnect();
			return res;
		} catch (IOException | RuntimeException e) {
			throw new HttpException(address + ": " + e.getMessage(), e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
