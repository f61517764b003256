/*
 * Sends a list of name-value pairs as a URL-encoded UTF-8 form POST to a URL that is set
 * beforehand, and reports only whether the server answered 200.
 */
package com.dalvavex.szt.util;

import org.apache.http.NameValuePair;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 向一个URL表单POST参数
 */
public class HttpConnection {
	private String mUrl;
	private List<NameValuePair> mPairs;

	public void InitHttpUrl(String url) {
		mUrl = url;
	}

	public void setNameValuePairs(List<NameValuePair> pairs) {
		mPairs = pairs;
	}

	/**
	 * 发送参数，服务器应答200时为 true
	 */
	public boolean setHttpEntity() {
		// Any exception, including a URL or pair list that was never set, is caught and reported
		// as false.
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : mPairs) {
				form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(pair.getName(), "UTF-8"))
						.append('=').append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			// No timeouts are set, so a server that never answers can block the calling thread.
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			try {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				try {
					out.write(form.toString().getBytes("UTF-8"));
				} finally {
					out.close();
				}
				// Only the status code is checked; the reply body is never read.
				return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return false;
		}
	}
}
