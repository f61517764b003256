/*
 * Reads today's weather from the reply's nested result object into four string fields once the
 * base parser has accepted a code of 200.
 */
package com.eltevo.moudle;

import com.eltevo.json.JSONException;
import com.eltevo.json.JSONObject;

public class GetTodayWeatherResponse extends Response {
	/**
	 * Exposed through getIconId and setIconId rather than accessors named after the field.
	 */
	private String Icon;
	private String minTemperature;
	private String maxTemperature;
	private String Link;
 
	
	public String getIconId() {
		return Icon;
	}

	public void setIconId(String iconId) {
		Icon = iconId;
	}

	public String getMinTemperature() {
		return minTemperature;
	}

	public void setMinTemperature(String minTemperature) {
		this.minTemperature = minTemperature;
	}

	public String getMaxTemperature() {
		return maxTemperature;
	}

	public void setMaxTemperature(String maxTemperature) {
		this.maxTemperature = maxTemperature;
	}

	public String getLink() {
		return Link;
	}

	public void setLink(String link) {
		Link = link;
	}

	@Override
	protected void parseJSONObject(JSONObject jsonObject)
			throws JSONException, Exception {
		super.parseJSONObject(jsonObject);
		// The four values are read in order with get accessors, so if a later key fails, the
		// earlier fields are already set.
		JSONObject result=jsonObject.getJSONObject("result");
		Icon=result.getString("Icon");
		minTemperature=result.getString("MinTemperature");
		maxTemperature=result.getString("MaxTemperature");
		Link=result.getString("Link");
		
	}
}
