/*
 * Carries the server's face-recognition reply on top of GeneralResponse: a business serial number,
 * the person's name and ID, an ID photo, and a signature value with the name of its algorithm.
 * Each field is bound by @JsonProperty to a JSON key spelled exactly like the field.
 */
package com.alderel.umplus.model;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 人脸识别应答
 */
public class FaceRecognitionResponse extends GeneralResponse {
	/**
	 * The explicit key keeps the capitalised JSON name; without it Jackson would derive a
	 * lower-camel name such as bizSN from the getter.
	 */
	@JsonProperty("BizSN")
	private String BizSN;
	@JsonProperty("PersonName")
	private String PersonName;
	@JsonProperty("PersonID")
	private String PersonID;
	@JsonProperty("IDPhoto")
	private String IDPhoto;
	/**
	 * Stored as plain text next to SignatureValue; this class does no checking of the signature.
	 */
	@JsonProperty("SignatureAlgorithm")
	private String SignatureAlgorithm;
	@JsonProperty("SignatureValue")
	private String SignatureValue;

	public String getBizSN() {
		return BizSN;
	}
	public void setBizSN(String value) {
		this.BizSN = value;
	}

	public String getPersonName() {
		return PersonName;
	}
	public void setPersonName(String value) {
		this.PersonName = value;
	}

	public String getPersonID() {
		return PersonID;
	}
	public void setPersonID(String value) {
		this.PersonID = value;
	}

	public String getIDPhoto() {
		return IDPhoto;
	}
	public void setIDPhoto(String value) {
		this.IDPhoto = value;
	}

	public String getSignatureAlgorithm() {
		return SignatureAlgorithm;
	}
	public void setSignatureAlgorithm(String value) {
		this.SignatureAlgorithm = value;
	}

	public String getSignatureValue() {
		return SignatureValue;
	}
	public void setSignatureValue(String value) {
		this.SignatureValue = value;
	}
}
