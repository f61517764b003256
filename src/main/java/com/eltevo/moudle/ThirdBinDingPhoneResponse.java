/*
 * A Response subtype that reads the server's status code and message from the answer's JSON.
 */
package com.eltevo.moudle;

import com.eltevo.json.JSONException;
import com.eltevo.json.JSONObject;

public class ThirdBinDingPhoneResponse extends Response {
	private int status;
	private String msg;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * Both keys are required: a missing or mistyped one throws JSONException.
	 */
	@Override
	protected void parseJSONObject(JSONObject jsonObject)
			throws JSONException, Exception {
		status = jsonObject.getInt("status");
		msg = jsonObject.getString("msg");
	}

}
