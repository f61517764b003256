/*
 * Holds one string bound to the JSON key loginRequest, with a plain getter and setter that read
 * and store it unchanged.
 */
package com.alderel.umplus.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetLoginRequest {
	@JsonProperty("loginRequest")
	private String loginRequest;
	
	public String getLoginRequest() {
		return loginRequest;
	}
	public void setLoginRequest(String result) {
		this.loginRequest = result;
	}
}
