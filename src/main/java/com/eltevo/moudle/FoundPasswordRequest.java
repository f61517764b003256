/*
 * Builds the FoundPassword GET. setParameters URL-encodes the values and appends them as a query
 * string to baseloginUrl plus the method name. The reply is parsed as a FoundPasswordResponse.
 */
package com.eltevo.moudle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FoundPasswordRequest extends Request {
	private String parameters = "";
	@Override
	public String getMoudle() {
		return null;
	}

	@Override
	public String getMethod() {
		return "FoundPassword";
	}

	@Override
	public HttpRequestType getHttpRequestType() {
		return HttpRequestType.GET;
	}

	@Override
	public String toURL() {
		// With no parameters, the URL has no '?'. For example, {a: "x y"} gives baseloginUrl +
		// "FoundPassword?a=x+y".
		return parameters != null&&!parameters.equals("") ?baseloginUrl + getMethod()+"?"+ parameters : baseloginUrl
				+ getMethod();
	}

	/**
	 * Joins key=value pairs with '&', leaving none after the last pair, in the map's iteration
	 * order. Values are encoded but keys are not. Each call appends to the text built by earlier
	 * calls.
	 */
	@SuppressWarnings("rawtypes")
	public void setParameters(HashMap<String, String> hashMap) {
		if (hashMap != null) {
			Iterator it = hashMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				if (it.hasNext()) {
					parameters += entry.getKey() + "=" + encodeParameter((String) entry.getValue()) + "&";
				} else {
					parameters += entry.getKey() + "=" + encodeParameter((String) entry.getValue());
				}
			}
		}
	}

	private static String encodeParameter(String value) {
		// A null value becomes the text "null" before encoding.
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the unencoded text if UTF-8 is reported unsupported.
			return text;
		}
	}
	
	@Override
	public Response getMatchResponse(String jsonString) {
		return new FoundPasswordResponse();
	}

}
