package com.alderel.umplus.model;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 应用列表应答
 */
public class GetAppInfoListResponse {
	@JsonProperty("Result")
	private String Result;
	@JsonProperty("Return")
	private String Return;
	@JsonProperty("AppInfoList")
	private java.util.List<AppInfo> AppInfoList;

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

	public java.util.List<AppInfo> getAppInfoList() {
		return AppInfoList;
	}
	public void setAppInfoList(java.util.List<AppInfo> value) {
		this.AppInfoList = value;
	}
}
