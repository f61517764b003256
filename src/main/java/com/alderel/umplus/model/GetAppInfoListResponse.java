/*
 * Binds the JSON array under AppInfoList to a list of AppInfo entries; when the key is absent
 * Jackson leaves the list null rather than empty.
 */
package com.alderel.umplus.model;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 应用列表应答
 */
public class GetAppInfoListResponse extends GeneralResponse {
	@JsonProperty("AppInfoList")
	private java.util.List<AppInfo> AppInfoList;

	public java.util.List<AppInfo> getAppInfoList() {
		return AppInfoList;
	}
	public void setAppInfoList(java.util.List<AppInfo> value) {
		this.AppInfoList = value;
	}
}
