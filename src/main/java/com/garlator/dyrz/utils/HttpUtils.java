/*
 * Sends one blocking form POST and returns the response body as UTF-8 text, adding an
 * Authorization header only when a token is given. The connection is always disconnected, even on
 * failure.
 */
package com.garlator.dyrz.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步表单POST，返回应答正文
 */
public class HttpUtils {

    public static String doPost(String url, String param) throws Exception {
        return doPost(null, url, param);
    }

    //token 非空时以 Authorization 头发送
    public static String doPost(String token, String url, String param) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // The connect and read timeouts are each 30 seconds; exceeding either throws instead
            // of waiting forever.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (token != null) {
                conn.setRequestProperty("Authorization", token);
            }
            OutputStream out = conn.getOutputStream();
            out.write(param.getBytes("UTF-8"));
            out.close();
            // For status 400 and above, the error stream is read, so an error body comes back as a
            // normal return value rather than an exception; the caller must judge the content.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // A null stream ends the loop right away, which yields an empty string.
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
