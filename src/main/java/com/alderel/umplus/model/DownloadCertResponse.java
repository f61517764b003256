/*
 * Holds a certificate-download reply on top of the Result and Return pair from GeneralResponse:
 * the signing certificate, an encryption certificate with its encrypted key, the certificate chain
 * and an algorithm name, all kept as strings with plain getters and setters.
 */
package com.alderel.umplus.model;

/**
 * 下载证书应答：签名证书、SM2加密证书及其加密私钥、证书链
 */
public class DownloadCertResponse extends GeneralResponse {
	private String UserCert;
	private String EncCert;
	/**
	 * Kept exactly as received; nothing in this class decodes or decrypts it.
	 */
	private String EncKey;
	private String CertChain;
	private String EncAlgorithm;

	public String getUserCert() {
		return UserCert;
	}
	public void setUserCert(String value) {
		this.UserCert = value;
	}

	public String getEncCert() {
		return EncCert;
	}
	public void setEncCert(String value) {
		this.EncCert = value;
	}

	public String getEncKey() {
		return EncKey;
	}
	public void setEncKey(String value) {
		this.EncKey = value;
	}

	public String getCertChain() {
		return CertChain;
	}
	public void setCertChain(String value) {
		this.CertChain = value;
	}

	public String getEncAlgorithm() {
		return EncAlgorithm;
	}
	public void setEncAlgorithm(String value) {
		this.EncAlgorithm = value;
	}
}
