/*
 * Carries one request-log record to the WriteRequestLog method as a POST. The seven fields set
 * through the setters are serialised by toJson, and WriteRequestLogResponse checks the reply.
 */
package com.eltevo.moudle;

import com.eltevo.json.JSONException;
import com.eltevo.json.JSONObject;

public class WriteRequestLogRequest extends Request {
	private String action;
	private String argument;
    private String beginRequestTime;
    private String endRequestTime;
    private int responseState;
    private String requestUser;
    private String requestIP;
    
	@Override
	public String toJson() throws JSONException{
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("Action", action);
		jsonObject.put("Argument", argument);
		jsonObject.put("BeginRequestTime", beginRequestTime);
		jsonObject.put("EndRequestTime", endRequestTime);
		// responseState goes in as a number and every other value as a string; fields never set
		// hold null, or 0 for the int.
		jsonObject.put("ResponseState", responseState);
		jsonObject.put("RequestUser", requestUser);
		jsonObject.put("RequestIP", requestIP);
		
		return jsonObject.toString();
	}
	public String getMoudle() {
		return null;
	}
	@Override
	public String getMethod() {
		return "WriteRequestLog";
	}

	@Override
	public HttpRequestType getHttpRequestType() {
		return Request.HttpRequestType.POST;
	}

	@Override
	public String toURL() {
		// The URL carries no parameters; the record exists only in the output of toJson.
		return baseUrl + getMethod();
	}

	@Override
	public Response getMatchResponse(String jsonString) {
		// Returns an unparsed response that stays empty until handle is called on it.
		return new WriteRequestLogResponse();
	}

	
	
	
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getArgument() {
		return argument;
	}
	public void setArgument(String argument) {
		this.argument = argument;
	}
	public String getBeginRequestTime() {
		return beginRequestTime;
	}
	public void setBeginRequestTime(String beginRequestTime) {
		this.beginRequestTime = beginRequestTime;
	}
	public String getEndRequestTime() {
		return endRequestTime;
	}
	public void setEndRequestTime(String endRequestTime) {
		this.endRequestTime = endRequestTime;
	}
	public int getResponseState() {
		return responseState;
	}
	public void setResponseState(int responseState) {
		this.responseState = responseState;
	}
	public String getRequestUser() {
		return requestUser;
	}
	public void setRequestUser(String requestUser) {
		this.requestUser = requestUser;
	}
	public String getRequestIP() {
		return requestIP;
	}
	public void setRequestIP(String requestIP) {
		this.requestIP = requestIP;
	}

}
