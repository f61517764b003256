package com.alderel.umplus.model;

/**
 * 人脸识别应答
 */
public class FaceRecognitionResponse {
	private String Result;
	private String Return;
	private String BizSN;
	private String PersonName;
	private String PersonID;
	private String IDPhoto;
	private String SignatureAlgorithm;
	private String SignatureValue;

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
