/*
 * Sends POST requests to the server as a form or as JSON, all through one private synchronized
 * method. That method keeps a session by replaying the cookies stored for the target URI and
 * saving any Set-Cookie headers from the reply. The cookie store is static and created lazily, so
 * every caller in the process shares one session until it is set back to null.
 */
package com.alderel.umplus.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 访问UMSP服务：表单或JSON的POST，同一会话共用 cookieStore（置为 null 时开始新会话）
 */
public class WebClientUtil {
	/** 服务器会话的cookie，置为 null 即开始新的会话 */
	public static CookieStore cookieStore = null;
	/** 证书链（assets/CertChain.properties） */
	public static List<String> mCertChainList = new ArrayList<String>();

	/**
	 * 表单方式POST，返回应答内容
	 */
	public static String httpPost(String url, Map<String, String> params, int timeout) throws Exception {
		// Pairs are joined with & and each key and value is URL-encoded as UTF-8; a null value is
		// sent as an empty string, so {"a":null} goes out as a=.
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		return post(url, "application/x-www-form-urlencoded; charset=UTF-8", form.toString(), timeout);
	}

	/**
	 * 参数以JSON对象POST
	 */
	public static String postJson(String url, Map<String, String> params, int timeout) throws Exception {
		// json-lib turns the map into one flat JSON object of string values.
		return post(url, "application/json; charset=UTF-8", JSONObject.fromObject(params).toString(), timeout);
	}

	/**
	 * JSON对象（含数组）POST
	 */
	public static String postJsonArray(String url, JSONObject json, int timeout) throws Exception {
		return post(url, "application/json; charset=UTF-8", json.toString(), timeout);
	}

	/**
	 * Synchronized so that only one request runs at a time and the lazy creation and updating of
	 * the static cookieStore cannot race. Timeout is in milliseconds for both connect and read,
	 * and 0 means wait forever.
	 */
	private static synchronized String post(String url, String contentType, String body, int timeout) throws Exception {
		if (cookieStore == null) {
			cookieStore = new CookieManager().getCookieStore();
		}
		// The parsed URI is the key under which cookies are looked up and stored.
		URI uri = new URI(url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			StringBuilder cookies = new StringBuilder();
			// Builds a single Cookie header in the form name=value; name2=value2 from the stored
			// cookies that match this URI.
			for (HttpCookie cookie : cookieStore.get(uri)) {
				cookies.append(cookies.length() > 0 ? "; " : "").append(cookie.getName()).append('=').append(cookie.getValue());
			}
			if (cookies.length() > 0) {
				conn.setRequestProperty("Cookie", cookies.toString());
			}
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();

			int code = conn.getResponseCode();
			// Cookies are saved before the status check, so a reply that is not 200 still updates
			// the session.
			for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
				if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
					for (String value : header.getValue()) {
						for (HttpCookie cookie : HttpCookie.parse(value)) {
							cookieStore.add(uri, cookie);
						}
					}
				}
			}
			// Any status other than 200 is raised as an exception carrying the code; no body is
			// read in that case.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("连接服务异常:" + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			// The loop stops when read returns -1 at the end of the stream; the whole reply is
			// buffered and then decoded as UTF-8.
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			// Disconnects in every case, including after an exception.
			conn.disconnect();
		}
	}
}
