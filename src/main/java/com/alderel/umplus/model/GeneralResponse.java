/*
 * Defines the reply shape that the other response models in this package extend: two strings bound
 * to the JSON keys Result and Return.
 */
package com.alderel.umplus.model;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 服务器的通用应答：Result 为 "0" 表示成功，Return 为错误消息
 */
public class GeneralResponse {
	/**
	 * Kept as a String, so a success test must compare text, not a number.
	 */
	@JsonProperty("Result")
	private String Result;
	@JsonProperty("Return")
	private String Return;

	public String getResult() {
		return Result;
	}
	public void setResult(String value) {
		this.Result = value;
	}

	public String getReturn() {
		return Return;
	}
	public void setReturn(String value) {
		this.Return = value;
	}
}
