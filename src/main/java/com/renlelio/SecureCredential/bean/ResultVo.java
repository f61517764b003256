/*
 * Gathers what one SDK call returns: a result code plus whichever container, device, certificate,
 * key, try-count or time values that call set. Fields a call does not set keep their defaults:
 * null for objects and 0 for numbers.
 */
package com.renlelio.SecureCredential.bean;

import java.util.List;
import java.util.Map;

/**
 * Result of an SDK call: the result code and the values the call produced.
 */
public class ResultVo {
	/**
	 * This is 0 until set, so a result built but never filled in reads as code 0.
	 */
	private int resultCode;
	private String containerId;
	private String cipherDeviceId;
	private String encryptCert;
	private String signatureCert;
	private String publicKey;
	/**
	 * Left at 0 when a call does not set it.
	 */
	private int residueTime;
	/**
	 * Holds string pairs exactly as the setter received them; the map is stored, not copied.
	 */
	private Map<String, String> isLate;
	/**
	 * Element type is Object, so readers must cast each entry.
	 */
	private List<Object> containerIdList;
	private String serviceTime;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getContainerId() {
		return containerId;
	}

	public void setContainerId(String containerId) {
		this.containerId = containerId;
	}

	public String getCipherDeviceId() {
		return cipherDeviceId;
	}

	public void setCipherDeviceId(String cipherDeviceId) {
		this.cipherDeviceId = cipherDeviceId;
	}

	public String getEncryptCert() {
		return encryptCert;
	}

	public void setEncryptCert(String encryptCert) {
		this.encryptCert = encryptCert;
	}

	public String getSignatureCert() {
		return signatureCert;
	}

	public void setSignatureCert(String signatureCert) {
		this.signatureCert = signatureCert;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public int getResidueTime() {
		return residueTime;
	}

	public void setResidueTime(int residueTime) {
		this.residueTime = residueTime;
	}

	public Map<String, String> getIsLate() {
		return isLate;
	}

	public void setIsLate(Map<String, String> isLate) {
		this.isLate = isLate;
	}

	public List<Object> getContainerIdList() {
		return containerIdList;
	}

	public void setContainerIdList(List<Object> containerIdList) {
		this.containerIdList = containerIdList;
	}

	public String getServiceTime() {
		return serviceTime;
	}
}
