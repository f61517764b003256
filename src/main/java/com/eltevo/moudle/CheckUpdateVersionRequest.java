/*
 * Builds the CheckUpdateVersion POST. It sends the device id, the version string and a fixed
 * mobileSystem value as JSON, and the reply is parsed as a CheckUpdateVersionResponse.
 */
package com.eltevo.moudle;

import com.eltevo.json.JSONException;
import com.eltevo.json.JSONObject;

public class CheckUpdateVersionRequest extends Request {

	private String deviceId;
	private String version;
	/**
	 * There is no setter, so every request sends 2.
	 */
	private int mobileSystem = 2;

	@Override
	public String getMoudle() {
		return null;
	}

	@Override
	public String getMethod() {
		return "CheckUpdateVersion";
	}

	@Override
	public HttpRequestType getHttpRequestType() {
		return HttpRequestType.POST;
	}

	@Override
	public String toURL() {
		return baseUrl + getMethod();
	}

	@Override
	public Response getMatchResponse(String jsonString) {
		return new CheckUpdateVersionResponse();
	}

	@Override
	public String toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("deviceId", deviceId);
		json.put("version", version);
		// mobileSystem is put as an int, so it is sent as a JSON number while the other two fields
		// are strings.
		json.put("mobileSystem", mobileSystem);
		return json.toString();
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
