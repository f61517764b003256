package com.eltevo.pushservice.connect;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payload of a pushed message: {"alert":"text shown","url":"page to open"}; both optional.
 */
public class NotificationPayloadData {

	private String alert;
	private String url;

	public NotificationPayloadData() {
	}

	public void setNotifyCationData(String payload) throws JSONException {
		JSONObject json = new JSONObject(payload);
		alert = json.optString("alert", null);
		url = json.optString("url", null);
	}

	public String getAlert() {
		return alert;
	}

	public String getUrl() {
		return url;
	}
}
