/*
 * State of a single face-authentication run: the person's name and ID, a task GUID, an account
 * name, the ID-photo copy, the best captured photo, the compare result and signature, and a few
 * progress flags. It travels between activities as a Serializable intent extra, so each activity
 * works on its own copy. For example, AuthActivity's setbBodySuccess changes only the copy it read
 * and the upload thread it hands it to.
 */
package com.dalvavex.szt.struct;

import java.io.Serializable;

/**
 * 一次人脸认证任务：身份信息、任务GUID、照片及比对结果
 */
public class PersonTask implements Serializable {
	/**
	 * Fixed at 1 so that adding fields does not alter the stream version.
	 */
	private static final long serialVersionUID = 1L;

	private String strPersonName;
	private String strPersonId;
	private String strTaskGuid;
	/**
	 * Also passed on but not read by the activities here; only the name and ID are read back, when
	 * a certificate is applied for.
	 */
	private String strAccountName;
	private String strCopyIDPhoto;
	/**
	 * Strings such as these photo fields sit inside the serialized object, so large Base64 photos
	 * make every intent that carries the task bigger.
	 */
	private String strBestPhoto;
	private String strCompareResult;
	private String strSignatureValue;
	private boolean bReset;
	private boolean bCompareFinish;
	/**
	 * AuthActivity sets this to true only when the engine reports more than zero captured photos.
	 */
	private boolean bBodySuccess;
	/**
	 * A primitive int, so it reads 0 until it is set.
	 */
	private int iCompareSucess;

	public String getStrPersonName() {
		return strPersonName;
	}

	public void setStrPersonName(String strPersonName) {
		this.strPersonName = strPersonName;
	}

	public String getStrPersonId() {
		return strPersonId;
	}

	public void setStrPersonId(String strPersonId) {
		this.strPersonId = strPersonId;
	}

	public String getStrTaskGuid() {
		return strTaskGuid;
	}

	public void setStrTaskGuid(String strTaskGuid) {
		this.strTaskGuid = strTaskGuid;
	}

	public String getStrAccountName() {
		return strAccountName;
	}

	public void setStrAccountName(String strAccountName) {
		this.strAccountName = strAccountName;
	}

	public String getStrCopyIDPhoto() {
		return strCopyIDPhoto;
	}

	public void setStrCopyIDPhoto(String strCopyIDPhoto) {
		this.strCopyIDPhoto = strCopyIDPhoto;
	}

	public String getStrBestPhoto() {
		return strBestPhoto;
	}

	public void setStrBestPhoto(String strBestPhoto) {
		this.strBestPhoto = strBestPhoto;
	}

	public String getStrCompareResult() {
		return strCompareResult;
	}

	public void setStrCompareResult(String strCompareResult) {
		this.strCompareResult = strCompareResult;
	}

	public String getStrSignatureValue() {
		return strSignatureValue;
	}

	public void setStrSignatureValue(String strSignatureValue) {
		this.strSignatureValue = strSignatureValue;
	}

	public boolean isbReset() {
		return bReset;
	}

	public void setbReset(boolean bReset) {
		this.bReset = bReset;
	}

	public boolean isbCompareFinish() {
		return bCompareFinish;
	}

	public void setbCompareFinish(boolean bCompareFinish) {
		this.bCompareFinish = bCompareFinish;
	}

	public boolean isbBodySuccess() {
		return bBodySuccess;
	}

	public void setbBodySuccess(boolean bBodySuccess) {
		this.bBodySuccess = bBodySuccess;
	}

	public int getiCompareSucess() {
		return iCompareSucess;
	}

	public void setiCompareSucess(int iCompareSucess) {
		this.iCompareSucess = iCompareSucess;
	}
}
