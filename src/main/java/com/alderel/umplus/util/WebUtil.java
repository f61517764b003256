/*
 * Parses query-style parameter strings and splits URLs at the first '?'.
 */
package com.alderel.umplus.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 参数串与URL的解析
 */
public class WebUtil {

	/**
	 * 解析 k=v&k=v 形式的参数串。值保持原样，只按第一个 = 拆分（Base64 的值以 == 结尾）
	 */
	public static Map<String, String> getURLRequest(String strParams) {
		Map<String, String> map = new HashMap<String, String>();
		if (strParams == null) {
			return map;
		}
		// Splits on & and then only at the first =, so "a=b==&c" gives a→"b==" and c→"". A pair
		// that starts with =, such as "=x", is stored whole as a key with an empty value. Empty
		// pieces from "&&" are skipped, and for a repeated key the last value wins. Values are not
		// URL-decoded.
		for (String pair : strParams.split("&")) {
			int pos = pair.indexOf('=');
			if (pos > 0) {
				map.put(pair.substring(0, pos), pair.substring(pos + 1));
			} else if (pair.length() > 0) {
				map.put(pair, "");
			}
		}
		return map;
	}

	/**
	 * URL中 ? 之后的参数
	 */
	public static Map<String, String> getParamURLRequest(String url) {
		// Without a '?' this returns an empty map, never null.
		if (url == null || url.indexOf('?') < 0) {
			return new HashMap<String, String>();
		}
		return getURLRequest(url.substring(url.indexOf('?') + 1));
	}

	/**
	 * URL中 ? 之前的部分，没有 ? 时为空串
	 */
	public static String getUrlPath(String url) {
		// Without a '?' this returns "" rather than the whole URL.
		if (url == null || url.indexOf('?') < 0) {
			return "";
		}
		return url.substring(0, url.indexOf('?'));
	}
}
