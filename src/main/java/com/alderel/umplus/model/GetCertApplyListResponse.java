/*
 * Binds the JSON array under CertApplyInfoList to a list of CertApplyInfoLite items; if the key is
 * missing the list stays null, so callers must check for null before iterating.
 */
package com.alderel.umplus.model;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 证书申请列表应答
 */
public class GetCertApplyListResponse extends GeneralResponse {
	@JsonProperty("CertApplyInfoList")
	private java.util.List<CertApplyInfoLite> CertApplyInfoList;

	public java.util.List<CertApplyInfoLite> getCertApplyInfoList() {
		return CertApplyInfoList;
	}
	public void setCertApplyInfoList(java.util.List<CertApplyInfoLite> value) {
		this.CertApplyInfoList = value;
	}
}
