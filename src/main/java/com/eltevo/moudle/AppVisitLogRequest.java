/*
 * Builds a POST to baseUrl plus "DeviceLog" whose JSON body holds only deviceId. The reply,
 * whatever it contains, is parsed as an AppVisitLogResponse.
 */
package com.eltevo.moudle;

import com.eltevo.json.JSONException;
import com.eltevo.json.JSONObject;

/**
 * 
 * 功用：上报设备id信息请求
 */
public class AppVisitLogRequest extends Request {

	private String deviceId;

	@Override
	public String getMoudle() {
		return null;
	}

	@Override
	public String getMethod() {
		// This string, not the class name, forms the URL path.
		return "DeviceLog";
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
		return new AppVisitLogResponse();
	}

	@Override
	public String toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("deviceId", deviceId);
		return json.toString();
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

}
