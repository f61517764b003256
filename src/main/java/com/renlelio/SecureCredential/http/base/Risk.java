package com.renlelio.SecureCredential.http.base;

/**
 * One kind of risk event for PostLog: its type, who raised it and how often (per minute).
 */
public class Risk {
	public String riskType;
	public String appId;
	public String cipherEquipmentId;
	public String serialNumber;
	public String frequency;

	public void setRiskType(String riskType) {
		this.riskType = riskType;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setCipherEquipmentId(String cipherEquipmentId) {
		this.cipherEquipmentId = cipherEquipmentId;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}
}
