/*
 * Builds the AddFeedback POST. The URL is the inherited baseUrl followed by the method name. The
 * body is a JSON object holding the device id, the contact and the feedback text. Client parses
 * any reply as an AddFeedbackResponse, whatever its content.
 */
package com.eltevo.moudle;

import com.eltevo.json.JSONException;
import com.eltevo.json.JSONObject;

public class AddFeedbackRequest extends Request {

	private String DeviceId;
	private String Contact;
	private String FeedbackContent;
	
	@Override
	public String getMoudle() {
		return null;
	}

	@Override
	public String getMethod() {
		return "AddFeedback";
	}

	@Override
	public HttpRequestType getHttpRequestType() {
		return HttpRequestType.POST;
	}

	@Override
	public String toURL() {
		// Appends the method name directly, with no separator and no query string.
		return baseUrl + getMethod();
	}

	@Override
	public Response getMatchResponse(String jsonString) {
		return new AddFeedbackResponse();
	}

	@Override
	public String toJson() throws JSONException {
		// The fields are capitalised, but the JSON keys are lowerCamel, for example deviceId.
		JSONObject json = new JSONObject();
		json.put("deviceId", DeviceId);
		json.put("contact", Contact);
		json.put("feedbackContent", FeedbackContent);
		return json.toString();
	}

	
	public String getDeviceId() {
		return DeviceId;
	}

	public void setDeviceId(String deviceId) {
		DeviceId = deviceId;
	}

	public String getContact() {
		return Contact;
	}

	public void setContact(String contact) {
		Contact = contact;
	}

	public String getFeedbackContent() {
		return FeedbackContent;
	}

	public void setFeedbackContent(String feedbackContent) {
		FeedbackContent = feedbackContent;
	}

}
