/*
 * Builds the AddGpsMobileInfo POST. Its JSON body carries a mobile id, two coordinates and a time.
 * The URL is baseUrl plus the method name, and any reply is parsed as an AddGpsMobileInfoResponse.
 */
package com.eltevo.moudle;

import com.eltevo.json.JSONException;
import com.eltevo.json.JSONObject;

/**
 * 
 * 功用：添加物体GPS位置信息请求
 */
public class AddGpsMobileInfoRequest extends Request {

	/**
	 * All four fields are null until set.
	 */
	private String mobileID;
	private String GpsX;
	private String GpsY;
	private String GTime;

	@Override
	public String getMoudle() {
		return null;
	}

	@Override
	public String getMethod() {
		return "AddGpsMobileInfo";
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
		return new AddGpsMobileInfoResponse();
	}

	@Override
	public String toJson() throws JSONException {
		// The keys match the field names exactly, including case, for example mobileID and GTime.
		// The coordinates go out as JSON strings, not numbers.
		JSONObject json = new JSONObject();
		json.put("mobileID", mobileID);
		json.put("GpsX", GpsX);
		json.put("GpsY", GpsY);
		json.put("GTime", GTime);
		return json.toString();
	}

	public String getMobileID() {
		return mobileID;
	}

	public void setMobileID(String mobileID) {
		this.mobileID = mobileID;
	}

	public String getGpsX() {
		return GpsX;
	}

	public void setGpsX(String gpsX) {
		GpsX = gpsX;
	}

	public String getGpsY() {
		return GpsY;
	}

	public void setGpsY(String gpsY) {
		GpsY = gpsY;
	}

	public String getGTime() {
		return GTime;
	}

	public void setGTime(String gTime) {
		GTime = gTime;
	}

}
