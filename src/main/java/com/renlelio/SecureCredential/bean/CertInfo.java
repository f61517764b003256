/*
 * Holds the items of one parsed certificate as text: issuer and subject names, serial number,
 * version, validity bounds and public key. It has no logic; each setter stores its value and the
 * matching getter returns it.
 */
package com.renlelio.SecureCredential.bean;

/**
 * Items of a parsed certificate; the public key is Base64 text.
 */
public class CertInfo {
	private String issuerDN;
	private String subjectDN;
	private String certSN;
	private String version;
	/**
	 * Validity bounds are kept as given; nothing in this class parses or compares them.
	 */
	private String notAfter;
	private String notBefore;
	private String pubkey;

	public String getIssuerDN() {
		return issuerDN;
	}

	public void setIssuerDN(String issuerDN) {
		this.issuerDN = issuerDN;
	}

	public String getSubjectDN() {
		return subjectDN;
	}

	public void setSubjectDN(String subjectDN) {
		this.subjectDN = subjectDN;
	}

	public String getCertSN() {
		return certSN;
	}

	public void setCertSN(String certSN) {
		this.certSN = certSN;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getNotAfter() {
		return notAfter;
	}

	public void setNotAfter(String notAfter) {
		this.notAfter = notAfter;
	}

	public String getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(String notBefore) {
		this.notBefore = notBefore;
	}

	public String getPubkey() {
		return pubkey;
	}

	public void setPubkey(String pubkey) {
		this.pubkey = pubkey;
	}
}
