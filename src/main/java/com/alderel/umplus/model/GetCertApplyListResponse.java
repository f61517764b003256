package com.alderel.umplus.model;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 证书申请列表应答
 */
public class GetCertApplyListResponse {
	@JsonProperty("Result")
	private String Result;
	@JsonProperty("Return")
	private String Return;
	@JsonProperty("CertApplyInfoList")
	private java.util.List<CertApplyInfoLite> CertApplyInfoList;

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

	public java.util.List<CertApplyInfoLite> getCertApplyInfoList() {
		return CertApplyInfoList;
	}
	public void setCertApplyInfoList(java.util.List<CertApplyInfoLite> value) {
		this.CertApplyInfoList = value;
	}
}
